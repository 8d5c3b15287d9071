// Stand-in for SwipeRevealLayout's ViewBinderHelper (not served): keeps each row's open/closed state by id,
// so that a recycled SwipeRevealLayout shows the state of the row it is bound to.
package com.chauthai.swipereveallayout;

import java.util.HashSet;
import java.util.Set;

public class ViewBinderHelper {
    private final Set<String> openIds = new HashSet<>();

    public void bind(final SwipeRevealLayout swipeLayout, final String id) {
        swipeLayout.setSwipeListener(null);
        if (openIds.contains(id)) {
            swipeLayout.open(false);
        } else {
            swipeLayout.close(false);
        }
        swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onOpenChanged(boolean open) {
                if (open) {
                    openIds.add(id);
                } else {
                    openIds.remove(id);
                }
            }
        });
    }
}
