package com.jalnetro.jalnetro.other;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Layout manager of a list nested in a scrolling list: the outer list does the scrolling.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
