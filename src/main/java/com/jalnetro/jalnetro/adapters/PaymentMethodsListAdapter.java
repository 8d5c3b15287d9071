/*
 * Shows a list of payment methods in a RecyclerView, one row per PaymentMethod with a display name
 * and a logo. The constructor fills a static subtype-to-label map from string resources.
 * onBindViewHolder looks up each item's subtype in that map and falls back to the raw subtype.
 * getImage picks the logo from the paid-by type and, for cards, from the subtype.
 * updateReceiptsList replaces the contents of the list the adapter holds by reference and then
 * rebinds every row.
 */
package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.models.PaymentMethod;
import com.jalnetro.jalnetro.other.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PaymentMethodsListAdapter extends RecyclerView.Adapter<PaymentMethodsListAdapter.MyViewHolder> {
    private List<PaymentMethod> mPaymentMethodList;
    private Context mContext;
    /**
     * Shared by every instance. Each constructor re-puts the same five keys, so the labels come
     * from the resources of the most recently passed Context.
     */
    private static final HashMap<String, String> paymentMethodNames = new HashMap<>();

    public PaymentMethodsListAdapter(List<PaymentMethod> paymentMethodList, Context context) {
        mContext = context;
        mPaymentMethodList = paymentMethodList;
        // Must run before any bind, because onBindViewHolder reads the map. mContext is assigned
        // first because the resource lookups need it.
        initPaymentMethodNames();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_payment_method, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        PaymentMethod paymentMethod = mPaymentMethodList.get(position);

        // An unmapped subtype is shown as-is: "visa" displays the visa string resource, while a
        // subtype with no entry in the map is displayed as its raw text.
        String mPaymentMethodsName = String.format(Locale.getDefault(), "%1$s", paymentMethodNames.containsKey(paymentMethod.getSubtype())
                ? paymentMethodNames.get(paymentMethod.getSubtype()) : paymentMethod.getSubtype());

        holder.paymentMethodName.setText(mPaymentMethodsName);

        holder.paymentMethodLogo.setImageDrawable(getImage(paymentMethod));

    }


    @Override
    public int getItemCount() {
        return mPaymentMethodList.size();
    }


    /**
     * Mutates the list given to the constructor in place rather than swapping references, so any
     * caller holding that list sees the new contents too. notifyDataSetChanged then rebinds every
     * visible row.
     */
    public void updateReceiptsList(List<PaymentMethod> newlist) {
        mPaymentMethodList.clear();
        mPaymentMethodList.addAll(newlist);
        notifyDataSetChanged();
    }

    private void initPaymentMethodNames(){
        paymentMethodNames.put("cash", mContext.getString(R.string.payment_method_cash));
        paymentMethodNames.put("visa", mContext.getString(R.string.payment_method_visa));
        paymentMethodNames.put("master-card", mContext.getString(R.string.payment_method_master_card));
        paymentMethodNames.put("mobile-pay", mContext.getString(R.string.payment_method_mobile_pay));
        paymentMethodNames.put("paypal", mContext.getString(R.string.payment_method_paypal));
    }

    private Drawable getImage(PaymentMethod paymentMethod) {
        // The cash logo is the fallback. It stays when the paid-by value matches no case, and for
        // a card whose subtype is neither "visa" nor "master-card".
        Drawable paymentLogo = mContext.getResources().getDrawable(R.drawable.cash_payment);
        switch (paymentMethod.getPaidBy()) {
            case Util.CASH_PAYMENT_METHOD_TYPE:
                paymentLogo = mContext.getResources().getDrawable(R.drawable.cash_payment);
                break;
            case Util.CARD_PAYMENT_METHOD_TYPE:
                // For card payments getSubtype must be non-null, since calling equals on null
                // throws a NullPointerException.
                if (paymentMethod.getSubtype().equals("visa")) {
                    paymentLogo = mContext.getResources().getDrawable(R.drawable.visa_light);
                } else if (paymentMethod.getSubtype().equals("master-card")) {
                    paymentLogo = mContext.getResources().getDrawable(R.drawable.master_card_light);
                }
                break;
            case Util.PAYPAL_PAYMENT_METHOD_TYPE:
                paymentLogo = mContext.getResources().getDrawable(R.drawable.paypal_light);
                break;
            case Util.MOBILEPAY_PAYMENT_METHOD_TYPE:
                paymentLogo = mContext.getResources().getDrawable(R.drawable.mobile_pay);
                break;
        }
        return paymentLogo;
    }

    /**
     * Looks up the name TextView and the logo ImageView once per inflated row, so each bind reuses
     * them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView paymentMethodName;

        public ImageView paymentMethodLogo;

        public MyViewHolder(View view) {
            super(view);
            paymentMethodName = (TextView) view.findViewById(R.id.payment_method_tv);
            paymentMethodLogo = (ImageView) view.findViewById(R.id.payment_method_logo);
        }
    }
}
