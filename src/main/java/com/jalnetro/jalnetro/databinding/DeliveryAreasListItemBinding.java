/*
 * Binds one String to the text of the root CustomTextView of the delivery_areas_list_item layout.
 * setItem stores the value and sets dirty bit 0x1, invalidateAll sets bit 0x2, and both request a
 * rebind; executeBindings later takes and clears the flags under the lock and writes the text when
 * either bit is set. Instances come from the static inflate and bind overloads, each ending either
 * in DataBindingUtil.inflate or in bind's tag check.
 */
package com.jalnetro.jalnetro.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnetro.jalnetro.BR;
import com.jalnetro.jalnetro.R;

public class DeliveryAreasListItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final com.jalnetro.jalnetro.views.CustomTextView mboundView0;
    // variables
    private String mItem;

    /**
     * mapBindings collects the single bound view, the root, into slot 0. Its tag is cleared,
     * setRootTag attaches this binding to root, and invalidateAll schedules a first pass so the
     * text is written even before any setItem call.
     */
    public DeliveryAreasListItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.mboundView0 = (com.jalnetro.jalnetro.views.CustomTextView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Returns false for any id other than BR.item, so a caller can tell the layout has no such
     * variable; a non-String value fails the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case BR.item :
                setItem((String) variable);
                variableSet = true;
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setItem(@Nullable String Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    @Nullable
    public String getItem() {
        return mItem;
    }

    /**
     * No observable fields are tracked, so no field change ever triggers a rebind here.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    /**
     * The flags are read and zeroed in one locked step, so a setItem that lands during a pass sets
     * its bit again for the next pass. For example, setItem("X") leaves 0x1, and 0x1 & 0x3 is
     * nonzero, so the text becomes X; after invalidateAll the 0x2 bit passes the same test. The
     * all-ones starting value of mDirtyFlags is replaced by 0x2 in the constructor.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String item = mItem;

        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView0, item);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/

    @NonNull
    public static DeliveryAreasListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DeliveryAreasListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (DeliveryAreasListItemBinding)DataBindingUtil.<DeliveryAreasListItemBinding>inflate(inflater, R.layout.delivery_areas_list_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DeliveryAreasListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DeliveryAreasListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and attachToRoot false, so the returned root has no layout
        // parent until the caller adds it.
        return bind(inflater.inflate(R.layout.delivery_areas_list_item, null, false), bindingComponent);
    }
    @NonNull
    public static DeliveryAreasListItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DeliveryAreasListItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry exactly this layout tag; a view from another layout, or a root
        // already bound once (the constructor clears its tag), throws here.
        if (!"layout/delivery_areas_list_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DeliveryAreasListItemBinding(bindingComponent, view);
    }
}
