/*
 * Binds the view fields of a SelectDishesFragment to views looked up by id in an inflated layout,
 * and releases them again through ButterKnife's Unbinder contract. The constructor finds each
 * required view under source with ButterKnife's Utils and assigns it straight to the matching
 * fragment field, cast to that field's widget type. unbind then nulls the same fields, so the
 * fragment stops holding references to the view hierarchy. The calls must come in that order: the
 * constructor first, then unbind at most once, because a second unbind throws.
 */
package com.jalnetro.jalnetro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.views.CustomButton;
import com.jalnetro.jalnetro.views.CustomTextView;

public class SelectDishesFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in. It is set by the constructor and set back to null by
   * unbind, and unbind uses that null to detect bindings that were already released.
   */
  private SelectDishesFragment target;

  /**
   * Annotated to run on the UI thread. Each required lookup throws if its id is absent from source
   * or the view found is not of the requested class. The quoted string names the field in that
   * error message.
   */
  @UiThread
  public SelectDishesFragment_ViewBinding(SelectDishesFragment target, View source) {
    this.target = target;

    target.discountMassages1 = Utils.findRequiredViewAsType(source, R.id.discount_massage1, "field 'discountMassages1'", CustomTextView.class);
    target.mDiscountMassageLl = Utils.findRequiredViewAsType(source, R.id.restaurant_menu_discount_message, "field 'mDiscountMassageLl'", LinearLayout.class);
    target.mDiscountSpecialOffersLayout = Utils.findRequiredViewAsType(source, R.id.discount_special_offers_layout, "field 'mDiscountSpecialOffersLayout'", FrameLayout.class);
    target.searchItemEt = Utils.findRequiredViewAsType(source, R.id.search_menu_et, "field 'searchItemEt'", EditText.class);
    target.clearSearchField = Utils.findRequiredViewAsType(source, R.id.select_dishes_clear_button, "field 'clearSearchField'", ImageButton.class);
    target.mMenuCategoriesRv = Utils.findRequiredViewAsType(source, R.id.menu_categories_lv, "field 'mMenuCategoriesRv'", RecyclerView.class);
    // This is the only lookup without a class argument, so dividerView is bound as a plain View
    // with no cast.
    target.dividerView = Utils.findRequiredView(source, R.id.surface_view_select_dishes_fragment, "field 'dividerView'");
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", LinearLayout.class);
    target.mReorderBtn = Utils.findRequiredViewAsType(source, R.id.reorder_btn, "field 'mReorderBtn'", CustomButton.class);
    target.mExpandCollapseTv = Utils.findRequiredViewAsType(source, R.id.expand_collapse_tv, "field 'mExpandCollapseTv'", CustomTextView.class);
    target.collectionStatusTv = Utils.findRequiredViewAsType(source, R.id.collection_status_tv, "field 'collectionStatusTv'", CustomTextView.class);
    target.workingHours = Utils.findRequiredViewAsType(source, R.id.working_hours_tv, "field 'workingHours'", CustomTextView.class);
    target.mDeliveryStatusTv = Utils.findRequiredViewAsType(source, R.id.delivery_status_tv, "field 'mDeliveryStatusTv'", CustomTextView.class);
    target.mWorkingHoursLl = Utils.findRequiredViewAsType(source, R.id.working_hours_ll, "field 'mWorkingHoursLl'", RelativeLayout.class);
    target.mDeliveryFromPriceTv = Utils.findRequiredViewAsType(source, R.id.delivery_from_price_tv, "field 'mDeliveryFromPriceTv'", CustomTextView.class);
    target.mDeliveryFromPriceRl = Utils.findRequiredViewAsType(source, R.id.delivery_from_price_ll, "field 'mDeliveryFromPriceRl'", RelativeLayout.class);
    target.mRestaurantInfoLl = Utils.findRequiredViewAsType(source, R.id.restaurant_info_ll, "field 'mRestaurantInfoLl'", ConstraintLayout.class);
    target.mSelectDishesShoppingBasket = Utils.findRequiredViewAsType(source, R.id.select_dishes_shopping_basket, "field 'mSelectDishesShoppingBasket'", ImageButton.class);
    target.mNumberOfItemsBottom = Utils.findRequiredViewAsType(source, R.id.number_of_items_bottom, "field 'mNumberOfItemsBottom'", CustomTextView.class);
    target.mBottomShoppingBasketRl = Utils.findRequiredViewAsType(source, R.id.bottom_shopping_basket_rl, "field 'mBottomShoppingBasketRl'", FrameLayout.class);
    target.mRestInfoContainer = Utils.findRequiredViewAsType(source, R.id.rest_info_container, "field 'mRestInfoContainer'", LinearLayout.class);
    target.animateContainer = Utils.findRequiredViewAsType(source, R.id.animate_container_ll, "field 'animateContainer'", LinearLayout.class);
    target.showAllergensInfo = Utils.findRequiredViewAsType(source, R.id.show_allergen_info_tv, "field 'showAllergensInfo'", CustomTextView.class);
    target.allergenExpandCollapseContainer = Utils.findRequiredViewAsType(source, R.id.allergen_expand_collapse_container, "field 'allergenExpandCollapseContainer'", RelativeLayout.class);
  }

  /**
   * CallSuper requires any subclass that overrides unbind to call this method, so the fields below
   * still get cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local before the field is cleared, so the assignments below still
    // reach the fragment.
    SelectDishesFragment target = this.target;
    // A second call finds the field already null and throws instead of clearing again. This makes
    // unbind a strictly one-time operation.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is nulled here, in the same order. After this the
    // fragment holds no reference to the views it was bound to.
    target.discountMassages1 = null;
    target.mDiscountMassageLl = null;
    target.mDiscountSpecialOffersLayout = null;
    target.searchItemEt = null;
    target.clearSearchField = null;
    target.mMenuCategoriesRv = null;
    target.dividerView = null;
    target.mEmptyView = null;
    target.mReorderBtn = null;
    target.mExpandCollapseTv = null;
    target.collectionStatusTv = null;
    target.workingHours = null;
    target.mDeliveryStatusTv = null;
    target.mWorkingHoursLl = null;
    target.mDeliveryFromPriceTv = null;
    target.mDeliveryFromPriceRl = null;
    target.mRestaurantInfoLl = null;
    target.mSelectDishesShoppingBasket = null;
    target.mNumberOfItemsBottom = null;
    target.mBottomShoppingBasketRl = null;
    target.mRestInfoContainer = null;
    target.animateContainer = null;
    target.showAllergensInfo = null;
    target.allergenExpandCollapseContainer = null;
  }
}
