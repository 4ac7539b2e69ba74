// Stand-in for the client framework's text drawing, which can't be had. Alignment: -1 left
// of x, 0 centred on x, 1 right of x.
package com.aapeli.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

public class StringDraw {
    // Returns the width drawn
    public static int drawString(Graphics g, String text, int x, int y, int align) {
        int width = g.getFontMetrics().stringWidth(text);
        g.drawString(text, align < 0 ? x : align == 0 ? x - width / 2 : x - width, y);
        return width;
    }

    public static void drawOutlinedString(Graphics g, Color outline, String text, int x, int y, int align) {
        Color color = g.getColor();
        g.setColor(outline);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                drawString(g, text, x + dx, y + dy, align);
            }
        }
        g.setColor(color);
        drawString(g, text, x, y, align);
    }

    public static int getStringWidth(Component component, Font font, String text) {
        return component.getFontMetrics(font).stringWidth(text);
    }
}
