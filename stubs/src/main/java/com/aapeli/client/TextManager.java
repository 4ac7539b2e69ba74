// Stand-in for the client framework's texts, which can't be had: the texts are not here and
// the game's keys are hidden, so a text is its key.
package com.aapeli.client;

public class TextManager {
    public String get(String key) {
        return key;
    }

    public String getShared(String key) {
        return key;
    }

    // The number with its digits grouped
    public String getNumber(long number) {
        return String.format("%,d", number);
    }
}
