package com.ralrolor.hotline.util;

import com.ralrolor.hotline.common.c;

/**
 * Warns about a missing theme attribute whose entry name does not resolve, naming it by its id.
 */
final class x implements Runnable {

    private final int attr;

    x(int attr) {
        this.attr = attr;
    }

    @Override
    public void run() {
        s.k("HOTLINE", c.THEME_ATTRIBUTE_MISSING.toString()
                .replace("{{resource_name}}", "0x" + Integer.toHexString(attr)));
    }
}
