/*
 * Shows one order handed in through the fragment's arguments: the header texts, one inflated row
 * per order line with its line total, the subtotal, shipping and total amounts, a discount row
 * derived from those three, and the shipping address. All the work happens in onCreateView, which
 * reads the order back from the arguments each time the view is built. Every amount goes through
 * money, which adds the app's currency and two decimals.
 */
package com.ixlero.ownsdk.UI.Dashboard.order.OrderDetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.ixlero.ownsdk.Data.Order.OrderData;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.FragmentOrderDetailBinding;
import com.ixlero.ownsdk.databinding.OrderDetailLineBinding;

/** An order's detail: number, date and status, its lines, the totals (a discount as their difference) and the shipping address. */
public class OrderDetailFragment extends Fragment {

    private OrderData orderData;

    public OrderDetailFragment() {
    }

    /**
     * The order is kept in the arguments bundle under "orderData" rather than in a field, so a
     * fragment rebuilt through the empty constructor still finds it in onCreateView.
     */
    public OrderDetailFragment(OrderData orderData) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("orderData", orderData);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentOrderDetailBinding b = FragmentOrderDetailBinding.inflate(inflater, container, false);
        orderData = (OrderData) getArguments().getSerializable("orderData");
        b.backIv.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        b.orderNumberTv.setText("Order " + orderData.getOrder_id());
        b.orderDateTv.setText("Placed on " + orderData.getOrder_date());
        // The fulfilment status is added in parentheses only when it is non-empty, e.g. "Status:
        // Pending (PAID)".
        b.orderStatusTv.setText("Status: " + orderData.getOrder_status()
                + (orderData.getFulfillment_status().isEmpty() ? "" : " (" + orderData.getFulfillment_status() + ")"));
        for (ProductData line : orderData.getProductDataArrayList()) {
            // Each row is inflated straight into linesLl with attachToRoot true, so rows appear in
            // the order of the order's lines.
            OrderDetailLineBinding l = OrderDetailLineBinding.inflate(inflater, b.linesLl, true);
            l.lineNameTv.setText(line.getProduct_name());
            String variant = line.getSelectVariant() == null ? "" : line.getSelectVariant().getTitle();
            // A missing variant or one titled "Default Title" shows only the quantity, e.g. "Qty:
            // 2"; any other variant reads like "Red / M  Qty: 2".
            l.lineVariantTv.setText((variant.isEmpty() || variant.equals("Default Title") ? "" : variant + "  ") + "Qty: " + line.getProductQuantity());
            // The row price is the per-unit discount price times the quantity, e.g. 12.5 × 3 gives
            // 37.50; both strings must parse as numbers.
            l.linePriceTv.setText(money(String.valueOf(Double.parseDouble(line.getDiscountPrice()) * Integer.parseInt(line.getProductQuantity()))));
            Glide.with(this).load(line.getProduct_image()).placeholder(R.drawable.pages_placeholder).into(l.lineIv);
        }
        b.subtotalTv.setText(money(orderData.getSubtotal_price()));
        b.shippingTv.setText(money(orderData.getShipping_price()));
        b.totalTv.setText(money(orderData.getTotal_price()));
        // The discount is whatever subtotal plus shipping exceeds the total: 100 + 10 − 95 gives
        // 15.
        double discount = Double.parseDouble(orderData.getSubtotal_price()) + Double.parseDouble(orderData.getShipping_price())
                - Double.parseDouble(orderData.getTotal_price());
        // The row shows only from one cent up, which also hides tiny floating-point remainders
        // left by the subtraction.
        b.discountLl.setVisibility(discount >= 0.01 ? View.VISIBLE : View.GONE);
        b.discountTv.setText("- " + money(String.valueOf(discount)));
        // "-" is shown when the order has no shipping address.
        b.addressTv.setText(orderData.getShipping_address().isEmpty() ? "-" : orderData.getShipping_address());
        return b.getRoot();
    }

    /**
     * Formats with grouping and two decimals, e.g. "1234.5" becomes the currency, a space and
     * "1,234.50", with separators of the default locale.
     */
    private static String money(String amount) {
        return Constants.app_currency + " " + String.format("%,.02f", Double.parseDouble(amount));
    }
}
