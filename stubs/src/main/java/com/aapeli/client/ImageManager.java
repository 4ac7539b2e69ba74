// Stand-in for the client framework's image loader, which can't be had: loads a defined image
// from the code base, and gives a blank opaque grey placeholder of the applet's size where
// there is no such file (the game's art is not here).
package com.aapeli.client;

import java.applet.Applet;
import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class ImageManager {
    private final Applet applet;
    private final Map<String, String> files = new HashMap<>();
    private final Map<String, Image> images = new HashMap<>();

    public ImageManager(Applet applet) {
        this.applet = applet;
    }

    public void defineImage(String name) {
        defineImage(name, name + ".png");
    }

    public void defineImage(String name, String file) {
        files.put(name, file);
    }

    public void unDefineImage(String name) {
        files.remove(name);
        images.remove(name);
    }

    public Image get(String name) {
        return images.computeIfAbsent(name, n -> load(files.get(n)));
    }

    private Image load(String file) {
        try {
            Image image = file == null ? null : ImageIO.read(new URL(applet.getCodeBase(), file));
            if (image != null) {
                return image;
            }
        } catch (IOException e) {
            // no such file: the placeholder below
        }
        BufferedImage placeholder = new BufferedImage(Math.max(1, applet.getWidth()), Math.max(1, applet.getHeight()), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = placeholder.createGraphics();
        g.setColor(java.awt.Color.gray);
        g.fillRect(0, 0, placeholder.getWidth(), placeholder.getHeight());
        g.dispose();
        return placeholder;
    }

    // The ARGB pixels of the image's top left width x height area
    public int[] getPixels(Image image, int width, int height) {
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, true);
        try {
            grabber.grabPixels();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return (int[]) grabber.getPixels();
    }

    public Image createImage(int[] pixels, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        return image;
    }

    // A copy of the image that lets the given share (0..1) of what is behind it through
    public Image setTransparency(Image image, double transparency) {
        BufferedImage copy = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = copy.createGraphics();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (1.0 - transparency)));
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return copy;
    }
}
