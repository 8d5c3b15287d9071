// Stand-in for LastAdapter (not served): a view holder that keeps the row's binding.
package com.github.nitrico.lastadapter;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

public class Holder<B extends ViewDataBinding> extends RecyclerView.ViewHolder {
    private final B binding;

    public Holder(B binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public B getBinding() {
        return binding;
    }
}
