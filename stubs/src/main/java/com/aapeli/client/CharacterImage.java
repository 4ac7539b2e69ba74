// Stand-in for the client framework's player avatar, which can't be had: the image at the
// given location, or a blank box where there is none.
package com.aapeli.client;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

public class CharacterImage {
    private static final int SIZE = 14;
    private Image image;

    public CharacterImage(ImageManager images, String location, int kind) {
        if (location != null) {
            images.defineImage(location, location);
            image = images.get(location);
        }
    }

    public void draw(Graphics g, int x, int y, ImageObserver observer) {
        if (image != null) {
            g.drawImage(image, x, y, SIZE, SIZE, observer);
        } else {
            g.setColor(Color.white);
            g.fillRect(x, y, SIZE, SIZE);
            g.setColor(Color.black);
            g.drawRect(x, y, SIZE, SIZE);
        }
    }
}
