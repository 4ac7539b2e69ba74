// Stand-in for the client framework's purchase window, which can't be had: shows the
// product, its price and the player's credits; Buy asks the handler and shows its answer,
// Cancel tells the handler, Buy credits (once a handler for it is set) leaves to buy credits.
package com.aapeli.credit;

import java.awt.Button;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class PurchaseFrame extends Frame {
    private final PurchaseHandler handler;
    private final Product product;
    private final Object resultObject;
    private final Label creditsLabel = new Label();
    private final Label answerLabel = new Label();
    private final Button buyCreditsButton = new Button("Buy credits");
    private BuyCreditsHandler buyCreditsHandler;

    public PurchaseFrame(Component parent, PurchaseHandler handler, Product product, int credits, Object resultObject) {
        this(parent, handler, product, credits, resultObject, "Purchase", "", "");
    }

    public PurchaseFrame(Component parent, PurchaseHandler handler, Product product, int credits, String title, String info, String note) {
        this(parent, handler, product, credits, null, title, info, note);
    }

    private PurchaseFrame(Component parent, PurchaseHandler handler, Product product, int credits, Object resultObject, String title, String info, String note) {
        super(title);
        this.handler = handler;
        this.product = product;
        this.resultObject = resultObject;
        setLayout(new GridLayout(0, 1));
        add(new Label(info));
        add(new Label(note));
        add(new Label("Product " + product.getProductName() + ": " + product.getProductPrice() + " credits"));
        creditsLabel.setText("Your credits: " + credits);
        add(creditsLabel);
        add(answerLabel);
        Panel buttons = new Panel(new FlowLayout());
        Button buy = new Button("Buy");
        buy.addActionListener(e -> buy());
        buttons.add(buy);
        Button cancel = new Button("Cancel");
        cancel.addActionListener(e -> handler.userCanceled());
        buttons.add(cancel);
        buyCreditsButton.setEnabled(false);
        buyCreditsButton.addActionListener(e -> buyCreditsHandler.quitToBuyCredits());
        buttons.add(buyCreditsButton);
        add(buttons);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                handler.userCanceled();
            }
        });
    }

    public void setBuyCreditsHandler(BuyCreditsHandler buyCreditsHandler) {
        this.buyCreditsHandler = buyCreditsHandler;
        buyCreditsButton.setEnabled(true);
    }

    private void buy() {
        int answer = handler.userBuyProduct(product, resultObject);
        if (answer == 1) {
            return;
        }
        answerLabel.setText(answer == 0 ? "Your credits don't cover the price." : "The purchase failed.");
        creditsLabel.setText("Your credits: " + handler.refreshCredits());
        pack();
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
