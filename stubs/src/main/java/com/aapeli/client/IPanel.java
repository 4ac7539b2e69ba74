// Stand-in for the client framework's panel, which can't be had: a Panel that draws its
// background image, else the enclosing panel's image under it, else its colour. The game's
// panels draw in update(), so paint() calls update().
package com.aapeli.client;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

public class IPanel extends Panel {
    private Image backgroundImage;

    public void setBackground(Image image) {
        backgroundImage = image;
        repaint();
    }

    public void drawBackground(Graphics g) {
        int x = 0;
        int y = 0;
        for (Component c = this; c != null; c = c.getParent()) {
            if (c instanceof IPanel && ((IPanel) c).backgroundImage != null) {
                g.drawImage(((IPanel) c).backgroundImage, -x, -y, this);
                return;
            }
            x += c.getX();
            y += c.getY();
        }
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    public void update(Graphics g) {
        drawBackground(g);
    }

    public void paint(Graphics g) {
        update(g);
    }
}
