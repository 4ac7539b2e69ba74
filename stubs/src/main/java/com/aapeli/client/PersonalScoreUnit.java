// Stand-in for the client framework's score entry, which can't be had: one score that the
// game server keeps.
package com.aapeli.client;

public class PersonalScoreUnit {
    private final String nick;
    private final long score;
    private final String[] logData;
    private final String clientData;
    private final String bitmapUrl;

    public PersonalScoreUnit(String nick, long score, String[] logData, String clientData, String bitmapUrl) {
        this.nick = nick;
        this.score = score;
        this.logData = logData;
        this.clientData = clientData;
        this.bitmapUrl = bitmapUrl;
    }

    public String getNick() {
        return nick;
    }

    public long getScore() {
        return score;
    }

    public String[] getLogData() {
        return logData;
    }

    public String getClientData() {
        return clientData;
    }

    public String getBitmapUrl() {
        return bitmapUrl;
    }
}
