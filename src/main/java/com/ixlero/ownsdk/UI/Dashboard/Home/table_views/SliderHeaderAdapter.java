/*
 * Binds every page section into one shared row layout: a header strip, optional HTML text, and an
 * inner RecyclerView whose layout manager and adapter onBindViewHolder picks by section type.
 * Non-product sections use the inner ItemAdapter, which reads banners, categories, announcements,
 * videos or blog articles and routes taps by item class to SlideHeaderInterface. Product sections
 * go through showProducts to ProductAdapter or CustomProdBlockAdapter, with taps going to
 * ProductListener. All types inflate the same layout, so each bind must first undo any per-type
 * setting left on a recycled row.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.table_views;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixlero.ownsdk.Data.AnnouncementData;
import com.ixlero.ownsdk.Data.BannerData;
import com.ixlero.ownsdk.Data.BlogArticle;
import com.ixlero.ownsdk.Data.Cart.VideoData;
import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import com.ixlero.ownsdk.Data.SliderHeader;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.product.CustomProdBlockAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.product.ProductAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.ItemSectionBinding;
import com.ixlero.ownsdk.databinding.ItemSectionEntryBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The rows of an app page, one per page section (SliderHeader); the view type is the section type the
 * Constants builders give it (0 slideshow, 1 shop by category, 2 image carousel, 3 image grid, 4 card
 * grid, 5 html, 6 ticker, 7 announcement, 8 video carousel, 9 youtube, 41 category list, 42 before/after,
 * 43 vertical slideshow, 44 image spotlight, 45 custom text, 51 product carousel, 53 blog posts, 999
 * video). Each row is a title with "View all", an item list and a text, filled by type.
 * Product rows: the section's design "carousel_N"/"grid_N" shows ProductAdapter cards of design N
 * (no number: Constants.app_prod_design); "list"/"grid" with a card template shows the template card
 * (CustomProdBlockAdapter).
 */
public class SliderHeaderAdapter extends RecyclerView.Adapter<SliderHeaderAdapter.SectionHolder> {

    // Item kinds of a row's inner list.
    static final int SLIDE = 0, BANNER = 1, GRID = 2, CARD = 3, TILE = 4, ROW = 5, TEXT = 6, VIDEO = 7, BLOG = 8;

    Context context;
    ArrayList<SliderHeader> sliderHeaderArrayList;
    ProductListener productListener;
    SlideHeaderInterface slideHeaderInterface;
    /**
     * Added to each row's position to form the index ProductAdapter receives.
     */
    int parentPosition;

    /** The page, the flag and the screen name are part of the callers' signature; the rows do not use them. */
    public SliderHeaderAdapter(Context context, SuperCategoryData categoryData, ArrayList<SliderHeader> sliderHeaderArrayList,
                               ProductListener productListener, SlideHeaderInterface slideHeaderInterface,
                               boolean isScreen, String screen, int parentPosition) {
        this.context = context;
        this.sliderHeaderArrayList = sliderHeaderArrayList;
        this.productListener = productListener;
        this.slideHeaderInterface = slideHeaderInterface;
        this.parentPosition = parentPosition;
    }

    /**
     * isScreen is ignored; rebinding every row rebuilds every inner adapter and layout manager.
     */
    public void setData(ArrayList<SliderHeader> sliderHeaderArrayList, boolean isScreen) {
        this.sliderHeaderArrayList = sliderHeaderArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder ignores this value, but it still keeps recycled holders within rows
        // of the same section type.
        return sliderHeaderArrayList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return sliderHeaderArrayList.size();
    }

    @NonNull
    @Override
    public SectionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SectionHolder(ItemSectionBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SectionHolder holder, int position) {
        SliderHeader header = sliderHeaderArrayList.get(position);
        ItemSectionBinding b = holder.binding;
        int type = header.getType();

        // A null, empty or unparseable block colour gives a transparent row.
        b.getRoot().setBackgroundColor(color(header.getBlock_colour(), Color.TRANSPARENT));
        int pad = context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._8sdp);
        // Padding is all or nothing: a positive number gives one _8sdp, whatever its size, so "12"
        // and "1" pad the same, while "0", "abc" or null give none.
        b.getRoot().setPadding(0, number(header.getTop_padding()) > 0 ? pad : 0, 0, number(header.getBottom_padding()) > 0 ? pad : 0);

