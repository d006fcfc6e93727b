package com.ralrolor.hotline.exception;

/**
 * Thrown when a permission that the library needs is not granted.
 */
public class b extends RuntimeException {

    public b(String permission) {
        super("Missing permission: " + permission);
    }
}
