/*
 * Binds the order's products to key-value rows, with the product name as the key and the product's
 * price string as the value; the rows have no click handling. The list is kept by reference, so
 * the row count follows whatever the caller holds in it.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.databinding.CheckoutKeyValueRowBinding;

import java.util.ArrayList;

// Order summary lines at checkout: "2x Product" and the line price as the screen formatted it.
public class SummaryProductAdapter extends RecyclerView.Adapter<SummaryProductAdapter.ViewHolder> {

    Activity activity;
    ArrayList<ProductData> productDataArrayList;

    // The flag is the only other argument the checkout gives (always false); the rows do not
    // depend on it.
    public SummaryProductAdapter(Activity activity, ArrayList<ProductData> productDataArrayList, boolean flag) {
        this.activity = activity;
        this.productDataArrayList = productDataArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(CheckoutKeyValueRowBinding.inflate(LayoutInflater.from(activity), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ProductData productData = productDataArrayList.get(position);
        // The key color is set on every bind, so it is the checkout text color whatever the row
        // layout declares.
        holder.binding.rowKeyTv.setTextColor(activity.getResources().getColor(R.color.checkout_text));
        holder.binding.rowKeyTv.setText(productData.getProduct_name());
        // getProductPrice is shown as it is; no currency or number formatting happens here.
        holder.binding.rowValueTv.setText(productData.getProductPrice());
    }

    @Override
    public int getItemCount() {
        return productDataArrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckoutKeyValueRowBinding binding;

        ViewHolder(CheckoutKeyValueRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
