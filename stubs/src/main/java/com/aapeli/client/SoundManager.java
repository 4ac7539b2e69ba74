// Stand-in for the client framework's sounds, which can't be had: the game defines none.
package com.aapeli.client;

public class SoundManager {
}
