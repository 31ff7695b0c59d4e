/*
 * Feeds a ViewPager one ImageView page per entry of the product's image list, loading each picture
 * with Glide. The page key that instantiateItem returns is the ImageView itself, so
 * isViewFromObject compares by identity and destroyItem removes that same view. A tap on a page
 * passes the product and that page's image to the listener.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlero.ownsdk.Data.Cart.ImageData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.R;

import java.util.ArrayList;

/** Pages of the product gallery, one image each; a tap asks the listener to show it large. */
public class ImagePagerAdapter extends PagerAdapter {

    public interface ImagePagerListener {
        void onImageTab(ProductData productData, ImageData imageData);
    }

    private final Activity activity;
    private final ProductData productData;
    private final ArrayList<ImageData> imageDataArrayList;
    private final ImagePagerListener listener;

    /**
     * The image list is read from productData once, here; getCount and instantiateItem both use
     * this same list, so positions the pager asks for line up with its entries.
     */
    public ImagePagerAdapter(Activity activity, ProductData productData, ImagePagerListener listener) {
        this.activity = activity;
        this.productData = productData;
        this.imageDataArrayList = productData.getImageDataArrayList();
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return imageDataArrayList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view as its key, so plain reference equality is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // attachToRoot is false because the view is added to the container explicitly below; the
        // cast needs the layout's root to be an ImageView.
        ImageView imageView = (ImageView) LayoutInflater.from(activity).inflate(R.layout.item_pdp_gallery_image, container, false);
        ImageData imageData = imageDataArrayList.get(position);
        // getImage_url must not be null, since isEmpty is called on it; an empty URL skips Glide
        // and leaves the view as inflated, with no placeholder.
        if (!imageData.getImage_url().isEmpty()) {
            Glide.with(activity).load(imageData.getImage_url()).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.pages_placeholder).into(imageView);
        }
        // The lambda captures this position's imageData, so each page reports its own image when
        // tapped.
        imageView.setOnClickListener(v -> listener.onImageTab(productData, imageData));
        // PagerAdapter expects the page added to the container and returned as its key.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the ImageView returned by instantiateItem for this position.
        container.removeView((View) object);
    }
}
