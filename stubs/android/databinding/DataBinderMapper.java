// Stand-in for the data binding compiler's per-app output: maps the app's binding layouts to the
// generated binding classes under com.jalnetro.jalnetro.databinding (the compiler isn't served here).
package android.databinding;

import android.view.View;

import com.jalnetro.jalnetro.BR;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.databinding.DeliveryAreasListItemBinding;
import com.jalnetro.jalnetro.databinding.DeliverySearchAdrressesFragmentBinding;
import com.jalnetro.jalnetro.databinding.FragmentDeliveryAreasBinding;

class DataBinderMapper {
    static final int TARGET_MIN_SDK = 16;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.fragment_delivery_areas) {
            return FragmentDeliveryAreasBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.delivery_areas_list_item) {
            return DeliveryAreasListItemBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.delivery_search_adrresses_fragment) {
            return DeliverySearchAdrressesFragmentBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/fragment_delivery_areas_0":
                return R.layout.fragment_delivery_areas;
            case "layout/delivery_areas_list_item_0":
                return R.layout.delivery_areas_list_item;
            case "layout/delivery_search_adrresses_fragment_0":
                return R.layout.delivery_search_adrresses_fragment;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        switch (id) {
            case BR._all:
                return "_all";
            case BR.isPostcodeEmpty:
                return "isPostcodeEmpty";
            case BR.item:
                return "item";
        }
        return null;
    }
}
