/*
 * Builds a product page as a vertical list of configurable blocks, where each block's numeric type
 * is also its view type. onCreateViewHolder inflates one layout per type, with several types
 * sharing the button, plain-text and content layouts, and gives unknown types an empty zero-height
 * view. onBindViewHolder casts the holder's binding back by the same type and fills it from the
 * block and its product, handing the larger blocks to bind helpers. Taps go to the listeners
 * passed in, and some of these are handed on to the nested image pager, add-on list and product
 * slider adapters. The only state kept across binds is which foldable content boxes are open.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.CustomProductTemplate;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.ixlero.ownsdk.Data.Cart.OptionData;
import com.ixlero.ownsdk.Data.Cart.OptionHeader;
import com.ixlero.ownsdk.Data.CustomProdTempData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Data.SliderHeader;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.CustomAttributeTableView.CustomAttributesAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.ImagePagerAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.OptionItemListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.SlideHeaderInterface;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.product.ProductAdapter;
import com.ixlero.ownsdk.databinding.ItemPdpButtonBinding;
import com.ixlero.ownsdk.databinding.ItemPdpContentBinding;
import com.ixlero.ownsdk.databinding.ItemPdpGalleryBinding;
import com.ixlero.ownsdk.databinding.ItemPdpListBinding;
import com.ixlero.ownsdk.databinding.ItemPdpOptionHeaderBinding;
import com.ixlero.ownsdk.databinding.ItemPdpPriceBinding;
import com.ixlero.ownsdk.databinding.ItemPdpQuantityBinding;
import com.ixlero.ownsdk.databinding.ItemPdpSliderBinding;
import com.ixlero.ownsdk.databinding.ItemPdpSliderRowBinding;
import com.ixlero.ownsdk.databinding.ItemPdpTextBinding;
import com.ixlero.ownsdk.databinding.ItemPdpTitleBinding;
import com.ixlero.ownsdk.databinding.ItemPdpVariantsBinding;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The product page's blocks, one row per template block, by CustomProdTempData type: 0 gallery,
 * 1 title and wishlist, 2 price, 3 size guide, 5 SKU, 6 variant picker, 7 custom add-ons,
 * 8 quantity, 9 add to cart, 10/14 content box (10 folds open on a tap), 11 product sliders,
 * 12/13 payment calculator, 15 buy now. Taps go to the listeners.
 */
public class CustomProdTempAdapter extends RecyclerView.Adapter<CustomProdTempAdapter.BlockHolder> {

    /**
     * Receives the blocks' taps. Every call carries the block it came from, and most also carry
     * the product shown.
     */
    public interface CustomProdTempListener {
        void onWishLsiButton(CustomProdTempData customProdTempData, ProductData productData);

        void onSizeGuideButton(CustomProdTempData customProdTempData, ProductData productData);

        void onPlusButton(CustomProdTempData customProdTempData, ProductData productData);

        void onMinusButton(CustomProdTempData customProdTempData, ProductData productData);

        /**
         * The image view passed to both cart callbacks is the button's product image.
         * bindCartButton stores the same view on the block with setCartUpdateBtn.
         */
        void onAddToCartButton(ImageView imageView, CustomProdTempData customProdTempData, ProductData productData);

        void onBuyNowCartButton(ImageView imageView, CustomProdTempData customProdTempData, ProductData productData);

        /**
         * position here is the index of the option header within the variant block, not the
         * adapter position.
         */
        void onHeaderVariant(CustomProdTempData customProdTempData, int position, OptionHeader optionHeader);
    }

    private final Activity activity;
    private ArrayList<CustomProdTempData> blocks;
    private final CustomProdTempListener listener;
    private final ImagePagerAdapter.ImagePagerListener imagePagerListener;
    private final OptionItemListener optionItemListener;
    private final ProductListener productListener;
    private final SlideHeaderInterface slideHeaderInterface;
    private final CustomAttributesAdapter.CustomAttributesListener attributesListener;
    /**
     * Ids of the type-10 content boxes that are currently unfolded. They are kept in the adapter
     * rather than in the holders, so a box stays open when its row is recycled and rebound, and
     * setData does not reset them.
     */
    private final Set<String> openContentBoxes = new HashSet<>();

    public CustomProdTempAdapter(Activity activity, ArrayList<CustomProdTempData> blocks, CustomProdTempListener listener,
                                 ImagePagerAdapter.ImagePagerListener imagePagerListener, OptionItemListener optionItemListener,
                                 ProductListener productListener, SlideHeaderInterface slideHeaderInterface,
                                 CustomAttributesAdapter.CustomAttributesListener attributesListener) {
        this.activity = activity;
        this.blocks = blocks;
        this.listener = listener;
        this.imagePagerListener = imagePagerListener;
        this.optionItemListener = optionItemListener;
        this.productListener = productListener;
        this.slideHeaderInterface = slideHeaderInterface;
        this.attributesListener = attributesListener;
    }

