// Stand-in for the autocomplete fragment of Google's Places SDK (an outside library not served with this
// API): a search field; the typed place is looked up with the platform's Geocoder, not the Places service
// (limited to the set countries), and handed to the listener. Placed by a
// <fragment> tag in a dialog, it leaves its FragmentManager when the dialog closes, so the layout can
// be inflated again.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

public class AutocompleteSupportFragment extends Fragment {
    private List<Place.Field> placeFields = new ArrayList<>();
    private List<String> countries = new ArrayList<>();
    private CharSequence hint;
    private PlaceSelectionListener listener;
    private EditText input;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        input = new EditText(inflater.getContext());
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setHint(hint);
        input.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString().trim());
            return true;
        });
        input.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (isAdded() && !getParentFragmentManager().isStateSaved())
                    getParentFragmentManager().beginTransaction().remove(AutocompleteSupportFragment.this).commit();
            }
        });
        return input;
    }

    public void setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = new ArrayList<>(placeFields);
    }

    public void setCountries(String... countries) {
        this.countries = Arrays.asList(countries);
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (input != null) input.setHint(hint);
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    private void search(String text) {
        Context context = getContext();
        if (context == null || listener == null || text.isEmpty()) return;
        Handler main = new Handler(Looper.getMainLooper());
        Executors.newSingleThreadExecutor().execute(() -> {
            Place found = null;
            try {
                List<Address> addresses = new Geocoder(context).getFromLocationName(text, 5);
                for (Address a : addresses == null ? new ArrayList<Address>() : addresses) {
                    if (!countries.isEmpty() && !countries.contains(a.getCountryCode())) continue;
                    // Only LAT_LNG is honoured here: the place carries a position when that field
                    // was asked for and nothing else. The Places SDK's Place also fills the ID,
                    // NAME and ADDRESS fields requested.
                    found = new Place(placeFields.contains(Place.Field.LAT_LNG) ? new LatLng(a.getLatitude(), a.getLongitude()) : null);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Place place = found;
            main.post(() -> {
                if (place != null) listener.onPlaceSelected(place);
                else listener.onError(Status.RESULT_INTERNAL_ERROR);
            });
        });
    }
}
