/*
 * Binds the favourite products list to rows showing image, name, price and, when discounted, the
 * struck-through original price. The adapter reads the list it was given and never changes it.
 * Every action goes to the host through WishListListener, and removing a favourite is left to the
 * host's onWishListDelete. Taps that open a product page set Constants.detailScreenTap first.
 */
package com.ixlero.ownsdk.UI.Dashboard.wishlist;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.WishlistRowBinding;

import java.util.ArrayList;

/**
 * The favourites of the Wishlist tab: a tap opens the product; Add to Cart (Call for Price for such
 * products) and remove. Positions are those of Constants.getFavouriteDataArrayList().
 */
public class WishListAdapter extends RecyclerView.Adapter<WishListAdapter.WishHolder> {

    public interface WishListListener {
        void onWishListParent(ProductData productData, View view);

        void onCallForPrice(ProductData productData);

        void onWishListItem(ProductData productData, View view);

        void onWishListDelete(ProductData productData, View view, int position);

        void onWishListUpdate();
    }

    /**
     * Kept by reference, so removals made by the host in this same list show here after a notify.
     */
    private final ArrayList<ProductData> favouriteDataArrayList;
    private final WishListListener wishListListener;

    public WishListAdapter(ArrayList<ProductData> favouriteDataArrayList, WishListListener wishListListener) {
        this.favouriteDataArrayList = favouriteDataArrayList;
        this.wishListListener = wishListListener;
    }

    @NonNull
    @Override
    public WishHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WishHolder(WishlistRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull WishHolder holder, int position) {
        ProductData product = favouriteDataArrayList.get(position);
        WishlistRowBinding b = holder.binding;
        b.productNameTv.setText(product.getProduct_name());
        Glide.with(b.productIv).load(product.getProduct_image()).placeholder(R.drawable.pages_placeholder).into(b.productIv);
        // The discount price is the one shown as current; both price strings must be numeric.
        b.priceTv.setText(money(product.getDiscountPrice()));
        b.originalPriceTv.setVisibility(product.isDiscount() ? View.VISIBLE : View.GONE);
        b.originalPriceTv.setText(money(product.getOriginalPrice()));
        // The strike-through flag is ORed in on every bind, which changes nothing when it is
        // already set; it is seen only while a discount makes the view visible.
        b.originalPriceTv.setPaintFlags(b.originalPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Call-for-price products relabel the button, and their taps go to onCallForPrice without
        // setting the tap flag.
        b.addCartTv.setText(product.isCallForPriceFound() ? R.string.wishlist_call_price : R.string.wishlist_add_cart);
        // A tap allows one product page to open (the fragments clear the flag when they open one).
        b.getRoot().setOnClickListener(v -> {
            Constants.detailScreenTap = true;
            wishListListener.onWishListParent(product, b.productIv);
        });
        b.addCartTv.setOnClickListener(v -> {
            if (product.isCallForPriceFound()) {
                wishListListener.onCallForPrice(product);
            } else {
                Constants.detailScreenTap = true;
                wishListListener.onWishListItem(product, b.productIv);
            }
        });
        // The position is read at tap time, so after earlier removals the row reports its current
        // index.
        b.deleteIv.setOnClickListener(v -> wishListListener.onWishListDelete(product, v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return favouriteDataArrayList.size();
    }

    private static String money(String amount) {
        // Same format as the detail screen: "1234.5" becomes the currency, a space and "1,234.50".
        return Constants.app_currency + " " + String.format("%,.02f", Double.parseDouble(amount));
    }

    static class WishHolder extends RecyclerView.ViewHolder {
        final WishlistRowBinding binding;

        WishHolder(WishlistRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