    public void setData(ArrayList<CustomProdTempData> blocks) {
        this.blocks = blocks;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The block type is the view type. A holder is therefore only reused for blocks of the
        // same type, and the casts in onBindViewHolder match the layout created here.
        return blocks.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return blocks == null ? 0 : blocks.size();
    }

    @NonNull
    @Override
    public BlockHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (viewType) {
            case 0:
                ItemPdpGalleryBinding gallery = ItemPdpGalleryBinding.inflate(inflater, parent, false);
                return new BlockHolder(gallery.getRoot(), gallery);
            case 1:
                ItemPdpTitleBinding title = ItemPdpTitleBinding.inflate(inflater, parent, false);
                return new BlockHolder(title.getRoot(), title);
            case 2:
                ItemPdpPriceBinding price = ItemPdpPriceBinding.inflate(inflater, parent, false);
                return new BlockHolder(price.getRoot(), price);
            case 3:
            // Size guide, add to cart and buy now share the button layout; the bind step chooses
            // the label, image and callback by type.
            case 9:
            case 15:
                ItemPdpButtonBinding button = ItemPdpButtonBinding.inflate(inflater, parent, false);
                return new BlockHolder(button.getRoot(), button);
            case 5:
            case 12:
            case 13:
                ItemPdpTextBinding text = ItemPdpTextBinding.inflate(inflater, parent, false);
                return new BlockHolder(text.getRoot(), text);
            case 6:
                ItemPdpVariantsBinding variants = ItemPdpVariantsBinding.inflate(inflater, parent, false);
                return new BlockHolder(variants.getRoot(), variants);
            case 7:
                ItemPdpListBinding list = ItemPdpListBinding.inflate(inflater, parent, false);
                // The layout manager is set once per holder; later binds only swap the adapter's
                // data.
                list.getRoot().setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                return new BlockHolder(list.getRoot(), list);
            case 8:
                ItemPdpQuantityBinding quantity = ItemPdpQuantityBinding.inflate(inflater, parent, false);
                return new BlockHolder(quantity.getRoot(), quantity);
            case 10:
            case 14:
                ItemPdpContentBinding content = ItemPdpContentBinding.inflate(inflater, parent, false);
                return new BlockHolder(content.getRoot(), content);
            case 11:
                ItemPdpSliderBinding slider = ItemPdpSliderBinding.inflate(inflater, parent, false);
                return new BlockHolder(slider.getRoot(), slider);
            // Types with no layout, such as 4, get a zero-height view with no binding.
            // onBindViewHolder has no case for them, so the null binding is never cast.
            default:
                View empty = new View(activity);
                empty.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                return new BlockHolder(empty, null);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BlockHolder holder, int position) {
        CustomProdTempData block = blocks.get(position);
        ProductData product = block.getProductData();
        // An empty background_color restores the layout's own background saved in the holder, so a
        // recycled row does not keep a previous block's colour. An unreadable colour gives white.
        holder.itemView.setBackground(block.getBackground_color().isEmpty() ? holder.defaultBackground
                : new ColorDrawable(color(block.getBackground_color(), Color.WHITE)));
        switch (block.getType()) {
            case 0:
                bindGallery((ItemPdpGalleryBinding) holder.binding, block, product);
                break;
            case 1: {
                ItemPdpTitleBinding b = (ItemPdpTitleBinding) holder.binding;
                b.pdpTitleTv.setText(product.getProduct_name());
                // With no usable text_color, the title keeps whatever colour the view has at bind
                // time.
                b.pdpTitleTv.setTextColor(color(block.getText_color(), b.pdpTitleTv.getCurrentTextColor()));
                b.pdpTitleTv.setTypeface(null, block.getText_bold().equals("1") ? Typeface.BOLD : Typeface.NORMAL);
                // The wishlist heart is hidden only for exactly "0"; an empty value or any other
                // value shows it.
                b.pdpWishIv.setVisibility(block.getDisplay_wishlist().equals("0") ? View.GONE : View.VISIBLE);
                b.pdpWishIv.setImageResource(product.isFavourite() ? R.drawable.favorite_heart : R.drawable.heart);
                b.pdpWishIv.setOnClickListener(v -> listener.onWishLsiButton(block, product));
                break;
            }
            case 2:
                bindPrice((ItemPdpPriceBinding) holder.binding, block);
                break;
            case 3: {
                ItemPdpButtonBinding b = (ItemPdpButtonBinding) holder.binding;
                b.pdpButtonImageIv.setVisibility(View.GONE);
                styleButton(b.pdpButtonTv, block.getButton_background_color(), block.getButton_text_color(), block.getButton_border_color());
                b.pdpButtonTv.setText(block.getButton_text().isEmpty() ? activity.getString(R.string.pdp_size_guide) : block.getButton_text());
                b.pdpButtonTv.setOnClickListener(v -> listener.onSizeGuideButton(block, product));
                break;
            }
            case 5: {
                TextView tv = ((ItemPdpTextBinding) holder.binding).getRoot();
                // A product without a SKU hides this row entirely instead of showing an empty
                // label.
                tv.setText(product.getSku().isEmpty() ? "" : "SKU: " + product.getSku());
                tv.setVisibility(product.getSku().isEmpty() ? View.GONE : View.VISIBLE);
                tv.setTextColor(color(block.getText_color(), tv.getCurrentTextColor()));
                break;
            }
            case 6:
                bindVariants((ItemPdpVariantsBinding) holder.binding, block);
                break;
            case 7: {
                RecyclerView rv = ((ItemPdpListBinding) holder.binding).getRoot();
                // An add-on adapter that is already attached is refilled rather than replaced,
                // which keeps the nested list's own view holders.
                if (rv.getAdapter() instanceof CustomAttributesAdapter) {
                    ((CustomAttributesAdapter) rv.getAdapter()).setData(block.getCustomAttributesDataArrayList());
                } else {
                    rv.setAdapter(new CustomAttributesAdapter(activity, block.getCustomAttributesDataArrayList(), attributesListener));
                }
                rv.setVisibility(block.getCustomAttributesDataArrayList().isEmpty() ? View.GONE : View.VISIBLE);
                break;
            }
            case 8: {
                ItemPdpQuantityBinding b = (ItemPdpQuantityBinding) holder.binding;
                b.pdpQtyTv.setText(block.getQuantity());
                // An unavailable product dims the stepper to 40 percent, but its taps still reach
                // the listener.
                b.getRoot().setAlpha(block.isAvailable() ? 1f : 0.4f);
                b.pdpMinusIv.setOnClickListener(v -> listener.onMinusButton(block, product));
                b.pdpPlusIv.setOnClickListener(v -> listener.onPlusButton(block, product));
                break;
            }
            case 9:
            case 15:
                bindCartButton((ItemPdpButtonBinding) holder.binding, block, product);
                break;
            case 10:
            case 14:
                bindContent((ItemPdpContentBinding) holder.binding, block, product);
                break;
            case 11:
                bindSliders((ItemPdpSliderBinding) holder.binding, block, position);
                break;
            case 12:
            case 13: {
                TextView tv = ((ItemPdpTextBinding) holder.binding).getRoot();
                JSONObject styling = block.getStylingObject();
                // installments comes from the block styling and defaults to 3. It is clamped to at
                // least 1, so a zero or negative setting still gives one installment. E.g. a price
                // of 3000 over 2 installments shows "1,500.00" after the currency, with grouping
                // and decimal marks taken from the default locale.
                int installments = Math.max(1, styling == null ? 3 : styling.optInt("installments", 3));
                tv.setText(activity.getString(R.string.pdp_installments, installments,
                        com.ixlero.ownsdk.Utils.Constants.app_currency + " " + String.format("%,.2f", block.getPaymentGatewayPrice() / installments)));
                break;
            }
        }
    }

