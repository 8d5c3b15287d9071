/*
 * Click callback that carries whether the next iteration should also run.
 */
package com.jalnetro.jalnetro.listeners;

public interface OnSelectManyAddonClickListener {

    void onClick(boolean needToCallNextIteration);
}
