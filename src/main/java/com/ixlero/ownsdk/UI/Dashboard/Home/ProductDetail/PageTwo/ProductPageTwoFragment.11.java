/*
 * Shows a full-screen map dialog where the user picks a location, and handles the product-list
 * callbacks of the detail page. mapDialog builds the dialog, starts a location fix through
 * getCurrentLocation and requests the map asynchronously. onMapReady then centres the camera on
 * the coordinates held in Constants, keeps a marker pinned to the camera centre and writes every
 * camera target back into Constants. Camera movement blocks confirmation through
 * isUserMapScrolling; when the camera settles, a background geocode fills the address labels and
 * allows confirmation again, which copies the Constants fields into Constants.selectedAddress.
 * Product callbacks close an open side menu, post call-for-price events, reload the page for
 * another product, or animate an add to cart.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.PageTwo;
import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.Data.AddressData;
import com.ixlero.ownsdk.Data.InstagramFeed;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Data.SliderHeader;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.CustomAttributeTableView.CustomAttributesAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.CustomProductTemplate.CustomProdTempAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.ImagePagerAdapter;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.Listener.ProductDetailMvpView;
import com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.OptionItemListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.SlideHeaderInterface;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.FragmentProductPageTwoBinding;
import com.ixlero.ownsdk.views_customs.SingleShotLocationProvider;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductPageTwoFragment extends Fragment implements View.OnClickListener,
        ImagePagerAdapter.ImagePagerListener,
        OptionItemListener,
        OnMapReadyCallback,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener,
        ProductListener, SlideHeaderInterface,
        ProductDetailMvpView,
        CustomAttributesAdapter.CustomAttributesListener,
        CustomProdTempAdapter.CustomProdTempListener {

    /**
     * Binding for the fragment layout; onProduct and onAdd scroll its customProdTempRv back to the
     * top after loading a new product.
     */
    FragmentProductPageTwoBinding detailBinding;
    ProductData productData;
    /**
     * These map and dialog view references are reassigned on every mapDialog call, so they always
     * point at the most recently opened dialog.
     */
    MapView mMapView;
    TextView continue_btn, currentAddressTv, currentCityTv;
    GoogleMap googleMap;
    Marker markerCenter;
    /**
     * True while the camera is moving. The continue button ignores clicks while this is set, so a
     * location cannot be confirmed before the address lookup for the final position has finished.
     */
    boolean isUserMapScrolling = false;
    /**
     * Null means no centre marker exists yet. onMapReady creates one only when this is null, and
     * the dialog's dismiss listener resets it so the next dialog gets a fresh marker.
     */
    MarkerOptions markerOptions;


    private void mapDialog() {
        final Dialog MyLocMapDialog = new Dialog(getActivity());
        MyLocMapDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.map_layout, null);
        MyLocMapDialog.setContentView(view);
        // A BitmapDrawable with no bitmap makes the window background see-through, so only the
        // inflated layout's own backgrounds show.
        MyLocMapDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        // The fix is requested before the map exists; its callbacks move the camera only once
        // googleMap is set, so an early fix just updates Constants and onMapReady later centres on
        // it.
        getCurrentLocation();
        mMapView = MyLocMapDialog.findViewById(R.id.map);
        // The dialog's own state bundle is passed to the MapView, which requires onCreate and
        // onResume before getMapAsync can deliver the map.
        Bundle mapViewBundle = MyLocMapDialog.onSaveInstanceState();
        mMapView.onCreate(mapViewBundle);
        mMapView.onResume();
        mMapView.getMapAsync(this);
        continue_btn = view.findViewById(R.id.continue_btn);
        currentAddressTv = view.findViewById(R.id.currentAddressTv);
        currentCityTv = view.findViewById(R.id.currentCityTv);
        LinearLayout parentLinearFrag = MyLocMapDialog.findViewById(R.id.parentLinearFrag);
        LinearLayout autoCompleteLinearFrag = MyLocMapDialog.findViewById(R.id.autoCompleteLinearFrag);
        ConstraintLayout contentAddressCl = MyLocMapDialog.findViewById(R.id.contentAddressCl);
        ImageView closeView = view.findViewById(R.id.closeView);

        closeView.setColorFilter(getActivity().getResources().getColor(R.color.black));

        // For the square style, each rounded panel gets a flat colour drawable with radius 0. The
        // eight zeros are the x and y radii of the four corners.
        if (Constants.app_corners_style.equals("square")){
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(getActivity().getResources().getColor(R.color.white));
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0});
            shape.setCornerRadius(0);
            closeView.setBackground(shape);
            GradientDrawable shape1 = new GradientDrawable();
            shape1.setColor(getActivity().getResources().getColor(R.color.white));
            shape1.setCornerRadius(0);
            contentAddressCl.setBackground(shape1);
            GradientDrawable shape2 = new GradientDrawable();
            shape2.setColor(getActivity().getResources().getColor(R.color.dark_grey));
            shape2.setCornerRadius(0);
            autoCompleteLinearFrag.setBackground(shape2);
            GradientDrawable shape3 = new GradientDrawable();
            shape3.setColor(getActivity().getResources().getColor(R.color.white));
            shape3.setCornerRadius(0);
            parentLinearFrag.setBackground(shape3);
        }
        // Places must be initialized once per process before the autocomplete fragment is used;
        // the check avoids initializing it again on later dialog opens.
        if (!Places.isInitialized()) {
            Places.initialize(getActivity(), getString(R.string.google_map_api), Locale.US);
        }
        // The autocomplete fragment is looked up in the activity's fragment manager by id. If no
        // fragment with that id is found there, the setup calls below throw a
        // NullPointerException.
        AutocompleteSupportFragment fragmentAuto = (AutocompleteSupportFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.autoCompleteFrag);
        List<Place.Field> fieldList = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
        fragmentAuto.setPlaceFields(fieldList);
        // Suggestions are limited to the country code passed here, and only the four listed place
        // fields are returned with a selection.
        fragmentAuto.setCountries("PK");
        fragmentAuto.setHint("Search a place");
        fragmentAuto.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull Place place) {
                // A selection only moves the camera. The camera-move and idle listeners then
                // update Constants, the marker and the address labels.
                if (googleMap != null) {
                    LatLng latLng = place.getLatLng();

                    if (latLng != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                    }
                }
            }

            @Override
            public void onError(@NonNull Status status) {
            }
        });
        // Confirming stores the current Constants coordinates and the address fields through
        // Constants.StoreAddress. It then builds a new selectedAddress from the same values and
        // sets isManualMapAddress. While the camera is moving, the click does nothing.
        continue_btn.setOnClickListener(v -> {
            if (!isUserMapScrolling) {
                Constants.StoreAddress(getActivity());
                Constants.selectedAddress = new AddressData();
                Constants.selectedAddress.setLatitude(String.valueOf(Constants.latitude));
                Constants.selectedAddress.setLongitude(String.valueOf(Constants.longitude));
                Constants.selectedAddress.setStreetAddress(Constants.originalAddress);
                Constants.selectedAddress.setCityName(Constants.city);
                Constants.selectedAddress.setCountryName(Constants.country);
                MyLocMapDialog.dismiss();
                Constants.isManualMapAddress = true;
            }
        });
        closeView.setOnClickListener(v -> MyLocMapDialog.dismiss());
        MyLocMapDialog.setOnDismissListener(dialog1 -> {
            markerOptions = null;
            markerCenter = null;
        });
        // Layout params are set before show so the dialog fills the screen instead of using the
        // default dialog size.
        WindowManager.LayoutParams params = MyLocMapDialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        MyLocMapDialog.getWindow().setAttributes(params);
        MyLocMapDialog.show();

    }

    private void getCurrentLocation() {
        try {
            // Any failure in this method, including a SecurityException when permission is
            // missing, reaches the catch below and only prints a stack trace.
            SingleShotLocationProvider.requestSingleUpdate(getActivity(), location -> {
                LatLng latLng = new LatLng(location.latitude, location.longitude);
                Constants.latitude = location.latitude;
                Constants.longitude = location.longitude;
                if (googleMap != null) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                }
            });
            // Either fine or coarse permission is enough to read cached fixes and to register
            // locationListener for updates.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                boolean isNetworkEnabled = false, isGPSenabled = false;
                LocationManager lms = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                Location location = lms.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // Updates are requested with no minimum time and a minimum distance of 10 metres.
                lms.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, locationListener);
                isNetworkEnabled = lms.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                isGPSenabled = lms.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // Order decides which cached fix wins. With both providers on, the GPS fix read
                // last replaces the network one, even when the GPS fix is null and the network fix
                // is not.
                if (isNetworkEnabled) {
                    location = lms.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    lms.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10, locationListener);
                }
                if (isGPSenabled) {
                    location = lms.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    lms.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, locationListener);
                }
                // A cached fix is copied into Constants right away, so the map and the geocoder
                // have coordinates before a fresh update arrives.
                if (location != null) {
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    Constants.latitude = location.getLatitude();
                    Constants.longitude = location.getLongitude();
                    if (googleMap != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap2) {
        this.googleMap = googleMap2;
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        // Without location permission, the map keeps its default camera and gets no marker or
        // camera listeners, so the continue button is never set back to its confirm state here.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
            googleMap.setMaxZoomPreference(21);
            // Zoom 16 is used for every programmatic camera move in this class; user zoom is
            // capped at 21.
            LatLng latLng = new LatLng(Constants.latitude, Constants.longitude);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            googleMap.setOnCameraIdleListener(this);
            googleMap.setOnCameraMoveStartedListener(this);
            // The map keeps a single move listener, so the lambda registered below replaces this
            // one.
            googleMap.setOnCameraMoveListener(this);
            googleMap.setOnCameraMoveCanceledListener(this);
            // The marker is created at the camera target right after moveCamera, so it starts at
            // the Constants coordinates.
            if (markerOptions == null) {
                markerOptions = new MarkerOptions().position(googleMap.getCameraPosition().target);
                markerCenter = googleMap.addMarker(markerOptions);
            }
            // On each move frame, the camera centre becomes the selected coordinate and the marker
            // follows it. The pin therefore always marks the point that will be geocoded and
            // confirmed.
            googleMap.setOnCameraMoveListener(() -> {
                LatLng target = googleMap.getCameraPosition().target;
                Constants.latitude = target.latitude;
                Constants.longitude = target.longitude;
                if (markerCenter != null) markerCenter.setPosition(target);
            });
            // After the first map load, the button is enabled and the starting position is
            // geocoded, because no idle event may have fired yet.
            googleMap.setOnMapLoadedCallback(() -> {
                if (continue_btn != null) continue_btn.setEnabled(true);
                getAddressFromLocation();
            });
            // Starts in the confirm-ready state; the first camera move switches it to the waiting
            // state.
            checkLocationOnMove(true);
        }
    }

    @Override
    public void onCameraIdle() {
        getAddressFromLocation();
    }

    @Override
    public void onCameraMoveStarted(int i) {
        checkLocationOnMove(false);
    }

    /**
     * Switches the continue button between its confirm style (true: yellow or second primary
     * colour, black text, clicks accepted) and its waiting style (false: grey, white text, clicks
     * ignored). The square style replaces the oval drawable with a flat one. The flag and label
     * change even when the style is unchanged.
     */
    public void checkLocationOnMove(boolean isVisible) {
        if (continue_btn != null) {
            if (isVisible) {
                continue_btn.setBackgroundResource(R.drawable.yellow_oval_rounded);
                continue_btn.setTextColor(getResources().getColor(R.color.black));

                if (Constants.app_corners_style.equals("square")){
                    GradientDrawable shape = new GradientDrawable();
                    shape.setColor(getActivity().getResources().getColor(R.color.second_primary_color));
                    shape.setCornerRadius(0);
                    continue_btn.setBackground(shape);
                }
                isUserMapScrolling = false;
            } else {
                continue_btn.setBackgroundResource(R.drawable.grey_oval_rounded);
                continue_btn.setTextColor(getResources().getColor(R.color.white));

                if (Constants.app_corners_style.equals("square")){
                    GradientDrawable shape = new GradientDrawable();
                    shape.setColor(getActivity().getResources().getColor(R.color.dark_grey));
                    shape.setCornerRadius(0);
                    continue_btn.setBackground(shape);
                }
                isUserMapScrolling = true;
            }
            continue_btn.setText("CONFIRM LOCATION");
        }
    }

    public void getAddressFromLocation() {
        // Geocoder may do network I/O, so the lookup runs on a new single-thread executor. A new
        // executor is created on every camera idle.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<Address> addresses = null;

                // When the labels are not bound, no lookup happens and addresses stays null, but
                // the button is still reset below.
                if (currentAddressTv != null) {

                    try {
                        // Only the first match for the current Constants coordinates is requested.
                        // An IOException leaves addresses null, so the labels keep their previous
                        // text.
                        addresses = new Geocoder(getActivity(), Locale.getDefault()).getFromLocation(Constants.latitude, Constants.longitude, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                // The lambda below needs an effectively final variable, so the result is copied
                // into one.
                final List<Address> finalAddresses = addresses;
                // getActivity is read again when the lookup finishes; if the fragment has been
                // detached by then, this call throws a NullPointerException.
                getActivity().runOnUiThread(() -> {
                    if (currentAddressTv != null && finalAddresses != null && finalAddresses.size() > 0) {

                        currentAddressTv.setText(finalAddresses.get(0).getAddressLine(0));
                    }
                    if (currentCityTv != null && finalAddresses != null && finalAddresses.size() > 0) {
                        currentCityTv.setText((finalAddresses.get(0).getLocality()));
                    }
                    // Runs whether or not an address was found, so a failed lookup does not leave
                    // the button blocked.
                    checkLocationOnMove(true);
                });
            }
        });
    }

    @Override
    public void onInstagramFeedClick(SliderHeader home, InstagramFeed feed, int index) {
        Uri uri = Uri.parse(feed.getPermalink());
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

        // Pinning the intent to the Instagram package opens the post in the app. When the app is
        // missing, startActivity throws ActivityNotFoundException and the same link is reopened
        // with any viewer.
        likeIng.setPackage("com.instagram.android");

        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(feed.getPermalink())));
        }
    }

    @Override
    public void onProduct(ImageView iv, ProductData cd, int position) {


        // While the side menu is open, a product tap only posts a CloseMenu event and does not
        // open the product.
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu event = new Event.CloseMenu(true);
            GlobalBus.getBus().post(event);

        }else {
            // The "View All" tile has no product of its own, so it is skipped. Any other product
            // replaces productData, and the page reloads its size guide and views, then scrolls
            // its template list to the top.
            if (!cd.getProduct_name().equals("View All")) {
                this.productData =cd;
                getSizeGuideDetail();
                initViews();
                detailBinding.customProdTempRv.scrollTo(0,0);
            }
        }

    }

    @Override
    public void onCallPrice(ProductData cd, int position) {
        // An event is posted only when the product is call-for-price, a template is loaded and it
        // has a non-null settings object. A missing mechanism or number key throws JSONException,
        // which is printed, and nothing is posted.
        if (cd.isCallForPriceFound() && Constants.product_template != null){
            JSONObject template = Constants.product_template;
            try {
                if (!template.isNull("settings")){
                    JSONObject setting = template.getJSONObject("settings");
                    String mechanism = setting.getString("call_for_price_mechanism");
                    String number = setting.getString("call_for_price_number");
                    Event.CallForPrice event1 = new Event.CallForPrice(mechanism,number);
                    GlobalBus.getBus().post(event1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides what an add-to-cart tap does. Menu open: close it. Call-for-price product: post a
     * CallForPrice event built from the template settings. Product with variants or customized
     * attributes: load it into this page so the options can be chosen. Otherwise: add qty directly
     * through cartAnimation.
     */
    @Override
    public void onAdd(ImageView iv, ProductData cd, int position, int qty) {
        if (Constants.slidingRootNav.isMenuOpened()) {
            Event.CloseMenu event = new Event.CloseMenu(true);
            GlobalBus.getBus().post(event);

        }else {
            // A call-for-price product never reaches the cart. If no template is loaded, the tap
            // does nothing.
            if (cd.isCallForPriceFound()){
                if (Constants.product_template != null){
                    JSONObject template = Constants.product_template;
                    try {
                        if (!template.isNull("settings")){
                            JSONObject setting = template.getJSONObject("settings");
                            String mechanism = setting.getString("call_for_price_mechanism");
                            String number = setting.getString("call_for_price_number");
                            Event.CallForPrice event1 = new Event.CallForPrice(mechanism,number);
                            GlobalBus.getBus().post(event1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else {
                // The variant and customized-attribute branches perform the same reload; a product
                // that has both takes the first branch.
                if (cd.isVariantAvailable()) {
                    this.productData =cd;
                    getSizeGuideDetail();
                    initViews();
                    detailBinding.customProdTempRv.scrollTo(0,0);
                } else if (cd.isCustomizedAttribute()){
                    this.productData =cd;
                    getSizeGuideDetail();
                    initViews();
                    detailBinding.customProdTempRv.scrollTo(0,0);
                }else {
                    cartAnimation(qty, iv, cd);
                }
            }
        }
    }
}
