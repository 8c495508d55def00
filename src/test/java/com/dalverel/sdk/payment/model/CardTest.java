/*
 * Checks Card.getType's brand from the PAN prefix. It expects Verve for 5061 and 6500, Visa for 4,
 * MasterCard for 5399 (dashes allowed) and 2221, and Unknown for any other prefix, a two-digit PAN
 * or null.
 */
package com.dalverel.sdk.payment.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CardTest {

    private static String type(String pan) {
        return new Card(pan, null, null, null).getType();
    }

    @Test
    public void brandComesFromThePanPrefix() {
        assertEquals("Verve", type("5061020000000000094"));
        assertEquals("Verve", type("6500020000000000"));
        assertEquals("Visa", type("4000000000000002"));
        assertEquals("MasterCard", type("5399-8300-0000-0008"));
        assertEquals("MasterCard", type("2221000000000009"));
        assertEquals("Unknown", type("6011000000000004"));
        assertEquals("Unknown", type("22"));
        assertEquals("Unknown", type(null));
    }
}
