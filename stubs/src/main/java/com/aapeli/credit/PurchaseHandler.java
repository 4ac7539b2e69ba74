// Stand-in for the client framework's purchase callback, which can't be had.
package com.aapeli.credit;

public interface PurchaseHandler {
    // The player's credits
    int refreshCredits();

    // 1 bought, 0 the credits don't cover it, -1 failed
    int userBuyProduct(Product product, Object resultObject);

    void userCanceled();
}
