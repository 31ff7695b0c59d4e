/*
 * Collects the buyer's contact details and shipping address for checkout, checks them, and passes
 * them to InformationPresenter, whose InformationMvpView callbacks dismiss the loading dialog and
 * add the next screen: CheckoutFragment or a web checkout sheet. Text watchers and adapter
 * callbacks copy what the user enters into shared static state on Constants, chiefly enterUser and
 * selectedAddress. proceedCheckout, fillFields and the dialogs read that state later. Per-country
 * address rows live in addressFieldsDataArrayList, rebuilt by setAddressFields and drawn by
 * AddressFieldsAdapter. GlobalBus events refresh the form after a login and finish the order after
 * a web checkout.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.Information;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsLogger;
import com.intuit.sdp.R;
import com.ixlero.ownsdk.Application.BaseApp;
import com.ixlero.ownsdk.Data.AddressData;
import com.ixlero.ownsdk.Data.AddressFieldsData;
import com.ixlero.ownsdk.Data.Cart.BillingData;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.CheckoutModel;
import com.ixlero.ownsdk.Data.CityData;
import com.ixlero.ownsdk.Data.CountryData;
import com.ixlero.ownsdk.Data.Order.OrderData;
import com.ixlero.ownsdk.Data.ShippingRate;
import com.ixlero.ownsdk.Data.User;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.UI.Dashboard.DrawerLocker;
import com.ixlero.ownsdk.UI.Dashboard.cart.checkout.CheckoutFragment;
import com.ixlero.ownsdk.UI.Register.LoginFragment;
import com.ixlero.ownsdk.UI.auth.AuthFragment;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.databinding.FragmentInformationBinding;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the presenter's view and also the listener for the city, saved-address, country
 * and address-field adapters, so every selection callback lands here and writes into the same
 * binding and the same shared Constants state. onAttach must run before onCreateView, because
 * onCreateView locks the drawer through the locker that onAttach stores. initAddressFieldsRv must
 * run before initViews, because initViews reaches setAddressFields and fillFields, which push rows
 * into the adapter it creates.
 */
public class InformationFragment extends Fragment implements View.OnClickListener, CityAdapter.ItemListener, AddressAdapter.AddressListener, CountryAdapter.CountryListener, AddressFieldsAdapter.AddressFieldsListener, InformationMvpView {
    /**
     * Null until onCreateView inflates the layout; nearly every method here reads views through
     * it, so none of them may run before the view exists.
     */
    FragmentInformationBinding informationBinding;
    /**
     * Set in onAttach from the host activity; locked when the view is created and on most
     * UnlockDrawer events, unlocked only in onDestroy.
     */
    DrawerLocker drawerLocker;
    /**
     * Created anew on each onCreateView with this fragment as its view; every network step (buyer
     * identity, web checkout, address creation, loyalty calls) goes through it and returns through
     * the InformationMvpView methods below.
     */
    InformationPresenter informationPresenter;
    /**
     * showLoadingDialog replaces loadingDialog after dismissing the old one, so at most one
     * loading dialog is tracked. countryDialog is reused by both the country picker and
     * showCityDialog, and onItemSelect dismisses whichever one it holds.
     */
    Dialog loadingDialog, countryDialog, addressDialog, addressCityDialog;
    CityAdapter cityAdapter;
    CountryAdapter countryAdapter;
    AddressAdapter addressAdapter;
    AddressFieldsAdapter addressFieldsAdapter;
    /**
     * countryValue holds the last country picked in the country dialog. country_id is set only
     * when that dialog's Next button finds a selected row; otherwise it stays empty, and
     * proceedCheckout sends it as it stands.
     */
    String countryValue = "";
    String country_id = "";
    User currentUser;
    /**
     * Compared with "abandoned_checkout" in initViews to prefill and submit at once; otherwise it
     * is only passed along to CheckoutFragment.
     */
    String checkout_type = "";
    /**
     * Order subtotal used to filter price-based shipping rates: a rate with a max_order_subtotal
     * of 3000 is kept for 2500 and dropped for 3500.
     */
    float checkOrderAmount = 0;
    /**
     * The rows the address-field list shows. setAddressFields replaces the list. fillFields, the
     * city search dialog and the spinner callback change row values in place. Validation and
     * proceedCheckout read the rows back by matching their names, such as "city", "area" or a name
     * containing "code".
     */
    ArrayList<AddressFieldsData> addressFieldsDataArrayList = new ArrayList<>();
    /**
     * Working copy of the logged-in user's saved addresses. Whether it is empty decides if tapping
     * the recent-address field opens the picker or the create-address dialog.
     */
    ArrayList<AddressData> userSavedAddressDataList=new ArrayList<>();
    ArrayList<String> addressDropDownList=new ArrayList<>();
    /**
     * Starts null and is assigned only inside getDataFromJson. onCreateView creates the
     * address-field adapter before initViews calls getDataFromJson, so on a fresh instance that
     * adapter is handed the null value.
     */
    JSONObject checkoutSetting = null;
    /**
     * Read only when checkout_type is "abandoned_checkout", to prefill the contact fields and
     * shipping address from an earlier checkout.
     */
    CheckoutModel checkoutModel;

    /**
     * Used when the framework recreates the fragment. onCreateView reads getArguments() without a
     * null check, so this constructor works only where an arguments bundle has been set, as
     * happens on recreation.
     */
    public InformationFragment() {
    }

    // The values are also kept in the arguments, for a fragment that the system recreates.
    public InformationFragment(float checkOrderAmount, String checkout_type,CheckoutModel checkoutModel) {
        this.checkOrderAmount = checkOrderAmount;
        this.checkout_type = checkout_type;
        this.checkoutModel=checkoutModel;
        Bundle arguments = new Bundle();
        arguments.putFloat("checkOrderAmount", checkOrderAmount);
        arguments.putString("checkout_type", checkout_type);
        // putSerializable needs CheckoutModel to be Serializable; onCreateView casts the stored
        // object back to that type.
        arguments.putSerializable("checkoutModel", checkoutModel);
        setArguments(arguments);
    }

