package com.ralrolor.hotline.service;

import com.ralrolor.hotline.service.message.p;

/**
 * Callback of a message-service request: receives the response and whether the request succeeded.
 */
public interface a {

    void a(p response, boolean success);
}
