package com.dalverel.sdk.payment.util;

import com.dalverel.sdk.util.StringUtils;

public final class TextUtils {

    private TextUtils() {
    }

    /**
     * @return true when the text is null, empty or only whitespace
     */
    public static boolean isBlank(String text) {
        // Whitespace-only text counts as blank, because hasText trims before it measures.
        return !StringUtils.hasText(text);
    }
}
