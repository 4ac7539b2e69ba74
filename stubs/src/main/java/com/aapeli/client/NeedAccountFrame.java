// Stand-in for the client framework's account notice, which can't be had: a window saying
// that a registered account is needed.
package com.aapeli.client;

import java.awt.Button;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class NeedAccountFrame extends Frame {
    public NeedAccountFrame(Component parent) {
        super("Account needed");
        setLayout(new FlowLayout());
        add(new Label("A registered account is needed for this level."));
        Button ok = new Button("OK");
        ok.addActionListener(e -> close());
        add(ok);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    public void open(Component parent) {
        pack();
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    public void close() {
        dispose();
    }
}
