/*
 * Holds one list-screen cell's values in mutable fields behind get/set pairs, and no method does
 * more than read or replace a field. String fields start empty and the three lists start as empty
 * ArrayLists, so a new instance has no null field except the banner.
 */
package com.ixlero.ownsdk.Data;

import java.util.ArrayList;

// A cell of the product list screen (products, banner or tags).
public class ProductMainData {
    private String id = "";
    private String cellName = "";
    /**
     * Starts at 0 and loadMore at false until they are set. Nothing here checks the range of this
     * value.
     */
    private int cellType;
    private boolean loadMore;
    /**
     * Null until setBannerData is called, unlike the other reference fields, so readers of
     * getBannerData must handle null.
     */
    private BannerData bannerData;
    /**
     * Setters store the caller's list itself and getters return the field, so edits made through
     * either reference show in this cell.
     */
    private ArrayList<ProductData> productDataArrayList = new ArrayList<>();
    /**
     * Kept separate from productDataArrayList, and nothing here copies items between the two.
     */
    private ArrayList<ProductData> allMainProductDataList = new ArrayList<>();
    private ArrayList<FilterTagData> filterTagDataArrayList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCellName() {
        return cellName;
    }

    public void setCellName(String cellName) {
        this.cellName = cellName;
    }

    public int getCellType() {
        return cellType;
    }

    public void setCellType(int cellType) {
        this.cellType = cellType;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public BannerData getBannerData() {
        return bannerData;
    }

    public void setBannerData(BannerData bannerData) {
        this.bannerData = bannerData;
    }

    public ArrayList<ProductData> getProductDataArrayList() {
        return productDataArrayList;
    }

    public void setProductDataArrayList(ArrayList<ProductData> productDataArrayList) {
        this.productDataArrayList = productDataArrayList;
    }

    public ArrayList<ProductData> getAllMainProductDataList() {
        return allMainProductDataList;
    }

    public void setAllMainProductDataList(ArrayList<ProductData> allMainProductDataList) {
        this.allMainProductDataList = allMainProductDataList;
    }

    public void setFilterTagDataArrayList(ArrayList<FilterTagData> filterTagDataArrayList) {
        this.filterTagDataArrayList = filterTagDataArrayList;
    }
}
