package com.ralrolor.hotline.common;

/**
 * Messages of the library; {{resource_name}} stands for the resource that a message is about.
 */
public enum c {
    THEME_ATTRIBUTE_MISSING("Theme attribute {{resource_name}} is missing. Set it in the theme of the activity.");

    private final String text;

    c(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