    /**
     * The host activity must implement DrawerLocker; if it does not, the cast fails and a new
     * ClassCastException naming the activity is thrown, which stops the attach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            drawerLocker = (DrawerLocker) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement MyInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Locks the drawer for as long as this screen exists; onDestroy is the matching unlock.
        drawerLocker.lockDrawer();
        // Reading the arguments overrides the fields the constructor set. A fresh instance gets
        // the same values back; a recreated one gets the values it was first built with.
        checkOrderAmount = getArguments().getFloat("checkOrderAmount");
        checkout_type = getArguments().getString("checkout_type");
        checkoutModel = (CheckoutModel) getArguments().getSerializable("checkoutModel");
        informationBinding = FragmentInformationBinding.inflate(inflater, container, false);
        informationPresenter = new InformationPresenter(this);
        // The form is built when checkout runs in the app, or when web checkout does not start
        // from the cart. In the web-from-cart case the form is never set up, so
        // addressFieldsAdapter stays null and form methods must not be reached in that mode.
        if (Constants.checkout_method.equals("app")) {
            initAddressFieldsRv();
            initViews();
        } else {
            if (Constants.checkout_display_time.equals("cart")) {
                // INVISIBLE rather than GONE keeps the root laid out while the loading dialog
                // covers the web checkout start. A recreated fragment finds its web checkout
                // recreated over it, so it starts none.
                informationBinding.getRoot().setVisibility(View.INVISIBLE);
                if (savedInstanceState == null) {
                    showLoadingDialog();
                    // An empty User is passed because no buyer details have been entered yet; the
                    // presenter answers through onWebCheckOut, which adds the checkout sheet on
                    // top.
                    informationPresenter.webCheckOut(new User(), Constants.getCartDataArrayList());
                }
            } else {
                initAddressFieldsRv();
                initViews();
            }
        }
        return informationBinding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is guarded because onResume runs again each time the fragment returns to
        // the foreground. Unregistering happens only in onDestroy, so the fragment keeps receiving
        // events while later screens are added above it.
        if (!GlobalBus.getBus().isRegistered(this)) {
            GlobalBus.getBus().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unlocks the drawer, stops listening to the bus, then posts ParentUpdateView so whatever
        // screen is below can refresh itself once this one is gone.
        super.onDestroy();
        drawerLocker.unlockDrawer();
        if (GlobalBus.getBus().isRegistered(this))
            GlobalBus.getBus().unregister(this);
        GlobalBus.getBus().post(new Event.ParentUpdateView(""));
    }

    @Subscribe
    public void getMessage(Event.UnlockDrawer event) {
        // Any UnlockDrawer message other than "Main" locks the drawer again, so other screens
        // cannot leave it unlocked while this form is alive.
        if (!event.getMessage().equals("Main")) {
            drawerLocker.lockDrawer();
        }
    }

    @Subscribe
    public void getMessage(Event.UpdateLoginInfo event) {
        // Bus events may arrive off the main thread, so the view work is posted to the UI thread,
        // and it is skipped when the fragment is detached. The "true" branch repeats the logged-in
        // setup from initViews; the other branch repeats the guest setup.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (event.getMessage().equals("true")) {
                    currentUser = UserHelper.getCurrentUser();
                    informationBinding.accountLabel.setVisibility(View.GONE);
                    informationBinding.loginLabel.setVisibility(View.GONE);
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) informationBinding.textView6.getLayoutParams();
                    params.topMargin = getActivity().getResources().getDimensionPixelSize(R.dimen._9sdp);
                    informationBinding.textView6.setLayoutParams(params);
                    // Staff members get cleared, editable contact fields; other logged-in users
                    // get the account's email, locked against editing, and their stored name and
                    // phone.
                    if (Constants.isStaffMember) {
                        informationBinding.emailAddressEt.setFocusable(true);
                        informationBinding.emailAddressEt.setFocusableInTouchMode(true);
                        informationBinding.emailAddressEt.setClickable(true);
                        informationBinding.emailCheckIv.setVisibility(View.INVISIBLE);
                        informationBinding.emailAddressEt.setText("");
                        informationBinding.firstNameEt.setText("");
                        informationBinding.lastNameEt.setText("");
                        informationBinding.contactPhoneEt.setText("");
                    } else {
                        informationBinding.emailAddressEt.setFocusable(false);
                        informationBinding.emailAddressEt.setFocusableInTouchMode(false);
                        informationBinding.emailAddressEt.setClickable(false);
                        informationBinding.emailCheckIv.setVisibility(View.VISIBLE);
                        informationBinding.emailAddressEt.setText(currentUser.getEmail());
                        informationBinding.firstNameEt.setText(currentUser.getFirst_name());
                        informationBinding.lastNameEt.setText(currentUser.getLast_name());
                        informationBinding.contactPhoneEt.setText(currentUser.getPhone_number());
                    }
                    informationBinding.recentAddressTv.setVisibility(View.VISIBLE);
                    informationBinding.dropIconIv.setVisibility(View.VISIBLE);
                    informationBinding.recentAddressEt.setVisibility(View.VISIBLE);
                    // Both lists are reset before initAddressDropdown reloads the saved addresses
                    // of the user who has just logged in.
                    userSavedAddressDataList = new ArrayList<>();
                    addressDropDownList = new ArrayList<>();
                    initAddressDropdown();
                } else {
                    // Guest layout: the login prompt comes back with a smaller top margin above
                    // it, and the contact fields are refilled from Constants.enterUser, which the
                    // text watchers kept up to date.
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) informationBinding.textView6.getLayoutParams();
                    params.topMargin = getActivity().getResources().getDimensionPixelSize(R.dimen._3sdp);
                    informationBinding.textView6.setLayoutParams(params);
                    informationBinding.accountLabel.setVisibility(View.VISIBLE);
                    informationBinding.loginLabel.setVisibility(View.VISIBLE);
                    informationBinding.emailAddressEt.setFocusable(true);
                    informationBinding.emailAddressEt.setFocusableInTouchMode(true);
                    informationBinding.emailAddressEt.setClickable(true);
                    informationBinding.emailCheckIv.setVisibility(View.INVISIBLE);
                    informationBinding.emailAddressEt.setText(Constants.enterUser.getEmail());
                    informationBinding.firstNameEt.setText(Constants.enterUser.getFirst_name());
                    informationBinding.lastNameEt.setText(Constants.enterUser.getLast_name());
                    informationBinding.contactPhoneEt.setText(Constants.enterUser.getPhone_number());
                    informationBinding.recentAddressTv.setVisibility(View.GONE);
                    informationBinding.dropIconIv.setVisibility(View.GONE);
                    informationBinding.recentAddressEt.setVisibility(View.GONE);
                    // A fresh empty AddressData replaces any earlier selection before
                    // fillFields(null) blanks the address views, so the address watchers write
                    // into the new object from now on.
                    Constants.selectedAddress=new AddressData();
                    fillFields(null);
                }
            });
        }

    }

    @Subscribe
    public void getMessage(Event.WebCheckout event) {
        // Events keyed "info" are ignored here. Any other key starts a lookup of the finished
        // order by checkout id, and the result comes back through onOrderFromCheckOut.
        if (event.getKey().equals("info")) {
            return;
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog();
                    // The last argument tells the presenter whether the current user is logged in,
                    // read from the string flag stored on the user.
                    if (UserHelper.getCurrentUser().getLogin().equals("true"))
                        informationPresenter.getOrderFromCheckoutId(event.getUser(), event.getCheckoutId(), true);
                    else
                        informationPresenter.getOrderFromCheckoutId(event.getUser(), event.getCheckoutId(), false);

                }
            });
        } else {
            showLoadingDialog();
            if (UserHelper.getCurrentUser().getLogin().equals("true"))
                informationPresenter.getOrderFromCheckoutId(event.getUser(), event.getCheckoutId(), true);
            else
                informationPresenter.getOrderFromCheckoutId(event.getUser(), event.getCheckoutId(), false);
        }


    }

    /**
     * Runs once an order exists: logs purchase analytics, empties the cart, clears the back stack,
     * resets the shared checkout state, tells other screens to go back, and shows a success
     * message.
     */
    public void clearCartAfterOrder() {
        // Builds comma-joined product names and ids with a trailing separator; a cart of A and B
        // gives "A, B, ".
        StringBuilder ids = new StringBuilder();
        StringBuilder names = new StringBuilder();
        for (CartData c : Constants.getCartDataArrayList()) {
            names.append(c.getProduct_name()).append(", ");
            ids.append(c.getProduct_id()).append(", ");
        }
        // Takes the amount from the billing entry typed "netPayable"; if several match, the last
        // one wins, and with none it stays 0. The parse runs outside the try below, so a
        // non-numeric label throws out of this method before the cart is cleared.
        double netPayable = 0;
        for (BillingData billingData : Constants.getBillingDataArrayList()) {
            if (billingData.getBilling_type().equals("netPayable"))
                netPayable = Double.parseDouble(billingData.getBilling_label());
        }
        // Analytics calls are wrapped so that a logging failure cannot stop the cart from being
        // cleared below.
        try {

            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
            Bundle parameters = new Bundle();
            parameters.putInt("fb_success", 1);
            logger.logEvent("fb_mobile_add_payment_info", parameters);

            AppEventsLogger pur_logger = AppEventsLogger.newLogger(getActivity());
            Bundle pur_Params = new Bundle();
            pur_Params.putInt("fb_num_items", Constants.getCartDataArrayList().size());
            pur_Params.putString("fb_content_type", "" + names.toString());
            pur_Params.putString("fb_content_id", "" + ids.toString());
            pur_Params.putString("fb_currency", Constants.app_currency);
            // The purchase is logged with a fixed currency code passed to Currency.getInstance,
            // while the fb_currency parameter carries Constants.app_currency.
            pur_logger.logPurchase(BigDecimal.valueOf(netPayable), Currency.getInstance("PKR"), pur_Params);

            Bundle purchaseBundle = new Bundle();
            purchaseBundle.putString("item_list_id", "" + ids.toString());
            purchaseBundle.putString("item_list_name", "" + names.toString());
            purchaseBundle.putString("quantity", String.valueOf(Constants.getCartDataArrayList().size()));
            purchaseBundle.putString("currency", Constants.app_currency);
            purchaseBundle.putString("screen_name", "CheckoutFragment");
            // Two decimal places in the default locale: 1234.5 becomes "1234.50", and locales that
            // use a comma as the decimal separator get a comma.
            purchaseBundle.putString("price", String.format("%.2f", netPayable));
            BaseApp.mFirebaseAnalytics.logEvent("purchase", purchaseBundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The shared cart list is emptied and the stored cart reference is saved as empty strings;
        // CartUpdate and ParentUpdateView then let other screens redraw.
        Constants.getCartDataArrayList().clear();
        UserHelper.saveShopifyCart("", "");
        GlobalBus.getBus().post(new Event.CartUpdate(""));
        GlobalBus.getBus().post(new Event.ParentUpdateView(""));

        // popBackStack only queues a pop, so the entry count stays the same for the whole loop and
        // each pass queues one pop; with 3 entries, 3 pops are queued.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
        // Resets shared state so the next checkout starts blank: no selected address and a new
        // empty User for the guest fields.
        Constants.loading = true;
        Constants.selectedAddress = null;
        Constants.enterUser = new User();
        // Guests get Constants.guestOrder passed with the BackAllScreens event; logged-in users
        // get null.
        if (UserHelper.getCurrentUser().getLogin().equals("true"))
            GlobalBus.getBus().post(new Event.BackAllScreens("1", true, null));
        else
            GlobalBus.getBus().post(new Event.BackAllScreens("1", true, Constants.guestOrder));


        // Reuses the error dialog layout with a success title. The queued pops have not run yet at
        // this point, so getActivity() still returns the host.
        errorDialog("Success", "Your order has been placed successfully");

    }

    /**
     * Wires the form: click listeners, text watchers that copy fields into shared state, the
     * country list, the address and contact prefill for the login state, styling, the checkout
     * page settings, and finally any abandoned-checkout or cart-buyer data, in that order, so
     * later steps overwrite earlier ones.
     */
    private void initViews() {
        informationBinding.backInfoIv.setOnClickListener(this);
        informationBinding.recentAddressEt.setOnClickListener(this);
        informationBinding.continueShoppingBtn.setOnClickListener(this);
        informationBinding.loginLabel.setOnClickListener(this);
        informationBinding.countryTv.setOnClickListener(this);
        informationBinding.editAddressLabel.setOnClickListener(this);
        informationBinding.emailCheckIv.setColorFilter(getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.App_theme_color));
        // The contact watchers copy text into Constants.enterUser only while the field is
        // non-empty, so clearing a field keeps its last non-empty value there, and the guest
        // refill can bring it back.
        informationBinding.emailAddressEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check icon shows only for a value that passes Constants.isValidEmail, and
                // only a valid value is stored, so an unfinished address leaves the last valid
                // email in enterUser.
                if (informationBinding.emailAddressEt.length() > 0) {
                    if (Constants.isValidEmail(s)) {
                        informationBinding.emailCheckIv.setVisibility(View.VISIBLE);
                        Constants.enterUser.setEmail(informationBinding.emailAddressEt.getText().toString());
                    } else {
                        informationBinding.emailCheckIv.setVisibility(View.INVISIBLE);
                    }
                } else {
                    informationBinding.emailCheckIv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        informationBinding.firstNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (informationBinding.firstNameEt.length() > 0) {
                    Constants.enterUser.setFirst_name(informationBinding.firstNameEt.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        informationBinding.lastNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (informationBinding.lastNameEt.length() > 0) {
                    Constants.enterUser.setLast_name(informationBinding.lastNameEt.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        informationBinding.contactPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (informationBinding.contactPhoneEt.length() > 0) {
                    Constants.enterUser.setPhone_number(informationBinding.contactPhoneEt.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The two address watchers write into Constants.selectedAddress, so it must be non-null
        // whenever these fields change; initViews creates one below, and fillFields setting these
        // fields also fires these watchers.
        informationBinding.addressEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (informationBinding.addressEt.length() > 0) {
                    Constants.selectedAddress.setStreetAddress(informationBinding.addressEt.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        informationBinding.addressOptionalEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (informationBinding.addressOptionalEt.length() > 0) {
                    Constants.selectedAddress.setStreetAddressOptional(informationBinding.addressOptionalEt.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The country drop-down list is rebuilt on each call. A missing countries_list is replaced
        // by an empty array, so the loop simply does nothing.
        Constants.dropDownArrayList = new ArrayList<>();
        if (Constants.countries_list == null)
            Constants.countries_list = new JSONArray();

        // An entry named "Rest of World" sets isROW instead of being added; every other entry is
        // copied with its id, name and code. An entry missing one of those keys is printed and
        // skipped.
        String isROW = "";
        for (int jj = 0; jj < Constants.countries_list.length(); jj++) {
            try {
                if (Constants.countries_list.getJSONObject(jj).getString("name").equals("Rest of World")) {
                    isROW = "true";
                } else {
                    CountryData countryData = new CountryData();
                    countryData.setCountry_id(Constants.countries_list.getJSONObject(jj).getString("id"));
                    countryData.setCountry_name(Constants.countries_list.getJSONObject(jj).getString("name"));
                    countryData.setCountry_code(Constants.countries_list.getJSONObject(jj).getString("code"));
                    Constants.dropDownArrayList.add(countryData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Example: countries [A, "Rest of World", "Pakistan"] gives a drop-down list of [A,
        // "Pakistan"] and isROW "true", so the existing country list is kept and "Pakistan" is
        // preselected if it is in that list.
        if (isROW.equals("true")) {

            for (CountryData countryData : Constants.getCountryDataArrayList()) {
                if (countryData.getCountry_name().equals("Pakistan")) {
                    informationBinding.countryTv.setText(countryData.getCountry_name());
                    setAddressFields(countryData.getCountry_name());
                    break;
                }
            }
        } else {
            // Without a "Rest of World" entry, the country list is rebuilt from the parsed
            // countries. The loop has no break, so every country is copied even after "Pakistan"
            // is found and preselected.
            if (Constants.dropDownArrayList.size() > 0) {
                Constants.countryDataArrayList = null;
                for (CountryData countryData : Constants.dropDownArrayList) {
                    CountryData c = new CountryData();
                    c.setCountry_id(countryData.getCountry_id());
                    c.setCountry_name(countryData.getCountry_name());
                    c.setCountry_code(countryData.getCountry_code());
                    Constants.getCountryDataArrayList().add(c);
                    if (countryData.getCountry_name().equals("Pakistan")) {
                        informationBinding.countryTv.setText(countryData.getCountry_name());
                        setAddressFields(c.getCountry_name());
                    }
                }
            } else {
                // With no countries parsed at all, the existing country list is searched for
                // "Pakistan" to preselect it.
                for (CountryData countryData : Constants.getCountryDataArrayList()) {
                    if (countryData.getCountry_name().equals("Pakistan")) {
                        informationBinding.countryTv.setText(countryData.getCountry_name());
                        setAddressFields(countryData.getCountry_name());
                        break;
                    }
                }
            }
        }

        // For the one package name this file special-cases, the country is fixed and the picker is
        // hidden. The loop leaves the name of the last country in the list, falling back to
        // "Pakistan" when the list or that name is empty; for [X, Y] it shows "Y".
        if (Constants.package_name.equals("com.ixlero.alfatahstore")) {
            String country = "Pakistan";
            for (CountryData countryData : Constants.getCountryDataArrayList()) {
                country = countryData.getCountry_name();
            }
            if (country.isEmpty())
                country = "Pakistan";
            informationBinding.countryTv.setText(country);
            informationBinding.countryTv.setVisibility(View.GONE);
            informationBinding.countryLabel.setVisibility(View.GONE);
            informationBinding.dropCityIconIv.setVisibility(View.GONE);
            informationBinding.editAddressLabel.setVisibility(View.VISIBLE);
            informationBinding.editAddressLabel.setPaintFlags(informationBinding.editAddressLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) informationBinding.firstNameLabel.getLayoutParams();
            params.topMargin = getActivity().getResources().getDimensionPixelSize(R.dimen._9sdp);
            informationBinding.firstNameLabel.setLayoutParams(params);
        } else {
            informationBinding.countryTv.setVisibility(View.VISIBLE);
            informationBinding.countryLabel.setVisibility(View.VISIBLE);
            informationBinding.dropCityIconIv.setVisibility(View.VISIBLE);
            informationBinding.editAddressLabel.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) informationBinding.firstNameLabel.getLayoutParams();
            params.topMargin = getActivity().getResources().getDimensionPixelSize(R.dimen._6sdp);
            informationBinding.firstNameLabel.setLayoutParams(params);
        }


        // Guarantees a non-null selection before fillFields and the address watchers use it.
        if(Constants.selectedAddress==null){
            Constants.selectedAddress = new AddressData();
        }
        fillFields(Constants.selectedAddress);
        userSavedAddressDataList = new ArrayList<>();
        // Logged-in users get the login prompt hidden and the recent-address picker shown.
        // initAddressDropdown may then replace the address fields with a saved address.
        if (UserHelper.getCurrentUser().getLogin().equals("true")) {
            currentUser = UserHelper.getCurrentUser();
            informationBinding.accountLabel.setVisibility(View.GONE);
            informationBinding.loginLabel.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) informationBinding.textView6.getLayoutParams();
            params.topMargin = getActivity().getResources().getDimensionPixelSize(R.dimen._9sdp);
            informationBinding.textView6.setLayoutParams(params);
            if (Constants.isStaffMember) {
                informationBinding.emailAddressEt.setFocusable(true);
                informationBinding.emailAddressEt.setFocusableInTouchMode(true);
                informationBinding.emailAddressEt.setClickable(true);
                informationBinding.emailCheckIv.setVisibility(View.INVISIBLE);
                informationBinding.emailAddressEt.setText("");
                informationBinding.firstNameEt.setText("");
                informationBinding.lastNameEt.setText("");
                informationBinding.contactPhoneEt.setText("");
            } else {
                informationBinding.emailAddressEt.setFocusable(false);
                informationBinding.emailAddressEt.setFocusableInTouchMode(false);
                informationBinding.emailAddressEt.setClickable(false);
                informationBinding.emailCheckIv.setVisibility(View.VISIBLE);
                informationBinding.emailAddressEt.setText(currentUser.getEmail());
                informationBinding.firstNameEt.setText(currentUser.getFirst_name());
                informationBinding.lastNameEt.setText(currentUser.getLast_name());
                informationBinding.contactPhoneEt.setText(currentUser.getPhone_number());
            }

            informationBinding.recentAddressTv.setVisibility(View.VISIBLE);
            informationBinding.dropIconIv.setVisibility(View.VISIBLE);
            informationBinding.recentAddressEt.setVisibility(View.VISIBLE);

            initAddressDropdown();
        } else {
            // Guests get any earlier selection thrown away: a new empty AddressData becomes the
            // selected address and the form is filled from it.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) informationBinding.textView6.getLayoutParams();
            params.topMargin = getActivity().getResources().getDimensionPixelSize(R.dimen._3sdp);
            informationBinding.textView6.setLayoutParams(params);
            informationBinding.accountLabel.setVisibility(View.VISIBLE);
            informationBinding.loginLabel.setVisibility(View.VISIBLE);
            informationBinding.emailAddressEt.setFocusable(true);
            informationBinding.emailAddressEt.setFocusableInTouchMode(true);
            informationBinding.emailAddressEt.setClickable(true);
            informationBinding.emailCheckIv.setVisibility(View.INVISIBLE);
            informationBinding.emailAddressEt.setText(Constants.enterUser.getEmail());
            informationBinding.firstNameEt.setText(Constants.enterUser.getFirst_name());
            informationBinding.lastNameEt.setText(Constants.enterUser.getLast_name());
            informationBinding.contactPhoneEt.setText(Constants.enterUser.getPhone_number());
            informationBinding.recentAddressTv.setVisibility(View.GONE);
            informationBinding.dropIconIv.setVisibility(View.GONE);
            informationBinding.recentAddressEt.setVisibility(View.GONE);
            Constants.selectedAddress=new AddressData();
            fillFields(Constants.selectedAddress);

        }

        // For an address typed "out_of_city", both address inputs get a filled dark grey
        // background. Otherwise the optional field gets a white outlined shape, and the street
        // field does too except under the special-cased package name, where it keeps the grey
        // fill.
        if (Constants.selectedAddress.getAddressType().equals("out_of_city")) {
            GradientDrawable emailCornerShape = new GradientDrawable();
            emailCornerShape.setColor(getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.dark_grey));
            emailCornerShape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(R.dimen._5sdp));
            if (Constants.app_corners_style.equals("square"))
                emailCornerShape.setCornerRadius(0);
            informationBinding.addressEt.setBackground(emailCornerShape);
            GradientDrawable phoneCornerShape = new GradientDrawable();
            phoneCornerShape.setColor(getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.dark_grey));
            phoneCornerShape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(R.dimen._5sdp));
            if (Constants.app_corners_style.equals("square"))
                phoneCornerShape.setCornerRadius(0);
            informationBinding.addressOptionalEt.setBackground(phoneCornerShape);
        } else {
            GradientDrawable emailCornerShape = new GradientDrawable();
            emailCornerShape.setColor(getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.dark_grey));
            emailCornerShape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(R.dimen._5sdp));
            if (Constants.app_corners_style.equals("square"))
                emailCornerShape.setCornerRadius(0);
            informationBinding.addressEt.setBackground(emailCornerShape);

            if (!Constants.package_name.equals("com.ixlero.alfatahstore")) {
                GradientDrawable emailOptionalCornerShape = new GradientDrawable();
                emailOptionalCornerShape.setColor(getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.white));
                emailOptionalCornerShape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(R.dimen._5sdp));
                if (Constants.app_corners_style.equals("square"))
                    emailOptionalCornerShape.setCornerRadius(0);
                emailOptionalCornerShape.setStroke(1, getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.dark_grey));
                informationBinding.addressEt.setBackground(emailOptionalCornerShape);
            }

            GradientDrawable phoneCornerShape = new GradientDrawable();
            phoneCornerShape.setColor(getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.white));
            phoneCornerShape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(R.dimen._5sdp));
            if (Constants.app_corners_style.equals("square"))
                phoneCornerShape.setCornerRadius(0);
            phoneCornerShape.setStroke(1, getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.dark_grey));
            informationBinding.addressOptionalEt.setBackground(phoneCornerShape);

        }

        GradientDrawable frameCornerShape = new GradientDrawable();
        // The square corner style swaps the card and input backgrounds for zero-radius white
        // shapes, with a 1px dark grey stroke on the inputs.
        if (Constants.app_corners_style.equals("square")) {
            GradientDrawable frame = new GradientDrawable();
            frame.setColor(getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.white));
            frame.setCornerRadius(0);
            informationBinding.contactInfoLayout.setBackground(frame);

            GradientDrawable email = new GradientDrawable();
            email.setColor(getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.white));
            email.setCornerRadius(0);
            email.setStroke(1, getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.dark_grey));
            informationBinding.emailAddressEt.setBackground(email);

            GradientDrawable frame2 = new GradientDrawable();
            frame2.setColor(getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.white));
            frame2.setCornerRadius(0);
            informationBinding.shippingInfoLayout.setBackground(frame2);

            GradientDrawable firstName = new GradientDrawable();
            firstName.setColor(getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.white));
            firstName.setCornerRadius(0);
            firstName.setStroke(1, getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.dark_grey));
            informationBinding.firstNameEt.setBackground(firstName);

            GradientDrawable lastName = new GradientDrawable();
            lastName.setColor(getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.white));
            lastName.setCornerRadius(0);
            lastName.setStroke(1, getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.dark_grey));
            informationBinding.lastNameEt.setBackground(lastName);

            GradientDrawable phoneNumber = new GradientDrawable();
            phoneNumber.setColor(getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.white));
            phoneNumber.setCornerRadius(0);
            phoneNumber.setStroke(1, getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.dark_grey));
            informationBinding.contactPhoneEt.setBackground(phoneNumber);

            GradientDrawable country = new GradientDrawable();
            country.setColor(getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.white));
            country.setCornerRadius(0);
            country.setStroke(1, getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.dark_grey));
            informationBinding.countryTv.setBackground(country);

            GradientDrawable recentAddress = new GradientDrawable();
            recentAddress.setColor(getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.white));
            recentAddress.setCornerRadius(0);
            recentAddress.setStroke(1, getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.dark_grey));
            informationBinding.recentAddressEt.setBackground(recentAddress);

            GradientDrawable contButton = new GradientDrawable();
            contButton.setColor(getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.second_primary_color));
            contButton.setCornerRadius(0);
            informationBinding.continueShoppingBtn.setBackground(contButton);

        }

        // Header settings are applied in order, so app_colors overrides app_header_appearance
        // wherever both set the same view. A missing key throws JSONException and skips the rest
        // of this block; a badly formed color string throws IllegalArgumentException, which this
        // catch does not handle.
        try {
            if (Constants.header_margin > 0) {
                ConstraintLayout.LayoutParams label_params = (ConstraintLayout.LayoutParams) informationBinding.contactLabel.getLayoutParams();
                label_params.topMargin = getActivity().getResources().getDimensionPixelSize(R.dimen._12sdp);
                informationBinding.contactLabel.setLayoutParams(label_params);
            }

            if (Constants.app_header_appearance != null) {

                informationBinding.informationHeader.setBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_background_color")));
                informationBinding.infoTv.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_primary_text_color")));
                informationBinding.backInfoIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
            }

            if (Constants.app_colors != null) {
                if (Constants.app_colors.has("header") && !Constants.app_colors.isNull("header")) {
                    informationBinding.informationHeader.setBackgroundColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("background_color")));
                    informationBinding.infoTv.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("text_color")));

                }

                if (Constants.app_colors.has("general") && !Constants.app_colors.isNull("general")) {
                    GradientDrawable buttonCornerShape = new GradientDrawable();
                    buttonCornerShape.setColor(Color.parseColor(Constants.app_colors.getJSONObject("general").getString("button_background")));
                    buttonCornerShape.setCornerRadius(getResources().getDimensionPixelSize(R.dimen._25sdp));
                    if (Constants.app_corners_style.equals("square"))
                        buttonCornerShape.setCornerRadius(0);
                    informationBinding.continueShoppingBtn.setBackground(buttonCornerShape);
                    informationBinding.continueShoppingBtn.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("general").getString("button_text")));
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the general colors, so the checkout page's own settings win for the views
        // both set, such as the continue button.
        getDataFromJson("checkout", Constants.app_json);
        // An abandoned checkout is prefilled from the saved model, the email is locked, and
        // proceedCheckout runs at once, skipping the validation done by the continue button.
        if (checkout_type.equals("abandoned_checkout")) {
            if (checkoutModel != null) {
                fillFields(checkoutModel.getShippingAddress());
                informationBinding.accountLabel.setVisibility(View.GONE);
                informationBinding.loginLabel.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) informationBinding.textView6.getLayoutParams();
                params.topMargin = getActivity().getResources().getDimensionPixelSize(R.dimen._9sdp);
                informationBinding.textView6.setLayoutParams(params);

                informationBinding.emailAddressEt.setFocusable(false);
                informationBinding.emailAddressEt.setFocusableInTouchMode(false);
                informationBinding.emailAddressEt.setClickable(false);
                informationBinding.emailCheckIv.setVisibility(View.VISIBLE);
                informationBinding.emailAddressEt.setText(checkoutModel.getEmail());
                informationBinding.firstNameEt.setText(checkoutModel.getFirst_name());
                informationBinding.lastNameEt.setText(checkoutModel.getLast_name());
                informationBinding.contactPhoneEt.setText(checkoutModel.getPhone());

                informationBinding.recentAddressTv.setVisibility(View.GONE);
                informationBinding.dropIconIv.setVisibility(View.GONE);
                informationBinding.recentAddressEt.setVisibility(View.GONE);
                proceedCheckout(checkout_type);
            }
        }

        // Cart buyer data overwrites a field only when its value is non-null and non-empty; the
        // email stays locked for logged-in users and editable for guests.
        if (Constants.cartBuyerData!=null){
            if (Constants.cartBuyerData.getEmail()!=null){
                if(!Constants.cartBuyerData.getEmail().isEmpty())
                    informationBinding.emailAddressEt.setText(Constants.cartBuyerData.getEmail());
            }
            if (UserHelper.getCurrentUser().getLogin().equals("true")){
                informationBinding.emailAddressEt.setFocusable(false);
                informationBinding.emailAddressEt.setFocusableInTouchMode(false);
                informationBinding.emailAddressEt.setClickable(false);
                informationBinding.emailCheckIv.setVisibility(View.VISIBLE);
            }
            else{
                informationBinding.emailAddressEt.setFocusable(true);
                informationBinding.emailAddressEt.setFocusableInTouchMode(true);
                informationBinding.emailAddressEt.setClickable(true);
                informationBinding.emailCheckIv.setVisibility(View.INVISIBLE);
            }
            if (Constants.cartBuyerData.getFirst_name()!=null){
                if(!Constants.cartBuyerData.getFirst_name().isEmpty())
                    informationBinding.firstNameEt.setText(Constants.cartBuyerData.getFirst_name());
            }
            if (Constants.cartBuyerData.getLast_name()!=null){
                if(!Constants.cartBuyerData.getLast_name().isEmpty())
                    informationBinding.lastNameEt.setText(Constants.cartBuyerData.getLast_name());
            }
            if (Constants.cartBuyerData.getPhone_number()!=null){
                if(!Constants.cartBuyerData.getPhone_number().isEmpty())
                    informationBinding.contactPhoneEt.setText(Constants.cartBuyerData.getPhone_number());
            }
            // Only the first order address is used. Its street fills both address views, and with
            // an optional part the recent-address text becomes "optional, street": "Flat 2" and
            // "Main St" give "Flat 2, Main St".
            if (Constants.cartBuyerData.getOrderAddressDataArrayList().size()>0){
                AddressData addressData=Constants.cartBuyerData.getOrderAddressDataArrayList().get(0);
                if (addressData.getStreetAddress()!=null){
                    if(!addressData.getStreetAddress().isEmpty()){
                        informationBinding.addressEt.setText(addressData.getStreetAddress());
                        informationBinding.recentAddressEt.setText(addressData.getStreetAddress());
                    }
                    if (addressData.getStreetAddressOptional()!=null){
                        if(!addressData.getStreetAddressOptional().isEmpty()){
                            informationBinding.recentAddressEt.setText(String.format("%s, %s", addressData.getStreetAddressOptional(), addressData.getStreetAddress()));
                            informationBinding.addressOptionalEt.setText(addressData.getStreetAddressOptional());
                        }
                    }
                }
                // Copies city and postal code into the matching rows and pushes the list to the
                // adapter. Matching a row named "code" ignores case, but contains("code") does
                // not, so "postal code" matches and "Postal Code" does not.
                for (AddressFieldsData af : addressFieldsDataArrayList) {
                    if (af.getType().equals("textField")) {
                        if (af.getName().equalsIgnoreCase("city")) {
                            if (addressData.getCityName()!=null){
                                if(!addressData.getCityName().isEmpty()){
                                    af.setValue(addressData.getCityName());
                                }
                            }
                        } else if ((af.getName().equalsIgnoreCase("code")) || (af.getName().contains("code"))) {
                            af.setValue(addressData.getPostalCode());
                        }

                    } else {
                        if (af.getName().equalsIgnoreCase("city")) {
                            if (addressData.getCityName()!=null){
                                if(!addressData.getCityName().isEmpty()){
                                    af.setValue(addressData.getCityName());
                                }
                            }
                        }
                    }

                }
                addressFieldsAdapter.setData(addressFieldsDataArrayList);
            }
        }
    }

    /**
     * Loads the user's saved addresses and picks the one to show. An address is compared through
     * its display text, the street alone or "optional, street", so two addresses with the same
     * text count as the same.
     */
    private void initAddressDropdown(){
        userSavedAddressDataList=new ArrayList<>();
        userSavedAddressDataList.addAll(UserHelper.getCurrentUser().getAddressDataArrayList());
        // With no saved addresses, only the placeholder text is shown and the fields keep their
        // current values.
        if (userSavedAddressDataList.size()>0) {
            if(Constants.selectedAddress!=null){
                String selectedAddress="";
                if(Constants.selectedAddress.getStreetAddressOptional().isEmpty())
                    selectedAddress=Constants.selectedAddress.getStreetAddress();
                else
                    selectedAddress=String.format("%s, %s",Constants.selectedAddress.getStreetAddressOptional(),Constants.selectedAddress.getStreetAddress());
                boolean isSelected = false;
                for (AddressData user : userSavedAddressDataList) {
                    String savedAddress="";
                    if(user.getStreetAddressOptional().isEmpty())
                        savedAddress=user.getStreetAddress();
                    else
                        savedAddress=String.format("%s, %s",user.getStreetAddressOptional(),user.getStreetAddress());
                    if (savedAddress.equals(selectedAddress)) {
                        user.setSelected(true);
                        isSelected = true;
                    } else {
                        user.setSelected(false);
                    }
                }
                // When a saved address matches, the form is filled from Constants.selectedAddress
                // itself; otherwise the first saved address is marked and used.
                if(isSelected) {
                    fillFields(Constants.selectedAddress);
                }else{
                    // The counter marks only index 0 as selected and clears every other flag, so
                    // exactly one address is marked.
                    int z=0;
                    for (AddressData user : userSavedAddressDataList) {
                        if(z==0){
                            user.setSelected(true);
                        }
                        else
                            user.setSelected(false);
                        z++;
                    }
                    fillFields(userSavedAddressDataList.get(0));
                }
            }else{
                int z=0;
                for (AddressData user : userSavedAddressDataList) {
                    if(z==0){
                        user.setSelected(true);
                    }
                    else
                        user.setSelected(false);
                    z++;
                }
                fillFields(userSavedAddressDataList.get(0));
            }

        }
        else{
            informationBinding.recentAddressEt.setText("Create/Select an address");
        }
    }

    /**
     * Reads pages.<page>.settings from the app JSON. A missing "pages" or page key throws
     * JSONException, which is printed and leaves the styling unchanged. Each color is applied only
     * when its key is non-null and non-empty.
     */
    private void getDataFromJson(String page, JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                JSONObject screenObject = jsonObject.getJSONObject("pages").getJSONObject(page);
                if (!screenObject.isNull("settings")) {
                    JSONObject settingObject = screenObject.getJSONObject("settings");
                    // Kept for later reads even when none of the color keys below are present.
                    checkoutSetting = settingObject;
                    if (!settingObject.isNull("page_background_color"))
                        if (!settingObject.getString("page_background_color").isEmpty())
                            informationBinding.getRoot().setBackgroundColor(Color.parseColor(settingObject.getString("page_background_color")));

                    if (!settingObject.isNull("card_background_color"))
                        if (!settingObject.getString("card_background_color").isEmpty()) {
                            // Both form cards get the same color with a _10sdp radius, or square
                            // corners.
                            GradientDrawable emailCornerShape = new GradientDrawable();
                            emailCornerShape.setColor(Color.parseColor(settingObject.getString("card_background_color")));
                            emailCornerShape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(R.dimen._10sdp));
                            if (Constants.app_corners_style.equals("square"))
                                emailCornerShape.setCornerRadius(0);
                            informationBinding.contactInfoLayout.setBackground(emailCornerShape);

                            GradientDrawable emailCornerShape2 = new GradientDrawable();
                            emailCornerShape2.setColor(Color.parseColor(settingObject.getString("card_background_color")));
                            emailCornerShape2.setCornerRadius(getActivity().getResources().getDimensionPixelSize(R.dimen._10sdp));
                            if (Constants.app_corners_style.equals("square"))
                                emailCornerShape2.setCornerRadius(0);
                            informationBinding.shippingInfoLayout.setBackground(emailCornerShape2);
                        }

                    if (!settingObject.isNull("heading_text_color"))
                        if (!settingObject.getString("heading_text_color").isEmpty())
                            informationBinding.accountLabel.setTextColor(Color.parseColor(settingObject.getString("heading_text_color")));

                    if (!settingObject.isNull("primary_color")) {
                        if (!settingObject.getString("primary_color").isEmpty()) {

                            informationBinding.contactLabel.setTextColor(Color.parseColor(settingObject.getString("primary_color")));
                            informationBinding.shippingTextLabel.setTextColor(Color.parseColor(settingObject.getString("primary_color")));
                        }
                    }

                    if (!settingObject.isNull("secondary_color")) {
                        if (!settingObject.getString("secondary_color").isEmpty()) {
                            informationBinding.loginLabel.setTextColor(Color.parseColor(settingObject.getString("secondary_color")));
                            informationBinding.editAddressLabel.setTextColor(Color.parseColor(settingObject.getString("secondary_color")));
                        }
                    }

                    if (!settingObject.isNull("input_label_text_color")) {
                        if (!settingObject.getString("input_label_text_color").isEmpty()) {
                            informationBinding.textView6.setTextColor(Color.parseColor(settingObject.getString("input_label_text_color")));
                            informationBinding.countryLabel.setTextColor(Color.parseColor(settingObject.getString("input_label_text_color")));
                            informationBinding.firstNameLabel.setTextColor(Color.parseColor(settingObject.getString("input_label_text_color")));
                            informationBinding.lastNameLabel.setTextColor(Color.parseColor(settingObject.getString("input_label_text_color")));
                            informationBinding.numberLabel.setTextColor(Color.parseColor(settingObject.getString("input_label_text_color")));
                            informationBinding.addressLabel.setTextColor(Color.parseColor(settingObject.getString("input_label_text_color")));
                            informationBinding.addressOptionalLabel.setTextColor(Color.parseColor(settingObject.getString("input_label_text_color")));
                        }
                    }


                    if (!settingObject.isNull("button_background_color")) {
                        if (!settingObject.getString("button_background_color").isEmpty()) {
                            GradientDrawable buttonCornerShape = new GradientDrawable();
                            buttonCornerShape.setColor(Color.parseColor(settingObject.getString("button_background_color")));
                            buttonCornerShape.setCornerRadius(getActivity().getResources().getDimensionPixelSize(R.dimen._25sdp));
                            if (Constants.app_corners_style.equals("square"))
                                buttonCornerShape.setCornerRadius(0);
                            informationBinding.continueShoppingBtn.setBackground(buttonCornerShape);
                        }
                    }

                    if (!settingObject.isNull("button_text_color")) {
                        if (!settingObject.getString("button_text_color").isEmpty()) {
                            informationBinding.continueShoppingBtn.setTextColor(Color.parseColor(settingObject.getString("button_text_color")));
                        }
                    }


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the address rows for a country and pushes them to the adapter, so
     * initAddressFieldsRv must have run. If no address_fields entry's label equals the country,
     * the list stays empty and an empty list is shown.
     */
    private void setAddressFields(String country) {
        try {

            if (!Constants.package_name.equals("com.ixlero.alfatahstore")) {

                addressFieldsDataArrayList = new ArrayList<>();
                for (int i = 0; i < Constants.address_fields.length(); i++) {
                    JSONObject jsonObject = Constants.address_fields.getJSONObject(i);
                    // The first entry whose label matches wins; its "iso" value becomes
                    // Constants.country_code before the rows are read.
                    if (country.equals(jsonObject.getString("label"))) {
                        Constants.country_code = jsonObject.getString("iso");
                        JSONArray fieldsArray = jsonObject.getJSONArray("fields");
                        for (int k = 0; k < fieldsArray.length(); k++) {
                            // Only the first field that has a "locality" array is used. Within
                            // each locality item, rows are added in a fixed order: postal code,
                            // locality name, then administrative area.
                            if (fieldsArray.getJSONObject(k).has("locality")) {
                                JSONArray attrArray = fieldsArray.getJSONObject(k).getJSONArray("locality");
                                for (int j = 0; j < attrArray.length(); j++) {
                                    if (attrArray.getJSONObject(j).has("postalcode")) {
                                        JSONObject postalcodeObject = attrArray.getJSONObject(j).getJSONObject("postalcode");
                                        AddressFieldsData addressFieldsData = new AddressFieldsData();
                                        addressFieldsData.setType("textField");
                                        addressFieldsData.setName(postalcodeObject.getString("label"));
                                        addressFieldsData.setValue("");
                                        addressFieldsDataArrayList.add(addressFieldsData);
                                    }
                                    if (attrArray.getJSONObject(j).has("localityname")) {
                                        JSONObject localitynameObject = attrArray.getJSONObject(j).getJSONObject("localityname");
                                        AddressFieldsData addressFieldsData = new AddressFieldsData();
                                        addressFieldsData.setType("textField");
                                        addressFieldsData.setName(localitynameObject.getString("label"));
                                        addressFieldsData.setValue("");
                                        addressFieldsDataArrayList.add(addressFieldsData);
                                    }
                                    if (attrArray.getJSONObject(j).has("administrativearea")) {
                                        JSONObject administrativeareaObject = attrArray.getJSONObject(j).getJSONObject("administrativearea");
                                        AddressFieldsData addressFieldsData = new AddressFieldsData();
                                        // An administrative area with "options" becomes a
                                        // dropdown, otherwise a text field; every row's name comes
                                        // from its JSON "label".
                                        if (administrativeareaObject.has("options")) {
                                            addressFieldsData.setType("dropdown");
                                            addressFieldsData.optionsDataArrayList = new ArrayList<>();
                                            JSONArray arrayJSON = administrativeareaObject.getJSONArray("options");
                                            for (int l = 0; l < arrayJSON.length(); l++) {
                                                // Every value of every option object is added and
                                                // the keys are ignored;
                                                // [{"a":"North"},{"b":"South"}] gives
                                                // ["North","South"].
                                                Iterator<String> keys = arrayJSON.getJSONObject(l).keys();
                                                while (keys.hasNext()) {
                                                    String key = keys.next();
                                                    String value = arrayJSON.getJSONObject(l).getString(key);
                                                    addressFieldsData.optionsDataArrayList.add(value);
                                                }
                                            }
                                        } else {
                                            addressFieldsData.setType("textField");
                                        }
                                        addressFieldsData.setName(administrativeareaObject.getString("label"));
                                        addressFieldsData.setValue("");
                                        addressFieldsDataArrayList.add(addressFieldsData);
                                    }

                                }


                                break;

                            }
                        }
                        break;
                    }

                }
            } else {
                // The special-cased package always gets two text rows, "City" then "Area". The
                // city row opens the search dialog through onValueChanged, and the spinner
                // callback can turn the area row into a dropdown.
                addressFieldsDataArrayList = new ArrayList<>();
                AddressFieldsData addressFieldsData2 = new AddressFieldsData();
                addressFieldsData2.setType("textField");
                addressFieldsData2.setName("City");
                addressFieldsData2.setValue("");
                if (addressFieldsData2.optionsDataArrayList.size() > 0) {
                    addressFieldsData2.optionsDataArrayList.add(0, "Select City");
                    addressFieldsData2.setType("dropdown");
                } else
                    addressFieldsData2.setType("textField");
                addressFieldsDataArrayList.add(addressFieldsData2);
                AddressFieldsData addressFieldsData = new AddressFieldsData();
                addressFieldsData.setType("textField");
                addressFieldsData.setName("Area");
                addressFieldsData.setValue("");
                addressFieldsDataArrayList.add(addressFieldsData);

            }

            addressFieldsAdapter.setData(addressFieldsDataArrayList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private void initAddressFieldsRv() {

        informationBinding.addressFieldsRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter starts empty and reports edits back to onValueChanged and
        // onSpinnerValueChanged on this fragment.
        addressFieldsAdapter = new AddressFieldsAdapter(getActivity(), checkoutSetting, new ArrayList<>(), this);
        informationBinding.addressFieldsRv.setAdapter(addressFieldsAdapter);

    }

    /**
     * Shows an address in the form and unlocks its fields. A null argument blanks the address
     * views and clears the country text instead. Setting the street and optional text also fires
     * the address watchers, which copy non-empty values into Constants.selectedAddress.
     */
    private void fillFields(AddressData address) {
        if(address!=null){

            if(address.getStreetAddressOptional().isEmpty())
                informationBinding.recentAddressEt.setText(address.getStreetAddress());
            else
                informationBinding.recentAddressEt.setText(String.format("%s, %s",address.getStreetAddressOptional(),address.getStreetAddress()));
            informationBinding.addressEt.setText(address.getStreetAddress());
            informationBinding.addressOptionalEt.setText(address.getStreetAddressOptional());
            informationBinding.editAddressLabel.setVisibility(View.GONE);
            informationBinding.addressEt.setFocusable(true);
            informationBinding.addressEt.setFocusableInTouchMode(true);
            informationBinding.addressOptionalEt.setFocusable(true);
            informationBinding.addressOptionalEt.setFocusableInTouchMode(true);
            informationBinding.addressLabel.setText("Address:");
            informationBinding.addressEt.setHint("Address");
            informationBinding.addressOptionalLabel.setText("Apartment, suite, etc. (optional)");
            informationBinding.addressOptionalEt.setHint("Apartment, suite, etc");
            if (UserHelper.getCurrentUser().getLogin().equals("true")) {
                informationBinding.recentAddressEt.setVisibility(View.VISIBLE);
            } else
                informationBinding.recentAddressEt.setVisibility(View.GONE);
            // The country is looked up by the name on Constants.selectedAddress, not on the
            // argument. The second loop also calls setAddressFields, which replaces the row list
            // before the values below are written into it.
            for (CountryData countryData : Constants.dropDownArrayList) {
                if (countryData.getCountry_name().equals(Constants.selectedAddress.getCountryName())) {
                    informationBinding.countryTv.setText(countryData.getCountry_name());
                    break;
                }
            }
             for (CountryData countryData : Constants.getCountryDataArrayList()) {
                if (countryData.getCountry_name().equals(Constants.selectedAddress.getCountryName())) {
                    informationBinding.countryTv.setText(countryData.getCountry_name());
                    setAddressFields(countryData.getCountry_name());
                    break;
                }
            }
            // Text rows take their value by name: city, then area, then any name containing "code"
            // for the postal code, and every other name for the province. Dropdowns take the
            // province first, which city and area rows then overwrite.
            for (AddressFieldsData af : addressFieldsDataArrayList) {
                if (af.getType().equals("textField")) {
                    if (af.getName().equalsIgnoreCase("city")) {
                        af.setValue(address.getCityName());
                    } else if (af.getName().equalsIgnoreCase("area")) {
                        af.setValue(address.getArea());

                    } else if ((af.getName().equalsIgnoreCase("code")) || (af.getName().contains("code"))) {
                        af.setValue(address.getPostalCode());
                    } else {
                        af.setValue(address.getProvince());
                    }

                } else {
                    af.setValue(address.getProvince());

                    if (af.getName().equalsIgnoreCase("city")) {
                        af.setValue(address.getCityName());
                    } else if (af.getName().equalsIgnoreCase("area")) {
                        af.setValue(address.getArea());
                    }
                }

            }
            addressFieldsAdapter.setData(addressFieldsDataArrayList);
        }
        else{
            informationBinding.recentAddressEt.setText("Create/Select an address");
            informationBinding.addressEt.setText("");
            informationBinding.addressOptionalEt.setText("");
            informationBinding.countryTv.setText("");
            informationBinding.addressEt.setFocusable(true);
            informationBinding.addressEt.setFocusableInTouchMode(true);
            informationBinding.addressOptionalEt.setFocusable(true);
            informationBinding.addressOptionalEt.setFocusableInTouchMode(true);
            informationBinding.editAddressLabel.setVisibility(View.GONE);
            informationBinding.addressLabel.setText("Address:");
            informationBinding.addressEt.setHint("Address");
            informationBinding.addressOptionalLabel.setText("Apartment, suite, etc. (optional)");
            informationBinding.addressOptionalEt.setHint("Apartment, suite, etc");
            if (UserHelper.getCurrentUser().getLogin().equals("true")) {
                informationBinding.recentAddressEt.setVisibility(View.VISIBLE);
            } else
                informationBinding.recentAddressEt.setVisibility(View.GONE);
        }

        // Every country's selection flag is cleared, so the country dialog works out its selection
        // again from the country text.
        for (CountryData data:Constants.getCountryDataArrayList()) {
            data.setSelected(false);
        }

    }

    @Override
    public void onClick(View view) {
        if (view == informationBinding.backInfoIv) {
            getActivity().onBackPressed();
        } else if(view==informationBinding.recentAddressEt){
            // Saved addresses open the picker; with none, the create-address dialog opens
            // directly.
            if(userSavedAddressDataList.size()>0){
              showAddressDialog();
            }
            else{
                showAddressInfoDialog();

            }
        }else if (view == informationBinding.loginLabel) {
            // auth_design "1" picks LoginFragment, any other value AuthFragment. Both are added on
            // top with a back-stack entry, so this form stays alive and gets UpdateLoginInfo after
            // a login.
            if (Constants.auth_design.equals("1")) {
                getActivity().getSupportFragmentManager().beginTransaction().
                        setCustomAnimations(com.ixlero.ownsdk.R.anim.enter, com.ixlero.ownsdk.R.anim.exit, com.ixlero.ownsdk.R.anim.pop_enter, com.ixlero.ownsdk.R.anim.pop_exit).
                        add(com.ixlero.ownsdk.R.id.dashboardframe, new LoginFragment(false, false, false)).addToBackStack(null).commit();
            } else {
                getActivity().getSupportFragmentManager().beginTransaction().
                        setCustomAnimations(com.ixlero.ownsdk.R.anim.enter, com.ixlero.ownsdk.R.anim.exit, com.ixlero.ownsdk.R.anim.pop_enter, com.ixlero.ownsdk.R.anim.pop_exit).
                        add(com.ixlero.ownsdk.R.id.dashboardframe, new AuthFragment(false, false, false, 0)).addToBackStack(null).commit();
            }
        }else if (view == informationBinding.countryTv) {
            showCountryDialog();
        } else if (view == informationBinding.continueShoppingBtn) {
            // Checks run in order and only the first failure is shown. The special-cased package
            // also requires the optional address part.
            if (informationBinding.emailAddressEt.getText().toString().isEmpty()) {
                errorDialog("Email", "Please enter email address");
            } else if (!Constants.isValidEmail(informationBinding.emailAddressEt.getText().toString())) {
                errorDialog("Email", "You have entered an invalid email address");
            } else if (informationBinding.firstNameEt.getText().toString().isEmpty()) {
                errorDialog("First Name", "Please enter first name");
            } else if (informationBinding.lastNameEt.getText().toString().isEmpty()) {
                errorDialog("Last Name", "Please enter last name");
            } else if (informationBinding.contactPhoneEt.getText().toString().isEmpty()) {
                errorDialog("Phone", "Please enter phone number");
            } else if (informationBinding.addressEt.getText().toString().isEmpty()) {
                errorDialog("Address", "Please enter address");
            } else if ((Constants.package_name.equals("com.ixlero.alfatahstore")) && (informationBinding.addressOptionalEt.getText().toString().isEmpty())) {
                errorDialog("Address", "Please enter house no, apartment, suite, etc.");
            } else if (informationBinding.countryTv.getText().toString().isEmpty()) {
                errorDialog("Country", "Please enter Country");
            } else {
                // Then the first "city" or "area" row with an empty value stops checkout and names
                // that row; for [City "Lahore", Area ""] the message asks for "Area".
                boolean isValid = true;
                String label = "";
                for (AddressFieldsData af : addressFieldsDataArrayList) {
                    if ((af.getName().equalsIgnoreCase("city")) && (af.getValue().isEmpty())) {
                        isValid = false;
                        label = af.getName();
                        break;
                    } else if ((af.getName().equalsIgnoreCase("area")) && (af.getValue().isEmpty())) {
                        isValid = false;
                        label = af.getName();
                        break;
                    }
                }

                if (!isValid) {
                    errorDialog(label, "Please enter " + label);
                } else {
                    // With loyalty enabled, the presenter's options call returns in
                    // onShopSmartOptionResponse, which either shows the signup dialog or calls
                    // proceedCheckout.
                    if (Constants.isLoyaltyEnabled) {
                        showLoadingDialog();
                        informationPresenter.getShopSmartOptions();
                    } else {
                        proceedCheckout(checkout_type);
                    }

                }
            }
        } else if (view == informationBinding.editAddressLabel) {
            // Clears this checkout flow from the back stack, then asks other screens to go back
            // and open the home address editor.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                fm.popBackStack();
            }
            GlobalBus.getBus().post(new Event.BackAllScreens("0", false, null));
            GlobalBus.getBus().post(new Event.BackToHomeAddress("", ""));
        }
    }

    /**
     * Builds the order User from the visible fields rather than from Constants.enterUser, sends
     * analytics, then starts the buyer identity update, which answers in
     * onCartBuyerIdentityUpdate.
     */
    private void proceedCheckout(String checkout_type) {
        User user = new User();
        user.setEmail(informationBinding.emailAddressEt.getText().toString());
        user.setFirst_name(informationBinding.firstNameEt.getText().toString());
        user.setLast_name(informationBinding.lastNameEt.getText().toString());
        // The full name joins first and last name with one space: "Ali" and "Khan" give "Ali
        // Khan".
        user.setFull_name(user.getFirst_name() + " " + user.getLast_name());
        String phone = informationBinding.contactPhoneEt.getText().toString();
            // A leading 0 is replaced by the +92 country prefix
            if (!phone.isEmpty() && String.valueOf(phone.charAt(0)).equals("0")) {
                // Example: "03001234567" becomes "+923001234567"; a number without a leading 0 is
                // sent unchanged.
                StringBuffer sBuffer = new StringBuffer(phone);
                sBuffer.replace(0, 1, "+92");
                phone = String.valueOf(sBuffer);
            }
        user.setPhone_number(phone);
        user.orderAddressDataArrayList = new ArrayList<>();
        AddressData addressData = new AddressData();
        addressData.setStreetAddress(informationBinding.addressEt.getText().toString());
        addressData.setStreetAddressOptional(informationBinding.addressOptionalEt.getText().toString());

        // Maps each row into the address by name. A text row named "area" sets area, label and
        // province. Region-like names set label and province, and dropdowns also set area. When
        // several rows match, the last one decides the province.
        for (AddressFieldsData af : addressFieldsDataArrayList) {
            if (af.getType().equals("textField")) {
                if (af.getName().equalsIgnoreCase("city")) {
                    addressData.setCityName(af.getValue());
                } else if (af.getName().equalsIgnoreCase("area")) {
                    addressData.setArea(af.getValue());
                    addressData.setLabelName(af.getName());
                    addressData.setProvince(af.getValue());
                } else if ((af.getName().equalsIgnoreCase("code")) || (af.getName().contains("code"))) {
                    addressData.setPostalCode(af.getValue());
                } else if ((af.getName().equalsIgnoreCase("region")) || (af.getName().equalsIgnoreCase("county"))
                        || (af.getName().equalsIgnoreCase("state")) || (af.getName().equalsIgnoreCase("prefecture"))
                        || (af.getName().equalsIgnoreCase("island")) || (af.getName().equalsIgnoreCase("district"))
                        || (af.getName().equalsIgnoreCase("department")) || (af.getName().equalsIgnoreCase("emirate"))
                        || (af.getName().equalsIgnoreCase("governorate")) || (af.getName().equalsIgnoreCase("area"))
                        || (af.getName().equalsIgnoreCase("parish")) || (af.getName().equalsIgnoreCase("province"))) {
                    addressData.setLabelName(af.getName());
                    addressData.setProvince(af.getValue());
                }
            } else {
                if ((af.getName().equalsIgnoreCase("region")) || (af.getName().equalsIgnoreCase("county"))
                        || (af.getName().equalsIgnoreCase("state")) || (af.getName().equalsIgnoreCase("prefecture"))
                        || (af.getName().equalsIgnoreCase("island")) || (af.getName().equalsIgnoreCase("district"))
                        || (af.getName().equalsIgnoreCase("department")) || (af.getName().equalsIgnoreCase("emirate"))
                        || (af.getName().equalsIgnoreCase("governorate")) || (af.getName().equalsIgnoreCase("area"))
                        || (af.getName().equalsIgnoreCase("parish")) || (af.getName().equalsIgnoreCase("province"))) {
                    addressData.setLabelName(af.getName());
                    addressData.setProvince(af.getValue());
                    addressData.setArea(af.getValue());
                } else if (af.getName().equalsIgnoreCase("city")) {
                    addressData.setCityName(af.getValue());
                }
            }
        }


        // The country name comes from the visible text; country_id is empty unless the country
        // dialog's Next button set it.
        addressData.setCountryName(informationBinding.countryTv.getText().toString());
        addressData.setCountry_id(country_id);
        // Coordinates and the original address come from the selected address when there is one,
        // otherwise from the global location values.
        if (Constants.selectedAddress != null) {
            addressData.setLatitude(Constants.selectedAddress.getLatitude());
            addressData.setLongitude(Constants.selectedAddress.getLongitude());
            addressData.setOriginalAddress(Constants.selectedAddress.getOriginalAddress());

        } else {
            addressData.setOriginalAddress(Constants.originalAddress);
            addressData.setLatitude(String.valueOf(Constants.latitude));
            addressData.setLongitude(String.valueOf(Constants.longitude));
        }
        user.getOrderAddressDataArrayList().add(addressData);
        Constants.hideKeyboard(getActivity(), informationBinding.getRoot());

        // The analytics total is the sum of price times quantity: 2 × 150.0 + 1 × 99.5 = 399.5,
        // logged as "399.50". A price that fails to parse ends the analytics step only; checkout
        // still continues below.
        try {
            StringBuilder ids = new StringBuilder();
            StringBuilder names = new StringBuilder();
            double netPayable = 0;
            for (CartData c : Constants.getCartDataArrayList()) {
                names.append(c.getProduct_name()).append(", ");
                ids.append(c.getProduct_id()).append(", ");
                netPayable += (Float.parseFloat(c.getProductPrice()) * c.getProductQuantity());
            }

            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
            Bundle params = new Bundle();
            params.putString("fb_content_id", "" + ids.toString());
            params.putString("fb_content_type", "" + names.toString());
            params.putInt("fb_num_items", Constants.getCartDataArrayList().size());
            params.putInt("fb_payment_info_available", 0);
            params.putString("fb_currency", Constants.price_currency);
            logger.logEvent("fb_mobile_initiated_checkout", netPayable, params);

            Bundle initBundle = new Bundle();
            initBundle.putString("item_list_id", "" + ids.toString());
            initBundle.putString("item_list_name", "" + names.toString());
            initBundle.putString("quantity", String.valueOf(Constants.getCartDataArrayList().size()));
            initBundle.putString("currency", Constants.price_currency);
            initBundle.putString("begin_checkout", "YES");
            initBundle.putString("screen_name", "Order Information Screen");
            initBundle.putString("price", String.format("%.2f", netPayable));
            BaseApp.mFirebaseAnalytics.logEvent("add_shipping_info", initBundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The loading dialog stays up until a presenter callback dismisses it or replaces it with
        // another.
        showLoadingDialog();
        informationPresenter.updateCartBuyerIdentity(user);
    }

    /**
     * Offers loyalty signup with an optional server message. YES asks the presenter to check for
     * an existing loyalty customer and leaves the dialog open; NO and the close icon only dismiss
     * it, and checkout does not continue from here.
     */
    private void showShopSmartLoyaltySignup(String msg) {
        Dialog confirmationDialog = new Dialog(getActivity());
        View confirmationView = LayoutInflater.from(getActivity()).inflate(com.ixlero.ownsdk.R.layout.loyalty_signup_layout, null);
        confirmationDialog.setContentView(confirmationView);
        confirmationDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        CardView rootCv = confirmationView.findViewById(com.ixlero.ownsdk.R.id.rootCvView);
        ImageView closeIv = confirmationView.findViewById(com.ixlero.ownsdk.R.id.exit_dialog_btn);
        TextView dialogTitle = confirmationView.findViewById(com.ixlero.ownsdk.R.id.dialog_title);
        TextView dialogMessage = confirmationView.findViewById(com.ixlero.ownsdk.R.id.textView2);
        if (!msg.isEmpty())
            dialogMessage.setText(msg);
        TextView dialogYes = confirmationView.findViewById(com.ixlero.ownsdk.R.id.yes_btn);
        dialogYes.setText("YES");
        TextView dialogNo = confirmationView.findViewById(com.ixlero.ownsdk.R.id.no_btn);
        dialogNo.setText("NO");

        // The square style removes the card radius and gives the content a plain white zero-radius
        // background.
        if (Constants.app_corners_style.equals("square")) {
            rootCv.setRadius(0);
        }
        if (Constants.app_corners_style.equals("square")) {
            GradientDrawable emailCornerShape = new GradientDrawable();
            emailCornerShape.setColor(getResources().getColor(com.ixlero.ownsdk.R.color.white));
            emailCornerShape.setCornerRadius(0);
            confirmationView.setBackground(emailCornerShape);
        }


        GradientDrawable categoryCornerShape = new GradientDrawable();
        categoryCornerShape.setColor(getResources().getColor(com.ixlero.ownsdk.R.color.second_primary_color));
        if (Constants.app_corners_style.equals("square")) {
            categoryCornerShape.setCornerRadius(0);
        } else {
            categoryCornerShape.setCornerRadius(getResources().getDimensionPixelSize(R.dimen._25sdp));
        }
        dialogYes.setBackground(categoryCornerShape);

        GradientDrawable categoryCornerShape2 = new GradientDrawable();
        categoryCornerShape2.setColor(getResources().getColor(com.ixlero.ownsdk.R.color.App_theme_color));
        if (Constants.app_corners_style.equals("square")) {
            categoryCornerShape2.setCornerRadius(0);
        } else {
            categoryCornerShape2.setCornerRadius(getResources().getDimensionPixelSize(R.dimen._25sdp));
        }

        dialogNo.setBackground(categoryCornerShape2);

        // Configured popup colors override the default button shapes above. A missing key throws
        // JSONException and skips the remaining colors.
        try {
            if (Constants.alert_popups != null) {
                GradientDrawable corner_shape = new GradientDrawable();
                corner_shape.setColor(Color.parseColor(Constants.alert_popups.getString("success_button_background_color")));
                corner_shape.setCornerRadius(getResources().getDimensionPixelSize(R.dimen._25sdp));
                if (Constants.app_corners_style.equals("square"))
                    corner_shape.setCornerRadius(0);
                dialogYes.setBackground(corner_shape);
                dialogYes.setTextColor(Color.parseColor(Constants.alert_popups.getString("success_button_text_color")));

                GradientDrawable corner_shape2 = new GradientDrawable();
                corner_shape2.setColor(Color.parseColor(Constants.alert_popups.getString("fail_button_background_color")));
                if (Constants.app_corners_style.equals("square"))
                    corner_shape2.setCornerRadius(0);
                else
                    corner_shape2.setCornerRadius(getResources().getDimensionPixelSize(R.dimen._25sdp));
                dialogNo.setBackground(corner_shape2);
                dialogNo.setTextColor(Color.parseColor(Constants.alert_popups.getString("fail_button_text_color")));
                dialogMessage.setTextColor(Color.parseColor(Constants.alert_popups.getString("message_text_color")));
                dialogTitle.setTextColor(Color.parseColor(Constants.alert_popups.getString("heading_text_color")));
                rootCv.setCardBackgroundColor(Color.parseColor(Constants.alert_popups.getString("popup_background_color")));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialogYes.setOnClickListener(v -> {
            informationPresenter.checkLoyaltyCustomerExisting();
        });

        dialogNo.setOnClickListener(v -> {
            confirmationDialog.dismiss();
        });

        closeIv.setOnClickListener(v -> {
            confirmationDialog.dismiss();
        });


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        WindowManager.LayoutParams lp = confirmationDialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Integer division runs first: on a 1080 px wide screen, 1080/100 gives 10, times 85 gives
        // 850 px, not 918 px.
        lp.width = (width / 100) * 85;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        confirmationDialog.getWindow().setAttributes(lp);
        confirmationDialog.show();
    }

    /**
     * Dialog for creating an address when no saved one exists. Any earlier copy is dismissed
     * first, so only one is tracked. Done checks street, city and area, then asks the presenter to
     * create the address, which returns in onAddressCreated.
     */
    private void showAddressInfoDialog() {
        if(addressCityDialog!=null && addressCityDialog.isShowing()){
            addressCityDialog.dismiss();
        }
        addressCityDialog = new Dialog(getActivity());
        View addressCityView = LayoutInflater.from(getActivity()).inflate(com.ixlero.ownsdk.R.layout.address_city_dialog, null);
        addressCityDialog.setContentView(addressCityView);
        addressCityDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        CardView rootCv = addressCityView.findViewById(com.ixlero.ownsdk.R.id.cardViewMapCity);
        ConstraintLayout headerCl = addressCityView.findViewById(com.ixlero.ownsdk.R.id.constraintLayout4);
        TextView titleTv = addressCityView.findViewById(com.ixlero.ownsdk.R.id.dialog_title);
        ImageView closeIv = addressCityView.findViewById(com.ixlero.ownsdk.R.id.exit_dialog_btn);
        closeIv.setColorFilter(getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.white));
        EditText optionalEt = addressCityView.findViewById(com.ixlero.ownsdk.R.id.addressOptionalEt);
        EditText addressEt = addressCityView.findViewById(com.ixlero.ownsdk.R.id.addressTypeEt);
        EditText cityEt = addressCityView.findViewById(com.ixlero.ownsdk.R.id.cityEt);
        EditText areaEt = addressCityView.findViewById(com.ixlero.ownsdk.R.id.areaEt);
        TextView doneTv = addressCityView.findViewById(com.ixlero.ownsdk.R.id.nextBtn);

        if (Constants.app_corners_style.equals("square")) {
            rootCv.setRadius(0);
        }
        GradientDrawable buttonCorner = new GradientDrawable();
        buttonCorner.setColor(getResources().getColor(com.ixlero.ownsdk.R.color.App_theme_color));
        buttonCorner.setCornerRadius(getResources().getDimensionPixelSize(R.dimen._25sdp));
        if (Constants.app_corners_style.equals("square")) {
            buttonCorner.setCornerRadius(0);
        }
        doneTv.setBackground(buttonCorner);
        GradientDrawable headerCorner = new GradientDrawable();
        headerCorner.setColor(getResources().getColor(com.ixlero.ownsdk.R.color.App_theme_color));
        headerCorner.setCornerRadius(getResources().getDimensionPixelSize(R.dimen._10sdp));
        if (Constants.app_corners_style.equals("square")) {
            headerCorner.setCornerRadius(0);
        }
        headerCl.setBackground(headerCorner);
        // Header colors from app_colors override the default theme header, the title and the close
        // icon; the general colors restyle the Done button.
        try {
            if (Constants.app_colors.has("header") && !Constants.app_colors.isNull("header")) {
                GradientDrawable header = new GradientDrawable();
                header.setColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("background_color")));
                header.setCornerRadius(getResources().getDimensionPixelSize(R.dimen._10sdp));
                if (Constants.app_corners_style.equals("square"))
                    header.setCornerRadius(0);
                headerCl.setBackground(header);
                titleTv.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("text_color")));
                closeIv.setColorFilter(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("text_color")));
            }
            if (Constants.app_colors.has("general") && !Constants.app_colors.isNull("general")) {
                GradientDrawable categoryCornerShape = new GradientDrawable();
                categoryCornerShape.setColor(Color.parseColor(Constants.app_colors.getJSONObject("general").getString("button_background")));
                categoryCornerShape.setCornerRadius(getResources().getDimensionPixelSize(R.dimen._25sdp));
                if (Constants.app_corners_style.equals("square"))
                    categoryCornerShape.setCornerRadius(0);
                doneTv.setBackground(categoryCornerShape);
                doneTv.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("general").getString("button_text")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (Constants.app_corners_style.equals("square")) {
            GradientDrawable emailCornerShape = new GradientDrawable();
            emailCornerShape.setColor(getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.white));
            emailCornerShape.setStroke(1, getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.dark_grey));
            emailCornerShape.setCornerRadius(0);
            addressEt.setBackground(emailCornerShape);

            GradientDrawable phoneCornerShape = new GradientDrawable();
            phoneCornerShape.setColor(getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.white));
            phoneCornerShape.setCornerRadius(0);
            phoneCornerShape.setStroke(1, getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.dark_grey));
            optionalEt.setBackground(phoneCornerShape);

            GradientDrawable cityCornerShape = new GradientDrawable();
            cityCornerShape.setColor(getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.white));
            cityCornerShape.setCornerRadius(0);
            cityCornerShape.setStroke(1, getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.dark_grey));
            cityEt.setBackground(cityCornerShape);

            GradientDrawable areaCornerShape = new GradientDrawable();
            areaCornerShape.setColor(getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.white));
            areaCornerShape.setCornerRadius(0);
            areaCornerShape.setStroke(1, getActivity().getResources().getColor(com.ixlero.ownsdk.R.color.dark_grey));
            areaEt.setBackground(areaCornerShape);

        }



        closeIv.setOnClickListener(view -> {
            addressCityDialog.dismiss();
        });

        doneTv.setOnClickListener(view -> {
            if(addressEt.getText().toString().isEmpty()){
               errorDialog("Address", "Please enter address");
            }else if(cityEt.getText().toString().isEmpty()){
                errorDialog("City", "Please enter city");
            }
            else if(areaEt.getText().toString().isEmpty()){
                errorDialog("Area", "Please enter area");
            }else{
                // New addresses get empty ids, no country and zero coordinates, and the global
                // latitude and longitude are reset to 0 as well.
                AddressData addressData=new AddressData();
                addressData.setId("");
                addressData.setOriginalId("");
                addressData.setOriginalAddress(addressEt.getText().toString());
                addressData.setStreetAddress(addressEt.getText().toString());
                addressData.setStreetAddressOptional(optionalEt.getText().toString());
                addressData.setCityName(cityEt.getText().toString());
                addressData.setArea(areaEt.getText().toString());
                addressData.setCountryName("");
                addressData.setLatitude("0");
                addressData.setLongitude("0");
                Constants.latitude=Double.parseDouble("0");
                Constants.longitude=Double.parseDouble("0");

                showLoadingDialog();
                informationPresenter.createAddress(UserHelper.getCurrentUser(),addressData);
            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams lp = addressCityDialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 90 percent of the width with the same integer rounding: 1080 px gives 900 px.
        lp.width = (width / 100) * 90;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        addressCityDialog.getWindow().setAttributes(lp);
        addressCityDialog.show();

    }


    private void showAddressDialog() {
        // A new picker is built on every tap. The adapter shares userSavedAddressDataList, so
        // selection flags change on the same objects that initAddressDropdown marked.
        addressDialog = new Dialog(getActivity());
        View addressView = LayoutInflater.from(getActivity()).inflate(com.ixlero.ownsdk.R.layout.address_layout, null);
        addressDialog.setContentView(addressView);
        addressDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        ImageView exitAddressIv=addressView.findViewById(com.ixlero.ownsdk.R.id.exitAddress);
        RecyclerView addressRv = addressView.findViewById(com.ixlero.ownsdk.R.id.addressRecyclerView);
        TextView createAddressTv = addressView.findViewById(com.ixlero.ownsdk.R.id.createAddressBtn);

        addressRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        addressAdapter = new AddressAdapter(getActivity(), userSavedAddressDataList, this);
        addressRv.setAdapter(addressAdapter);

        // Creating an address clears every selection flag before the create dialog opens and the
        // picker closes.
        createAddressTv.setOnClickListener(view -> {
            for (AddressData s : userSavedAddressDataList) {
                s.setSelected(false);
            }
            showAddressInfoDialog();
            addressDialog.dismiss();
        });

        exitAddressIv.setOnClickListener(view -> {
            addressDialog.dismiss();
        });

         DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams lp = addressDialog.getWindow().getAttributes();
        // 60 percent of the screen height; a 2000 px screen gives 20 × 60 = 1200 px.
        lp.height = (screenHeight / 100) * 60;
        lp.width = (width / 100) * 90;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        addressDialog.getWindow().setAttributes(lp);
        addressDialog.show();
    }

    /**
     * Country picker. It marks the country matching the current text and scrolls to it; pos stays
     * 0 when none matches. The search filters by case-insensitive substring over the same objects,
     * so selection flags survive filtering.
     */
    private void showCountryDialog() {
        countryDialog = new Dialog(getActivity());
        View cityView = LayoutInflater.from(getActivity()).inflate(com.ixlero.ownsdk.R.layout.city_layout, null);
        countryDialog.setContentView(cityView);
        countryDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        CardView cityCardView = cityView.findViewById(com.ixlero.ownsdk.R.id.cardViewCountry);

        TextView dialogTitle = cityView.findViewById(com.ixlero.ownsdk.R.id.dialog_title);
        dialogTitle.setText("Country");

        ImageView exitIv = cityView.findViewById(com.ixlero.ownsdk.R.id.exit_dialog_btn);
        ConstraintLayout searchLayout = cityView.findViewById(com.ixlero.ownsdk.R.id.searchCityCl);
        EditText searchCityEt=cityView.findViewById(com.ixlero.ownsdk.R.id.searchCityEt);
        searchCityEt.setHint("Search Country");
        RecyclerView cityRv = cityView.findViewById(com.ixlero.ownsdk.R.id.cityRv);
        TextView nextTv = cityView.findViewById(com.ixlero.ownsdk.R.id.nextBtn);
        GradientDrawable searchCornerShape = new GradientDrawable();
        searchCornerShape.setColor(getResources().getColor(com.ixlero.ownsdk.R.color.dark_grey));
        searchCornerShape.setCornerRadius(getResources().getDimensionPixelSize(R.dimen._25sdp));
        if (Constants.app_corners_style.equals("square")) {
            searchCornerShape.setCornerRadius(0);
            cityCardView.setRadius(0);
        }

        searchLayout.setBackground(searchCornerShape);
        GradientDrawable categoryCornerShape = new GradientDrawable();
        categoryCornerShape.setColor(getResources().getColor(com.ixlero.ownsdk.R.color.App_theme_color));
        categoryCornerShape.setCornerRadius(getResources().getDimensionPixelSize(R.dimen._25sdp));
        if (Constants.app_corners_style.equals("square")) {
            categoryCornerShape.setCornerRadius(0);
        }
        nextTv.setBackground(categoryCornerShape);
        try {
            if (Constants.app_colors.has("general") && !Constants.app_colors.isNull("general")) {
                GradientDrawable categoryCornerShape2 = new GradientDrawable();
                categoryCornerShape2.setColor(Color.parseColor(Constants.app_colors.getJSONObject("general").getString("button_background")));
                categoryCornerShape2.setCornerRadius(getResources().getDimensionPixelSize(R.dimen._25sdp));
                if (Constants.app_corners_style.equals("square"))
                    categoryCornerShape2.setCornerRadius(0);
                nextTv.setBackground(categoryCornerShape2);
                nextTv.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("general").getString("button_text")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        int pos = 0;
        for (int i = 0; i < Constants.getCountryDataArrayList().size(); i++) {
            if (Constants.getCountryDataArrayList().get(i).getCountry_name().equals(informationBinding.countryTv.getText().toString())) {
                Constants.getCountryDataArrayList().get(i).setSelected(true);
                pos = i;
            } else {
                Constants.getCountryDataArrayList().get(i).setSelected(false);
            }
        }
        cityRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        countryAdapter = new CountryAdapter(getActivity(), Constants.getCountryDataArrayList(), this);
        cityRv.setAdapter(countryAdapter);
        cityRv.scrollToPosition(pos);

        searchCityEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(searchCityEt.length() > 0){
                    ArrayList<CountryData> tempCountryDataArrayList = new ArrayList<>();
                    for(CountryData c : Constants.getCountryDataArrayList()){
                        if(c.getCountry_name().toLowerCase().contains(s.toString().toLowerCase())){
                            tempCountryDataArrayList.add(c);
                        }
                    }
                    countryAdapter.setData(tempCountryDataArrayList);
                }else{
                    countryAdapter.setData(Constants.getCountryDataArrayList());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        exitIv.setOnClickListener(view -> {
                countryDialog.dismiss();

        });
        nextTv.setOnClickListener(view -> {

            // Next applies the first selected country from the full list: it stores the name and
            // id, updates the selected address, rebuilds the address rows and closes. The return
            // keeps country_id from being cleared.
            for (CountryData c:Constants.getCountryDataArrayList()) {
                if(c.isSelected()){
                    countryValue=c.getCountry_name();
                    country_id=c.getCountry_id();
                    informationBinding.countryTv.setText(countryValue);
                    if(Constants.selectedAddress!=null){
                        Constants.selectedAddress.setCountryName(countryValue);

                    }
                    setAddressFields(countryValue);
                    countryDialog.dismiss();
                    return;
                }
            }
            // With no country selected, the id is cleared and the dialog stays open.
            country_id="";


        });


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        WindowManager.LayoutParams lp = countryDialog.getWindow().getAttributes();
        lp.height = (screenHeight / 100) * 75;
        lp.width = (width / 100) * 90;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        countryDialog.getWindow().setAttributes(lp);
        countryDialog.show();
    }

    /**
     * City picker built on the countryDialog field; its rows report to onItemSelect, and its
     * search filters the shared city list by case-insensitive substring.
     */
    private void showCityDialog() {
        countryDialog = new Dialog(getActivity());
        View cityView = LayoutInflater.from(getActivity()).inflate(com.ixlero.ownsdk.R.layout.city_layout, null);
        countryDialog.setContentView(cityView);
        countryDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        ImageView exitIv = cityView.findViewById(com.ixlero.ownsdk.R.id.exit_dialog_btn);
        ConstraintLayout searchLayout = cityView.findViewById(com.ixlero.ownsdk.R.id.searchCityCl);
        EditText searchAddressEt=cityView.findViewById(com.ixlero.ownsdk.R.id.searchCityEt);
        RecyclerView cityRv = cityView.findViewById(com.ixlero.ownsdk.R.id.cityRv);
        GradientDrawable searchCornerShape = new GradientDrawable();
        searchCornerShape.setColor(getResources().getColor(com.ixlero.ownsdk.R.color.dark_grey));
        searchCornerShape.setCornerRadius(getResources().getDimensionPixelSize(R.dimen._25sdp));

        searchLayout.setBackground(searchCornerShape);

        cityRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        cityAdapter = new CityAdapter(getActivity(), Constants.getCityDataArrayList(), this);
        cityRv.setAdapter(cityAdapter);

        searchAddressEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(searchAddressEt.length() > 0){
                    ArrayList<CityData> tempCityDataArrayList = new ArrayList<>();
                    for(CityData c : Constants.getCityDataArrayList()){
                        if(c.getCity_name().toLowerCase().contains(s.toString().toLowerCase())){
                            tempCityDataArrayList.add(c);
                        }
                    }
                    cityAdapter.setData(tempCityDataArrayList);
                }else{
                    cityAdapter.setData(Constants.getCityDataArrayList());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        exitIv.setOnClickListener(view -> {
            countryDialog.dismiss();
        });


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        WindowManager.LayoutParams lp = countryDialog.getWindow().getAttributes();
        lp.height = (screenHeight / 100) * 70;
        lp.width = (width / 100) * 90;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        countryDialog.getWindow().setAttributes(lp);
        countryDialog.show();
    }

    /**
     * Marks only the chosen city, redraws the full list, and closes whichever dialog countryDialog
     * currently refers to.
     */
    @Override
    public void onItemSelect(CityData s, int pos) {
        for (CityData data : Constants.getCityDataArrayList()) {
            data.setSelected(false);
        }
        s.setSelected(true);
        cityAdapter.setData(Constants.getCityDataArrayList());
        if ((countryDialog != null) && (countryDialog.isShowing()))
            countryDialog.dismiss();
    }

    /**
     * Marks only the chosen saved address and shows it. Constants.selectedAddress changes only
     * through the address watchers that fillFields fires, and only for non-empty text.
     */
    @Override
    public void onAddress(AddressData s, int pos) {
        for (AddressData data : userSavedAddressDataList) {
            data.setSelected(false);
        }
        s.setSelected(true);
        fillFields(s);
        if ((addressDialog != null) && (addressDialog.isShowing()))
            addressDialog.dismiss();
    }

    /**
     * Only remembers the name; the Next button reads the rows' isSelected flags instead of this
     * value.
     */
    @Override
    public void onItem(CountryData s, int pos) {
        countryValue = s.getCountry_name();
    }

    /**
     * General one-button message dialog, also used for the success message after an order. Colors
     * from app_colors override the square-style defaults.
     */
    private void errorDialog(String title, String message) {
        Dialog dialog = new Dialog(getActivity());
        View content = LayoutInflater.from(getActivity()).inflate(com.ixlero.ownsdk.R.layout.error_content_layout, null);
        dialog.setContentView(content);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        ((TextView) content.findViewById(com.ixlero.ownsdk.R.id.textView)).setText(title);
        ((TextView) content.findViewById(com.ixlero.ownsdk.R.id.textView2)).setText(message);
        TextView yes = content.findViewById(com.ixlero.ownsdk.R.id.yes_btn);
        yes.setText("OK");
        yes.setOnClickListener(view -> {
            dialog.dismiss();
        });
        if (Constants.app_corners_style.equals("square")) {
            GradientDrawable emailCornerShape = new GradientDrawable();
            emailCornerShape.setColor(getResources().getColor(com.ixlero.ownsdk.R.color.white));
            emailCornerShape.setCornerRadius(0);
            content.setBackground(emailCornerShape);

            GradientDrawable categoryCornerShape2 = new GradientDrawable();
            categoryCornerShape2.setColor(getResources().getColor(com.ixlero.ownsdk.R.color.App_theme_color));
            categoryCornerShape2.setCornerRadius(0);
            yes.setBackground(categoryCornerShape2);
        }
        try {
            if (Constants.app_colors.has("general") && !Constants.app_colors.isNull("general")) {
                GradientDrawable categoryCornerShape = new GradientDrawable();
                categoryCornerShape.setColor(Color.parseColor(Constants.app_colors.getJSONObject("general").getString("button_background")));
                if (Constants.app_corners_style.equals("square"))
                    categoryCornerShape.setCornerRadius(0);
                else
                    categoryCornerShape.setCornerRadius(getResources().getDimensionPixelSize(R.dimen._25sdp));
                yes.setBackground(categoryCornerShape);
                yes.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("general").getString("button_text")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = (width / 100) * 85;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Dismisses any current loading dialog first, so back-to-back calls never stack two. The
     * dialog cannot be cancelled, so only loadingDismiss closes it. The card is made transparent
     * except under the special-cased package name.
     */
    private void showLoadingDialog() {
        loadingDismiss();
        loadingDialog = new Dialog(getActivity());
        loadingDialog.setCancelable(false);
        View emptyView = LayoutInflater.from(getActivity()).inflate(com.ixlero.ownsdk.R.layout.loading_dialog, null);
        loadingDialog.setContentView(emptyView);
        loadingDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        CardView cardView = emptyView.findViewById(com.ixlero.ownsdk.R.id.loadingRootCv);
        if (Constants.app_corners_style.equals("square")) {
            cardView.setRadius(0);
        }
        if (!Constants.package_name.equals("com.ixlero.alfatahstore"))
            cardView.setCardBackgroundColor(0);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        loadingDialog.getWindow().setAttributes(lp);
        loadingDialog.show();
        loadingDialog.setCancelable(false);
    }

    private void loadingDismiss() {
        if ((loadingDialog != null) && (loadingDialog.isShowing()))
            loadingDialog.dismiss();
    }

    /**
     * Called by the address-field adapter when a row's text changes; values go into
     * Constants.selectedAddress, created here if missing. For the special-cased package, a city
     * change opens the search dialog instead of storing the typed value.
     */
    @Override
    public void onValueChanged(String value, String type, String name, int pos) {

        if (Constants.selectedAddress == null) {
            Constants.selectedAddress = new AddressData();
        }
        if (name.equalsIgnoreCase("city")) {
            if (Constants.package_name.equals("com.ixlero.alfatahstore"))
                showCitySearchDialog();
            else
                Constants.selectedAddress.setCityName(value);
        } else if (name.equalsIgnoreCase("area")) {
            Constants.selectedAddress.setArea(value);

        } else if ((name.equalsIgnoreCase("code")) || (name.contains("code"))) {
            // Names matching "code" ignoring case, or containing lowercase "code", are postal
            // codes; any other name is stored as label and province.
            Constants.selectedAddress.setPostalCode(value);
        } else {
            Constants.selectedAddress.setLabelName(name);
            Constants.selectedAddress.setProvince(value);
        }

    }

    /**
     * Bottom sheet for picking a city under the special-cased package. It rebuilds the city list
     * from Constants.cities_list, marks the city already on the selected address, and uses its own
     * listener rather than onItemSelect.
     */
    private void showCitySearchDialog() {
        Dialog dialog = new Dialog(getActivity());
        View content = LayoutInflater.from(getActivity()).inflate(com.ixlero.ownsdk.R.layout.city_search_layout, null);
        dialog.setContentView(content);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

        LinearLayout rootView = content.findViewById(com.ixlero.ownsdk.R.id.parentViewPop);
        ConstraintLayout headerCl = content.findViewById(com.ixlero.ownsdk.R.id.popUpHeaderCl);
        EditText searchEt = content.findViewById(com.ixlero.ownsdk.R.id.searchCtEt);
        RecyclerView cityOptionsRv = content.findViewById(com.ixlero.ownsdk.R.id.cityOptionsRv);

        if (!Constants.app_corners_style.equals("square")) {
            rootView.setBackgroundResource(com.ixlero.ownsdk.R.drawable.top_oval_rounded);
            headerCl.setBackgroundResource(com.ixlero.ownsdk.R.drawable.top_oval_rounded);
        }

        GradientDrawable corner_shape = new GradientDrawable();
        corner_shape.setColor(getResources().getColor(com.ixlero.ownsdk.R.color.dark_grey));
        corner_shape.setCornerRadius(getResources().getDimensionPixelSize(R.dimen._25sdp));
        if (Constants.app_corners_style.equals("square"))
            corner_shape.setCornerRadius(0);
        searchEt.setBackground(corner_shape);


        Constants.cityDataArrayList = null;
        Constants.getCityDataArrayList();


        if(Constants.cities_list!=null){
            for (int ii = 0; ii < Constants.cities_list.length(); ii++) {
                try {
                    CityData cityData = new CityData();
                    // Ids are the entry's index as text: the third city gets "2".
                    cityData.setCity_id(String.valueOf(ii));
                    cityData.setCity_name(Constants.cities_list.getJSONObject(ii).getString("city"));
                    if (Constants.selectedAddress.getCityName().equals(cityData.getCity_name())) {
                        cityData.setSelected(true);
                    } else {
                        cityData.setSelected(false);
                    }
                    Constants.getCityDataArrayList().add(cityData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }



        cityOptionsRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        cityAdapter = new CityAdapter(getActivity(), Constants.getCityDataArrayList(), new CityAdapter.ItemListener() {
            @Override
            public void onItemSelect(CityData s, int pos) {
                for (CityData data : Constants.getCityDataArrayList()) {
                    data.setSelected(false);
                }
                s.setSelected(true);
                cityAdapter.setData(Constants.getCityDataArrayList());
                Constants.selectedAddress.setCityName(s.getCity_name());

                // Writes the city into the first "city" row in place; notifyDataSetChanged is
                // needed because the list object itself did not change.
                for (AddressFieldsData af : addressFieldsDataArrayList) {
                    if (af.getName().equalsIgnoreCase("city")) {
                        af.setValue(s.getCity_name());
                        break;
                    }
                }
                addressFieldsAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        cityOptionsRv.setAdapter(cityAdapter);

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(searchEt.length() > 0){
                    ArrayList<CityData> tempCityDataArrayList = new ArrayList<>();
                    for(CityData c : Constants.getCityDataArrayList()){
                        if(c.getCity_name().toLowerCase().contains(s.toString().toLowerCase())){
                            tempCityDataArrayList.add(c);
                        }
                    }
                    cityAdapter.setData(tempCityDataArrayList);
                }else{
                    cityAdapter.setData(Constants.getCityDataArrayList());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Half the screen height at full width, anchored to the bottom; a 2000 px screen gives
        // 1000 px.
        lp.height = (screenHeight / 100) * 50;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = com.ixlero.ownsdk.R.style.DialogAnimation;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Called when a dropdown row changes; it needs Constants.selectedAddress to be non-null, which
     * initViews ensures. Every dropdown first writes its name and value as label and province. The
     * special-cased package also handles city and area below.
     */
    @Override
    public void onSpinnerValueChanged(AddressFieldsData addressFieldsData, int pos) {

        Constants.selectedAddress.setLabelName(addressFieldsData.getName());
        Constants.selectedAddress.setProvince(addressFieldsData.getValue());
        if (Constants.package_name.equals("com.ixlero.alfatahstore")) {
            if (addressFieldsData.getName().equalsIgnoreCase("city")) {
                Constants.selectedAddress.setCityName(addressFieldsData.getValue());
                // lastSelection stops the area options from being rebuilt when the same city is
                // chosen again.
                if (!addressFieldsData.getLastSelection().equals(addressFieldsData.getValue())) {
                    addressFieldsData.setLastSelection(addressFieldsData.getValue());
                    ArrayList<String> tempAreaList = new ArrayList<>();
                    // Gathers the areas of the first city whose name matches; an entry with bad
                    // JSON is printed and skipped.
                    for (int ki = 0; ki < Constants.cities_list.length(); ki++) {
                        try {
                            JSONObject cityObject = Constants.cities_list.getJSONObject(ki);
                            if (cityObject.getString("city").equals(addressFieldsData.getValue())) {
                                JSONArray areasArray = cityObject.getJSONArray("areas");
                                if (areasArray.length() > 0) {
                                    for (int di = 0; di < areasArray.length(); di++) {
                                        tempAreaList.add(areasArray.getString(di));
                                    }
                                }
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The "Area" row becomes a dropdown headed by "Select Area" when areas exist,
                    // otherwise a plain text field; its value is cleared either way. Areas
                    // ["Gulberg","DHA"] give ["Select Area","Gulberg","DHA"].
                    for (AddressFieldsData af : addressFieldsDataArrayList) {
                        if (af.getName().equals("Area")) {
                            if (tempAreaList.size() > 0) {
                                tempAreaList.add(0, "Select Area");
                                af.setOptionsDataArrayList(tempAreaList);
                                af.setType("dropdown");
                            } else {
                                af.setOptionsDataArrayList(new ArrayList<>());
                                af.setType("textField");

                            }
                            af.setValue("");
                            break;
                        }
                    }
                    addressFieldsAdapter.notifyDataSetChanged();
                }
            } else if (addressFieldsData.getName().equalsIgnoreCase("area")) {
                Constants.selectedAddress.setArea(addressFieldsData.getValue());

            }
        }
    }


    @Override
    public void onWebCheckOut(User user, String checkout_url, String checkoutId) {
        // Adds the web checkout sheet on top of this form, keeping the form on the back stack.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(com.ixlero.ownsdk.R.id.dashboardframe, new ShopifyCheckoutSheetFragment(user, checkout_url)).addToBackStack(null).commit();

    }

    @Override
    public void onOrderFromCheckOut(OrderData orderData) {

        // Clearing the cart touches views and dialogs, so it is posted to the UI thread when an
        // activity is attached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearCartAfterOrder();
                }
            });

        } else {
            clearCartAfterOrder();
        }
    }

    /**
     * After the buyer identity update, in-app checkout may first need a payment customer. A guest
     * with SafePay enabled and no token, or a logged-in user without a stored phone once SafePay
     * is enabled, goes to createGuestSafePayCustomer, which continues in onResponseSafePayGuest;
     * otherwise shipping rates are worked out and CheckoutFragment opens.
     */
    @Override
    public void onCartBuyerIdentityUpdate(User user) {
        if (Constants.checkout_method.equals("app")) {
            if (!UserHelper.getCurrentUser().getLogin().equals("true")) {
                if (Constants.isSafePayEnabled) {
                    if (UserHelper.getCurrentUser().getSafePayPaymentToken().isEmpty()) {
                        showLoadingDialog();
                        informationPresenter.createGuestSafePayCustomer(user);
                        return;
                    }

                }
            } else {
                // A logged-in user without a stored phone gets the profile updated first, whether
                // or not SafePay is enabled.
                if( !UserHelper.getCurrentUser().isPhoneNumberFound()) {
                    informationPresenter.updateProfile(user);
                    if (Constants.isSafePayEnabled) {
                        showLoadingDialog();
                        informationPresenter.createGuestSafePayCustomer(user);
                        return;
                    }
                }
            }


            if (!Constants.package_name.equals("com.ixlero.alfatahstore")) {
                try {
                    // proceedCheckout always puts one address in the list, so index 0 exists on
                    // that path.
                    String country = user.getOrderAddressDataArrayList().get(0).getCountryName();
                    if(Constants.shopping_zones==null){
                        Constants.shopping_zones=new JSONArray();
                    }
                    boolean foundRate=false;
                    // Finds every zone whose countries include the order country, ignoring case. A
                    // JSON null read through getString arrives as the text "null", which is what
                    // these checks compare against.
                    for (int l = 0; l < Constants.shopping_zones.length(); l++) {
                        JSONObject jsonO = Constants.shopping_zones.getJSONObject(l);
                        JSONArray arr = jsonO.getJSONArray("countries");
                        for (int k = 0; k < arr.length(); k++) {
                            if (arr.getJSONObject(k).getString("name").equalsIgnoreCase(country)) {
                                JSONArray weightArray = jsonO.getJSONArray("weight_based_shipping_rates");

                                Constants.shippingRateArrayList = new ArrayList<>();
                                if (weightArray.length() > 0) {
                                    for (int h = 0; h < weightArray.length(); h++) {
                                        // Weight rates are taken only when they have no lower
                                        // weight bound, whether or not they have an upper one.
                                        if (weightArray.getJSONObject(h).getString("weight_low").equals("null") && weightArray.getJSONObject(h).getString("weight_high").equals("null")) {
                                            ShippingRate shippingRate = new ShippingRate();
                                            shippingRate.setId(weightArray.getJSONObject(h).getString("id"));
                                            shippingRate.setShipping_name(weightArray.getJSONObject(h).getString("name"));
                                            shippingRate.setShipping_price(weightArray.getJSONObject(h).getString("price"));
                                            Constants.shippingRateArrayList.add(shippingRate);

                                        } else if (weightArray.getJSONObject(h).getString("weight_low").equals("null") && !weightArray.getJSONObject(h).getString("weight_high").equals("null")) {
                                            ShippingRate shippingRate = new ShippingRate();
                                            shippingRate.setId(weightArray.getJSONObject(h).getString("id"));
                                            shippingRate.setShipping_name(weightArray.getJSONObject(h).getString("name"));
                                            shippingRate.setShipping_price(weightArray.getJSONObject(h).getString("price"));
                                            Constants.shippingRateArrayList.add(shippingRate);
                                        }

                                    }

                                }

                                // Price rates with no minimum and no maximum are kept. Rates with
                                // only a maximum are kept when checkOrderAmount lies between 0 and
                                // that maximum: amount 2500 keeps a 3000 maximum and drops a 2000
                                // one.
                                JSONArray priceArray = jsonO.getJSONArray("price_based_shipping_rates");
                                Constants.shippingRateArrayList = new ArrayList<>();
                                if (priceArray.length() > 0) {
                                    for (int h = 0; h < priceArray.length(); h++) {
                                        if ((priceArray.getJSONObject(h).getString("min_order_subtotal").equals("null") && priceArray.getJSONObject(h).getString("max_order_subtotal").equals("null"))) {
                                            ShippingRate shippingRate = new ShippingRate();
                                            shippingRate.setId(priceArray.getJSONObject(h).getString("id"));
                                            shippingRate.setShipping_name(priceArray.getJSONObject(h).getString("name"));
                                            shippingRate.setShipping_price(priceArray.getJSONObject(h).getString("price"));
                                            Constants.shippingRateArrayList.add(shippingRate);

                                        } else if ((priceArray.getJSONObject(h).getString("min_order_subtotal").equals("null") && !priceArray.getJSONObject(h).getString("max_order_subtotal").equals("null"))) {
                                            float maxAmount = Float.parseFloat(priceArray.getJSONObject(h).getString("max_order_subtotal"));
                                            if ((checkOrderAmount >= 0) && (checkOrderAmount <= maxAmount)) {
                                                ShippingRate shippingRate = new ShippingRate();
                                                shippingRate.setId(priceArray.getJSONObject(h).getString("id"));
                                                shippingRate.setShipping_name(priceArray.getJSONObject(h).getString("name"));
                                                shippingRate.setShipping_price(priceArray.getJSONObject(h).getString("price"));
                                                Constants.shippingRateArrayList.add(shippingRate);
                                            }
                                        }

                                    }

                                }
                                foundRate=true;
                            }
                        }
                    }
                    // When no zone lists the country, the zone that lists "Rest of World" supplies
                    // the rates by the same rules.
                    if(!foundRate){
                        for (int l = 0; l < Constants.shopping_zones.length(); l++) {
                            JSONObject jsonO = Constants.shopping_zones.getJSONObject(l);
                            JSONArray arr = jsonO.getJSONArray("countries");
                            for (int k = 0; k < arr.length(); k++) {
                                if (arr.getJSONObject(k).getString("name").equalsIgnoreCase("Rest of World")) {
                                    JSONArray weightArray = jsonO.getJSONArray("weight_based_shipping_rates");

                                    Constants.shippingRateArrayList = new ArrayList<>();
                                    if (weightArray.length() > 0) {
                                        for (int h = 0; h < weightArray.length(); h++) {
                                            if (weightArray.getJSONObject(h).getString("weight_low").equals("null") && weightArray.getJSONObject(h).getString("weight_high").equals("null")) {
                                                ShippingRate shippingRate = new ShippingRate();
                                                shippingRate.setId(weightArray.getJSONObject(h).getString("id"));
                                                shippingRate.setShipping_name(weightArray.getJSONObject(h).getString("name"));
                                                shippingRate.setShipping_price(weightArray.getJSONObject(h).getString("price"));
                                                Constants.shippingRateArrayList.add(shippingRate);

                                            } else if (weightArray.getJSONObject(h).getString("weight_low").equals("null") && !weightArray.getJSONObject(h).getString("weight_high").equals("null")) {
                                                ShippingRate shippingRate = new ShippingRate();
                                                shippingRate.setId(weightArray.getJSONObject(h).getString("id"));
                                                shippingRate.setShipping_name(weightArray.getJSONObject(h).getString("name"));
                                                shippingRate.setShipping_price(weightArray.getJSONObject(h).getString("price"));
                                                Constants.shippingRateArrayList.add(shippingRate);
                                            }

                                        }

                                    }
                                    JSONArray priceArray = jsonO.getJSONArray("price_based_shipping_rates");
                                    Constants.shippingRateArrayList = new ArrayList<>();
                                    if (priceArray.length() > 0) {
                                        for (int h = 0; h < priceArray.length(); h++) {
                                            if ((priceArray.getJSONObject(h).getString("min_order_subtotal").equals("null") && priceArray.getJSONObject(h).getString("max_order_subtotal").equals("null"))) {
                                                ShippingRate shippingRate = new ShippingRate();
                                                shippingRate.setId(priceArray.getJSONObject(h).getString("id"));
                                                shippingRate.setShipping_name(priceArray.getJSONObject(h).getString("name"));
                                                shippingRate.setShipping_price(priceArray.getJSONObject(h).getString("price"));
                                                Constants.shippingRateArrayList.add(shippingRate);

                                            } else if ((priceArray.getJSONObject(h).getString("min_order_subtotal").equals("null") && !priceArray.getJSONObject(h).getString("max_order_subtotal").equals("null"))) {
                                                float maxAmount = Float.parseFloat(priceArray.getJSONObject(h).getString("max_order_subtotal"));
                                                if ((checkOrderAmount >= 0) && (checkOrderAmount <= maxAmount)) {
                                                    ShippingRate shippingRate = new ShippingRate();
                                                    shippingRate.setId(priceArray.getJSONObject(h).getString("id"));
                                                    shippingRate.setShipping_name(priceArray.getJSONObject(h).getString("name"));
                                                    shippingRate.setShipping_price(priceArray.getJSONObject(h).getString("price"));
                                                    Constants.shippingRateArrayList.add(shippingRate);
                                                }
                                            }

                                        }

                                    }
                                }
                            }

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }



            // The checkout screen is added on top with the buyer and checkout_type, so back
            // returns to this form.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(com.ixlero.ownsdk.R.anim.enter, com.ixlero.ownsdk.R.anim.exit, com.ixlero.ownsdk.R.anim.pop_enter, com.ixlero.ownsdk.R.anim.pop_exit)
                    .add(com.ixlero.ownsdk.R.id.dashboardframe, new CheckoutFragment(user, checkout_type)).addToBackStack(null).commit();
        } else {
            // Outside in-app checkout, the updated buyer is sent to web checkout, which answers
            // through onWebCheckOut.
            showLoadingDialog();
            informationPresenter.webCheckOut(user, Constants.getCartDataArrayList());
        }

    }

    /**
     * Saves the phone flag, order address and SafePay token on the stored user, works out shipping
     * rates as in onCartBuyerIdentityUpdate, then opens CheckoutFragment using the constructor
     * without checkout_type.
     */
    @Override
    public void onResponseSafePayGuest(User user) {
        User currentUser=UserHelper.getCurrentUser();

        currentUser.setPhoneNumberFound(true);
        currentUser.setOrderAddressDataArrayList(user.getOrderAddressDataArrayList());
        currentUser.setSafePayPaymentToken(user.getSafePayPaymentToken());
        UserHelper.saveCurrentUser(currentUser);

        if (!Constants.package_name.equals("com.ixlero.alfatahstore")) {
            try {
                String country = user.getOrderAddressDataArrayList().get(0).getCountryName();
                if(Constants.shopping_zones==null){
                    Constants.shopping_zones=new JSONArray();
                }
                boolean foundRate=false;
                for (int l = 0; l < Constants.shopping_zones.length(); l++) {
                    JSONObject jsonO = Constants.shopping_zones.getJSONObject(l);
                    JSONArray arr = jsonO.getJSONArray("countries");
                    for (int k = 0; k < arr.length(); k++) {
                        if (arr.getJSONObject(k).getString("name").equalsIgnoreCase(country)) {
                            JSONArray weightArray = jsonO.getJSONArray("weight_based_shipping_rates");

                            Constants.shippingRateArrayList = new ArrayList<>();
                            if (weightArray.length() > 0) {
                                for (int h = 0; h < weightArray.length(); h++) {
                                    if (weightArray.getJSONObject(h).getString("weight_low").equals("null") && weightArray.getJSONObject(h).getString("weight_high").equals("null")) {
                                        ShippingRate shippingRate = new ShippingRate();
                                        shippingRate.setId(weightArray.getJSONObject(h).getString("id"));
                                        shippingRate.setShipping_name(weightArray.getJSONObject(h).getString("name"));
                                        shippingRate.setShipping_price(weightArray.getJSONObject(h).getString("price"));
                                        Constants.shippingRateArrayList.add(shippingRate);

                                    } else if (weightArray.getJSONObject(h).getString("weight_low").equals("null") && !weightArray.getJSONObject(h).getString("weight_high").equals("null")) {
                                        ShippingRate shippingRate = new ShippingRate();
                                        shippingRate.setId(weightArray.getJSONObject(h).getString("id"));
                                        shippingRate.setShipping_name(weightArray.getJSONObject(h).getString("name"));
                                        shippingRate.setShipping_price(weightArray.getJSONObject(h).getString("price"));
                                        Constants.shippingRateArrayList.add(shippingRate);
                                    }

                                }

                            }

                            JSONArray priceArray = jsonO.getJSONArray("price_based_shipping_rates");
                            Constants.shippingRateArrayList = new ArrayList<>();
                            if (priceArray.length() > 0) {
                                for (int h = 0; h < priceArray.length(); h++) {
                                    if ((priceArray.getJSONObject(h).getString("min_order_subtotal").equals("null") && priceArray.getJSONObject(h).getString("max_order_subtotal").equals("null"))) {
                                        ShippingRate shippingRate = new ShippingRate();
                                        shippingRate.setId(priceArray.getJSONObject(h).getString("id"));
                                        shippingRate.setShipping_name(priceArray.getJSONObject(h).getString("name"));
                                        shippingRate.setShipping_price(priceArray.getJSONObject(h).getString("price"));
                                        Constants.shippingRateArrayList.add(shippingRate);

                                    } else if ((priceArray.getJSONObject(h).getString("min_order_subtotal").equals("null") && !priceArray.getJSONObject(h).getString("max_order_subtotal").equals("null"))) {
                                        float maxAmount = Float.parseFloat(priceArray.getJSONObject(h).getString("max_order_subtotal"));
                                        if ((checkOrderAmount >= 0) && (checkOrderAmount <= maxAmount)) {
                                            ShippingRate shippingRate = new ShippingRate();
                                            shippingRate.setId(priceArray.getJSONObject(h).getString("id"));
                                            shippingRate.setShipping_name(priceArray.getJSONObject(h).getString("name"));
                                            shippingRate.setShipping_price(priceArray.getJSONObject(h).getString("price"));
                                            Constants.shippingRateArrayList.add(shippingRate);
                                        }
                                    }

                                }

                            }
                            foundRate=true;
                        }
                    }
                }
                // Falls back to the "Rest of World" zone when no zone listed the order country.
                if(!foundRate){
                    for (int l = 0; l < Constants.shopping_zones.length(); l++) {
                        JSONObject jsonO = Constants.shopping_zones.getJSONObject(l);
                        JSONArray arr = jsonO.getJSONArray("countries");
                        for (int k = 0; k < arr.length(); k++) {
                            if (arr.getJSONObject(k).getString("name").equalsIgnoreCase("Rest of World")) {
                                JSONArray weightArray = jsonO.getJSONArray("weight_based_shipping_rates");

                                Constants.shippingRateArrayList = new ArrayList<>();
                                if (weightArray.length() > 0) {
                                    for (int h = 0; h < weightArray.length(); h++) {
                                        if (weightArray.getJSONObject(h).getString("weight_low").equals("null") && weightArray.getJSONObject(h).getString("weight_high").equals("null")) {
                                            ShippingRate shippingRate = new ShippingRate();
                                            shippingRate.setId(weightArray.getJSONObject(h).getString("id"));
                                            shippingRate.setShipping_name(weightArray.getJSONObject(h).getString("name"));
                                            shippingRate.setShipping_price(weightArray.getJSONObject(h).getString("price"));
                                            Constants.shippingRateArrayList.add(shippingRate);

                                        } else if (weightArray.getJSONObject(h).getString("weight_low").equals("null") && !weightArray.getJSONObject(h).getString("weight_high").equals("null")) {
                                            ShippingRate shippingRate = new ShippingRate();
                                            shippingRate.setId(weightArray.getJSONObject(h).getString("id"));
                                            shippingRate.setShipping_name(weightArray.getJSONObject(h).getString("name"));
                                            shippingRate.setShipping_price(weightArray.getJSONObject(h).getString("price"));
                                            Constants.shippingRateArrayList.add(shippingRate);
                                        }

                                    }

                                }
                                JSONArray priceArray = jsonO.getJSONArray("price_based_shipping_rates");
                                Constants.shippingRateArrayList = new ArrayList<>();
                                if (priceArray.length() > 0) {
                                    for (int h = 0; h < priceArray.length(); h++) {
                                        if ((priceArray.getJSONObject(h).getString("min_order_subtotal").equals("null") && priceArray.getJSONObject(h).getString("max_order_subtotal").equals("null"))) {
                                            ShippingRate shippingRate = new ShippingRate();
                                            shippingRate.setId(priceArray.getJSONObject(h).getString("id"));
                                            shippingRate.setShipping_name(priceArray.getJSONObject(h).getString("name"));
                                            shippingRate.setShipping_price(priceArray.getJSONObject(h).getString("price"));
                                            Constants.shippingRateArrayList.add(shippingRate);

                                        } else if ((priceArray.getJSONObject(h).getString("min_order_subtotal").equals("null") && !priceArray.getJSONObject(h).getString("max_order_subtotal").equals("null"))) {
                                            float maxAmount = Float.parseFloat(priceArray.getJSONObject(h).getString("max_order_subtotal"));
                                            if ((checkOrderAmount >= 0) && (checkOrderAmount <= maxAmount)) {
                                                ShippingRate shippingRate = new ShippingRate();
                                                shippingRate.setId(priceArray.getJSONObject(h).getString("id"));
                                                shippingRate.setShipping_name(priceArray.getJSONObject(h).getString("name"));
                                                shippingRate.setShipping_price(priceArray.getJSONObject(h).getString("price"));
                                                Constants.shippingRateArrayList.add(shippingRate);
                                            }
                                        }

                                    }

                                }
                            }
                        }

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(com.ixlero.ownsdk.R.anim.enter, com.ixlero.ownsdk.R.anim.exit, com.ixlero.ownsdk.R.anim.pop_enter, com.ixlero.ownsdk.R.anim.pop_exit)
                .add(com.ixlero.ownsdk.R.id.dashboardframe, new CheckoutFragment(user)).addToBackStack(null).commit();

    }

    /**
     * Adds the new address to the stored user and the shared address list, saves the user and
     * selects the address. On the UI thread it closes the create dialog; initAddressDropdown then
     * finds the address by its display text and fills the form.
     */
    @Override
    public void onAddressCreated(AddressData addressData) {
        User user=UserHelper.getCurrentUser();
        user.getAddressDataArrayList().add(addressData);
        Constants.getAddressDataArrayList().add(addressData);
        UserHelper.saveCurrentUser(user);
        Constants.selectedAddress=addressData;
        if (getActivity()!= null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (addressCityDialog!=null && addressCityDialog.isShowing()){
                        addressCityDialog.dismiss();
                    }
                    initAddressDropdown();

                }
            });
        }

    }

    /**
     * Success needs error false, code 200 and message "Success". Only a loyalty_on_discount of "1"
     * shows the signup dialog; any other outcome, parse failures included, continues with
     * proceedCheckout.
     */
    @Override
    public void onShopSmartOptionResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean error = false;
            int code = 0;
            String msg="";
            String loyaltyOnDiscount="0";
            String discountMsg="";
            if (!jsonObject.isNull("error"))
                error = jsonObject.getBoolean("error");

            if (!jsonObject.isNull("code"))
                code = jsonObject.getInt("code");

            if (!jsonObject.isNull("message"))
                msg = jsonObject.getString("message");


            if ((!error) && (code==200) && (msg.equals("Success"))) {

                if (!jsonObject.isNull("data")) {
                    JSONObject dataObj=jsonObject.getJSONObject("data");

                    if(!dataObj.isNull("loyalty_on_discount"))
                        loyaltyOnDiscount=dataObj.getString("loyalty_on_discount");

                    if(!dataObj.isNull("display_msg"))
                        discountMsg=dataObj.getString("display_msg");

                    if(loyaltyOnDiscount.equals("1"))
                        showShopSmartLoyaltySignup(discountMsg);
                    else
                        proceedCheckout(checkout_type);


                } else {
                    proceedCheckout(checkout_type);
                }

            } else {
                proceedCheckout(checkout_type);
            }

        } catch (JSONException e) {
            proceedCheckout(checkout_type);
        }
    }

    /**
     * Closes the loading dialog, if one is showing, for presenter calls that end without another
     * screen.
     */
    @Override
    public void onHideProgress() {
        loadingDismiss();
    }

    /**
     * Without a connection, the fixed no-internet message replaces the title and detail the
     * presenter sent.
     */
    @Override
    public void onFailure(String title, String detail) {
        loadingDismiss();
        if (Constants.isInternetConnected()) {
            errorDialog(title, detail);
        } else {
            errorDialog("Error", getString(com.ixlero.ownsdk.R.string.no_internet));
        }
    }
}
