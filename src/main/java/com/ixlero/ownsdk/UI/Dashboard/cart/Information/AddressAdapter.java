/*
 * Shows each saved address as one line of text, with a check mark on the selected one. The adapter
 * never changes the selection itself. A tap only hands the address and its current row to the
 * listener, which must update the isSelected flags and refresh the list.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.Information;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.AddressData;
import com.ixlero.ownsdk.databinding.CartAddressRowBinding;

import java.util.ArrayList;

// The signed-in customer's saved addresses; a tap picks one.
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {

    /**
     * Receives the tapped address and the holder's adapter position at the moment of the tap.
     */
    public interface AddressListener {
        void onAddress(AddressData addressData, int position);
    }

    Context context;
    ArrayList<AddressData> addressDataArrayList;
    AddressListener listener;

    public AddressAdapter(Context context, ArrayList<AddressData> addressDataArrayList, AddressListener listener) {
        this.context = context;
        this.addressDataArrayList = addressDataArrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(CartAddressRowBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AddressData addressData = addressDataArrayList.get(position);
        StringBuilder text = new StringBuilder();
        // Joins the optional street, street, city and country with ", ", skipping null or empty
        // parts so no stray commas appear; e.g. null, "12 Main St", "Pune", "India" gives "12 Main
        // St, Pune, India".
        for (String part : new String[]{addressData.getStreetAddressOptional(), addressData.getStreetAddress(), addressData.getCityName(), addressData.getCountryName()}) {
            if (part != null && !part.isEmpty()) text.append(text.length() > 0 ? ", " : "").append(part);
        }
        holder.binding.addressTv.setText(text.toString());
        // INVISIBLE rather than GONE keeps the mark's space, so the text does not shift when the
        // selection moves.
        holder.binding.addressCheckIv.setVisibility(addressData.isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.binding.addressRowLl.setOnClickListener(v -> listener.onAddress(addressData, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return addressDataArrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CartAddressRowBinding binding;

        ViewHolder(CartAddressRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
