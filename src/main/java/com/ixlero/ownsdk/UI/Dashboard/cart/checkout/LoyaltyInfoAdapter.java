/*
 * Shows each LoyaltyInfoData as a name and value row, without click handling. The list may start
 * null and be supplied later through setData, which swaps the reference and redraws every row.
 * getItemCount treats null as empty, so nothing is bound until then.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.LoyaltyInfoData;
import com.ixlero.ownsdk.databinding.CheckoutKeyValueRowBinding;

import java.util.ArrayList;

// The loyalty member's details at checkout (name, amount spent, tier, redeemable amount).
public class LoyaltyInfoAdapter extends RecyclerView.Adapter<LoyaltyInfoAdapter.ViewHolder> {

    Activity activity;
    ArrayList<LoyaltyInfoData> loyaltyInfoDataArrayList;

    public LoyaltyInfoAdapter(Activity activity, ArrayList<LoyaltyInfoData> loyaltyInfoDataArrayList) {
        this.activity = activity;
        this.loyaltyInfoDataArrayList = loyaltyInfoDataArrayList;
    }

    public void setData(ArrayList<LoyaltyInfoData> loyaltyInfoDataArrayList) {
        this.loyaltyInfoDataArrayList = loyaltyInfoDataArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(CheckoutKeyValueRowBinding.inflate(LayoutInflater.from(activity), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LoyaltyInfoData data = loyaltyInfoDataArrayList.get(position);
        // Both texts are set on every bind, so a recycled row shows only the current entry.
        holder.binding.rowKeyTv.setText(data.getName());
        holder.binding.rowValueTv.setText(data.getValue());
    }

    @Override
    public int getItemCount() {
        // Null gives zero rows, so onBindViewHolder is never reached with a null list.
        return loyaltyInfoDataArrayList == null ? 0 : loyaltyInfoDataArrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckoutKeyValueRowBinding binding;

        ViewHolder(CheckoutKeyValueRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
