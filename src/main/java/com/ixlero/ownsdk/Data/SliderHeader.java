/*
 * Carries one page section's settings as strings, plus typed lists of its items, behind get/set
 * pairs that only read or replace fields. The search screen and DashboardTabFragment.openProducts
 * each build one, fill its name, status, value and sort key, and store it in
 * Constants.sliderHeader before adding a ProductFragment. String fields start empty, the item
 * lists start as empty ArrayLists, and card_template_settings starts null.
 */
package com.ixlero.ownsdk.Data;

import com.ixlero.ownsdk.Data.Cart.FilterData;
import com.ixlero.ownsdk.Data.Cart.VideoData;
import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;
import java.util.ArrayList;
import org.json.JSONObject;

// A section (block) of a home or app page, with its items and styling.
public class SliderHeader {
    /**
     * Defaults to 0. No method here checks or limits this value.
     */
    private int type;
    /**
     * Search leaves this empty. openProducts sets it to the category id only when the status is
     * "category".
     */
    private String header_id = "";
    private String header_name = "";
    /**
     * Search sets this to "tag". openProducts copies a category's type when that type is "vendor"
     * or "tag", and otherwise sets "category". The meaning of value depends on this field.
     */
    private String status = "";
    /**
     * For a search this is the trimmed text, so typing " red shoes " stores "red shoes". For a
     * vendor or tag it is the category id. For a collection it repeats the literal "category", and
     * the id goes to header_id instead.
     */
    private String value = "";
    /**
     * Holds the string form of a Storefront sort-key constant. That is ProductSortKeys.RELEVANCE
     * for search, vendor and tag lists, and ProductCollectionSortKeys.COLLECTION_DEFAULT for
     * collection lists.
     */
    private String sortKey = "";
    /**
     * openProducts fills this from the category's tag only for collection lists. It stays empty
     * for every other list.
     */
    private String product_type = "";
    private String show_categorization = "";
    /**
     * Search sets this to "search", while openProducts leaves it empty, so it separates typed
     * searches from tag lists that share status "tag".
     */
    private String block_type = "";
    private String page_title = "";
    private String category_id = "";
    private String list_type = "";
    private String title_font = "";
    private String title = "";
    private String title_details = "";
    private String title_details_text_color = "";
    /**
     * Colours and paddings are kept as raw strings. Nothing here parses or validates them, so a
     * malformed value only fails where it is parsed.
     */
    private String text_colour = "";
    private String block_colour = "";
    private String card_colour = "";
    private String show_card = "";
    private String top_padding = "";
    private String bottom_padding = "";
    private String feed_style = "";
    private String view_all_style = "";
    private String view_all_button_background_color = "";
    private String view_all_button_text_color = "";
    private String view_all_text_color = "";
    private String view_all_text = "";
    private String total_posts = "";
    private String display_author = "";
    private String display_date = "";
    private String display_excerpt = "";
    /**
     * The only field that starts null, so callers of getCard_template_settings must handle null.
     */
    private JSONObject card_template_settings;
    /**
     * Its setter, like the filter list's, stores the caller's list itself without copying it.
     * Later edits to that list show here, and a null argument makes the getter return null.
     */
    private ArrayList<ProductData> sliderDataArrayList = new ArrayList<>();
    private ArrayList<FilterData> filterDataArrayList = new ArrayList<>();
    /**
     * The banner, blog, category, announcement and video lists have getters but no setters. They
     * are filled by adding to the returned list, which is this object's own list.
     */
    private ArrayList<BannerData> bannerDataArrayList = new ArrayList<>();
    private ArrayList<BlogArticle> blogArticleArrayList = new ArrayList<>();
    /**
     * Unlike the other lists, this one is public, so code can read or replace it directly as well
     * as through getCategoryDataArrayList.
     */
    public ArrayList<SuperCategoryData> categoryDataArrayList = new ArrayList<>();
    private ArrayList<AnnouncementData> announcementDataArrayList = new ArrayList<>();
    private ArrayList<VideoData> videoDataArrayList = new ArrayList<>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHeader_id() {
        return header_id;
    }

    public void setHeader_id(String header_id) {
        this.header_id = header_id;
    }

