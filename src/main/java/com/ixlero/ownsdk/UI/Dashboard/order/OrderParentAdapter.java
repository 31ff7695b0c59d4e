/*
 * Binds the Orders page's rows: each OrderParentData row uses one shared layout whose child
 * RecyclerView gets a fresh adapter for the row's type, or whose placeholder is filled in instead.
 * The host supplies the listeners, which are passed down to the child adapters. Load-more taps go
 * back to the host with the row, and the host hands a new list to setData, which redraws every
 * row. showPlaceholder and ParentHolder are static so other page adapters can reuse them.
 */
package com.ixlero.ownsdk.UI.Dashboard.order;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixlero.ownsdk.Data.FontData;
import com.ixlero.ownsdk.Data.Order.OrderParentData;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.SlideHeaderInterface;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.SliderHeaderAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.OrdersParentRowBinding;

import java.io.File;
import java.util.ArrayList;

/**
 * The rows of the Orders page: 0 the tab's orders (with "load more" while the customer has more),
 * 1 page sections (SliderHeaderAdapter), 2 the placeholder when the tab has no orders.
 */
public class OrderParentAdapter extends RecyclerView.Adapter<OrderParentAdapter.ParentHolder> {

    /**
     * Called when a type-0 row's "load more" text is tapped, with that row and its current adapter
     * position.
     */
    public interface OrderParentListener {
        void onOrderParentLoadMore(OrderParentData orderParentData, int position);
    }

    private final Context context;
    private ArrayList<OrderParentData> orderParentDataArrayList;
    private final OrderAdapter.OrderListener orderListener;
    private final SlideHeaderInterface slideHeaderInterface;
    private final ProductListener productListener;
    private final OrderParentListener orderParentListener;

    public OrderParentAdapter(Context context, ArrayList<OrderParentData> orderParentDataArrayList, OrderAdapter.OrderListener orderListener,
                              SlideHeaderInterface slideHeaderInterface, ProductListener productListener, OrderParentListener orderParentListener) {
        this.context = context;
        this.orderParentDataArrayList = orderParentDataArrayList;
        this.orderListener = orderListener;
        this.slideHeaderInterface = slideHeaderInterface;
        this.productListener = productListener;
        this.orderParentListener = orderParentListener;
    }

    /**
     * Keeps the passed list itself; later changes to it show only after another notify.
     */
    public void setData(ArrayList<OrderParentData> orderParentDataArrayList) {
        this.orderParentDataArrayList = orderParentDataArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return orderParentDataArrayList.size();
    }

    @NonNull
    @Override
    public ParentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ParentHolder(OrdersParentRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ParentHolder holder, int position) {
        OrderParentData row = orderParentDataArrayList.get(position);
        OrdersParentRowBinding b = holder.binding;
        int type = row.getRow_type();
        // Visibilities are set on every bind because a recycled holder may last have shown a row
        // of another type.
        b.placeholderLl.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        b.childRv.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
        b.loadMoreTv.setVisibility(type == 0 && row.isLoadMore() ? View.VISIBLE : View.GONE);
        // The position is read when the text is clicked, not at bind time, so it stays right after
        // rows move.
        b.loadMoreTv.setOnClickListener(v -> orderParentListener.onOrderParentLoadMore(row, holder.getAdapterPosition()));
        // A new layout manager and child adapter are set on every bind, so the child list starts
        // again from its top.
        b.childRv.setLayoutManager(new LinearLayoutManager(context));
        if (type == 0) {
            b.childRv.setAdapter(new OrderAdapter(row.getOrderDataArrayList(), orderListener));
        } else if (type == 1) {
            b.childRv.setAdapter(new SliderHeaderAdapter(context, null, row.getSliderHeaderArrayList(), productListener, slideHeaderInterface, false, "Orders", position));
        } else {
            // Type 2 rows end up here, with the row's own text, colour, font and image.
            showPlaceholder(context, b, row.getPlaceholder_text(), row.getPlaceholder_text_color(), row.getPlaceholder_text_font(), row.getPlaceholder_image());
        }
    }

    /** The empty-list placeholder of a page row: its text in its colour and font, and its image. */
    public static void showPlaceholder(Context context, OrdersParentRowBinding b, String text, String color, String font, String image) {
        b.placeholderTv.setText(text);
        // An empty colour keeps the layout's text colour; a non-empty value must be a string
        // Color.parseColor accepts, such as "#FF0000".
        if (!color.isEmpty()) b.placeholderTv.setTextColor(Color.parseColor(color));
        // The font is looked up only when one is named; with no match the layout's typeface and
        // size stay.
        FontData fontData = font.isEmpty() ? null : Constants.getMatchedFont(context, font);
        if (fontData != null) {
            // The typeface is loaded from the matched font's file in the app's files directory,
            // and its size string is applied in sp, e.g. "14" gives 14sp.
            b.placeholderTv.setTypeface(Typeface.createFromFile(new File(context.getFilesDir(), fontData.getFileName())));
            b.placeholderTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(fontData.getSize()));
        }
        // Glide shows the bundled placeholder drawable until the image loads, and keeps it if the
        // load fails.
        Glide.with(context).load(image).placeholder(R.drawable.pages_placeholder).into(b.placeholderIv);
    }

    /** A page row's holder; the Wishlist page's rows use it too. */
    public static class ParentHolder extends RecyclerView.ViewHolder {
        public final OrdersParentRowBinding binding;

        /**
         * Holding the binding lets onBindViewHolder reach the row's views without findViewById.
         */
        public ParentHolder(OrdersParentRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
