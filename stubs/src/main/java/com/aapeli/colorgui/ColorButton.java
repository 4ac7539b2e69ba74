// Stand-in for the client framework's coloured button, which can't be had: a Button that
// can blink.
package com.aapeli.colorgui;

import java.awt.Button;
import java.awt.Color;
import javax.swing.Timer;

public class ColorButton extends Button {
    private Timer flasher;
    private Color color;
    private boolean lit;

    public ColorButton(String label) {
        super(label);
    }

    public void setFlashing(boolean flashing) {
        if (flasher != null) {
            flasher.stop();
            flasher = null;
            setBackground(color);
        }
        if (flashing) {
            color = getBackground();
            flasher = new Timer(400, e -> setBackground((lit = !lit) ? color.brighter() : color));
            flasher.start();
        }
    }
}
