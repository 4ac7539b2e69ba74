// Stand-in for the client framework's game callback interface, which can't be had.
package com.aapeli.singleclient;

public interface SingleGame {
    void connectionError();

    boolean isDebugMode();
}
