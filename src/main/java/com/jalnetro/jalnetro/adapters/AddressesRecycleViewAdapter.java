/*
 * Shows a list of user addresses as one text row per UserAddressesBean and passes the bean of a
 * tapped row to an OnAddressesSelectedListener. Rows are inflated from a layout id chosen by the
 * caller, which must contain addresses_name_row. When a search string is set, each space-separated
 * word of it is bolded in the address text through Util.makeSectionOfTextBold. The adapter keeps
 * the caller's list itself rather than a copy, so changes the caller makes to that list show after
 * a notify. A nested ItemDecoration draws a divider drawable under every visible row.
 */
package com.jalnetro.jalnetro.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.response.UserAddressesBean;
import com.jalnetro.jalnetro.listeners.OnAddressesSelectedListener;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;

public class AddressesRecycleViewAdapter extends RecyclerView.Adapter<AddressesRecycleViewAdapter.AddressesViewHolder> {

    private OnAddressesSelectedListener listener;
    private ArrayList<UserAddressesBean> addresses;
    private int resource;
    private Context context;
    private String searchString;

    public AddressesRecycleViewAdapter(Context context, OnAddressesSelectedListener listener, int resource,
                                       ArrayList<UserAddressesBean> addresses) {
        this.context = context;
        this.listener = listener;
        this.resource = resource;
        this.addresses = addresses;
    }

    @Override
    public AddressesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is cast to Activity to get its inflater, so building the adapter with a
        // non-Activity context makes this line throw ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(resource, parent, false);

        final AddressesViewHolder addressesViewHolder = new AddressesViewHolder(view);

        addressesViewHolder.addressesName = (TextView) view.findViewById(R.id.addresses_name_row);

        // The tag carries the holder so the shared click handler can get it back from the clicked
        // view.
        view.setTag(addressesViewHolder);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onAddressesSelected(v);
            }
        });
        return addressesViewHolder;
    }

    /**
     * The position is read at click time through getAdapterPosition, so the bean reported is the
     * one the row shows now. Clicks while the position is NO_POSITION, such as during a pending
     * layout, are ignored.
     */
    private void onAddressesSelected(View v) {
        AddressesViewHolder addressesHolder = (AddressesViewHolder) v.getTag();
        if (addressesHolder != null && listener != null && addressesHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            listener.onAddressesSelected(addresses.get(addressesHolder.getAdapterPosition()));
        }
    }

    @Override
    public void onBindViewHolder(AddressesViewHolder addressesHolder, int position) {
        addressesHolder.addressesName.setTypeface(IWaiterFonts.get(context).getRobotoRegular());

        UserAddressesBean item = addresses.get(position);
        // Null entries skip setting the text.
        if (item != null) {
            String addressString = item.getDescription();
            if (searchString != null && !searchString.isEmpty()) {
                // For example "main st" becomes ["main", "st"]; a double space between words
                // yields an empty token in the array.
                String[] search = searchString.split(" ");
                SpannableStringBuilder spannableText = Util.makeSectionOfTextBold(addressString, search);
                addressesHolder.addressesName.setText(spannableText);
            } else {
                addressesHolder.addressesName.setText(addressString);
            }
        }
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }


    /**
     * Setting the string does not notify the adapter; rows show the new highlighting only after
     * the caller triggers a rebind.
     */
    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public static class AddressesViewHolder extends RecyclerView.ViewHolder {
        TextView addressesName;

        public AddressesViewHolder(View itemView) {
            super(itemView);
        }

    }

    public static class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.line_devider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Left and right follow the parent's padding, so each divider spans only the content
            // width.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Each divider begins below the child's bottom margin. For a child with bottom
                // 120, bottomMargin 8 and a drawable 2 pixels high, it is drawn from 128 to 130,
                // over the children because this is onDrawOver.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }
}
