package com.ralrolor.hotline.service.message;

/**
 * A message-service response, handed to the request's callback.
 */
public class p {
}
