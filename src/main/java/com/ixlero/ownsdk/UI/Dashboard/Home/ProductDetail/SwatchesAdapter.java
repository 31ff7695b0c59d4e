/*
 * Shows each value of one option group as a round swatch. Binding looks the value's name up in
 * Constants.color_swatches through colourOf. A match fills the dot with that hex code and shows no
 * text; no match gives a light grey dot that carries the name. A ring on the item's root marks the
 * selected value, and values that are not available are drawn at 30% opacity and ignore taps. A
 * tap lets ShopInnerOptionsAdapter.select update the group's selection, redraws every swatch so
 * the old ring clears, and then reports to the listener.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.Cart.OptionData;
import com.ixlero.ownsdk.Data.Cart.OptionHeader;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo.ShopInnerOptionsAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.ItemPdpSwatchBinding;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The values of the colour option as swatches, coloured from the settings' colour library (the
 * name is shown when a colour is not in it); a ring marks the choice, sold-out ones are faded and
 * cannot be picked.
 */
public class SwatchesAdapter extends RecyclerView.Adapter<SwatchesAdapter.SwatchHolder> {
    private final Activity activity;
    /**
     * Handed back unchanged in every listener call, so the caller can tell which option group the
     * tap came from.
     */
    private final int headerPosition;
    private final OptionHeader optionHeader;
    private ArrayList<OptionData> optionDataArrayList;
    private final OptionItemListener listener;

    public SwatchesAdapter(Activity activity, ProductData productData, int headerPosition, OptionHeader optionHeader,
                           ArrayList<OptionData> optionDataArrayList, OptionItemListener listener) {
        this.activity = activity;
        this.headerPosition = headerPosition;
        this.optionHeader = optionHeader;
        this.optionDataArrayList = optionDataArrayList;
        this.listener = listener;
    }

    /**
     * Replaces the list by reference and redraws every swatch. A null list is allowed and shows
     * nothing, because getItemCount then reports 0.
     */
    public void setData(ArrayList<OptionData> optionDataArrayList) {
        this.optionDataArrayList = optionDataArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SwatchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SwatchHolder(ItemPdpSwatchBinding.inflate(LayoutInflater.from(activity), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SwatchHolder holder, int position) {
        OptionData optionData = optionDataArrayList.get(position);
        String hex = colourOf(optionData.getName());
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(hex == null ? Color.parseColor("#EEEEEE") : Color.parseColor(hex));
        dot.setStroke(1, Color.LTGRAY);
        holder.binding.pdpSwatchTv.setBackground(dot);
        // Text appears only on the grey fallback dot, so a colour found in the library shows no
        // label.
        holder.binding.pdpSwatchTv.setText(hex == null ? optionData.getName() : "");
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        // The ring is drawn on every item and is transparent when the value is not selected, so a
        // change of selection only changes its colour.
        ring.setStroke(3, optionData.isSelected() ? Color.DKGRAY : Color.TRANSPARENT);
        holder.binding.getRoot().setBackground(ring);
        holder.binding.getRoot().setAlpha(optionData.isAvailable() ? 1f : 0.3f);
        holder.binding.getRoot().setContentDescription(optionData.getName());
        holder.itemView.setOnClickListener(v -> {
            // Sold-out values never change the selection and never call the listener.
            if (!optionData.isAvailable()) return;
            // The selection is changed before the redraw so the ring moves. The listener gets the
            // holder's position read at tap time rather than the position captured at bind time.
            ShopInnerOptionsAdapter.select(optionHeader, optionData);
            notifyDataSetChanged();
            listener.onOption(headerPosition, optionHeader, optionData, holder.getAdapterPosition());
        });
    }

    /** The library's hex code for a colour name, or null. */
    private static String colourOf(String name) {
        // If the colour setting or its "color_library" array is missing, library stays null, the
        // loop never runs, and the name falls back to the grey dot.
        JSONArray library = Constants.color_swatches == null ? null : Constants.color_swatches.optJSONArray("color_library");
        for (int i = 0; library != null && i < library.length(); i++) {
            JSONObject colour = library.optJSONObject(i);
            // Names match without regard to case, and the first matching entry whose hex_code
            // starts with "#" wins. A matching entry with any other hex_code is passed over and
            // the search goes on.
            if (colour != null && colour.optString("color").equalsIgnoreCase(name) && colour.optString("hex_code").startsWith("#"))
                return colour.optString("hex_code");
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return optionDataArrayList == null ? 0 : optionDataArrayList.size();
    }

    static class SwatchHolder extends RecyclerView.ViewHolder {
        final ItemPdpSwatchBinding binding;

        SwatchHolder(ItemPdpSwatchBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
