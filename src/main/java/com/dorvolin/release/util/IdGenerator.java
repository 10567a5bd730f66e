/*
 * Makes device ids from random UUIDs with the dashes removed, so 36 characters become 32.
 */
package com.dorvolin.release.util;

import java.util.UUID;

public class IdGenerator {

    /**
     * A new random device id: 32 lower-case hex digits.
     */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
