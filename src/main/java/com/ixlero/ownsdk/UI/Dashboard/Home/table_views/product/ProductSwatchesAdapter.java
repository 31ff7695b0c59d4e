/*
 * Shows each ColorData as a swatch, chosen by its type. Type "text" shows the value as text, and
 * type "image" loads the value through Glide as a circle-cropped image. Any other type treats the
 * value as a colour string and paints an outlined oval, white if the string can't be parsed. Both
 * views are toggled on every bind, so a recycled holder never keeps the other type's view visible.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.table_views.product;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixlero.ownsdk.Data.Cart.ColorData;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.databinding.ItemProductSwatchBinding;

import java.util.ArrayList;

/** The colour swatches of a product card: a colour dot, a round image, or text such as " +2". */
public class ProductSwatchesAdapter extends RecyclerView.Adapter<ProductSwatchesAdapter.SwatchHolder> {
    Context context;
    ArrayList<ColorData> colorDataArrayList;

    public ProductSwatchesAdapter(Context context, ArrayList<ColorData> colorDataArrayList) {
        this.context = context;
        this.colorDataArrayList = colorDataArrayList;
    }

    @NonNull
    @Override
    public SwatchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SwatchHolder(ItemProductSwatchBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SwatchHolder holder, int position) {
        ColorData data = colorDataArrayList.get(position);
        boolean text = data.getType().equals("text");
        holder.binding.swatchTv.setVisibility(text ? View.VISIBLE : View.GONE);
        holder.binding.swatchIv.setVisibility(text ? View.GONE : View.VISIBLE);
        // Set even for swatches that aren't text; the text view is hidden for those.
        holder.binding.swatchTv.setText(data.getValue());
        if (data.getType().equals("image")) {
            Glide.with(context).load(data.getValue()).apply(RequestOptions.circleCropTransform()).into(holder.binding.swatchIv);
        } else if (!text) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // A one-pixel grey ring gives a white swatch a visible edge.
            dot.setStroke(1, context.getResources().getColor(R.color.border_grey_color));
            try {
                // Color.parseColor throws IllegalArgumentException for strings it doesn't know,
                // and the catch turns that into a white dot instead of a failed bind.
                dot.setColor(Color.parseColor(data.getValue()));
            } catch (IllegalArgumentException e) {
                dot.setColor(context.getResources().getColor(R.color.white));
            }
            holder.binding.swatchIv.setImageDrawable(dot);
        }
    }

    @Override
    public int getItemCount() {
        return colorDataArrayList.size();
    }

    static class SwatchHolder extends RecyclerView.ViewHolder {
        final ItemProductSwatchBinding binding;

        SwatchHolder(ItemProductSwatchBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
