// Stand-in for LastAdapter (com.github.nitrico.lastadapter, not served): an item type is a binding layout.
package com.github.nitrico.lastadapter;

public class BaseType {
    private final int layout;

    public BaseType(int layout) {
        this.layout = layout;
    }

    public int getLayout() {
        return layout;
    }
}
