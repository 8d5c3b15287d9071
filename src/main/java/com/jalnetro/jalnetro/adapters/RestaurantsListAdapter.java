/*
 * Shows restaurants as clickable cards in a RecyclerView. Each row shows the name, an optional
 * distance, an opening status coloured by whether the restaurant is closed, and one delivery
 * label. That label is chosen in order: hidden when the restaurant is closed today or cannot
 * deliver, then the free-delivery threshold, then a pre-order notice, then the delivery fee. One
 * adapter-wide click listener maps a tapped row back to its bean through the holder stored as the
 * view's tag. It then reports the bean to OnRestaurantSelectedListener.
 */
package com.jalnetro.jalnetro.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.RestaurantBean;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.RestaurantUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.util.ArrayList;

public class RestaurantsListAdapter extends RecyclerView.Adapter<RestaurantsListAdapter.ViewHolder> implements View.OnClickListener {

    private ArrayList<RestaurantBean> mRestaurants;
    private Context mContext;
    /**
     * Layout resource id for the rows. It must contain every view id looked up in
     * onCreateViewHolder, because the holder fields are used later without null checks.
     */
    private int mResource;
    private final OnRestaurantSelectedListener listener;

    public RestaurantsListAdapter(Context context, int resource, ArrayList<RestaurantBean> restaurants, OnRestaurantSelectedListener listener) {
        this.listener = listener;
        mContext = context;
        mResource = resource;
        mRestaurants = restaurants;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Requires the Context passed to the constructor to be an Activity; any other Context
        // fails this cast.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View view = inflater.inflate(mResource, parent, false);

        ViewHolder holder = new ViewHolder(view);

        holder.restaurantTitle = (CustomTextView) view.findViewById(R.id.restaurants_list_row_title_tv);
        holder.restaurantDistance = (CustomTextView) view.findViewById(R.id.restaurants_list_row_distance_tv);
        holder.restaurantOpeningTime = (CustomTextView) view.findViewById(R.id.opening_time);
        holder.restaurantFreeDelivery = (CustomTextView) view.findViewById(R.id.free_delivery);
        holder.restaurantFreeDeliveryImage = (ImageView) view.findViewById(R.id.free_delivery_image);
        holder.cardView = (CardView) view.findViewById(R.id.card_view);
        holder.distanceLl = (LinearLayout) view.findViewById(R.id.rest_row_distance_ll);

        // The adapter itself handles every row's clicks. The holder saved as the view tag is how
        // onClick finds the row's position.
        view.setOnClickListener(this);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RestaurantBean rest = mRestaurants.get(position);

        // The corner radius is applied again on every bind from the app customization, so recycled
        // cards follow the current setting.
        holder.cardView.setRadius(AppCustomizationUtils.getRadius(mContext, IWaiterApplication.getInstance().getAppCustomizationBean()));

        if (rest != null) {
            holder.restaurantTitle.setText(rest.getName());

            // A negative distance means none is known and hides the whole distance row. Zero and
            // above are shown with a " KM" suffix.
            if (rest.getDistanceToUser() >= 0) {
                holder.distanceLl.setVisibility(View.VISIBLE);
                holder.restaurantDistance.setText(rest.getDistanceToUser() + " KM");
            } else {
                holder.distanceLl.setVisibility(View.GONE);
            }

            holder.restaurantOpeningTime.setText(getRestaurantStatus(holder, rest));

            // Reset to hidden first because holders are recycled. Without this reset, a row could
            // keep the delivery label of the restaurant bound to it before.
            holder.restaurantFreeDelivery.setVisibility(View.GONE);
            holder.restaurantFreeDeliveryImage.setVisibility(View.GONE);


            // If the restaurant is closed today or does not deliver, the delivery label stays
            // hidden and the rest of the bind is skipped.
            if (!RestaurantUtils.isOpenToday(rest, mContext,
                    RestaurantUtils.getTimeNowMils()) || !rest.isCanDelivery()) {
                return;
            }

            // A non-null free-delivery threshold shows a green label built as the free_from text,
            // the threshold and the restaurant's currency, separated by spaces.
            if (RestaurantUtils.getFreeDeliveryStatus(rest) != null) {
                holder.restaurantFreeDelivery.setTextColor(ContextCompat.getColor(mContext,
                        R.color.iwaiter_green));
                holder.restaurantFreeDeliveryImage.setImageDrawable(ContextCompat.getDrawable(
                        mContext, R.drawable.delivery_greenish));
                holder.restaurantFreeDelivery.setText(mContext.getString(R.string.free_from) +
                        " " + RestaurantUtils.getFreeDeliveryStatus(rest) + " " + rest.getCurrency());
                holder.restaurantFreeDeliveryImage.setVisibility(View.VISIBLE);
                holder.restaurantFreeDelivery.setVisibility(View.VISIBLE);
            }


            // When delivery opens later, this branch overrides any free-delivery text with a grey
            // pre-order label. The label is hidden again if take-away also opens later, and shown
            // otherwise.
            if (RestaurantUtils.checkIsDeliveryOpenLater(rest, mContext,
                    RestaurantUtils.getTimeNowMils())) {
                holder.restaurantFreeDelivery.setText(mContext.getString(R.string.pre_order));
                holder.restaurantFreeDeliveryImage.setImageDrawable(ContextCompat.getDrawable(
                        mContext, R.drawable.ic_bike_grey));
                holder.restaurantFreeDelivery.setTextColor(ContextCompat.getColor(mContext,
                        R.color.iwaiter_grey));

                if (RestaurantUtils.checkIsTakeAwayOpenLater(rest, mContext,
                        RestaurantUtils.getTimeNowMils())) {
                    holder.restaurantFreeDeliveryImage.setVisibility(View.GONE);
                    holder.restaurantFreeDelivery.setVisibility(View.GONE);
                } else {
                    holder.restaurantFreeDeliveryImage.setVisibility(View.VISIBLE);
                    holder.restaurantFreeDelivery.setVisibility(View.VISIBLE);
                }
            } else if (RestaurantUtils.getFreeDeliveryStatus(rest) == null) {
                String minDeliveryPriceString = Util.getFormattedPrice(rest.getDeliveryFee(),
                        rest.getCurrency(), rest.isDanishRestaurant());
                holder.restaurantFreeDelivery.setText(
                        mContext.getString(R.string.delivery_from_price_form,
                                minDeliveryPriceString));
                holder.restaurantFreeDeliveryImage
                        .setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_bike_grey));
                holder.restaurantFreeDelivery
                        .setTextColor(ContextCompat.getColor(mContext, R.color.iwaiter_grey));
                holder.restaurantFreeDeliveryImage.setVisibility(View.VISIBLE);
                holder.restaurantFreeDelivery.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the opening-status text. As a side effect, it colours the holder's opening-time view
     * red when the restaurant is closed and grey otherwise.
     */
    private String getRestaurantStatus(ViewHolder holder, RestaurantBean rest) {
        String status = RestaurantUtils.getOpeningStatus(rest, mContext);
        if (RestaurantUtils.isRestaurantClosed(rest, mContext, RestaurantUtils.getTimeNowMils())) {
            holder.restaurantOpeningTime.setTextColor(ContextCompat.getColor(mContext, R.color
                    .iwaiter_closed_red));
        } else {
            holder.restaurantOpeningTime.setTextColor(ContextCompat.getColor(mContext, R.color.iwaiter_grey));
        }
        return status;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never asks to bind a position.
        return mRestaurants != null ? mRestaurants.size() : 0;
    }

    @Override
    public void onClick(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();

        // NO_POSITION covers a row tapped while it is being removed or before a pending data
        // change is laid out. The bean is read from the current mRestaurants, so a list swapped in
        // by updateList is used.
        if (holder != null && listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            listener.onRestaurantSelectedListener(mRestaurants.get(holder.getAdapterPosition()));
        }
    }

    /**
     * Replaces the reference and leaves the old list untouched. A null list is allowed, because
     * getItemCount treats it as empty.
     */
    public void updateList(ArrayList<RestaurantBean> data) {
        mRestaurants = data;
        notifyDataSetChanged();
    }

    /**
     * Callback for row taps; it receives the bean at the tapped adapter position.
     */
    public interface OnRestaurantSelectedListener {
        void onRestaurantSelectedListener(RestaurantBean restaurantBean);
    }

    /**
     * Fields are filled by onCreateViewHolder, not by this constructor, so they stay null until
     * that method has run.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView restaurantTitle;
        public TextView restaurantDistance;
        public ImageView restaurantFreeDeliveryImage;
        public TextView restaurantOpeningTime;
        public TextView restaurantFreeDelivery;
        public CardView cardView;
        public LinearLayout distanceLl;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
