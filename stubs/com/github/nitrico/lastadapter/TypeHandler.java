// Stand-in for LastAdapter (not served): chooses the item type of each list item.
package com.github.nitrico.lastadapter;

public interface TypeHandler {
    BaseType getItemType(Object item, int position);
}
