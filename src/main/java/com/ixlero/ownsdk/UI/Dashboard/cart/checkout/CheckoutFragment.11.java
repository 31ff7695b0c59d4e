package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.ixlero.ownsdk.ApiClient.RestApiClient;
import com.ixlero.ownsdk.Data.Cart.BillingData;
import com.ixlero.ownsdk.Data.Cart.CartData;
import com.ixlero.ownsdk.Data.Cart.DeliveryDateData;
import com.ixlero.ownsdk.Data.Cart.PaymentData;
import com.ixlero.ownsdk.Data.DeliverySlotsData;
import com.ixlero.ownsdk.Data.ScheduleDeliveryData;
import com.ixlero.ownsdk.Data.ShippingRate;
import com.ixlero.ownsdk.Data.User;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.cart.checkout.ScheduleDelivery.DeliverySlotsAdapter;
import com.ixlero.ownsdk.UI.Dashboard.cart.checkout.ScheduleDelivery.ScheduleDeliveryAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.databinding.FragmentCheckoutBinding;
import com.ixlero.ownsdk.views_customs.slidetounlock.ISlideListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutFragment extends Fragment implements View.OnClickListener, PaymentAdapter.PaymentListener, DeliveryDateAdapter.DeliveryDateListener, ISlideListener, CheckoutMvpView, ShippingRatesAdapter.ShippingRateListener, ScheduleDeliveryAdapter.ScheduleDeliveryListener {
    FragmentCheckoutBinding checkoutBinding;
    int mYear;
    int mMonth;
    int mDay;
    String message = "";
    DeliveryDateAdapter dateAdapter;
    int allItems = 0;
    Dialog loadingDialog;
    ShippingRate shippingRate;
    ShippingRatesAdapter shippingRatesAdapter;
    User user;
    String payment_id = "";
    String payment_name = "";
    ArrayList<String> generated_urls = new ArrayList<>();

    @Subscribe
    public void getMessage(Event.ParentUpdateView parentUpdateView) {

    }

    public float getMatchProductsInDiscount(String allocation_method, JSONObject targetSelection, JSONObject customerGetsMap)
    {
        float price = 0f;
        try {
            if(allocation_method.equals("") && targetSelection==null)
            {
                if(!customerGetsMap.isNull("product_list"))
                {
                    JSONArray productList = customerGetsMap.getJSONArray("product_list");
                    for (int i=0;i<productList.length();i++)
                    {
                        for(CartData cartData:Constants.cartDataArrayList)
                        {
                            if(productList.getString(i).equals(cartData.getProduct_id()))
                            {
                                price = price + (Float.parseFloat(cartData.getProductPrice())*cartData.getProductQuantity());
                                break;
                            }
                        }
                    }
                }
                return price;
            }
            else if(allocation_method.equals("buy_x_quantity") || allocation_method.equals("buy_x_price"))
            {
                if(!targetSelection.isNull("prerequisite_product_ids"))
                {
                    JSONArray prerequisite_product_ids = targetSelection.getJSONArray("prerequisite_product_ids");
                    for (int i=0;i<prerequisite_product_ids.length();i++)
                    {
                        for (CartData cartData:Constants.cartDataArrayList)
                        {
                            if(prerequisite_product_ids.getString(i).equals(cartData.getProduct_id()))
                            {
                                price = price + (Float.parseFloat(cartData.getProductPrice())*cartData.getProductQuantity());
                                allItems = allItems + cartData.getProductQuantity();
                                break;
                            }
                        }
                    }
                }
                if(!targetSelection.isNull("prerequisite_variant_ids"))
                {
                    JSONArray prerequisite_product_ids = targetSelection.getJSONArray("prerequisite_variant_ids");
                    for (int i=0;i<prerequisite_product_ids.length();i++)
                    {
                        for (CartData cartData:Constants.cartDataArrayList)
                        {
                            if(prerequisite_product_ids.getString(i).equals(cartData.getSelectVariant().getVariantId()))
                            {
                                price = price + (Float.parseFloat(cartData.getSelectVariant().getCompareAtPrice())*cartData.getProductQuantity());
                                allItems = allItems + cartData.getProductQuantity();
                                break;
                            }
                        }
                    }
                }
                return price;
            }
            else
            {
                ArrayList<String> productId = new ArrayList();
                if(!targetSelection.isNull("entitled_collection_ids"))
                {
                    JSONArray entitled_collection_ids = targetSelection.getJSONArray("entitled_collection_ids");
                    for (CartData cartData:Constants.cartDataArrayList)
                    {
                        for (int i=0;i<entitled_collection_ids.length();i++) {
                            if(cartData.getCollectionsArrayList().contains(entitled_collection_ids.getString(i))) {
                                price = price + (Float.parseFloat(cartData.getProductPrice())*cartData.getProductQuantity());
                                allItems = allItems + cartData.getProductQuantity();
                                productId.add(cartData.getProduct_id());
                                break;
                            }
                        }
                    }
                }
                if(!targetSelection.isNull("entitled_product_ids"))
                {
                    JSONArray entitled_product_ids = targetSelection.getJSONArray("entitled_product_ids");
                    for (CartData cartData:Constants.cartDataArrayList)
                    {
                        for (int i=0;i<entitled_product_ids.length();i++)
                        {
                            if(entitled_product_ids.getString(i).equals(cartData.getProduct_id())){
                                if(!productId.contains(cartData.getProduct_id()))
                                {
                                    price = price + (Float.parseFloat(cartData.getProductPrice())*cartData.getProductQuantity());
                                    allItems = allItems + cartData.getProductQuantity();
                                    break;
                                }
                            }
                        }
                    }
                }
                if(!targetSelection.isNull("entitled_variant_ids"))
                {
                    JSONArray entitled_variant_ids = targetSelection.getJSONArray("entitled_variant_ids");
                    for (CartData cartData:Constants.cartDataArrayList)
                    {
                        for (int i=0;i<entitled_variant_ids.length();i++)
                        {
                            if(entitled_variant_ids.getString(i).equals(cartData.getSelectVariant().getVariantId()))
                            {
                                if(!productId.contains(cartData.getProduct_id()))
                                {
                                    price = price + (Float.parseFloat(cartData.getSelectVariant().getCompareAtPrice())*cartData.getProductQuantity());
                                    allItems = allItems + cartData.getProductQuantity();
                                    break;

                                }
                            }
                        }
                    }
                }
                if(targetSelection.getString("target_type").equals("shipping_line")) {
                    for (CartData cartData:Constants.getCartDataArrayList())
                    {
                        allItems = allItems + cartData.getProductQuantity();
                        price = price + ((Float.parseFloat(cartData.getProductPrice())+Float.parseFloat(cartData.getExtraPrice()))*(cartData.getProductQuantity()));
                    }
                }

                return price;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return price;
        }
    }

    public boolean getShippingPrice(JSONObject entity)
    {
        try {
            float shippingPrice = 0;
            if(!entity.isNull("prerequisite_shipping_price_range"))
            {
                JSONObject prerequisite_shipping_price_range = entity.getJSONObject("prerequisite_shipping_price_range");
                if(!prerequisite_shipping_price_range.isNull("less_than_or_equal_to"))
                {
                    shippingPrice = Float.parseFloat(prerequisite_shipping_price_range.getString("less_than_or_equal_to"));
                }
            }


            for (BillingData billingData:Constants.getBillingDataArrayList())
            {
                if(billingData.getBilling_type().equals("delivery"))
                {
                    if(Float.parseFloat(billingData.getBilling_value())<=shippingPrice)
                    {
                        return true;
                    }
                    else
                    {
                        message = "This coupon code is applicable if delivery charges is less than or equal to "+shippingPrice+".";
                    }
                    break;
                }
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
    }

    private void showDatePickerDialog(DeliveryDateData data) {

        Calendar cal = Calendar.getInstance();
        if(data.getStatus().equals("Next Day")) {
            cal.add(Calendar.DATE, 1);
        }
        mYear = cal.get(Calendar.YEAR);
        mMonth = cal.get(Calendar.MONTH);
        mDay = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                (view, year, monthOfYear, dayOfMonth) -> {
                    data.setDate(dayOfMonth+"/"+(monthOfYear+1)+"/"+year);
                    data.setName("Delivery on Date ("+data.getDate()+")");

                    int i=0;
                    for (DeliveryDateData deliveryDateData:Constants.getDeliveryDateDataArrayList())
                    {
                        if(deliveryDateData.getId().equals(data.getId()))
                        {
                            deliveryDateData.setName(data.getName());
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                            Calendar deliveryDate = Calendar.getInstance();
                            deliveryDate.set(Calendar.YEAR,year);
                            deliveryDate.set(Calendar.MONTH,monthOfYear);
                            deliveryDate.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                            deliveryDateData.setDeliveryTime(formatter.format(deliveryDate.getTime()));
                            Constants.getDeliveryDateDataArrayList().set(i,deliveryDateData);
                            break;
                        }
                        i++;
                    }
                    dateAdapter.setData(Constants.getDeliveryDateDataArrayList());
                }, mYear, mMonth, mDay);
        datePickerDialog.getDatePicker().setMinDate(cal.getTimeInMillis());
        Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.DATE,Integer.parseInt(data.getDay()));
        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        datePickerDialog.show();
    }

    private void showLoadingDialog() {
        loadingDismiss();
        loadingDialog = new Dialog(getActivity());
        loadingDialog.setCancelable(false);

        LayoutInflater li = LayoutInflater.from(getActivity());
        View layout = li.inflate(R.layout.loading_dialog, null);
        loadingDialog.setContentView(layout);
        loadingDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        CardView loadingRootCv = layout.findViewById(R.id.loadingRootCv);
        if (Constants.app_corners_style.equals("square")){
            loadingRootCv.setRadius(0);
        }
        if(!Constants.package_name.equals("com.ixlero.alfatahstore")) {
            loadingRootCv.setCardBackgroundColor(Color.TRANSPARENT);
        }
        DisplayMetrics display = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
        int width = display.widthPixels;

        WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        loadingDialog.getWindow().setAttributes(params);

        loadingDialog.show();
        loadingDialog.setCancelable(false);
    }

    private void loadingDismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void errorDialog(String title, String subTitle) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog errorDialog = new Dialog(getActivity());
                    LayoutInflater li = LayoutInflater.from(getActivity());
                    View layout = li.inflate(R.layout.error_content_layout, null);
                    errorDialog.setContentView(layout);
                    errorDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
                    TextView msg = layout.findViewById(R.id.textView);
                    msg.setText(title);
                    TextView msg2 = layout.findViewById(R.id.textView2);
                    msg2.setText(subTitle);

                    TextView doneButton = layout.findViewById(R.id.yes_btn);
                    doneButton.setText("OK");
                    doneButton.setOnClickListener(view -> {
                        errorDialog.dismiss();
                    });

                    if (Constants.app_corners_style.equals("square")){
                        GradientDrawable shape1 =  new GradientDrawable();
                        shape1.setColor(getResources().getColor(R.color.white));
                        shape1.setCornerRadius(0);
                        layout.setBackground(shape1);

                        GradientDrawable shape2 =  new GradientDrawable();
                        shape2.setColor(getResources().getColor(R.color.App_theme_color));
                        shape2.setCornerRadius(0);
                        doneButton.setBackground(shape2);
                    }

                    try {
                        if (Constants.app_colors.has("general") && !Constants.app_colors.isNull("general")) {
                            GradientDrawable shape =  new GradientDrawable();
                            shape.setColor(Color.parseColor(Constants.app_colors.getJSONObject("general").getString("button_background")));
                            if (Constants.app_corners_style.equals("square")){
                                shape.setCornerRadius(0);
                            }else {
                                shape.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
                            }
                            doneButton.setBackground(shape);
                            doneButton.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("general").getString("button_text")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DisplayMetrics display = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
                    int width = display.widthPixels;

                    WindowManager.LayoutParams params = errorDialog.getWindow().getAttributes();
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.width = width / 100 * 85;
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    errorDialog.getWindow().setAttributes(params);
                    errorDialog.show();
                }
            });
        }
    }

    public void showPayment(String order, String orderAmount, PaymentData paymentData)
    {
        Dialog useKey = new Dialog(getActivity());
        LayoutInflater li1 = LayoutInflater.from(getActivity());
        View layout1 = li1.inflate(R.layout.activity_payment, null);
        useKey.setContentView(layout1);
        useKey.getWindow().setBackgroundDrawable(new BitmapDrawable());
        boolean[] allow_back = {true};
        String hosted_gateway_url = paymentData.getHosted_gateway_url();
        String postData = "";
        try {
            postData = "api_key=" + URLEncoder.encode(RestApiClient.payment_api_key, "UTF-8")
                    + "&cart_id=" + URLEncoder.encode(RestApiClient.payment_api_key + "_" + UserHelper.getOrderKey(), "UTF-8")
                    + "&sync_id=" + URLEncoder.encode(paymentData.getSync_id(), "UTF-8")
                    + "&sales_channel=" + URLEncoder.encode("Android", "UTF-8")
                    + "&order=" +  URLEncoder.encode(order,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        TextView title = layout1.findViewById(R.id.textView11);
        title.setText(paymentData.getPaymentName());
        WebView web = layout1.findViewById(R.id.webView);
        ImageView backIv = layout1.findViewById(R.id.backIv);

        try {
            if (Constants.app_header_appearance != null) {
                title.setBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_background_color")));
                title.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_primary_text_color")));
                backIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));
            }
            if (Constants.app_colors.has("header") && !Constants.app_colors.isNull("header")) {
                title.setBackgroundColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("background_color")));
                title.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("text_color")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        backIv.setOnClickListener(view -> {
            useKey.dismiss();
            resetSlider();
            dragFinishedClearView();
        });

        useKey.setOnDismissListener(dialog -> {
            resetSlider();
            dragFinishedClearView();
            Constants.enableMicrosoftClarity();
        });

        useKey.setOnKeyListener((dialog, keyCode, event) -> {
            if ((keyCode ==  KeyEvent.KEYCODE_BACK)) {
                if(event.getAction() ==  KeyEvent.ACTION_UP) {
                    if(allow_back[0]) {
                        resetSlider();
                        dragFinishedClearView();
                        useKey.dismiss();
                    }
                }
                return true;
            }
            return false;
        });


        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setDatabaseEnabled(true);
        web.clearCache(true);
        web.clearHistory();
        web.clearFormData();
        web.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (view.getProgress()==100) {
                    boolean isMatched = false;
                    for (String str:generated_urls)
                    {
                        if (url.contains(str))
                        {
                            isMatched = true;
                            break;
                        }
                    }

                    if (!isMatched)
                    {
                        allow_back[0] = false;
                        backIv.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        allow_back[0] = true;
                        backIv.setVisibility(View.VISIBLE);
                    }

                    if (url.contains("status=") && url.contains("message="))
                    {
                        Uri uri = Uri.parse(url);
                        uri.getAuthority();
                        uri.getPath();
                        uri.getScheme();
                        uri.getQueryParameterNames();

                        String status = uri.getQueryParameter("status");
                        String message = uri.getQueryParameter("message");
                        String orderId = uri.getQueryParameter("order_id");

                        if(!UserHelper.getCurrentUser().getLogin().equals("true"))
                        {
                            showLoadingDialog();
                            loadingDismiss();
                            Constants.guestOrder = null;
                            paymentBack(status,message,orderId);
                            Constants.getOrderFromId(user,orderId);
                        }
                        else {
                            paymentBack(status, message, "");
                        }


                        useKey.dismiss();
                    }
                }
            }
        });
        web.postUrl(hosted_gateway_url, postData.getBytes());

        DisplayMetrics display = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);

        WindowManager.LayoutParams params = useKey.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        useKey.getWindow().setAttributes(params);
        useKey.show();
    }

    @Override
    public void onShippingRate(ShippingRate shippingRate, int position) {
        for (ShippingRate shippingRate2:Constants.shippingRateArrayList)
        {
            shippingRate2.setSelected(false);
        }
        shippingRate.setSelected(true);
        this.shippingRate = shippingRate;

        Constants.shipping_name = shippingRate.getShipping_name();
        shippingRatesAdapter.setData(Constants.shippingRateArrayList);
        initBilling();
        initCardPayments();
        paymentsGateways();
        initPayment();
        for (PaymentData paymentData:Constants.paymentDataArrayList)
        {
            if (paymentData.isSelected())
            {
                payment_id = paymentData.getSync_id();
                payment_name = paymentData.getPaymentName();
            }
        }
    }


    @Override
    public void onLoyaltyOTPResponse(JSONObject response) {

    }

    @Override
    public void onScheduleDelivery(ScheduleDeliveryData scheduleDeliveryData, int position) {
        checkoutBinding.deliverySlotsRv.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        DeliverySlotsAdapter adapter = new DeliverySlotsAdapter(getActivity(),
                scheduleDeliveryData.getDeliverySlotsDataArrayList(),
                new DeliverySlotsAdapter.DeliverySlotsListener() {
                    @Override
                    public void onDeliverySlot(ArrayList<DeliverySlotsData> data,DeliverySlotsData deliverySlotsData, int position) {
                        scheduleDeliveryData.setDeliverySlotsDataArrayList(data);
                    }
                });
        checkoutBinding.deliverySlotsRv.setAdapter(adapter);
    }
}
