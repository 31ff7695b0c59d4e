package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.ContactInfo;
import com.ixlero.ownsdk.Data.ProductData;
import com.ixlero.ownsdk.Data.User;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.cart.checkout.ScheduleDelivery.ScheduleDeliveryAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.FragmentCheckoutBinding;
import com.ixlero.ownsdk.views_customs.slidetounlock.ISlideListener;
import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout screen: it shows a map pin for the delivery address, the contact details, the product
 * summary and the styled payment, shipping, date and slide-to-order controls. The look and the
 * checkout options come from a JSON page config read in getDataFromJson.
 */
public class CheckoutFragment extends Fragment implements View.OnClickListener, PaymentAdapter.PaymentListener, DeliveryDateAdapter.DeliveryDateListener, ISlideListener, CheckoutMvpView, ShippingRatesAdapter.ShippingRateListener, ScheduleDeliveryAdapter.ScheduleDeliveryListener {

    FragmentCheckoutBinding checkoutBinding;
    User user;

    ArrayList<ProductData> summaryDataArrayList = new ArrayList<>();
    SupportMapFragment mapFragment;

    String slot_unavailable_text = "";

    JSONObject checkoutSetting = null;
    String checkout_button_style = "";
    String checkout_button_display_type ="static";
    String schedule_delivery ="0";
    String schedule_delivery_days ="0";