        // Ticker and announcement rows carry their joined texts as the name; their items show them.
        String title = type == 6 || type == 7 ? "" : header.getHeader_name();
        // Only product carousels (51) and blog posts (53) get a view-all link.
        boolean viewAll = type == 51 || type == 53;
        // The strip is hidden only when there is no title and no link; ticker and announcement
        // rows (6, 7) are always hidden, because their title is forced empty.
        b.sectionHeaderLl.setVisibility(title.isEmpty() && !viewAll ? View.GONE : View.VISIBLE);
        b.sectionTitleTv.setText(title);
        b.sectionTitleTv.setTextColor(color(header.getText_colour(), context.getResources().getColor(R.color.pages_text)));
        b.sectionTitleTv.setOnClickListener(v -> slideHeaderInterface.onHeaderClick(header, holder.getAdapterPosition()));
        b.sectionViewAllTv.setVisibility(viewAll ? View.VISIBLE : View.GONE);
        // getView_all_text must be non-null; an empty value uses the string resource.
        b.sectionViewAllTv.setText(header.getView_all_text().isEmpty() ? context.getString(R.string.pages_view_all) : header.getView_all_text());
        b.sectionViewAllTv.setOnClickListener(v -> {
            // The link is visible only for 51 and 53, so any non-51 tap here is a blog row.
            if (type == 51) slideHeaderInterface.onAllProductsClick(header, holder.getAdapterPosition());
            else slideHeaderInterface.onBlogViewAllClick(header, holder.getAdapterPosition());
        });

        // Html (5) and custom text (45) sections render title_details as HTML, coloured like the
        // title.
        boolean html = type == 5 || type == 45;
        b.sectionTextTv.setVisibility(html ? View.VISIBLE : View.GONE);
        if (html) {
            b.sectionTextTv.setText(Html.fromHtml(header.getTitle_details(), Html.FROM_HTML_MODE_COMPACT));
            b.sectionTextTv.setTextColor(color(header.getText_colour(), context.getResources().getColor(R.color.pages_text)));
        }

