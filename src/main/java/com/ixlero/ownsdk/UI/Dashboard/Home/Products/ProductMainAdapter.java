/*
 * Binds each ProductMainData cell of the product list screen: a banner image and description when
 * present, the cell's name, a nested RecyclerView of its products, and a Load more button. The
 * nested list gets a fresh layout manager and product adapter on every bind. productsAdapter
 * chooses that adapter from the list or grid mode and the list header's settings. setData swaps
 * the cells and the mode and then redraws everything. A Load more tap is handed to mainListener
 * together with the cell.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.Products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixlero.ownsdk.Data.BannerData;
import com.ixlero.ownsdk.Data.FilterTagData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Data.ProductMainData;
import com.ixlero.ownsdk.Data.SliderHeader;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.product.CustomProdBlockAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.product.ProductAdapter;
import com.ixlero.ownsdk.databinding.ItemProductMainBinding;

import java.util.ArrayList;

/**
 * The cells of the product list screen: an optional collection banner, the group's name, and its
 * products. In grid form the products are two-column cards, from the list header's card template when
 * it has one, else from the design of the settings (app_prod_design); in list form they are rows.
 * A grouped list (with tags) pages each group through its "Load more" button.
 */
public class ProductMainAdapter extends RecyclerView.Adapter<ProductMainAdapter.CellHolder> {

    public interface ProductMainListener {
        void onLoadMoreProducts(ProductMainData productMainData, ArrayList<ProductData> productDataArrayList, int cellType);
    }

    Context context;
    SliderHeader sliderHeader;
    boolean isList;
    /**
     * appProdDesign picks ProductAdapter's card design in grid form when the header has no card
     * template. headerIndex is passed through to ProductAdapter unchanged.
     */
    int appProdDesign, headerIndex;
    ArrayList<ProductMainData> productMainDataArrayList;
    /**
     * Non-empty only for a grouped list. It must not be null, because binding checks it to decide
     * whether Load more may show.
     */
    ArrayList<FilterTagData> filterTagDataArrayList;
    ProductListener listener;
    ProductMainListener mainListener;

    public ProductMainAdapter(Context context, SliderHeader sliderHeader, boolean isList, int appProdDesign, ArrayList<ProductMainData> productMainDataArrayList,
                              ArrayList<FilterTagData> filterTagDataArrayList, ProductListener listener, ProductMainListener mainListener, int headerIndex) {
        this.context = context;
        this.sliderHeader = sliderHeader;
        this.isList = isList;
        this.appProdDesign = appProdDesign;
        this.productMainDataArrayList = productMainDataArrayList;
        this.filterTagDataArrayList = filterTagDataArrayList;
        this.listener = listener;
        this.mainListener = mainListener;
        this.headerIndex = headerIndex;
    }

    public void setData(ArrayList<ProductMainData> productMainDataArrayList, boolean isList) {
        this.productMainDataArrayList = productMainDataArrayList;
        this.isList = isList;
        notifyDataSetChanged();
    }

    /**
     * Stores the tags first and then delegates, so the cells, mode and tags all change with a
     * single full redraw.
     */
    public void setData(ArrayList<ProductMainData> productMainDataArrayList, ArrayList<FilterTagData> filterTagDataArrayList, boolean isList) {
        this.filterTagDataArrayList = filterTagDataArrayList;
        setData(productMainDataArrayList, isList);
    }

    @NonNull
    @Override
    public CellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CellHolder(ItemProductMainBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CellHolder holder, int position) {
        ProductMainData cell = productMainDataArrayList.get(position);
        ItemProductMainBinding binding = holder.binding;
        BannerData banner = cell.getBannerData();
        // Empty image or description strings hide their views; the presenter's banner uses ""
        // rather than null for both.
        boolean image = banner != null && !banner.getImage().isEmpty();
        binding.bannerIv.setVisibility(image ? View.VISIBLE : View.GONE);
        if (image) Glide.with(context).load(banner.getImage()).into(binding.bannerIv);
        binding.bannerDescTv.setVisibility(banner != null && !banner.getDescription().isEmpty() ? View.VISIBLE : View.GONE);
        binding.bannerDescTv.setText(banner == null ? "" : banner.getDescription());
        // The presenter gives ungrouped cells an empty name, so a single-collection list shows no
        // heading.
        binding.cellNameTv.setVisibility(cell.getCellName().isEmpty() ? View.GONE : View.VISIBLE);
        binding.cellNameTv.setText(cell.getCellName());

        // One column in list form, two in grid form. The manager and adapter are rebuilt on each
        // bind, so a mode change made through setData takes effect at once.
        binding.productsRv.setLayoutManager(new GridLayoutManager(context, isList ? 1 : 2));
        binding.productsRv.setAdapter(productsAdapter(cell.getProductDataArrayList()));

        // Load more shows only in a grouped list, and only while the cell reports more pages;
        // plain lists never show it.
        binding.loadMoreTv.setVisibility(!filterTagDataArrayList.isEmpty() && cell.isLoadMore() ? View.VISIBLE : View.GONE);
        // The cell itself, its current products and its type go to the listener, which loads the
        // next page.
        binding.loadMoreTv.setOnClickListener(v -> mainListener.onLoadMoreProducts(cell, cell.getProductDataArrayList(), cell.getCellType()));
    }

    private RecyclerView.Adapter<?> productsAdapter(ArrayList<ProductData> products) {
        if (isList) return new ListProductAdapter(context, products, listener);
        // In grid form a card template on the list header wins. Its settings are copied onto a new
        // header whose list type is forced to "grid", so CustomProdBlockAdapter sees grid whatever
        // the original header says. sliderHeader must not be null in grid form.
        if (sliderHeader.getCard_template_settings() != null) {
            SliderHeader gridHeader = new SliderHeader();
            gridHeader.setList_type("grid");
            gridHeader.setCard_template_settings(sliderHeader.getCard_template_settings());
            return new CustomProdBlockAdapter(context, gridHeader, products, listener);
        }
        return new ProductAdapter(context, appProdDesign, products, listener, headerIndex);
    }

    @Override
    public int getItemCount() {
        return productMainDataArrayList.size();
    }

    static class CellHolder extends RecyclerView.ViewHolder {
        final ItemProductMainBinding binding;

        CellHolder(ItemProductMainBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
