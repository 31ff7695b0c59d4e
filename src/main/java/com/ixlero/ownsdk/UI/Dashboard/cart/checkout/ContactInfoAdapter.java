/*
 * Shows each ContactInfo as a key and value row, with no click handling. The list is held by
 * reference and there is no setData. The owner changes that same list and then calls a notify
 * method to refresh.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.ContactInfo;
import com.ixlero.ownsdk.databinding.CheckoutKeyValueRowBinding;

import java.util.ArrayList;

// The buyer's contact and address lines at checkout (Email, Name, Phone, Address Details, …).
public class ContactInfoAdapter extends RecyclerView.Adapter<ContactInfoAdapter.ViewHolder> {

    Activity activity;
    ArrayList<ContactInfo> contactInfoArrayList;

    public ContactInfoAdapter(Activity activity, ArrayList<ContactInfo> contactInfoArrayList) {
        this.activity = activity;
        this.contactInfoArrayList = contactInfoArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(CheckoutKeyValueRowBinding.inflate(LayoutInflater.from(activity), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each bind sets both texts, so a recycled row never keeps a previous entry's value.
        ContactInfo contactInfo = contactInfoArrayList.get(position);
        holder.binding.rowKeyTv.setText(contactInfo.getKeyName());
        holder.binding.rowValueTv.setText(contactInfo.getKeyValue());
    }

    @Override
    public int getItemCount() {
        // Unlike the other checkout adapters this has no null check, so the list must be non-null
        // from construction on.
        return contactInfoArrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckoutKeyValueRowBinding binding;

        ViewHolder(CheckoutKeyValueRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
