// Stand-in for the client framework's tournament, which can't be had: a running tournament
// on one level.
package com.aapeli.client;

public class Tournament {
    private final int level;

    public Tournament(int level) {
        this.level = level;
    }

    public int getSubGameId() {
        return level;
    }

    public boolean isActive() {
        return true;
    }
}
