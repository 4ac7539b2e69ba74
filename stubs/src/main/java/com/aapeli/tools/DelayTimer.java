// Stand-in for the client framework's frame timer, which can't be had: new DelayTimer(n)
// paces a loop at n steps a second.
package com.aapeli.tools;

public class DelayTimer {
    private final long step;
    private long last = System.currentTimeMillis();

    public DelayTimer(int perSecond) {
        step = 1000 / perSecond;
    }

    // Waits until a step has passed since the previous call
    public void doDelay() {
        long wait = last + step - System.currentTimeMillis();
        if (wait > 0) {
            Tools.sleep(wait);
        }
        last = System.currentTimeMillis();
    }
}
