package com.ixlero.ownsdk.UI.Dashboard.category;

import com.ixlero.ownsdk.Data.Collections.SuperCategoryData;

/** Taps in the category menu: a category of the shown level, or a nested row under an expanded one. */
public interface CategoryListener {

    void onCategory(SuperCategoryData superCategoryData, int position);

    void onInnerCategory(SuperCategoryData superCategoryData, int position);
}
