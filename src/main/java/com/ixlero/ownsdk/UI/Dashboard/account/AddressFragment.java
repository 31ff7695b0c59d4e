/*
 * Shows the signed-in customer's saved addresses as two-column rows. The list kept in the stored
 * user is drawn at once. A Storefront customer load then replaces it and writes the new list back
 * into the stored user. Guests get a hint and no load is made. showAddresses turns each
 * AddressData into a street line and a comma-joined locality line, and join drops null or empty
 * parts so no stray commas appear.
 */
package com.ixlero.ownsdk.UI.Dashboard.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixlero.ownsdk.Data.AddressData;
import com.ixlero.ownsdk.Data.User;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.more.TableView.InfoRowAdapter;
import com.ixlero.ownsdk.UI.Register.LoginFragment;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.databinding.MoreListScreenBinding;

import java.util.ArrayList;

/** The signed-in customer's saved addresses: the stored ones at once, then the Storefront's, which are kept. */
public class AddressFragment extends Fragment {

    MoreListScreenBinding addressBinding;
    InfoRowAdapter addressAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        addressBinding = MoreListScreenBinding.inflate(inflater, container, false);
        addressBinding.header.titleTv.setText(R.string.address_title);
        addressBinding.header.backIv.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        addressBinding.listRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts empty and gets no click callback, since address rows only display.
        addressAdapter = new InfoRowAdapter(getActivity(), new ArrayList<>(), null);
        addressBinding.listRv.setAdapter(addressAdapter);
        User user = UserHelper.getCurrentUser();
        // The login flag is text: any value other than "true" counts as a guest and returns before
        // any network call.
        if (!user.getLogin().equals("true")) {
            addressBinding.emptyTv.setText(R.string.more_guest);
            addressBinding.emptyTv.setVisibility(View.VISIBLE);
            return addressBinding.getRoot();
        }
        // The stored copy fills the screen before the network answers.
        showAddresses(user.getAddressDataArrayList());
        LoginFragment.loadCustomer(user.getAccess_token(), (customer, error) -> {
            // A failed load (null customer) keeps the stored list, and a reply arriving after the
            // fragment left is dropped before it touches the binding.
            if (customer == null || !isAdded()) return;
            // Re-reads the stored user instead of reusing user, so only the address list of the
            // latest saved copy is replaced.
            User stored = UserHelper.getCurrentUser();
            stored.setAddressDataArrayList(customer.getAddressDataArrayList());
            UserHelper.saveCurrentUser(stored);
            showAddresses(customer.getAddressDataArrayList());
        });
        return addressBinding.getRoot();
    }

    private void showAddresses(ArrayList<AddressData> addresses) {
        ArrayList<String[]> rows = new ArrayList<>();
        for (AddressData a : addresses) {
            // E.g. "12 Main St" with optional "Apt 4" gives "12 Main St, Apt 4"; an empty optional
            // part leaves just the street.
            String street = a.getStreetAddressOptional().isEmpty() ? a.getStreetAddress() : a.getStreetAddress() + ", " + a.getStreetAddressOptional();
            rows.add(new String[]{street, join(a.getCityName(), a.getProvince(), a.getPostalCode(), a.getCountryName())});
        }
        addressAdapter.setData(rows);
        // The empty text is set here because the guest path uses the same view with another
        // string.
        addressBinding.emptyTv.setText(R.string.address_empty);
        addressBinding.emptyTv.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * E.g. ("Springfield", "", "12345", null) gives "Springfield, 12345".
     */
    private static String join(String... parts) {
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) continue;
            if (out.length() > 0) out.append(", ");
            out.append(part);
        }
        return out.toString();
    }
}
