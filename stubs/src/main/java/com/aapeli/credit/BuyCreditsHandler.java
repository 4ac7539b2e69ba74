// Stand-in for the client framework's buy-credits callback, which can't be had.
package com.aapeli.credit;

public interface BuyCreditsHandler {
    void quitToBuyCredits();
}
