// Stand-in for the client framework's helpers, which can't be had.
package com.aapeli.tools;

public class Tools {
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // False for null
    public static boolean getBoolean(String value) {
        return Boolean.parseBoolean(value);
    }
}
