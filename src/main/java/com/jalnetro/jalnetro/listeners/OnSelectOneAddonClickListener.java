/*
 * Click callback that carries a price position and a next-iteration flag.
 */
package com.jalnetro.jalnetro.listeners;

public interface OnSelectOneAddonClickListener {

    void onClick(int pricePosition, boolean needToCallNextIteration);
}
