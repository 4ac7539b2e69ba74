// Stand-in for the client framework's order window (buying with another payment method),
// which can't be had: it takes no payment and says so; Cancel tells the handler.
package com.aapeli.order;

import com.aapeli.client.ImageManager;
import com.aapeli.client.TextManager;
import com.aapeli.singleclient.SingleClient;

import java.awt.Button;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class OrderFrame extends Frame {
    public OrderFrame(OrderHandler handler, TextManager texts, ImageManager images, String productName, SingleClient client) {
        setLayout(new FlowLayout());
        add(new Label("Product " + productName + ": ordering is not available here, no payment is taken."));
        Button cancel = new Button("Cancel");
        cancel.addActionListener(e -> handler.orderCanceled(false));
        add(cancel);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                handler.orderCanceled(false);
            }
        });
    }

    public void open(Component parent, String title) {
        setTitle(title);
        pack();
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    public void close() {
        dispose();
    }
}
