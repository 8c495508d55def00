package com.dalverel.sdk.util;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @return true when the text holds at least one non-whitespace character
     */
    public static boolean hasText(String text) {
        // trim() drops every character up to U+0020, so " \t\n" has no text.
        return text != null && text.trim().length() > 0;
    }
}
