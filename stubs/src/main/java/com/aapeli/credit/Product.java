// Stand-in for the client framework's billing product, which can't be had: a product, its
// price in credits and whether the player has it.
package com.aapeli.credit;

public class Product {
    private final String name;
    private final int price;
    private final boolean owned;

    public Product(String name, int price, boolean owned) {
        this.name = name;
        this.price = price;
        this.owned = owned;
    }

    public String getProductName() {
        return name;
    }

    public int getProductPrice() {
        return price;
    }

    public boolean userHaveProduct() {
        return owned;
    }
}