    /**
     * Draws a static map with one pin at the delivery point. Gestures and zoom controls are off,
     * so the camera can only move through moveCamera below.
     */
    private void currentMap() {
        mapFragment.getMapAsync(googleMap -> {
            googleMap.clear();

            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setScrollGesturesEnabled(false); // false to disable
            googleMap.getUiSettings().setZoomGesturesEnabled(false); // false to disable

            // The minimum zoom of 13 stops the level from going below it, and the camera is later
            // set to 16.
            googleMap.setMinZoomPreference(13f);
            LatLng sydney = null;
            // A selected address takes priority over the device location in Constants.latitude and
            // Constants.longitude.
            if (Constants.selectedAddress != null) {
                // The fallback to "0" runs only when both coordinates are empty. If exactly one is
                // empty, Double.parseDouble below throws on it.
                if (Constants.selectedAddress.getLatitude().isEmpty() && Constants.selectedAddress.getLongitude().isEmpty()) {
                    Constants.selectedAddress.setLatitude("0");
                    Constants.selectedAddress.setLongitude("0");
                }
                sydney = new LatLng(Double.parseDouble(Constants.selectedAddress.getLatitude()), Double.parseDouble(Constants.selectedAddress.getLongitude()));
            } else {
                sydney = new LatLng(Constants.latitude, Constants.longitude);
            }

            // The cast works only if branchpin is a bitmap resource. A vector drawable would throw
            // ClassCastException here.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.branchpin);
            Bitmap b = bitmapDrawable.getBitmap();
            // The pin is scaled to 60x60 pixels whatever the screen density, and filtering is off.
            Bitmap markerIcon = Bitmap.createScaledBitmap(b, 60, 60, false);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerIcon));
            markerOptions.position(sydney);
            googleMap.addMarker(markerOptions);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sydney, 16f));
        });

    }


    /**
     * Applies the "settings" of pages.<pageName> from a layout JSON to this screen and copies the
     * checkout options into fields. A null jsonObj does nothing. Any JSONException, such as a
     * missing "pages" entry or a missing "page_title", is caught and only printed, so the settings
     * applied before it stay and the ones after it are skipped.
     */
    private void getDataFromJson(String pageName, JSONObject jsonObj) {
        if (jsonObj != null) {
            try {
                JSONObject object = jsonObj.getJSONObject("pages").getJSONObject(pageName);

                if (!object.isNull("settings")) {
                    JSONObject settings = object.getJSONObject("settings");


                    // The whole settings object is kept so it can be used beyond this method.
                    checkoutSetting =settings;

                    checkoutBinding.checkoutLabelTv.setText(settings.getString("page_title"));

                    // Every optional key follows the same rule: a JSON null or an empty string
                    // keeps the current value or the default. A malformed colour string makes
                    // Color.parseColor throw IllegalArgumentException, which the JSONException
                    // catch does not handle.
                    if (!settings.isNull("checkout_button_style") && !settings.getString("checkout_button_style").isEmpty()) {
                        checkout_button_style = settings.getString("checkout_button_style");
                    }


                    if (!settings.isNull("page_background_color") && !settings.getString("page_background_color").isEmpty()) {
                       checkoutBinding.getRoot().setBackgroundColor(Color.parseColor(settings.getString("page_background_color")));
                    }

                    // One card colour is given to every section card. Each view gets its own
                    // GradientDrawable so that they share no drawable state. The radius is _10sdp,
                    // or 0 when app_corners_style is "square".
                    if (!settings.isNull("card_background_color") && !settings.getString("card_background_color").isEmpty()) {
                        GradientDrawable Contactshape = new GradientDrawable();
                        Contactshape.setColor(Color.parseColor(settings.getString("card_background_color")));
                        Contactshape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._10sdp));

                        if (Constants.app_corners_style.equals("square")) {
                            Contactshape.setCornerRadius(0);
                        }
                        checkoutBinding.contactInfoLayout.setBackground(Contactshape);



                        GradientDrawable addressShape = new GradientDrawable();
                        addressShape.setColor(Color.parseColor(settings.getString("card_background_color")));
                        addressShape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._10sdp));

                        if (Constants.app_corners_style.equals("square")) {
                            addressShape.setCornerRadius(0);
                        }
                        checkoutBinding.summaryProductsLl.setBackground(addressShape);


                        GradientDrawable discountshape = new GradientDrawable();
                        discountshape.setColor(Color.parseColor(settings.getString("card_background_color")));
                        discountshape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._10sdp));

                        if (Constants.app_corners_style.equals("square")) {
                            discountshape.setCornerRadius(0);
                        }
                        checkoutBinding.discountLayout.setBackground(discountshape);


                        GradientDrawable summaryshape = new GradientDrawable();
                        summaryshape.setColor(Color.parseColor(settings.getString("card_background_color")));
                        summaryshape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._10sdp));

                        if (Constants.app_corners_style.equals("square")) {
                            summaryshape.setCornerRadius(0);
                        }
                        // summaryProductsLl was already given addressShape above, so this
                        // assignment takes its place. Both drawables have the same colour and
                        // radius, so the result looks the same.
                        checkoutBinding.summaryProductsLl.setBackground(summaryshape);


                        GradientDrawable billingshape = new GradientDrawable();
                        billingshape.setColor(Color.parseColor(settings.getString("card_background_color")));
                        billingshape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._10sdp));

                        if (Constants.app_corners_style.equals("square")) {
                            billingshape.setCornerRadius(0);
                        }
                        checkoutBinding.billingLl.setBackground(billingshape);


                        // The shipping section is a card view, so its colour is set directly and
                        // it keeps the card's own corners.
                        checkoutBinding.shippingLinearLayout.setCardBackgroundColor(Color.parseColor(settings.getString("card_background_color")));

                        GradientDrawable paymentshape = new GradientDrawable();
                        paymentshape.setColor(Color.parseColor(settings.getString("card_background_color")));
                        paymentshape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._10sdp));

                        if (Constants.app_corners_style.equals("square")) {
                            paymentshape.setCornerRadius(0);
                        }
                        checkoutBinding.paymentLinearLayout.setBackground(paymentshape);


                        GradientDrawable dateTimeshape = new GradientDrawable();
                        dateTimeshape.setColor(Color.parseColor(settings.getString("card_background_color")));
                        dateTimeshape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._10sdp));

                        if (Constants.app_corners_style.equals("square")) {
                            dateTimeshape.setCornerRadius(0);
                        }
                        checkoutBinding.dateTimeLl.setBackground(dateTimeshape);

                    }

                    if (!settings.isNull("primary_color") && !settings.getString("primary_color").isEmpty()) {
                        checkoutBinding.addressDetailTv.setTextColor(Color.parseColor(settings.getString("primary_color")));
                        checkoutBinding.contactInfoLabel.setTextColor(Color.parseColor(settings.getString("primary_color")));
                        checkoutBinding.orderReSummaryTv.setTextColor(Color.parseColor(settings.getString("primary_color")));
                        checkoutBinding.discountLabelTv.setTextColor(Color.parseColor(settings.getString("primary_color")));
                        checkoutBinding.paymentReSummaryTv.setTextColor(Color.parseColor(settings.getString("primary_color")));
                        checkoutBinding.shippingLabel.setTextColor(Color.parseColor(settings.getString("primary_color")));
                        checkoutBinding.keyName.setTextColor(Color.parseColor(settings.getString("primary_color")));
                        checkoutBinding.paymentLabel.setTextColor(Color.parseColor(settings.getString("primary_color")));
                        checkoutBinding.deliveryDateTimeTv.setTextColor(Color.parseColor(settings.getString("primary_color")));
                        checkoutBinding.keyImage.setColorFilter(Color.parseColor(settings.getString("primary_color")));
                    }

                    if (!settings.isNull("secondary_color") && !settings.getString("secondary_color").isEmpty()) {
                        checkoutBinding.editContactBtn.setTextColor(Color.parseColor(settings.getString("secondary_color")));
                    }

                    // The apply-code button gets a _6sdp radius. The two place-order buttons get
                    // _25sdp, or 0 when corners are "square".
                    if (!settings.isNull("button_background_color") && !settings.getString("button_background_color").isEmpty()) {


                        GradientDrawable bgshape2 = new GradientDrawable();
                        bgshape2.setColor(Color.parseColor(settings.getString("button_background_color")));
                        bgshape2.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._6sdp));

                        if (Constants.app_corners_style.equals("square")) {
                            bgshape2.setCornerRadius(0);
                        }
                        checkoutBinding.applyCodeTv.setBackground(bgshape2);




                        GradientDrawable bgshape3 = new GradientDrawable();
                        bgshape3.setColor(Color.parseColor(settings.getString("button_background_color")));
                        bgshape3.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));

                        if (Constants.app_corners_style.equals("square")) {
                            bgshape3.setCornerRadius(0);
                        }
                        checkoutBinding.placeOrderBtn.setBackground(bgshape3);



                        GradientDrawable bgshape4 = new GradientDrawable();
                        bgshape4.setColor(Color.parseColor(settings.getString("button_background_color")));
                        bgshape4.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));

                        if (Constants.app_corners_style.equals("square")) {
                            bgshape4.setCornerRadius(0);
                        }
                        // StaticplaceOrderBtn and placeOrderBtn are styled alike, and so are the
                        // other Static* views below, so both kinds of checkout button look the
                        // same whichever one is shown.
                        checkoutBinding.StaticplaceOrderBtn.setBackground(bgshape4);
                    }

                    if (!settings.isNull("button_text_color") && !settings.getString("button_text_color").isEmpty()) {
                        checkoutBinding.applyCodeTv.setTextColor(Color.parseColor(settings.getString("button_text_color")));
                        checkoutBinding.placeOrderBtn.setTextColor(Color.parseColor(settings.getString("button_text_color")));
                        checkoutBinding.StaticplaceOrderBtn.setTextColor(Color.parseColor(settings.getString("button_text_color")));
                    }
                    // schedule_delivery and schedule_delivery_days are kept as strings, with "0"
                    // as the default. They are not parsed or validated here.
                    if (!settings.isNull("schedule_delivery") && !settings.getString("schedule_delivery").isEmpty()) {
                        schedule_delivery =settings.getString("schedule_delivery");
                   }
                    if (!settings.isNull("schedule_delivery_days") && !settings.getString("schedule_delivery_days").isEmpty()) {
                        schedule_delivery_days =settings.getString("schedule_delivery_days");
                   }
                  if (!settings.isNull("slider_text") && !settings.getString("slider_text").isEmpty()) {
                        checkoutBinding.slideChild.setText(settings.getString("slider_text"));
                      checkoutBinding.StaticslideChild.setText(settings.getString("slider_text"));
                   }
                    if (!settings.isNull("slider_text_to_order") && !settings.getString("slider_text_to_order").isEmpty()) {
                        checkoutBinding.txtText.setText(settings.getString("slider_text_to_order"));
                        checkoutBinding.StatictxtText.setText(settings.getString("slider_text_to_order"));
                   }
                    if (!settings.isNull("slider_text_color") && !settings.getString("slider_text_color").isEmpty()) {
                        checkoutBinding.txtText.setTextColor(Color.parseColor(settings.getString("slider_text_color")));
                        checkoutBinding.StatictxtText.setTextColor(Color.parseColor(settings.getString("slider_text_color")));
                   }
                    // The swipe backgrounds always use _25sdp corners and, unlike the other
                    // shapes, ignore app_corners_style.
                    if (!settings.isNull("swipe_button_background_color") && !settings.getString("swipe_button_background_color").isEmpty()) {


                        GradientDrawable bgshape5 = new GradientDrawable();
                        bgshape5.setShape(GradientDrawable.RECTANGLE);
                        bgshape5.setColor(Color.parseColor(settings.getString("swipe_button_background_color")));
                        bgshape5.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
                        checkoutBinding.slideChild.setBackground(bgshape5);



                        GradientDrawable bgshape6 = new GradientDrawable();
                        bgshape6.setShape(GradientDrawable.RECTANGLE);
                        bgshape6.setColor(Color.parseColor(settings.getString("swipe_button_background_color")));
                        bgshape6.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
                        checkoutBinding.StaticslideChild.setBackground(bgshape6);
                   }
                    if (!settings.isNull("swipe_button_text_color") && !settings.getString("swipe_button_text_color").isEmpty()) {
                        checkoutBinding.slideChild.setTextColor(Color.parseColor(settings.getString("swipe_button_text_color")));
                        checkoutBinding.StaticslideChild.setTextColor(Color.parseColor(settings.getString("swipe_button_text_color")));
                   }
                    if (!settings.isNull("drag_text") && !settings.getString("drag_text").isEmpty()) {
                        checkoutBinding.txtDragText.setText(settings.getString("drag_text"));
                        checkoutBinding.StaticTxtDragText.setText(settings.getString("drag_text"));
                   }
                    if (!settings.isNull("drag_text_color") && !settings.getString("drag_text_color").isEmpty()) {
                        checkoutBinding.txtDragText.setTextColor(Color.parseColor(settings.getString("drag_text_color")));
                        checkoutBinding.StaticTxtDragText.setTextColor(Color.parseColor(settings.getString("drag_text_color")));
                   }


                    // The default display type is "static" and it is used only if the config
                    // leaves this key out or empty.
                    if (!settings.isNull("checkout_button_display_type") && !settings.getString("checkout_button_display_type").isEmpty()) {
                        checkout_button_display_type =settings.getString("checkout_button_display_type");
                    }
                    if (!settings.isNull("slot_unavailable_text") && !settings.getString("slot_unavailable_text").isEmpty()) {
                        slot_unavailable_text =settings.getString("slot_unavailable_text");
                    }



                }


                // The sections are walked and each one is read as an object. A section value that
                // is not an object throws a JSONException and ends the method, but nothing is
                // taken from the sections.
                if (!object.isNull("sections")) {
                    JSONObject sectionsDataObj = object.getJSONObject("sections");
                    Iterator<?> keys = sectionsDataObj.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        JSONObject sectionDataObj = sectionsDataObj.getJSONObject(key);


                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds the contact rows from user and the first order address. The order address list must
     * not be empty, or get(0) throws.
     */
    private void initContactInfo() {
        ArrayList<ContactInfo> contactInfoArrayList = new ArrayList<>();
        ContactInfo contactInfo = new ContactInfo();
        contactInfo.setKeyName("Email");
        contactInfo.setKeyValue(user.getEmail());
        contactInfoArrayList.add(contactInfo);

        contactInfo = new ContactInfo();
        contactInfo.setKeyName("Name");
        contactInfo.setKeyValue(user.getFull_name());
        contactInfoArrayList.add(contactInfo);

        contactInfo = new ContactInfo();
        contactInfo.setKeyName("Phone");
        contactInfo.setKeyValue(user.getPhone_number());
        contactInfoArrayList.add(contactInfo);

        contactInfo = new ContactInfo();
        contactInfo.setKeyName("Address Details");
        // When the optional street line is present, it is placed before the main street and joined
        // with ", ".
        if (user.getOrderAddressDataArrayList().get(0).getStreetAddressOptional().isEmpty()) {
            contactInfo.setKeyValue(user.getOrderAddressDataArrayList().get(0).getStreetAddress());
        } else {
            contactInfo.setKeyValue(user.getOrderAddressDataArrayList().get(0).getStreetAddressOptional() + ", " + user.getOrderAddressDataArrayList().get(0).getStreetAddress());
        }
        contactInfoArrayList.add(contactInfo);

        contactInfo = new ContactInfo();
        contactInfo.setKeyName("City");
        contactInfo.setKeyValue(user.getOrderAddressDataArrayList().get(0).getCityName());
        contactInfoArrayList.add(contactInfo);


        // Postal code and province rows are added only when they are not empty. The province row
        // uses the address's own label name as its key.
        if (!user.getOrderAddressDataArrayList().get(0).getPostalCode().isEmpty()) {
            contactInfo = new ContactInfo();
            contactInfo.setKeyName("Postal Code");
            contactInfo.setKeyValue(user.getOrderAddressDataArrayList().get(0).getPostalCode());
            contactInfoArrayList.add(contactInfo);
        }

        if (!user.getOrderAddressDataArrayList().get(0).getProvince().isEmpty()) {
            contactInfo = new ContactInfo();
            contactInfo.setKeyName(user.getOrderAddressDataArrayList().get(0).getLabelName());
            contactInfo.setKeyValue(user.getOrderAddressDataArrayList().get(0).getProvince());
            contactInfoArrayList.add(contactInfo);
        }

        contactInfo = new ContactInfo();
        contactInfo.setKeyName("Country");
        contactInfo.setKeyValue(user.getOrderAddressDataArrayList().get(0).getCountryName());
        contactInfoArrayList.add(contactInfo);

        checkoutBinding.contactInfoRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        ContactInfoAdapter adapter = new ContactInfoAdapter(getActivity(), contactInfoArrayList);
        checkoutBinding.contactInfoRv.setAdapter(adapter);

    }

    /**
     * Rebuilds the summary list from the global cart: one row per cart line, formatted with the
     * app currency.
     */
    private void initSummaryProducts() {
        summaryDataArrayList = new ArrayList<>();

        // The loops below compare against this shallow copy of the cart list, not against the live
        // list.
        ArrayList<CartData> cartDataArrayList = (ArrayList<CartData>) Constants.getCartDataArrayList().clone();
        ArrayList<String> labelsArrayList = new ArrayList<>();

        // inGroups receives each distinct delivery label once, in the order it first appears, and
        // an empty label is recorded as "empty". labelsArrayList receives one entry per matching
        // cart line. The grouping result is not used to build the rows below.
        ArrayList<String> inGroups = new ArrayList<>();

        for (CartData cartData1 : Constants.getCartDataArrayList()) {
            if (cartData1.getDelivery_label().isEmpty()) {
                if (!labelsArrayList.contains("empty")){
                    for (CartData cartData2 : cartDataArrayList) {
                        if (cartData2.getDelivery_label().isEmpty()) {
                            labelsArrayList.add("empty");
                        }
                    }
                    inGroups.add("empty");
                }
            } else {
                if (!labelsArrayList.contains(cartData1.getDelivery_label())) {

                    for (CartData cartData2 : cartDataArrayList) {
                        if (cartData1.getDelivery_label().equals(cartData2.getDelivery_label())) {
                            labelsArrayList.add(cartData2.getDelivery_label());
                        }
                    }
                    inGroups.add(cartData1.getDelivery_label());
                }
            }
        }

        for (CartData cartData : Constants.getCartDataArrayList()) {
            ProductData summaryProduct = new ProductData();
            summaryProduct.setProduct_id(cartData.getProduct_id());
            summaryProduct.setProductQuantity(cartData.getProductQuantity() + "");
            summaryProduct.setProduct_name(cartData.getProductQuantity() + "x " + cartData.getProduct_name());

            // The line total is quantity × unit price plus the extra price. The extra is added
            // once and is not multiplied by quantity. For example, 3 × 2.50 + 1.00 = 8.50.
            // Non-numeric price strings throw NumberFormatException.
            float price = cartData.getProductQuantity() * Float.parseFloat(cartData.getProductPrice()) + Float.parseFloat(cartData.getExtraPrice());


            // "%,.02f" gives two decimals with grouping separators in the default locale, for
            // example 1234.5 becomes "1,234.50".
            summaryProduct.setProductPrice( Constants.app_currency + " " + String.format("%,.02f", price));

            summaryDataArrayList.add(summaryProduct);
        }

        checkoutBinding.summaryProductsRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        SummaryProductAdapter adapter = new SummaryProductAdapter(getActivity(), summaryDataArrayList, false);
        checkoutBinding.summaryProductsRv.setAdapter(adapter);

    }
}