    private void bindGallery(ItemPdpGalleryBinding b, CustomProdTempData block, ProductData product) {
        int count = product.getImageDataArrayList().size();
        // Listeners from the holder's previous bind are removed first. Otherwise each rebind would
        // add another listener that writes its own product's image count.
        b.pdpGalleryPager.clearOnPageChangeListeners();
        b.pdpGalleryPager.setAdapter(new ImagePagerAdapter(activity, product, imagePagerListener));
        b.pdpGalleryPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                // Pages are zero-based, so page 0 of 4 images reads "1 / 4".
                b.pdpGalleryCounter.setText((page + 1) + " / " + count);
            }
        });
        // The saved image index is clamped into range: with 3 images an index of 5 becomes 2, a
        // negative index becomes 0, and no images gives 0.
        int index = Math.min(Math.max(block.getImageIndex(), 0), Math.max(count - 1, 0));
        b.pdpGalleryPager.setCurrentItem(index, false);
        b.pdpGalleryCounter.setText(count == 0 ? "" : (index + 1) + " / " + count);
        // The counter appears only when there is more than one image to page through.
        b.pdpGalleryCounter.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
    }

    private void bindPrice(ItemPdpPriceBinding b, CustomProdTempData block) {
        JSONObject settings = block.getSettings();
        // Call-for-price replaces the sale price with the settings' text, or the default string
        // when that text is empty, and hides the compare price.
        if (block.isCallForPriceFound()) {
            String text = settings == null ? "" : settings.optString("call_for_price_product_card_text");
            b.pdpSalePriceTv.setText(text.isEmpty() ? activity.getString(R.string.pdp_call_for_price) : text);
            b.pdpComparePriceTv.setVisibility(View.GONE);
        } else {
            b.pdpSalePriceTv.setText(block.getNewPrice());
            b.pdpComparePriceTv.setText(block.getOldPrice());
            // The strike-through flag is OR'd into the existing paint flags, so repeated binds
            // leave it set just once.
            b.pdpComparePriceTv.setPaintFlags(b.pdpComparePriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            b.pdpComparePriceTv.setVisibility(block.isDiscount() ? View.VISIBLE : View.GONE);
        }
        b.pdpSalePriceTv.setTextColor(color(block.getText_color_sale_price(), b.pdpSalePriceTv.getCurrentTextColor()));
        b.pdpComparePriceTv.setTextColor(color(block.getText_color(), b.pdpComparePriceTv.getCurrentTextColor()));
        // The note is set to empty text for products not on pre-order, so a recycled row does not
        // keep pre-order text.
        b.pdpPriceNoteTv.setText(block.isPreOrder() ? activity.getString(R.string.pdp_pre_order) : "");
    }

    private void bindVariants(ItemPdpVariantsBinding b, CustomProdTempData block) {
        LinearLayout rows = b.getRoot();
        // Rows are rebuilt from scratch on each bind, one row per option header.
        rows.removeAllViews();
        ArrayList<OptionHeader> headers = block.getOptionHeaderArrayList();
        for (int i = 0; i < headers.size(); i++) {
            OptionHeader header = headers.get(i);
            ItemPdpOptionHeaderBinding row = ItemPdpOptionHeaderBinding.inflate(LayoutInflater.from(activity), rows, true);
            String chosen = "";
            // The value shown is the name of the last selected option in the list; if none is
            // selected it stays blank.
            for (OptionData option : header.getOptionDataArrayList()) if (option.isSelected()) chosen = option.getName();
            row.pdpOptionNameTv.setText(header.getHeaderName());
            row.pdpOptionValueTv.setText(chosen);
            int index = i;
            row.getRoot().setOnClickListener(v -> listener.onHeaderVariant(block, index, header));
        }
    }

    private void bindCartButton(ItemPdpButtonBinding b, CustomProdTempData block, ProductData product) {
        JSONObject styling = block.getStylingObject();
        JSONObject settings = block.getSettings();
        String name = block.getAddCartBtnName();
        String label;
        // Label priority, first match wins: out of stock (unless call for price), call-for-price
        // text, buy-now text for type 15, pre-order text unless the button reads "UPDATE CART", a
        // styled replacement for "ADD TO CART", and otherwise the name as given. E.g. type 9 named
        // "ADD TO CART" on a pre-order product whose settings give "Reserve" shows "Reserve".
        if (name.equals("OUT OF STOCK") && !block.isCallForPriceFound()) {
            label = name;
        } else if (block.isCallForPriceFound()) {
            label = settings == null || settings.optString("call_for_price_product_card_text").isEmpty()
                    ? activity.getString(R.string.pdp_call_for_price) : settings.optString("call_for_price_product_card_text");
        } else if (block.getType() == 15) {
            label = styling == null || styling.optString("button_text").isEmpty() ? activity.getString(R.string.pdp_buy_now) : styling.optString("button_text");
        } else if (block.isPreOrder() && !name.equals("UPDATE CART")) {
            label = settings == null || settings.optString("pre_order_button_text").isEmpty()
                    ? activity.getString(R.string.pdp_pre_order) : settings.optString("pre_order_button_text");
        } else if (name.equals("ADD TO CART") && styling != null && !styling.optString("button_text").isEmpty()) {
            label = styling.optString("button_text");
        } else {
            label = name;
        }
        b.pdpButtonTv.setText(label);
        // Without a styling object, the button keeps whatever background and text colour it
        // already has.
        if (styling != null) {
            styleButton(b.pdpButtonTv, styling.optString("button_background_color"), styling.optString("button_text_color"), styling.optString("button_border_color"));
        }
        // The button is dimmed to half unless the product is available or on call-for-price; the
        // tap below is not blocked either way.
        b.getRoot().setAlpha(block.isAvailable() || block.isCallForPriceFound() ? 1f : 0.5f);
        // The product image is visible only on the add-to-cart button. INVISIBLE rather than GONE
        // keeps its space on buy now, and Glide loads the image in both cases.
        b.pdpButtonImageIv.setVisibility(block.getType() == 9 ? View.VISIBLE : View.INVISIBLE);
        Glide.with(activity).load(product.getProduct_image()).placeholder(R.drawable.pages_placeholder).into(b.pdpButtonImageIv);
        // The block keeps this holder's image view, which is the same view passed to the tap
        // callbacks.
        block.setCartUpdateBtn(b.pdpButtonImageIv);
        b.pdpButtonTv.setOnClickListener(v -> {
            if (block.getType() == 15) listener.onBuyNowCartButton(b.pdpButtonImageIv, block, product);
            else listener.onAddToCartButton(b.pdpButtonImageIv, block, product);
        });
    }

    private void bindContent(ItemPdpContentBinding b, CustomProdTempData block, ProductData product) {
        // Description blocks take the product's HTML description; other blocks use their own
        // value. A null value becomes empty text.
        String html = block.getBlock_type().equals("description") ? product.getProduct_desc() : block.getValue();
        b.pdpContentTitleTv.setText(block.getBlock_name());
        b.pdpContentTitleTv.setVisibility(block.getBlock_name().isEmpty() ? View.GONE : View.VISIBLE);
        b.pdpContentTv.setText(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
        boolean foldable = block.getType() == 10;
        // Type 14 is always open; type 10 is open only while its id is in openContentBoxes.
        b.pdpContentTv.setVisibility(!foldable || openContentBoxes.contains(block.getId()) ? View.VISIBLE : View.GONE);
        // Set.remove returns false when the id was absent, so this single branch closes an open
        // box and opens a closed one. Non-foldable boxes get a null listener, which clears any
        // toggle left by a recycled type-10 row.
        b.pdpContentTitleTv.setOnClickListener(foldable ? v -> {
            if (!openContentBoxes.remove(block.getId())) openContentBoxes.add(block.getId());
            b.pdpContentTv.setVisibility(openContentBoxes.contains(block.getId()) ? View.VISIBLE : View.GONE);
        } : null);
    }

    private void bindSliders(ItemPdpSliderBinding b, CustomProdTempData block, int position) {
        LinearLayout rows = b.getRoot();
        rows.removeAllViews();
        for (SliderHeader header : block.getSliderHeaderArrayList()) {
            // Slider headers with no products are skipped, so no titled row appears without items.
            if (header.getSliderDataArrayList().isEmpty()) continue;
            ItemPdpSliderRowBinding row = ItemPdpSliderRowBinding.inflate(LayoutInflater.from(activity), rows, true);
            row.pdpSliderTitleTv.setText(header.getHeader_name());
            row.pdpSliderRv.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            // Each row gets its own horizontal ProductAdapter, given this block's adapter position
            // as its last argument.
            row.pdpSliderRv.setAdapter(new ProductAdapter(activity, 0, header.getSliderDataArrayList(), productListener, position));
        }
    }

    private void styleButton(TextView button, String background, String text, String border) {
        GradientDrawable shape = new GradientDrawable();
        // Unset or unreadable colours fall back to a dark fill, an invisible border and white
        // text. The stroke width is 2 pixels.
        shape.setColor(color(background, Color.parseColor("#222222")));
        shape.setStroke(2, color(border, Color.TRANSPARENT));
        button.setBackground(shape);
        button.setTextColor(color(text, Color.WHITE));
    }

    /**
     * Parses a colour string and falls back on null, on empty, or on any value that
     * Color.parseColor rejects with IllegalArgumentException. E.g. "#FF0000" parses, while "abc"
     * returns the fallback.
     */
    private static int color(String hex, int fallback) {
        try {
            return hex == null || hex.isEmpty() ? fallback : Color.parseColor(hex);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    static class BlockHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the view-binding object of whichever layout was inflated. It is typed as Object
         * because the layouts differ, and it is null for the empty placeholder.
         */
        final Object binding;
        final Drawable defaultBackground;

        BlockHolder(View itemView, Object binding) {
            super(itemView);
            this.binding = binding;
            // Captured once from the freshly inflated layout, before any block colour is applied,
            // so that binds can restore it.
            this.defaultBackground = itemView.getBackground();
        }
    }
}
