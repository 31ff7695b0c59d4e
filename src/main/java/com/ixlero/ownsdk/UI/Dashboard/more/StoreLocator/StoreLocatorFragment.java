/*
 * Shows the store's locations from the Shopify Storefront API as a list, each row giving the name
 * and a comma-joined address. onCreateView builds the screen and an empty adapter, then
 * loadLocations sends a GraphQL query. Its callback collects the results and posts the view update
 * to the main looper. The locations field is the state shared with openMap, which indexes it by
 * row position, so it is replaced only together with the adapter's rows. A failed load shows its
 * message in the empty view and turns that view into a tap-to-retry.
 */
package com.ixlero.ownsdk.UI.Dashboard.more.StoreLocator;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.more.TableView.InfoRowAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.MoreListScreenBinding;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.Storefront;

import java.util.ArrayList;

import kotlin.Unit;

/** The store's locations from the Storefront, listed with their addresses; a tap shows the place in a maps app. */
public class StoreLocatorFragment extends Fragment {

    MoreListScreenBinding locatorBinding;
    InfoRowAdapter locationAdapter;
    /**
     * Kept in the same order as the adapter's rows, so a tapped row position indexes straight into
     * it.
     */
    final ArrayList<Storefront.Location> locations = new ArrayList<>();

    /** The flag tells whether the menu opened it (true) or the settings tab; the screen is the same. */
    public StoreLocatorFragment(boolean isFromMenu) {
    }

    public StoreLocatorFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        locatorBinding = MoreListScreenBinding.inflate(inflater, container, false);
        locatorBinding.header.titleTv.setText(R.string.store_locator_title);
        locatorBinding.header.backIv.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        locatorBinding.listRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with no rows; this::openMap receives the row taps.
        locationAdapter = new InfoRowAdapter(getActivity(), new ArrayList<>(), this::openMap);
        locatorBinding.listRv.setAdapter(locationAdapter);
        loadLocations();
        return locatorBinding.getRoot();
    }

    private void loadLocations() {
        // Requests at most the first 50 locations, with their name, address parts, phone and
        // coordinates, under the shared query directives from Constants.
        Storefront.QueryRootQuery query = Storefront.query(Constants.directives, root -> root.locations(a -> a.first(50), conn -> conn
                .edges(e -> e.node(n -> n.name().address(ad -> ad.address1().address2().city().country().zip().phone().latitude().longitude())))));
        // The enqueue callback may run off the main thread, so every view change is posted through
        // this handler.
        Handler main = new Handler(Looper.getMainLooper());
        ShopifyClient.getGraphClient().queryGraph(query).enqueue(result -> {
            ArrayList<Storefront.Location> found = new ArrayList<>();
            // A call counts as a success only when the response also carries no GraphQL errors. A
            // transport failure supplies the Failure's message, and a response with errors
            // supplies the message of its first error.
            boolean ok = result instanceof GraphCallResult.Success && !((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getHasErrors();
            String message = null;
            if (ok) {
                for (Storefront.LocationEdge edge : ((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getData().getLocations().getEdges())
                    found.add(edge.getNode());
            } else if (result instanceof GraphCallResult.Failure) {
                message = ((GraphCallResult.Failure) result).getError().getMessage();
            } else {
                message = ((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse().getErrors().get(0).getMessage();
            }
            // Copied into a final variable for the posted lambda; a null message becomes empty
            // text.
            final String failure = message == null ? "" : message;
            main.post(() -> {
                // Skips the update when the fragment is no longer added to its activity by the
                // time the result arrives.
                if (!isAdded()) return;
                if (!ok) {
                    locatorBinding.emptyTv.setText(failure);
                    locatorBinding.emptyTv.setVisibility(View.VISIBLE);
                    // Tapping the error text runs the whole query again.
                    locatorBinding.emptyTv.setOnClickListener(v -> loadLocations());
                    return;
                }
                // Removes a retry listener left over from an earlier failure.
                locatorBinding.emptyTv.setOnClickListener(null);
                locations.clear();
                locations.addAll(found);
                ArrayList<String[]> rows = new ArrayList<>();
                for (Storefront.Location location : locations) {
                    Storefront.LocationAddress a = location.getAddress();
                    StringBuilder detail = new StringBuilder();
                    // Joins the non-empty parts in this order. For example, "1 Main St", null,
                    // "Springfield", "12345", "US" and "" give "1 Main St, Springfield, 12345,
                    // US".
                    for (String part : new String[]{a.getAddress1(), a.getAddress2(), a.getCity(), a.getZip(), a.getCountry(), a.getPhone()}) {
                        if (part == null || part.isEmpty()) continue;
                        if (detail.length() > 0) detail.append(", ");
                        detail.append(part);
                    }
                    rows.add(new String[]{location.getName(), detail.toString()});
                }
                locationAdapter.setData(rows);
                // The empty text is reset here because an earlier failure may have replaced it
                // with an error message.
                locatorBinding.emptyTv.setText(R.string.store_locator_empty);
                locatorBinding.emptyTv.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * Builds a geo URI centred on the coordinates and labelled with the encoded name. For example,
     * 40.5, -3.2 and "Main Store" give geo:40.5,-3.2?q=40.5,-3.2(Main%20Store). When no app
     * handles it, the exception is logged and nothing opens.
     */
    private void openMap(int position) {
        Storefront.Location location = locations.get(position);
        Storefront.LocationAddress a = location.getAddress();
        String point = a.getLatitude() + "," + a.getLongitude();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(location.getName()) + ")")));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
