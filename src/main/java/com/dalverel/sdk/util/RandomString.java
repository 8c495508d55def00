package com.dalverel.sdk.util;

import java.security.SecureRandom;

public final class RandomString {

    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomString() {
    }

    /**
     * @return a string of the given number of random decimal digits
     */
    public static String numeric(int length) {
        // A length of 0 gives an empty string.
        StringBuilder digits = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each digit is 0 to 9 and leading zeros are kept, so length 4 may give "0381".
            digits.append(RANDOM.nextInt(10));
        }
        return digits.toString();
    }
}
