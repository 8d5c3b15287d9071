/*
 * Holds typed references to the views of the fragment_delivery_areas layout and keeps one binding
 * up to date: when isPostcodeEmpty is true the clear-postcode image button is GONE, otherwise
 * VISIBLE. Nine binding slots are filled, with the root at 0 and the clear button at 1 matched by
 * tag, and slots 2 to 8 taken from the id table. Setting the variable or calling invalidateAll
 * raises a dirty bit and requests a rebind, and executeBindings applies the visibility once per
 * pass.
 */
package com.jalnetro.jalnetro.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnetro.jalnetro.BR;
import com.jalnetro.jalnetro.R;

public class FragmentDeliveryAreasBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Ids for slots 2 to 8, read by index in the constructor; the count 9 passed to
        // mapBindings must cover the highest slot, 8.
        sViewsWithIds.put(R.id.delivery_areas_frame_layout, 2);
        sViewsWithIds.put(R.id.delivery_areas_postcode, 3);
        sViewsWithIds.put(R.id.my_current_position_layout, 4);
        sViewsWithIds.put(R.id.my_location_ic, 5);
        sViewsWithIds.put(R.id.textView2, 6);
        sViewsWithIds.put(R.id.delivery_areas_list, 7);
        sViewsWithIds.put(R.id.delivery_areas_progress_bar, 8);
    }

    // views
    @NonNull
    public final android.widget.ImageButton deliaveryAreasClearPostcodeButton;
    @NonNull
    public final android.widget.FrameLayout deliveryAreasFrameLayout;
    @NonNull
    public final android.support.v7.widget.RecyclerView deliveryAreasList;
    @NonNull
    public final android.widget.EditText deliveryAreasPostcode;
    @NonNull
    public final android.widget.ProgressBar deliveryAreasProgressBar;
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    public final android.widget.RelativeLayout myCurrentPositionLayout;
    @NonNull
    public final android.widget.ImageView myLocationIc;
    @NonNull
    public final android.widget.TextView textView2;
    // variables
    private boolean mIsPostcodeEmpty;

    /**
     * Slot numbers here must agree with the static table. The two tag-matched views, root and
     * clear button, get their tags cleared, so a second bind on the same root is refused.
     * invalidateAll then queues the first pass, which makes the button VISIBLE because
     * mIsPostcodeEmpty starts false.
     */
    public FragmentDeliveryAreasBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.deliaveryAreasClearPostcodeButton = (android.widget.ImageButton) bindings[1];
        this.deliaveryAreasClearPostcodeButton.setTag(null);
        this.deliveryAreasFrameLayout = (android.widget.FrameLayout) bindings[2];
        this.deliveryAreasList = (android.support.v7.widget.RecyclerView) bindings[7];
        this.deliveryAreasPostcode = (android.widget.EditText) bindings[3];
        this.deliveryAreasProgressBar = (android.widget.ProgressBar) bindings[8];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.myCurrentPositionLayout = (android.widget.RelativeLayout) bindings[4];
        this.myLocationIc = (android.widget.ImageView) bindings[5];
        this.textView2 = (android.widget.TextView) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Overwrites any pending bits with 0x2 alone; no update is lost, because 0x2 passes the same
     * 0x3 test in executeBindings as the variable bit.
     */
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
     * Unboxing the cast value means null throws NullPointerException; any variable id except
     * BR.isPostcodeEmpty returns false and changes nothing.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case BR.isPostcodeEmpty :
                setIsPostcodeEmpty((Boolean) variable);
                variableSet = true;
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    /**
     * The field is set first, then bit 0x1 under the lock, then listeners are notified and a
     * rebind requested. A bind pass already running therefore leaves the bit for the next pass.
     */
    public void setIsPostcodeEmpty(boolean IsPostcodeEmpty) {
        this.mIsPostcodeEmpty = IsPostcodeEmpty;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.isPostcodeEmpty);
        super.requestRebind();
    }
    public boolean getIsPostcodeEmpty() {
        return mIsPostcodeEmpty;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    /**
     * Reads and zeroes the flags in one locked step. Example: after setIsPostcodeEmpty(false) the
     * flags are 0x1, and 0x1 & 0x3 = 1, so the button is made VISIBLE; with flags 0 neither block
     * runs and the button is left alone.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isPostcodeEmpty = mIsPostcodeEmpty;
        int viewGONEViewVISIBLE = 0;

        if ((dirtyFlags & 0x3L) != 0) {

                // read viewGONE : viewVISIBLE
            viewGONEViewVISIBLE = ((isPostcodeEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.deliaveryAreasClearPostcodeButton.setVisibility(viewGONEViewVISIBLE);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): isPostcodeEmpty
        flag 1 (0x2L): null
    flag mapping end*/

    @NonNull
    public static FragmentDeliveryAreasBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentDeliveryAreasBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentDeliveryAreasBinding)DataBindingUtil.<FragmentDeliveryAreasBinding>inflate(inflater, com.jalnetro.jalnetro.R.layout.fragment_delivery_areas, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentDeliveryAreasBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentDeliveryAreasBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.jalnetro.jalnetro.R.layout.fragment_delivery_areas, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentDeliveryAreasBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentDeliveryAreasBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view not tagged "layout/fragment_delivery_areas_0", such as one from another
        // layout or a root this class has already bound.
        if (!"layout/fragment_delivery_areas_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentDeliveryAreasBinding(bindingComponent, view);
    }
}