        RecyclerView rv = b.sectionRv;
        // Detaches a PagerSnapHelper left by an earlier slideshow bind; attachToRecyclerView
        // throws IllegalStateException when a fling listener is already set, so a recycled row
        // would crash without this.
        rv.setOnFlingListener(null);
        // Drops the edge listener a type-43 bind may have added, which would otherwise keep firing
        // for another section.
        rv.clearOnScrollListeners();
        rv.setNestedScrollingEnabled(false);
        // Undoes the fixed height and nested scrolling type 43 sets, and the hiding done by the
        // default branch.
        rv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rv.setVisibility(View.VISIBLE);
        int match = ViewGroup.LayoutParams.MATCH_PARENT, wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        switch (type) {
            case 0:
                // Full-width slides, paged one at a time by the snap helper.
                show(rv, horizontal(), new ItemAdapter(header, SLIDE, header.getBannerDataArrayList(), match));
                new PagerSnapHelper().attachToRecyclerView(rv);
                break;
            case 2:
                show(rv, horizontal(), new ItemAdapter(header, BANNER, header.getBannerDataArrayList(), size(com.intuit.sdp.R.dimen._130sdp)));
                break;
            case 3:
            case 42:
                // Grid (3) and before/after (42) share a two-column GRID layout.
                show(rv, new GridLayoutManager(context, 2), new ItemAdapter(header, GRID, header.getBannerDataArrayList(), match));
                break;
            case 4:
                show(rv, new GridLayoutManager(context, 2), new ItemAdapter(header, CARD, header.getBannerDataArrayList(), match));
                break;
            case 44:
                // Spotlight reuses the CARD item, stacked vertically instead of in two columns.
                show(rv, vertical(), new ItemAdapter(header, CARD, header.getBannerDataArrayList(), match));
                break;
            case 43:
                // A fixed 200sdp height with nested scrolling lets the slides scroll inside the
                // page instead of growing the row.
                rv.getLayoutParams().height = size(com.intuit.sdp.R.dimen._200sdp);
                rv.setNestedScrollingEnabled(true);
                show(rv, vertical(), new ItemAdapter(header, SLIDE, header.getBannerDataArrayList(), match));
                new PagerSnapHelper().attachToRecyclerView(rv);
                // At either end of the slides a further swipe moves the page to the next or previous block.
                rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        // Reacts only once a swipe has settled.
                        if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
                        // The bottom check comes first, so a list that cannot scroll either way,
                        // such as a single slide, reports "bottom".
                        if (!recyclerView.canScrollVertically(1)) slideHeaderInterface.onNextScrollBlock(holder.getAdapterPosition(), "bottom");
                        else if (!recyclerView.canScrollVertically(-1)) slideHeaderInterface.onNextScrollBlock(holder.getAdapterPosition(), "top");
                    }
                });
                break;
            case 1:
                // Shop-by-category tiles in four columns.
                show(rv, new GridLayoutManager(context, 4), new ItemAdapter(header, TILE, header.getCategoryDataArrayList(), match));
                break;
            case 41:
                show(rv, vertical(), new ItemAdapter(header, ROW, header.getCategoryDataArrayList(), match));
                break;
            case 6:
                // The ticker scrolls sideways with each text as wide as it needs; announcements
                // (7) stack at full width.
                show(rv, horizontal(), new ItemAdapter(header, TEXT, header.getAnnouncementDataArrayList(), wrap));
                break;
            case 7:
                show(rv, vertical(), new ItemAdapter(header, TEXT, header.getAnnouncementDataArrayList(), match));
                break;
            case 8:
            case 9:
                // Video carousel (8) and youtube (9) share 160sdp-wide VIDEO items.
                show(rv, horizontal(), new ItemAdapter(header, VIDEO, header.getVideoDataArrayList(), size(com.intuit.sdp.R.dimen._160sdp)));
                break;
            case 999:
                show(rv, vertical(), new ItemAdapter(header, VIDEO, header.getVideoDataArrayList(), match));
                break;
            case 53:
                show(rv, vertical(), new ItemAdapter(header, BLOG, header.getBlogArticleArrayList(), match));
                break;
            case 51:
                // Passes the row position so ProductAdapter's index can include parentPosition.
                showProducts(rv, header, position);
                break;
            default:
                // Any other type, including 1-layout types with no list such as 5 and 45, hides
                // the inner list but keeps the header and text.
                rv.setVisibility(View.GONE);
        }
    }

    /** The product row: ProductAdapter cards of the section's design, or the template card. */
    private void showProducts(RecyclerView rv, SliderHeader header, int position) {
        // getList_type must be non-null, because startsWith and equals are called on it.
        String design = header.getList_type();
        boolean grid = design.startsWith("grid");
        // The template card is used only for exactly "list" or "grid" with template settings
        // present; "grid_2" never uses it, even when settings exist.
        if (header.getCard_template_settings() != null && (design.equals("list") || design.equals("grid"))) {
            // Template cards scroll in a plain horizontal list, not the 46%-width carousel.
            show(rv, grid ? new GridLayoutManager(context, 2) : horizontal(),
                    new CustomProdBlockAdapter(context, header, header.getSliderDataArrayList(), productListener));
        } else {
            int cardDesign = Constants.app_prod_design;
            // Trailing digits pick the card design: "carousel_3" gives 3, and "grid" or "list"
            // without a template fall back to Constants.app_prod_design.
            Matcher m = Pattern.compile("(\\d+)$").matcher(design);
            if (m.find()) cardDesign = Integer.parseInt(m.group(1));
            show(rv, grid ? new GridLayoutManager(context, 2) : new CarouselLayoutManager(context),
                    new ProductAdapter(context, cardDesign, header.getSliderDataArrayList(), productListener, parentPosition + position));
        }
    }

    /**
     * A new layout manager is set before the adapter on every bind, so no scroll state carries
     * over between sections.
     */
    private void show(RecyclerView rv, RecyclerView.LayoutManager layoutManager, RecyclerView.Adapter<?> adapter) {
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);
    }

    private LinearLayoutManager horizontal() {
        return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    }

    private LinearLayoutManager vertical() {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    private int size(int dimen) {
        return context.getResources().getDimensionPixelSize(dimen);
    }

    /**
     * Null or empty returns the fallback without parsing; strings Color.parseColor rejects, such
     * as "#12", raise IllegalArgumentException and also return the fallback.
     */
    private static int color(String value, int fallback) {
        try {
            return value == null || value.isEmpty() ? fallback : Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Catching RuntimeException covers both a null value (trim throws) and non-numeric text, so
     * both give 0; " 5 " gives 5.
     */
    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static class SectionHolder extends RecyclerView.ViewHolder {
        ItemSectionBinding binding;

        SectionHolder(ItemSectionBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /** A horizontal product row whose cards take a bit under half the row's width each. */
    static class CarouselLayoutManager extends LinearLayoutManager {
        CarouselLayoutManager(Context context) {
            super(context, LinearLayoutManager.HORIZONTAL, false);
        }

        @Override
        public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
            // RecyclerView passes each child's params here when it obtains the view; this sets the
            // width to 46% of the list, for example 1080 px gives 496 px. Before the first layout
            // the width is 0 and the inflated width stays.
            if (getWidth() > 0) lp.width = (int) (getWidth() * 0.46f);
            return true;
        }
    }

    /** The items of one row: banners, category tiles or rows, ticker texts, videos or blog posts. */
    class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {
        final SliderHeader header;
        final int kind, width;
        /**
         * Items come straight from the section's getter; their classes, not kind, decide how each
         * is bound and where taps go.
         */
        final List<?> items;

        ItemAdapter(SliderHeader header, int kind, List<?> items, int width) {
            this.header = header;
            this.kind = kind;
            this.items = items;
            this.width = width;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemSectionEntryBinding e = ItemSectionEntryBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            // Match parent for full-width items, a fixed sdp width for carousels, and wrap content
            // for ticker texts.
            e.getRoot().getLayoutParams().width = width;
            // Image height by kind: SLIDE 150sdp, TILE 50sdp, BANNER and VIDEO 90sdp, others
            // 110sdp; ROW, TEXT and BLOG then hide the image frame.
            int image = kind == SLIDE ? com.intuit.sdp.R.dimen._150sdp : kind == TILE ? com.intuit.sdp.R.dimen._50sdp
                    : kind == BANNER || kind == VIDEO ? com.intuit.sdp.R.dimen._90sdp : com.intuit.sdp.R.dimen._110sdp;
            e.entryIv.getLayoutParams().height = size(image);
            e.entryImageFl.setVisibility(kind == ROW || kind == TEXT || kind == BLOG ? View.GONE : View.VISIBLE);
            e.entryPlayIv.setVisibility(kind == VIDEO ? View.VISIBLE : View.GONE);
            // Ticker texts sit on the row's own colour.
            if (kind == TEXT) e.getRoot().setCardBackgroundColor(Color.TRANSPARENT);
            return new ItemHolder(e);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            Object item = items.get(position);
            // The empty defaults stand for an item class that lacks a field, for example
            // VideoData, which fills none of them.
            String image = "", title = "", text = "";
            if (item instanceof BannerData) {
                image = ((BannerData) item).getImage();
                title = ((BannerData) item).getPage_title();
                text = ((BannerData) item).getDescription();
            } else if (item instanceof SuperCategoryData) {
                image = ((SuperCategoryData) item).getCategory_image();
                title = ((SuperCategoryData) item).getCategory_name();
            } else if (item instanceof AnnouncementData) {
                title = ((AnnouncementData) item).getText();
            } else if (item instanceof BlogArticle) {
                title = ((BlogArticle) item).getTitle();
                // Blog content is reduced from HTML to trimmed plain text for the excerpt.
                text = Html.fromHtml(((BlogArticle) item).getContentHtml(), Html.FROM_HTML_MODE_COMPACT).toString().trim();
            }
            ItemSectionEntryBinding e = holder.binding;
            // Video items load no image here and show only the play icon over the image view.
            if (e.entryImageFl.getVisibility() == View.VISIBLE && kind != VIDEO) {
                Glide.with(e.entryIv).load(image).placeholder(R.drawable.pages_placeholder).into(e.entryIv);
            }
            // Titles show for GRID, CARD, TILE, ROW, TEXT and BLOG items with a non-empty title.
            boolean showTitle = !title.isEmpty() && kind != SLIDE && kind != BANNER && kind != VIDEO;
            e.entryTitleTv.setVisibility(showTitle ? View.VISIBLE : View.GONE);
            e.entryTitleTv.setText(title);
            e.entryTitleTv.setTextColor(color(header.getText_colour(), context.getResources().getColor(R.color.pages_text)));
            // The description shows only on CARD and BLOG items.
            e.entryTextTv.setVisibility((kind == CARD || kind == BLOG) && !text.isEmpty() ? View.VISIBLE : View.GONE);
            e.entryTextTv.setText(text);
            e.getRoot().setOnClickListener(v -> onItem(item, holder.getAdapterPosition()));
        }

        private void onItem(Object item, int position) {
            // Dispatch goes by item class, so an item of any other class does nothing when tapped.
            if (item instanceof BannerData) {
                slideHeaderInterface.onBannerClick(header, (BannerData) item, position);
            } else if (item instanceof SuperCategoryData) {
                slideHeaderInterface.onHeaderCategoryClick(header, (SuperCategoryData) item, position);
            } else if (item instanceof AnnouncementData) {
                slideHeaderInterface.onTickerClick(header, (AnnouncementData) item, position);
            } else if (item instanceof VideoData) {
                slideHeaderInterface.onVideoClick((VideoData) item, position);
            } else if (item instanceof BlogArticle) {
                slideHeaderInterface.onBlogClick(header, (BlogArticle) item, position);
            }
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            ItemSectionEntryBinding binding;

            ItemHolder(ItemSectionEntryBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
