// Stand-in for the client framework's large title text, which can't be had: outlined text in
// a large bold font, made small enough to fit the given width.
package com.aapeli.bigtext;

import com.aapeli.client.ImageManager;
import com.aapeli.client.StringDraw;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

public class BigText {
    private final String text;
    private final Color color;
    private Font font;

    // The stand-in draws with fonts and needs no images
    public static void initialize(ImageManager images) {
    }

    public BigText(String text, Color color, int maxWidth, Component component) {
        this.text = text;
        this.color = color;
        font = new Font(Font.SANS_SERIF, Font.BOLD, 48);
        while (font.getSize() > 8 && component.getFontMetrics(font).stringWidth(text) > maxWidth) {
            font = font.deriveFont(font.getSize2D() - 2);
        }
    }

    public void drawText(Graphics g, int x, int y, int align, int outline) {
        g.setFont(font);
        g.setColor(color);
        StringDraw.drawOutlinedString(g, Color.black, text, x, y, align);
    }
}
