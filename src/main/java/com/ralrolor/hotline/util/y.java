package com.ralrolor.hotline.util;

public class y {

    /** True for a null or empty text. */
    public static boolean az(String text) {
        return text == null || text.length() == 0;
    }
}
