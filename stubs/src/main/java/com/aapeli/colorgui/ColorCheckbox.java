// Stand-in for the client framework's coloured checkbox, which can't be had: a Checkbox.
package com.aapeli.colorgui;

import java.awt.Checkbox;

public class ColorCheckbox extends Checkbox {
    public ColorCheckbox(String label) {
        super(label);
    }
}
