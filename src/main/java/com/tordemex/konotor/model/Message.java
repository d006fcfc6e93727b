package com.tordemex.konotor.model;

/**
 * A conversation message.
 */
public class Message {
}
