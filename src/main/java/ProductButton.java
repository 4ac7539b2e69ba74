/*
 * Adds a purchase button and a rounded prompt box to a game panel, offered only when a product
 * exists for the first key, no tournament is active, and the user is registered or a guest
 * parameter allows it. The static factory create makes these checks and returns null otherwise, so
 * callers must handle a null result. The constructor sizes the box from the prompt text and places
 * the hidden button inside it. A click forwards the product and guest flag to purchaseProduct on
 * the panel, and drawPrompt paints only while show has made the button visible.
 */
import com.aapeli.client.Parameters;
import com.aapeli.client.StringDraw;
import com.aapeli.client.TextManager;
import com.aapeli.colorgui.ColorButton;
import com.aapeli.credit.Product;
import com.aapeli.singleclient.SingleClient;
import com.aapeli.tools.Tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProductButton implements ActionListener {
    /**
     * Built once at class load through toXorChars and xorDecode; index 0 serves as both product
     * key and parameter name, 1 is the button label key and 2 the prompt text key.
     */
    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    private TextManager _txm;
    private BubbleGamePanel _panel;
    private Product _product;
    private boolean _guest;
    private int _x;
    private int _y;
    private int _w;
    private int _h;
    private ColorButton _button;
    private static final Color textColor = Color.white;
    private static final Color borderColor = Color.lightGray;
    private static final Color buttonColor = new Color(7708529);

    protected static ProductButton create(Parameters param, SingleClient soclient, TextManager txm, BubbleGamePanel panel) {
        Product product = soclient.getProductForAnyOne(strings[0]);
        if (product == null) {
            return null;
        }
        if (soclient.getTournament() != null) {
            return null;
        }
        boolean guest = Tools.getBoolean(param.getParameter(strings[0]));
        if (!soclient.isRegistered() && !guest) {
            return null;
        } else {
            return new ProductButton(txm, panel, product, guest);
        }
    }

    private ProductButton(TextManager txm, BubbleGamePanel panel, Product product, boolean guest) {
        _txm = txm;
        _panel = panel;
        _product = product;
        _guest = guest;
        // Box width is the prompt width plus 10 px padding each side, e.g. a 100 px prompt gives
        // 120, so _x = 240 - 60 = 180 and the box is centred on x 240.
        _w = 10 + StringDraw.getStringWidth(panel, SingleGameApplet.plainFont, txm.get(strings[2])) + 10;
        _h = 72;
        _x = 240 - _w / 2;
        _y = 327;
        // A null layout is needed so the setBounds position below is kept rather than overridden
        // by a layout manager.
        panel.setLayout(null);
        _button = new ColorButton(txm.get(strings[1]));
        // The 130x20 button is centred in the box with its bottom 12 px above the box bottom: y =
        // 327 + 72 - 12 - 20 = 367.
        _button.setBounds(_x + _w / 2 - 65, _y + _h - 12 - 20, 130, 20);
        _button.setBackground(buttonColor);
        _button.setForeground(SingleGameApplet.blackColor);
        _button.addActionListener(this);
        _button.setVisible(false);
        panel.add(_button);
    }

    public void actionPerformed(ActionEvent e) {
        _panel.purchaseProduct(_product, _guest);
    }

    protected void show() {
        _button.setVisible(true);
        _button.setFlashing(true);
    }

    protected void hide() {
        _button.setFlashing(false);
        _button.setVisible(false);
    }

    protected void drawPrompt(Graphics gr) {
        if (!_button.isVisible()) {
            return;
        }
        gr.setFont(SingleGameApplet.plainFont);
        gr.setColor(textColor);
        // Prompt text goes at the box's horizontal midpoint, 25 px below its top.
        StringDraw.drawString(gr, _txm.get(strings[2]), _x + _w / 2, _y + 25, 0);
        gr.setColor(borderColor);
        // Width and height minus one keep the outline inside the w by h area.
        gr.drawRoundRect(_x, _y, _w - 1, _h - 1, 25, 20);
    }

    /**
     * A one-character string has its char XORed with 0x2d before xorDecode; longer and empty
     * strings pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            ac[0] = (char) (ac[0] ^ 0x2d);
        }
        return ac;
    }

    // XORs each character with a five-byte repeating key
    private static String xorDecode(char[] ac) {
        // ac2 aliases ac, so the caller's array is overwritten in place.
        char[] ac2 = ac;
        int i = 0;
        for (int i2 = ac.length; i < i2; i++) {
            char c = ac2[i];
            int j;
            // Key byte depends on position mod 5, e.g. index 7 gives 7 % 5 = 2, so 69 is used.
            switch (i % 5) {
                case 0:
                    j = 112;
                    break;

                case 1:
                    j = 75;
                    break;

                case 2:
                    j = 69;
                    break;

                case 3:
                    j = 41;
                    break;

                default:
                    j = 45;
                    break;
            }
            ac2[i] = (char) (c ^ j);
        }

        // intern makes equal results share one String instance.
        return new String(ac2).intern();
    }
}
