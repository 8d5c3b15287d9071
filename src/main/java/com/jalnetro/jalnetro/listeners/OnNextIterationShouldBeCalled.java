/*
 * Callback that asks the implementer to run its next iteration.
 */
package com.jalnetro.jalnetro.listeners;

public interface OnNextIterationShouldBeCalled {

    void callNextIteration();
}
