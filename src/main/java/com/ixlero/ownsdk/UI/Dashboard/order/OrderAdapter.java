/*
 * Binds orders into rows showing number, status, date and formatted total. Three taps (the row,
 * Reorder and Rate) go to OrderListener with the order, and the row's current adapter position is
 * passed as the int argument.
 */
package com.ixlero.ownsdk.UI.Dashboard.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.Order.OrderData;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.OrdersRowBinding;

import java.util.ArrayList;

/** The orders of the orders row: a tap opens one; Reorder, and Rate for a completed order not yet reviewed. */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderHolder> {

    public interface OrderListener {
        void onOrderListener(OrderData orderData, int type);

        void onReorder(OrderData orderData, int type);

        void onRateReview(OrderData orderData, int type);
    }

    /**
     * Held by reference and with no setter; the caller owns this list and must notify the adapter
     * after changing it.
     */
    private final ArrayList<OrderData> orderDataArrayList;
    private final OrderListener orderListener;

    public OrderAdapter(ArrayList<OrderData> orderDataArrayList, OrderListener orderListener) {
        this.orderDataArrayList = orderDataArrayList;
        this.orderListener = orderListener;
    }

    @NonNull
    @Override
    public OrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OrderHolder(OrdersRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OrderHolder holder, int position) {
        OrderData orderData = orderDataArrayList.get(position);
        OrdersRowBinding b = holder.binding;
        b.orderNumberTv.setText("Order " + orderData.getOrder_id());
        b.orderStatusTv.setText(orderData.getOrder_status());
        b.orderDateTv.setText(orderData.getOrder_date());
        // The price string is parsed and formatted with grouping and two decimals after the
        // currency, so "1234.5" becomes "1,234.50". Separators follow the default locale, and a
        // non-numeric price throws NumberFormatException.
        b.orderTotalTv.setText(Constants.app_currency + " " + String.format("%,.02f", Double.parseDouble(orderData.getTotal_price())));
        // Rate shows only when the status is exactly "Completed" (case-sensitive) and no review
        // has been added.
        b.rateTv.setVisibility(orderData.getOrder_status().equals("Completed") && !orderData.isReviewAdded() ? View.VISIBLE : View.GONE);
        // Each listener reads the adapter position at tap time, so it follows moves made after
        // binding.
        b.getRoot().setOnClickListener(v -> orderListener.onOrderListener(orderData, holder.getAdapterPosition()));
        b.reorderTv.setOnClickListener(v -> orderListener.onReorder(orderData, holder.getAdapterPosition()));
        b.rateTv.setOnClickListener(v -> orderListener.onRateReview(orderData, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return orderDataArrayList.size();
    }

    static class OrderHolder extends RecyclerView.ViewHolder {
        final OrdersRowBinding binding;

        OrderHolder(OrdersRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