    public String getHeader_name() {
        return header_name;
    }

    public void setHeader_name(String header_name) {
        this.header_name = header_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getShow_categorization() {
        return show_categorization;
    }

    public void setShow_categorization(String show_categorization) {
        this.show_categorization = show_categorization;
    }

    public String getBlock_type() {
        return block_type;
    }

    public void setBlock_type(String block_type) {
        this.block_type = block_type;
    }

    public String getPage_title() {
        return page_title;
    }

    public void setPage_title(String page_title) {
        this.page_title = page_title;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getList_type() {
        return list_type;
    }

    public void setList_type(String list_type) {
        this.list_type = list_type;
    }

    public void setTitle_font(String title_font) {
        this.title_font = title_font;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_details() {
        return title_details;
    }

    public void setTitle_details(String title_details) {
        this.title_details = title_details;
    }

    public void setTitle_details_text_color(String title_details_text_color) {
        this.title_details_text_color = title_details_text_color;
    }

    public String getText_colour() {
        return text_colour;
    }

    public void setText_colour(String text_colour) {
        this.text_colour = text_colour;
    }

    public String getBlock_colour() {
        return block_colour;
    }

    public void setBlock_colour(String block_colour) {
        this.block_colour = block_colour;
    }

    public void setCard_colour(String card_colour) {
        this.card_colour = card_colour;
    }

    public void setShow_card(String show_card) {
        this.show_card = show_card;
    }

    public String getTop_padding() {
        return top_padding;
    }

    public void setTop_padding(String top_padding) {
        this.top_padding = top_padding;
    }

    public String getBottom_padding() {
        return bottom_padding;
    }

    public void setBottom_padding(String bottom_padding) {
        this.bottom_padding = bottom_padding;
    }

    public void setFeed_style(String feed_style) {
        this.feed_style = feed_style;
    }

    public void setView_all_style(String view_all_style) {
        this.view_all_style = view_all_style;
    }

    public void setView_all_button_background_color(String view_all_button_background_color) {
        this.view_all_button_background_color = view_all_button_background_color;
    }

    public void setView_all_button_text_color(String view_all_button_text_color) {
        this.view_all_button_text_color = view_all_button_text_color;
    }

    public void setView_all_text_color(String view_all_text_color) {
        this.view_all_text_color = view_all_text_color;
    }

    public String getView_all_text() {
        return view_all_text;
    }

    public void setView_all_text(String view_all_text) {
        this.view_all_text = view_all_text;
    }

    public void setTotal_posts(String total_posts) {
        this.total_posts = total_posts;
    }

    public void setDisplay_author(String display_author) {
        this.display_author = display_author;
    }

    public void setDisplay_date(String display_date) {
        this.display_date = display_date;
    }

    public void setDisplay_excerpt(String display_excerpt) {
        this.display_excerpt = display_excerpt;
    }

    public JSONObject getCard_template_settings() {
        return card_template_settings;
    }

    /**
     * Stores the given JSONObject reference as is, including null, with no copy.
     */
    public void setCard_template_settings(JSONObject card_template_settings) {
        this.card_template_settings = card_template_settings;
    }

    public ArrayList<ProductData> getSliderDataArrayList() {
        return sliderDataArrayList;
    }

    public void setSliderDataArrayList(ArrayList<ProductData> sliderDataArrayList) {
        this.sliderDataArrayList = sliderDataArrayList;
    }

    public ArrayList<FilterData> getFilterDataArrayList() {
        return filterDataArrayList;
    }

    public void setFilterDataArrayList(ArrayList<FilterData> filterDataArrayList) {
        this.filterDataArrayList = filterDataArrayList;
    }

    public ArrayList<BannerData> getBannerDataArrayList() {
        return bannerDataArrayList;
    }

    public ArrayList<BlogArticle> getBlogArticleArrayList() {
        return blogArticleArrayList;
    }

    public ArrayList<SuperCategoryData> getCategoryDataArrayList() {
        return categoryDataArrayList;
    }

    public ArrayList<AnnouncementData> getAnnouncementDataArrayList() {
        return announcementDataArrayList;
    }

    public ArrayList<VideoData> getVideoDataArrayList() {
        return videoDataArrayList;
    }
}
