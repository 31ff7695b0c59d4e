/*
 * Binds the Wishlist page's rows into one shared parent row layout, using the row binding and
 * holder from OrderParentAdapter; each row holds either a nested RecyclerView or a placeholder.
 * The row's row_type picks what fills it. Type 0 builds a two-column grid over the shared
 * favourites list in Constants, type 1 builds a vertical list of the row's page sections, and any
 * other type shows the placeholder through OrderParentAdapter.showPlaceholder. setData swaps the
 * whole row list and redraws every row.
 */
package com.ixlero.ownsdk.UI.Dashboard.wishlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.Cart.WishlistParentData;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.SlideHeaderInterface;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.SliderHeaderAdapter;
import com.ixlero.ownsdk.UI.Dashboard.order.OrderParentAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.OrdersParentRowBinding;

import java.util.ArrayList;

/**
 * The rows of the Wishlist page: 0 the favourites in two columns (WishListAdapter), 1 page sections
 * (SliderHeaderAdapter), 2 the placeholder when there are none.
 */
public class WishlistParentAdapter extends RecyclerView.Adapter<OrderParentAdapter.ParentHolder> {

    private final Context context;
    /**
     * Not final because setData replaces it; getItemCount reads its size directly, so it has to be
     * a list and not null.
     */
    private ArrayList<WishlistParentData> wishlistParentDataArrayList;
    private final WishListAdapter.WishListListener wishListListener;
    private final SlideHeaderInterface slideHeaderInterface;
    private final ProductListener productListener;

    public WishlistParentAdapter(Context context, ArrayList<WishlistParentData> wishlistParentDataArrayList, WishListAdapter.WishListListener wishListListener,
                                 SlideHeaderInterface slideHeaderInterface, ProductListener productListener) {
        this.context = context;
        this.wishlistParentDataArrayList = wishlistParentDataArrayList;
        this.wishListListener = wishListListener;
        this.slideHeaderInterface = slideHeaderInterface;
        this.productListener = productListener;
    }

    public void setData(ArrayList<WishlistParentData> wishlistParentDataArrayList) {
        this.wishlistParentDataArrayList = wishlistParentDataArrayList;
        // The list object itself is replaced, so there is no old-to-new item mapping to report;
        // the whole data set is marked changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return wishlistParentDataArrayList.size();
    }

    @NonNull
    @Override
    public OrderParentAdapter.ParentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One layout serves every row type, and getItemViewType is not overridden, so a holder can
        // be recycled from one type to another and onBindViewHolder has to reset each view on
        // every bind.
        return new OrderParentAdapter.ParentHolder(OrdersParentRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OrderParentAdapter.ParentHolder holder, int position) {
        WishlistParentData row = wishlistParentDataArrayList.get(position);
        OrdersParentRowBinding b = holder.binding;
        int type = row.getRow_type();
        // Both visibilities are set on every bind because a recycled holder may still carry
        // another type's state; for example, a holder last used for a placeholder row gets childRv
        // back to VISIBLE when it is bound to a type 0 row.
        b.placeholderLl.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        b.childRv.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
        b.loadMoreTv.setVisibility(View.GONE);
        if (type == 0) {
            b.childRv.setLayoutManager(new GridLayoutManager(context, 2));
            // The favourites come from Constants.getFavouriteDataArrayList, not from the row, so
            // every type 0 row shows the same shared list; a fresh adapter and layout manager are
            // made on each bind.
            b.childRv.setAdapter(new WishListAdapter(Constants.getFavouriteDataArrayList(), wishListListener));
        } else if (type == 1) {
            b.childRv.setLayoutManager(new LinearLayoutManager(context));
            // Unlike type 0, the sections come from the row itself; the section adapter also
            // receives the page name "Wishlist" and this row's adapter position.
            b.childRv.setAdapter(new SliderHeaderAdapter(context, null, row.getSliderHeaderArrayList(), productListener, slideHeaderInterface, false, "Wishlist", position));
        } else {
            // Every row_type other than 0 and 1 lands here, not only 2, and gets its text, colour,
            // font and image from the row.
            OrderParentAdapter.showPlaceholder(context, b, row.getPlaceholder_text(), row.getPlaceholder_text_color(), row.getPlaceholder_text_font(), row.getPlaceholder_image());
        }
    }
}
