// Stand-in for LastAdapter (not served): an item type with a hook called when its holder is created.
package com.github.nitrico.lastadapter;

import android.databinding.ViewDataBinding;

public class ItemType<B extends ViewDataBinding> extends BaseType {

    public ItemType(int layout) {
        super(layout);
    }

    public void onCreate(Holder<B> holder) {
    }
}
