package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail;

import com.ixlero.ownsdk.Data.Cart.OptionData;
import com.ixlero.ownsdk.Data.Cart.OptionHeader;

// Taps in the variant option lists: an option picked under the header at headerPosition.
public interface OptionItemListener {
    void onOption(int headerPosition, OptionHeader optionHeader, OptionData optionData, int optionPosition);

    void onSizeGuideOption(int headerPosition, OptionHeader optionHeader);

    void onBackOption(int headerPosition, OptionHeader optionHeader);
}
