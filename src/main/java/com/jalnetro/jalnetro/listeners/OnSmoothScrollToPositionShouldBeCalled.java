/*
 * Callback that asks the implementer to scroll to its last item.
 */
package com.jalnetro.jalnetro.listeners;

public interface OnSmoothScrollToPositionShouldBeCalled {

    void scrollToLastItem();
}
