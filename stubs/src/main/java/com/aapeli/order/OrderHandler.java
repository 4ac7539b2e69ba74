// Stand-in for the client framework's order callback, which can't be had.
package com.aapeli.order;

public interface OrderHandler {
    void orderCompleted();

    void orderCanceled(boolean ordered);
}
