package com.ixlero.ownsdk.UI.Dashboard.Home.table_views.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Data.SliderHeader;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.databinding.ItemCustomProdBlockBinding;

import java.util.ArrayList;

/**
 * Product cards built from a card template (the header's card_template_settings, or the default blocks):
 * one CustomProdBlockHolder per product. The header's list_type "list" gives fixed-width cards for a
 * horizontal row; anything else fills a grid column.
 */
public class CustomProdBlockAdapter extends RecyclerView.Adapter<CustomProdBlockHolder> {
    Context context;
    SliderHeader sliderHeader;
    ArrayList<ProductData> productDataArrayList;
    ProductListener listener;

    public CustomProdBlockAdapter(Context context, SliderHeader sliderHeader, ArrayList<ProductData> productDataArrayList, ProductListener listener) {
        this.context = context;
        this.sliderHeader = sliderHeader;
        this.productDataArrayList = productDataArrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CustomProdBlockHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CustomProdBlockHolder(ItemCustomProdBlockBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false), context, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomProdBlockHolder holder, int position) {
        holder.bind(this, sliderHeader, productDataArrayList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return productDataArrayList.size();
    }
}
