/*
 * Gives typed access to the views of the delivery_search_adrresses_fragment layout and keeps one
 * binding up to date: the isPostcodeEmpty variable hides the clear-addresses image button when
 * true and shows it when false. mapBindings fills 15 slots; slot 0 is the root and slot 1 the
 * clear button, both matched by their binding tags, and slots 2 to 14 come from the id table in
 * the static block. setIsPostcodeEmpty sets dirty bit 0x1 and invalidateAll sets 0x2.
 * executeBindings then consumes those bits and applies the visibility.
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

public class DeliverySearchAdrressesFragmentBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Maps each view id to its slot in the bindings array. The constructor reads slots by
        // these numbers, so a number changed here but not at the matching cast assigns the wrong
        // view or fails the cast.
        sViewsWithIds.put(R.id.delivery_areas_frame_layout, 2);
        sViewsWithIds.put(R.id.delivery_areas_addresses, 3);
        sViewsWithIds.put(R.id.my_current_position_layout, 4);
        sViewsWithIds.put(R.id.my_location_ic, 5);
        sViewsWithIds.put(R.id.textView2, 6);
        sViewsWithIds.put(R.id.please_street_number_ll, 7);
        sViewsWithIds.put(R.id.delivery_addresses_warning, 8);
        sViewsWithIds.put(R.id.no_street_number_ll, 9);
        sViewsWithIds.put(R.id.delivery_addresses_press_continue, 10);
        sViewsWithIds.put(R.id.delivery_addresses_continue_tv, 11);
        sViewsWithIds.put(R.id.delivery_addresses_cant_find, 12);
        sViewsWithIds.put(R.id.delivery_areas_list, 13);
        sViewsWithIds.put(R.id.delivery_areas_progress_bar, 14);
    }

    // views
    @NonNull
    public final android.widget.ImageButton deliaveryAreasClearAddressesButton;
    @NonNull
    public final com.jalnetro.jalnetro.views.CustomTextView deliveryAddressesCantFind;
    @NonNull
    public final com.jalnetro.jalnetro.views.CustomTextView deliveryAddressesContinueTv;
    @NonNull
    public final com.jalnetro.jalnetro.views.CustomTextView deliveryAddressesPressContinue;
    @NonNull
    public final com.jalnetro.jalnetro.views.CustomTextView deliveryAddressesWarning;
    @NonNull
    public final android.widget.EditText deliveryAreasAddresses;
    @NonNull
    public final android.widget.FrameLayout deliveryAreasFrameLayout;
    @NonNull
    public final android.support.v7.widget.RecyclerView deliveryAreasList;
    @NonNull
    public final android.widget.ProgressBar deliveryAreasProgressBar;
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    public final android.widget.RelativeLayout myCurrentPositionLayout;
    @NonNull
    public final android.widget.ImageView myLocationIc;
    @NonNull
    public final android.widget.LinearLayout noStreetNumberLl;
    @NonNull
    public final android.widget.LinearLayout pleaseStreetNumberLl;
    @NonNull
    public final android.widget.TextView textView2;
    // variables
    private boolean mIsPostcodeEmpty;

    /**
     * Only the root and the clear button have their tags reset to null, being the two views
     * matched by tag; views found by id keep their tags. If the layout puts a view of another type
     * in any slot, its cast throws ClassCastException here.
     */
    public DeliverySearchAdrressesFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.deliaveryAreasClearAddressesButton = (android.widget.ImageButton) bindings[1];
        this.deliaveryAreasClearAddressesButton.setTag(null);
        this.deliveryAddressesCantFind = (com.jalnetro.jalnetro.views.CustomTextView) bindings[12];
        this.deliveryAddressesContinueTv = (com.jalnetro.jalnetro.views.CustomTextView) bindings[11];
        this.deliveryAddressesPressContinue = (com.jalnetro.jalnetro.views.CustomTextView) bindings[10];
        this.deliveryAddressesWarning = (com.jalnetro.jalnetro.views.CustomTextView) bindings[8];
        this.deliveryAreasAddresses = (android.widget.EditText) bindings[3];
        this.deliveryAreasFrameLayout = (android.widget.FrameLayout) bindings[2];
        this.deliveryAreasList = (android.support.v7.widget.RecyclerView) bindings[13];
        this.deliveryAreasProgressBar = (android.widget.ProgressBar) bindings[14];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.myCurrentPositionLayout = (android.widget.RelativeLayout) bindings[4];
        this.myLocationIc = (android.widget.ImageView) bindings[5];
        this.noStreetNumberLl = (android.widget.LinearLayout) bindings[9];
        this.pleaseStreetNumberLl = (android.widget.LinearLayout) bindings[7];
        this.textView2 = (android.widget.TextView) bindings[6];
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
     * The Boolean cast is unboxed for setIsPostcodeEmpty, so null throws NullPointerException and
     * a non-Boolean throws ClassCastException; other ids return false.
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
     * Stores the value before setting bit 0x1, so the rebind it requests reads the new value;
     * notifyPropertyChanged then tells listeners on this binding that BR.isPostcodeEmpty changed.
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

    /**
     * The layout holds no observable objects, so this never reports a change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    /**
     * Worked cases: setIsPostcodeEmpty(true) leaves flags 0x1, the mask test passes and the button
     * becomes GONE. After invalidateAll the flags are 0x2, and the current value, false unless
     * set, makes the button VISIBLE. When no bit is set, both tests fail and the button keeps its
     * visibility. The first test picks the value and the second applies it, both under the same
     * 0x3 mask.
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

            this.deliaveryAreasClearAddressesButton.setVisibility(viewGONEViewVISIBLE);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): isPostcodeEmpty
        flag 1 (0x2L): null
    flag mapping end*/

    @NonNull
    public static DeliverySearchAdrressesFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DeliverySearchAdrressesFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Passes the layout id to DataBindingUtil, which inflates it and returns the binding; the
        // cast expects that layout to map to this class.
        return (DeliverySearchAdrressesFragmentBinding)DataBindingUtil.<DeliverySearchAdrressesFragmentBinding>inflate(inflater, com.jalnetro.jalnetro.R.layout.delivery_search_adrresses_fragment, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DeliverySearchAdrressesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DeliverySearchAdrressesFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, then validates the root and binds it through bind.
        return bind(inflater.inflate(com.jalnetro.jalnetro.R.layout.delivery_search_adrresses_fragment, null, false), bindingComponent);
    }
    @NonNull
    public static DeliverySearchAdrressesFragmentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DeliverySearchAdrressesFragmentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects a view whose tag is not exactly "layout/delivery_search_adrresses_fragment_0",
        // including a root already bound once, since the constructor clears that tag.
        if (!"layout/delivery_search_adrresses_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DeliverySearchAdrressesFragmentBinding(bindingComponent, view);
    }
}
