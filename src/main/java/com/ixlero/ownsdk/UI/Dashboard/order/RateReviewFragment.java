/*
 * Lets the customer pick a star rating for an order read from the fragment arguments, then posts
 * the order, flagged as reviewed, on the global event bus and pops itself. The rating lives only
 * in the rating field. Each tap recolours all stars from it, and Submit refuses to act while it is
 * still 0.
 */
package com.ixlero.ownsdk.UI.Dashboard.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ixlero.ownsdk.Data.Order.OrderData;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.databinding.FragmentRateReviewBinding;

/**
 * The review prompt for an order: one to five stars. The app names no
 * review service, so Submit marks the order reviewed on the device (OrderStatus), thanks and closes.
 */
public class RateReviewFragment extends Fragment {

    private OrderData orderData;
    /**
     * 0 until a star is tapped, then 1 to 5.
     */
    private int rating;

    public RateReviewFragment() {
    }

    public RateReviewFragment(OrderData orderData) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("orderData", orderData);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentRateReviewBinding b = FragmentRateReviewBinding.inflate(inflater, container, false);
        orderData = (OrderData) getArguments().getSerializable("orderData");
        b.orderTv.setText("How was your order " + orderData.getOrder_id() + " of " + orderData.getOrder_date() + "?");
        ImageView[] stars = {b.star1, b.star2, b.star3, b.star4, b.star5};
        for (int i = 0; i < stars.length; i++) {
            // A per-iteration copy, because the lambda can capture only an effectively final
            // value, not i.
            int value = i + 1;
            stars[i].setOnClickListener(v -> {
                rating = value;
                // Every star up to the rating is lit and the rest dimmed, e.g. tapping the third
                // star lights stars 1 to 3.
                for (int j = 0; j < stars.length; j++)
                    stars[j].setColorFilter(ContextCompat.getColor(requireContext(), j < rating ? R.color.orders_star_on : R.color.orders_star_off));
            });
        }
        b.backIv.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        // Skip leaves just as Back does, with no event posted.
        b.skipTv.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        b.submitTv.setOnClickListener(v -> {
            if (rating == 0) {
                Toast.makeText(requireContext(), "Please choose a rating", Toast.LENGTH_SHORT).show();
                return;
            }
            // The flag is set on the order read from the arguments, and the whole order travels in
            // the event so subscribers can update their own entry.
            orderData.setReviewAdded(true);
            GlobalBus.getBus().post(new Event.OrderStatus(orderData));
            Toast.makeText(requireContext(), "Thank you for your rating", Toast.LENGTH_SHORT).show();
            getParentFragmentManager().popBackStack();
        });
        return b.getRoot();
    }
}
