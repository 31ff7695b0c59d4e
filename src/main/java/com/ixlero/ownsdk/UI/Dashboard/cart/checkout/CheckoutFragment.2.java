package com.ixlero.ownsdk.UI.Dashboard.cart.checkout;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.SupportMapFragment;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.cart.checkout.ScheduleDelivery.ScheduleDeliveryAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.FragmentCheckoutBinding;
import com.ixlero.ownsdk.views_customs.slidetounlock.ISlideChangeListener;
import com.ixlero.ownsdk.views_customs.slidetounlock.ISlideListener;
import com.ixlero.ownsdk.views_customs.slidetounlock.SlideLayout;
import com.ixlero.ownsdk.views_customs.slidetounlock.renderers.ScaleRenderer;
import com.ixlero.ownsdk.views_customs.slidetounlock.sliders.HorizontalSlider;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutFragment extends Fragment implements View.OnClickListener, PaymentAdapter.PaymentListener,
        DeliveryDateAdapter.DeliveryDateListener, ISlideListener, CheckoutMvpView,
        ShippingRatesAdapter.ShippingRateListener, ScheduleDeliveryAdapter.ScheduleDeliveryListener {
    FragmentCheckoutBinding checkoutBinding;
    CheckoutPresenter checkoutPresenter;
    int value = 0;

    int temp = 0;
    boolean isAutoApply = false;
    SupportMapFragment mapFragment;
    JSONObject checkoutSetting = null;
    String checkout_button_style = "";
    String dragBorderColor = "#000000";
    String dragIcon = "";
    String checkout_button_display_type = "static";

    /*
     * Wires up the checkout screen's views and listeners, styles its backgrounds and
     * sliders, and decides which parts of the layout are visible.
     */
    private void initViews() {

        checkoutBinding.backCheckoutIv.setOnClickListener(CheckoutFragment.this);
        checkoutBinding.editContactBtn.setOnClickListener(CheckoutFragment.this);
        checkoutBinding.keyName.setOnClickListener(CheckoutFragment.this);
        checkoutBinding.keyImage.setOnClickListener(CheckoutFragment.this);
        checkoutBinding.keyImage.setColorFilter(getResources().getColor(R.color.App_theme_color));
        checkoutBinding.applyCodeTv.setOnClickListener(CheckoutFragment.this);
        checkoutBinding.placeOrderBtn.setOnClickListener(CheckoutFragment.this);
        checkoutBinding.StaticplaceOrderBtn.setOnClickListener(CheckoutFragment.this);
        checkoutBinding.addCardCl.setOnClickListener(CheckoutFragment.this);
        checkoutBinding.applyLoyaltyTv.setOnClickListener(CheckoutFragment.this);
        checkoutBinding.redeemApplyTv.setOnClickListener(CheckoutFragment.this);
        checkoutBinding.discountCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied discount field clears auto-apply and re-checks the discounts with an
                // empty user code.
                if (checkoutBinding.discountCodeEt.getText().length() <= 0) {
                    isAutoApply = false;
                    checkAppDiscounts("userCode", "");
                    Constants.hideKeyboard(getActivity(), checkoutBinding.getRoot());
                }
            }
        });
        checkoutBinding.orderNoteText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The note is only copied while the text is non-empty, so clearing the field keeps
                // the last non-empty note in cartBuyerData.
                if (checkoutBinding.orderNoteText.getText().length() > 0) {
                    Constants.cartBuyerData.setNote(checkoutBinding.orderNoteText.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (checkoutBinding.orderNoteText.getText().length() > 0) {
                    Constants.cartBuyerData.setNote(checkoutBinding.orderNoteText.getText().toString());
                    // The presenter is told about the note on every non-empty edit, not only when
                    // editing ends.
                    checkoutPresenter.cartNotUpdate(Constants.cartBuyerData.getNote());
                }
            }
        });
        // Loyalty sections appear only when smart options exist. Known rewards show the reward
        // block in place of the loyalty block, and the redeem controls depend on a positive
        // redeemAmnt.
        if (Constants.shopSmartOptionsObject != null) {
            checkoutBinding.loyaltyLabelTv.setVisibility(View.VISIBLE);
            checkoutBinding.loyaltyTextTv.setVisibility(View.VISIBLE);
            checkoutBinding.loyaltyLayout.setVisibility(View.VISIBLE);

            if (Constants.loyaltyInfoData != null && Constants.isLoyaltyRewardsFound) {
                checkoutBinding.loyaltyLabelTv.setVisibility(View.GONE);
                checkoutBinding.loyaltyTextTv.setVisibility(View.GONE);
                checkoutBinding.loyaltyLayout.setVisibility(View.GONE);

                checkoutBinding.rewardLabelTv.setVisibility(View.VISIBLE);
                checkoutBinding.rewardsTextTv.setVisibility(View.VISIBLE);
                checkoutBinding.loyaltyInfoLayout.setVisibility(View.VISIBLE);

                if (Constants.redeemAmnt > 0) {
                    checkoutBinding.noRedeemTextTv.setVisibility(View.GONE);
                    checkoutBinding.redeemNumberEt.setVisibility(View.VISIBLE);
                    checkoutBinding.redeemApplyTv.setVisibility(View.VISIBLE);
                    checkoutBinding.loyaltyInfoListRv.setVisibility(View.VISIBLE);
                } else {
                    checkoutBinding.noRedeemTextTv.setVisibility(View.VISIBLE);
                    checkoutBinding.redeemNumberEt.setVisibility(View.GONE);
                    checkoutBinding.redeemApplyTv.setVisibility(View.GONE);
                    checkoutBinding.loyaltyInfoListRv.setVisibility(View.GONE);
                }
            } else {
                checkoutBinding.rewardLabelTv.setVisibility(View.GONE);
                checkoutBinding.rewardsTextTv.setVisibility(View.GONE);
                checkoutBinding.loyaltyInfoLayout.setVisibility(View.GONE);
                // Without rewards data, this checks whether the customer is new to loyalty.
                checkNewLoyaltyCustomer();
            }
        } else {
            checkoutBinding.loyaltyLabelTv.setVisibility(View.GONE);
            checkoutBinding.loyaltyTextTv.setVisibility(View.GONE);
            checkoutBinding.loyaltyLayout.setVisibility(View.GONE);

            checkoutBinding.rewardLabelTv.setVisibility(View.GONE);
            checkoutBinding.rewardsTextTv.setVisibility(View.GONE);
            checkoutBinding.loyaltyInfoLayout.setVisibility(View.GONE);
        }
        // delivery_text must not be null here, since isEmpty is called on it directly.
        if (Constants.delivery_text.isEmpty()) {
            checkoutBinding.deliveryText.setVisibility(View.GONE);
        } else {
            checkoutBinding.deliveryText.setText(Constants.delivery_text);
        }
        // The note field is filled before layout styling, so its text watcher fires and sends the
        // stored note back to the presenter.
        if (Constants.cartBuyerData != null) {
            checkoutBinding.orderNoteText.setText(Constants.cartBuyerData.getNote());
        }
        // The square style flattens every card background to white with no radius. Input fields
        // also get a 1px dark grey stroke.
        if (Constants.app_corners_style.equals("square")) {
            GradientDrawable contactCard = new GradientDrawable();
            contactCard.setColor(getActivity().getResources().getColor(R.color.white));
            contactCard.setCornerRadius(0);
            checkoutBinding.contactInfoLayout.setBackground(contactCard);

            GradientDrawable checkout_card = new GradientDrawable();
            checkout_card.setColor(getActivity().getResources().getColor(R.color.white));
            checkout_card.setCornerRadius(0);
            checkoutBinding.summaryProductsLl.setBackground(checkout_card);

            GradientDrawable discount_code = new GradientDrawable();
            discount_code.setColor(getActivity().getResources().getColor(R.color.white));
            discount_code.setCornerRadius(0);
            checkoutBinding.discountLayout.setBackground(discount_code);

            GradientDrawable discount_et = new GradientDrawable();
            discount_et.setColor(getActivity().getResources().getColor(R.color.white));
            discount_et.setCornerRadius(0);
            discount_et.setStroke(1, getActivity().getResources().getColor(R.color.dark_grey));
            checkoutBinding.discountCodeEt.setBackground(discount_et);

            GradientDrawable apply_code = new GradientDrawable();
            apply_code.setColor(getActivity().getResources().getColor(R.color.second_primary_color));
            apply_code.setCornerRadius(0);
            checkoutBinding.applyCodeTv.setBackground(apply_code);

            GradientDrawable billing_ll = new GradientDrawable();
            billing_ll.setColor(getActivity().getResources().getColor(R.color.white));
            billing_ll.setCornerRadius(0);
            checkoutBinding.billingLl.setBackground(billing_ll);

            checkoutBinding.shippingLinearLayout.setRadius(0);

            GradientDrawable order_note_et = new GradientDrawable();
            order_note_et.setColor(getActivity().getResources().getColor(R.color.white));
            order_note_et.setCornerRadius(0);
            order_note_et.setStroke(1, getActivity().getResources().getColor(R.color.dark_grey));
            checkoutBinding.orderNoteText.setBackground(order_note_et);

            GradientDrawable payment_method = new GradientDrawable();
            payment_method.setColor(getActivity().getResources().getColor(R.color.white));
            payment_method.setCornerRadius(0);
            checkoutBinding.paymentLinearLayout.setBackground(payment_method);

            GradientDrawable rigesterLayout = new GradientDrawable();
            rigesterLayout.setColor(getActivity().getResources().getColor(R.color.white));
            rigesterLayout.setCornerRadius(0);
            checkoutBinding.dateTimeLl.setBackground(rigesterLayout);


            GradientDrawable slideChild = new GradientDrawable();
            slideChild.setColor(getActivity().getResources().getColor(R.color.white));
            slideChild.setCornerRadius(0);
            checkoutBinding.slideChild.setBackground(slideChild);


        }
        try {
            // Any positive header margin gives the same 12sdp top margin; the margin value itself
            // is not used.
            if (Constants.header_margin > 0) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) checkoutBinding.coordinateLayout.getLayoutParams();
                int margin_top = getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._12sdp);
                params.topMargin = margin_top;
                checkoutBinding.coordinateLayout.setLayoutParams(params);

            }
            if (Constants.app_header_appearance != null) {
                checkoutBinding.checkoutHeader.setBackgroundColor(Color.parseColor(Constants.app_header_appearance.getString("header_background_color")));
                checkoutBinding.checkoutLabelTv.setTextColor(Color.parseColor(Constants.app_header_appearance.getString("header_primary_text_color")));
                checkoutBinding.backCheckoutIv.setColorFilter(Color.parseColor(Constants.app_header_appearance.getString("header_icon_color")));

            }
            // app_colors is applied after app_header_appearance, so its header colors win when
            // both are present.
            if (Constants.app_colors != null) {
                // has and isNull are both checked because getJSONObject throws on a missing key
                // and on a JSON null.
                if (Constants.app_colors.has("header") && !Constants.app_colors.isNull("header")) {
                    checkoutBinding.checkoutHeader.setBackgroundColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("background_color")));
                    checkoutBinding.checkoutLabelTv.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("header").getString("text_color")));
                }
                if (Constants.app_colors.has("checkout") && !Constants.app_colors.isNull("checkout")) {
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(Color.parseColor(Constants.app_colors.getJSONObject("checkout").getString("button_background")));
                    gradientDrawable.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._6sdp));
                    // The square corner style overrides the 6sdp rounding set just above.
                    if (Constants.app_corners_style.equals("square")) {
                        gradientDrawable.setCornerRadius(0f);
                    }
                    checkoutBinding.applyCodeTv.setBackground(gradientDrawable);
                    checkoutBinding.applyCodeTv.setTextColor(Color.parseColor(Constants.app_colors.getJSONObject("checkout").getString("button_text")));

                }
            }

            // Card payments and the checkout JSON are loaded inside this try, so a JSONException
            // in the header colors above skips both calls.
            initCardPayments();
            // This call fills checkoutSetting, checkout_button_style and
            // checkout_button_display_type, which the branches below read. It must run before
            // them, or they see the field defaults of "" and "static".
            getDataFromJson("checkout", Constants.app_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sticky mode starts with both bars hidden and lets the scroll listener decide when to
        // show the place-order controls. Static mode keeps only the static bar visible from the
        // start.
        if (checkout_button_display_type.equals("sticky")) {
            checkoutBinding.parentView.setVisibility(View.GONE);
            checkoutBinding.StaticParentView.setVisibility(View.GONE);

        } else {
            checkoutBinding.parentView.setVisibility(View.GONE);
            checkoutBinding.StaticParentView.setVisibility(View.VISIBLE);

        }
        // parentView is always hidden here, so in sticky mode only StaticParentView and
        // adjustPlaceOrderSlider react to the scroll direction.
        checkoutBinding.checkoutNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int x, int y, int oldX, int oldY) {
                if (checkout_button_display_type.equals("sticky")) {
                    checkoutBinding.parentView.setVisibility(View.GONE);
                    // When y is less than oldY, the content moved up toward the top.
                    if (y < oldY) {
                        Log.e("TAG", "Scroll UP");
                        checkoutBinding.StaticParentView.setVisibility(View.GONE);
                        adjustPlaceOrderSlider();

                    }

                    // At the very top, the static bar stays hidden even if the same event also
                    // counted as a scroll up.
                    if (y == 0) {
                        Log.e("TAG", "TOP SCROLL");
                        checkoutBinding.StaticParentView.setVisibility(View.GONE);
                    }

                    if (y > oldY) {
                        adjustPlaceOrderSlider();
                    }
                } else {
                    checkoutBinding.parentView.setVisibility(View.GONE);
                    checkoutBinding.StaticParentView.setVisibility(View.VISIBLE);

                }

            }
        });
        // "click" shows plain buttons, "drag" shows the drag sliders, and any other value,
        // including the empty default, falls to the swipe sliders.
        if (checkout_button_style.equals("click")) {
            checkoutBinding.parentView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            checkoutBinding.StaticParentView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));

            checkoutBinding.slide2.setVisibility(View.GONE);
            checkoutBinding.Staticslide2.setVisibility(View.GONE);
            checkoutBinding.placeOrderBtn.setVisibility(View.VISIBLE);
            checkoutBinding.StaticplaceOrderBtn.setVisibility(View.VISIBLE);
            checkoutBinding.parentSlideView.setVisibility(View.GONE);
            checkoutBinding.StaticParentSlideView.setVisibility(View.GONE);

        } else if (checkout_button_style.equals("drag")) {
            checkoutBinding.parentView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            checkoutBinding.StaticParentView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));

            checkoutBinding.slide2.setVisibility(View.GONE);
            checkoutBinding.Staticslide2.setVisibility(View.GONE);
            checkoutBinding.placeOrderBtn.setVisibility(View.GONE);
            checkoutBinding.StaticplaceOrderBtn.setVisibility(View.GONE);

            checkoutBinding.parentSlideView.setVisibility(View.VISIBLE);
            checkoutBinding.StaticParentSlideView.setVisibility(View.VISIBLE);

            // drag_border_color and drag_icon replace the field defaults only when present and
            // non-empty. Otherwise the border stays black and no icon is loaded.
            if (checkoutSetting != null) {
                try {
                    if (!checkoutSetting.isNull("drag_border_color") && !checkoutSetting.getString("drag_border_color").isEmpty()) {
                        dragBorderColor = checkoutSetting.getString("drag_border_color");
                    }
                    if (!checkoutSetting.isNull("drag_icon") && !checkoutSetting.getString("drag_icon").isEmpty()) {
                        dragIcon = checkoutSetting.getString("drag_icon");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The same icon is loaded into all four drag views, so the sticky and static bars look
            // alike.
            if (!dragIcon.isEmpty()) {
                Glide.with(getActivity()).load(dragIcon).diskCacheStrategy(DiskCacheStrategy.ALL).into(checkoutBinding.slideDragChild);
                Glide.with(getActivity()).load(dragIcon).diskCacheStrategy(DiskCacheStrategy.ALL).into(checkoutBinding.StaticslideDragChild);
                Glide.with(getActivity()).load(dragIcon).diskCacheStrategy(DiskCacheStrategy.ALL).into(checkoutBinding.animView);
                Glide.with(getActivity()).load(dragIcon).diskCacheStrategy(DiskCacheStrategy.ALL).into(checkoutBinding.StaticAnimView);
            }
            if (!dragBorderColor.isEmpty()) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(getActivity().getResources().getColor(R.color.white));

                gradientDrawable.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._8sdp));

                if (Constants.app_corners_style.equals("square")) {
                    gradientDrawable.setCornerRadius(0);
                }
                // The border color comes from the config string. Color.parseColor throws
                // IllegalArgumentException on a bad value, and this code does not catch that
                // exception.
                gradientDrawable.setStroke(2, Color.parseColor(dragBorderColor));
                checkoutBinding.view2.setBackground(gradientDrawable);

                GradientDrawable gradientDrawable2 = new GradientDrawable();
                gradientDrawable2.setColor(getActivity().getResources().getColor(R.color.white));

                gradientDrawable2.setCornerRadius(getActivity().getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._8sdp));

                if (Constants.app_corners_style.equals("square")) {
                    gradientDrawable2.setCornerRadius(0);
                }
                gradientDrawable2.setStroke(2, Color.parseColor(dragBorderColor));
                checkoutBinding.StaticView2.setBackground(gradientDrawable2);
            }
            // The base size for slideChangesEffect comes from the screen-scaled 60sdp dimension,
            // so the px offsets added during the drag sit on top of a density-dependent value.
            value = getActivity().getResources().getDimensionPixelOffset(com.intuit.sdp.R.dimen._60sdp);
            checkoutBinding.dragSlider.setRenderer(new ScaleRenderer());
            checkoutBinding.dragSlider.setSlider(new HorizontalSlider());
            checkoutBinding.dragSlider.setChildId(R.id.slideDragChild);
            // The drag slider finishes at 80% of its travel, while the swipe sliders below finish
            // at 95%.
            checkoutBinding.dragSlider.setThreshold(0.8f);
            checkoutBinding.dragSlider.setStyle("drag");

            checkoutBinding.dragSlider.addSlideChangeListener(new ISlideChangeListener() {
                @Override
                public void onSlideStart(SlideLayout slider) {
                }

                @Override
                public void onSlideChanged(SlideLayout slider, float fraction) {
                    checkoutBinding.txtDragText.setAlpha(1 - fraction);

                    // Each band past 0.3 of the drag raises temp by a fixed step above value; for
                    // example, with value at 120 px, a fraction of 0.45 sets temp to 130 and a
                    // fraction of 0.95 sets it to 143.
                    if (fraction >= 0 && fraction < 0.1) {
                        // Below 0.3 temp only moves when it sits above value, so dragging back
                        // toward the start resets the effect to the base size once instead of on
                        // every callback.
                        if (temp > value) {
                            temp = value;
                            slideChangesEffect(temp);
                        }
                    } else if (fraction > 0.1 && fraction < 0.2) {

                        if (temp > value) {
                            temp = value;
                            slideChangesEffect(temp);
                        }
                    } else if (fraction > 0.2 && fraction < 0.3) {
                        if (temp > value) {
                            temp = value;
                            slideChangesEffect(temp);
                        }
                    } else if (fraction > 0.3 && fraction < 0.4) {
                        temp = value + 5;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.4 && fraction < 0.5) {
                        temp = value + 10;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.5 && fraction < 0.6) {
                        temp = value + 12;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.6 && fraction < 0.7) {
                        temp = value + 15;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.7 && fraction < 0.8) {
                        temp = value + 18;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.8 && fraction < 0.9) {
                        temp = value + 20;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.9 && fraction <= 1.0) {
                        temp = value + 23;
                        slideChangesEffect(temp);
                    }
                }

                @Override
                public void onSlideFinished(SlideLayout slider, boolean done) {
                    CheckoutFragment.this.onSlideDone(slider, done);
                }
            });
            checkoutBinding.StaticDragSlider.setRenderer(new ScaleRenderer());
            checkoutBinding.StaticDragSlider.setSlider(new HorizontalSlider());
            checkoutBinding.StaticDragSlider.setChildId(R.id.StaticslideDragChild);
            checkoutBinding.StaticDragSlider.setThreshold(0.8f);
            checkoutBinding.StaticDragSlider.setStyle("drag");

            checkoutBinding.StaticDragSlider.addSlideChangeListener(new ISlideChangeListener() {
                @Override
                public void onSlideStart(SlideLayout slider) {
                }

                @Override
                public void onSlideChanged(SlideLayout slider, float fraction) {
                    checkoutBinding.StaticTxtDragText.setAlpha(1 - fraction);

                    // This mirrors the listener on dragSlider, and both share temp and value, so
                    // the two sliders drive the same effect state.
                    if (fraction >= 0 && fraction < 0.1) {
                        if (temp > value) {
                            temp = value;
                            slideChangesEffect(temp);
                        }
                    } else if (fraction > 0.1 && fraction < 0.2) {

                        if (temp > value) {
                            temp = value;
                            slideChangesEffect(temp);
                        }
                    } else if (fraction > 0.2 && fraction < 0.3) {
                        if (temp > value) {
                            temp = value;
                            slideChangesEffect(temp);
                        }
                    } else if (fraction > 0.3 && fraction < 0.4) {
                        temp = value + 5;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.4 && fraction < 0.5) {
                        temp = value + 10;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.5 && fraction < 0.6) {
                        temp = value + 12;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.6 && fraction < 0.7) {
                        temp = value + 15;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.7 && fraction < 0.8) {
                        temp = value + 18;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.8 && fraction < 0.9) {
                        temp = value + 20;
                        slideChangesEffect(temp);
                    } else if (fraction > 0.9 && fraction <= 1.0) {
                        temp = value + 23;
                        slideChangesEffect(temp);
                    }
                }

                @Override
                public void onSlideFinished(SlideLayout slider, boolean done) {
                    CheckoutFragment.this.onSlideDone(slider, done);
                }
            });
        } else {
            checkoutBinding.slide2.setVisibility(View.VISIBLE);
            checkoutBinding.Staticslide2.setVisibility(View.VISIBLE);
            checkoutBinding.placeOrderBtn.setVisibility(View.GONE);
            checkoutBinding.StaticplaceOrderBtn.setVisibility(View.GONE);

            checkoutBinding.parentSlideView.setVisibility(View.GONE);
            checkoutBinding.StaticParentSlideView.setVisibility(View.GONE);

            GradientDrawable gradientDrawable = new GradientDrawable();
            // This is the default fill for the swipe track, used when the setting has no
            // twenty_percent_completion color.
            gradientDrawable.setColor(Color.parseColor("#1C1C1C"));
            if (checkoutSetting != null) {
                try {
                    if (!checkoutSetting.isNull("zero_percent_completion") && !checkoutSetting.getString("zero_percent_completion").isEmpty()) {
                        checkoutBinding.parentView.setBackgroundColor(Color.parseColor(checkoutSetting.getString("zero_percent_completion")));
                        checkoutBinding.StaticParentView.setBackgroundColor(Color.parseColor(checkoutSetting.getString("zero_percent_completion")));
                    }
                    if (!checkoutSetting.isNull("twenty_percent_completion") && !checkoutSetting.getString("twenty_percent_completion").isEmpty()) {
                        gradientDrawable.setColor(Color.parseColor(checkoutSetting.getString("twenty_percent_completion")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The square corner style overrides the 25sdp rounding, so its check has to come after
            // this line.
            gradientDrawable.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
            if (Constants.app_corners_style.equals("square")) {
                gradientDrawable.setCornerRadius(0);
            }
            checkoutBinding.alphaView.setBackground(gradientDrawable);

            GradientDrawable gradientDrawable2 = new GradientDrawable();
            gradientDrawable2.setColor(Color.parseColor("#1C1C1C"));
            // This repeats the lookup for the static copy because each view needs its own
            // GradientDrawable instance. The parent background colors are set again with the same
            // values.
            if (checkoutSetting != null) {
                try {
                    if (!checkoutSetting.isNull("zero_percent_completion") && !checkoutSetting.getString("zero_percent_completion").isEmpty()) {
                        checkoutBinding.parentView.setBackgroundColor(Color.parseColor(checkoutSetting.getString("zero_percent_completion")));
                        checkoutBinding.StaticParentView.setBackgroundColor(Color.parseColor(checkoutSetting.getString("zero_percent_completion")));
                    }
                    if (!checkoutSetting.isNull("twenty_percent_completion") && !checkoutSetting.getString("twenty_percent_completion").isEmpty()) {
                        gradientDrawable2.setColor(Color.parseColor(checkoutSetting.getString("twenty_percent_completion")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            gradientDrawable2.setCornerRadius(getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._25sdp));
            if (Constants.app_corners_style.equals("square")) {
                gradientDrawable2.setCornerRadius(0);
            }
            checkoutBinding.StaticalphaView.setBackground(gradientDrawable2);
            checkoutBinding.slide2.setRenderer(new ScaleRenderer());
            checkoutBinding.slide2.setSlider(new HorizontalSlider());
            checkoutBinding.slide2.setChildId(R.id.slide_child);
            checkoutBinding.slide2.setThreshold(0.95f);
            checkoutBinding.slide2.setStyle("swipe");
            checkoutBinding.slide2.addSlideChangeListener(new ISlideChangeListener() {
                @Override
                public void onSlideStart(SlideLayout slider) {
                }

                @Override
                public void onSlideChanged(SlideLayout slider, float fraction) {
                    // The hint text fades out as the slider advances: it is fully opaque at
                    // fraction 0 and fully transparent at 1.
                    checkoutBinding.txtText.setAlpha(1 - fraction);
                    try {
                        if (checkoutSetting != null) {
                            // With a checkout setting, the swipe is split into five 20% bands, and
                            // each band passes the colors for its start and end percent to
                            // sliderBackgroundColor. Each getString throws when a key is absent,
                            // and the catch below then skips the color change for that callback.
                            if (fraction >= 0 && fraction < 0.2) {
                                sliderBackgroundColor(checkoutSetting.getString("zero_percent_completion"), checkoutSetting.getString("twenty_percent_completion"));
                            } else if (fraction > 0.2 && fraction < 0.4) {
                                sliderBackgroundColor(checkoutSetting.getString("twenty_percent_completion"), checkoutSetting.getString("forty_percent_completion"));
                            } else if (fraction > 0.4 && fraction < 0.6) {
                                sliderBackgroundColor(checkoutSetting.getString("forty_percent_completion"), checkoutSetting.getString("sixty_percent_completion"));
                            } else if (fraction > 0.6 && fraction < 0.8) {
                                sliderBackgroundColor(checkoutSetting.getString("sixty_percent_completion"), checkoutSetting.getString("eighty_percent_completion"));
                            } else if (fraction > 0.8 && fraction < 1) {
                                sliderBackgroundColor(checkoutSetting.getString("eighty_percent_completion"), checkoutSetting.getString("hundred_percent_completion"));
                            }
                        } else {
                            // Without a checkout setting, fixed gray pairs step every 20% of the
                            // swipe, always ending on the same color as the alphaView default.
                            if (fraction >= 0 && fraction < 0.1) {
                                sliderBackgroundColor("#323232", "#1C1C1C");
                            } else if (fraction > 0.1 && fraction < 0.2) {
                                sliderBackgroundColor("#323232", "#1C1C1C");
                            } else if (fraction > 0.2 && fraction < 0.3) {
                                sliderBackgroundColor("#3C3C3C", "#1C1C1C");
                            } else if (fraction > 0.3 && fraction < 0.4) {
                                sliderBackgroundColor("#3C3C3C", "#1C1C1C");
                            } else if (fraction > 0.4 && fraction < 0.5) {
                                sliderBackgroundColor("#464646", "#1C1C1C");
                            } else if (fraction > 0.5 && fraction < 0.6) {
                                sliderBackgroundColor("#464646", "#1C1C1C");
                            } else if (fraction > 0.6 && fraction < 0.7) {
                                sliderBackgroundColor("#505050", "#1C1C1C");
                            } else if (fraction > 0.7 && fraction < 0.8) {
                                sliderBackgroundColor("#505050", "#1C1C1C");
                            } else if (fraction > 0.8 && fraction < 0.9) {
                                sliderBackgroundColor("#5A5A5A", "#1C1C1C");
                            } else if (fraction > 0.9 && fraction <= 1.0) {
                                sliderBackgroundColor("#5A5A5A", "#1C1C1C");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onSlideFinished(SlideLayout slider, boolean done) {
                    CheckoutFragment.this.onSlideDone(slider, done);
                }
            });
            checkoutBinding.Staticslide2.setRenderer(new ScaleRenderer());
            checkoutBinding.Staticslide2.setSlider(new HorizontalSlider());
            checkoutBinding.Staticslide2.setChildId(R.id.Staticslide_child);
            checkoutBinding.Staticslide2.setThreshold(0.95f);
            checkoutBinding.Staticslide2.setStyle("swipe");
            checkoutBinding.Staticslide2.addSlideChangeListener(new ISlideChangeListener() {
                @Override
                public void onSlideStart(SlideLayout slider) {
                }

                @Override
                public void onSlideChanged(SlideLayout slider, float fraction) {
                    checkoutBinding.StatictxtText.setAlpha(1 - fraction);

                    try {
                        if (checkoutSetting != null) {
                            if (fraction >= 0 && fraction < 0.2) {
                                sliderBackgroundColor(checkoutSetting.getString("zero_percent_completion"), checkoutSetting.getString("twenty_percent_completion"));
                            } else if (fraction > 0.2 && fraction < 0.4) {
                                sliderBackgroundColor(checkoutSetting.getString("twenty_percent_completion"), checkoutSetting.getString("forty_percent_completion"));
                            } else if (fraction > 0.4 && fraction < 0.6) {
                                sliderBackgroundColor(checkoutSetting.getString("forty_percent_completion"), checkoutSetting.getString("sixty_percent_completion"));
                            } else if (fraction > 0.6 && fraction < 0.8) {
                                sliderBackgroundColor(checkoutSetting.getString("sixty_percent_completion"), checkoutSetting.getString("eighty_percent_completion"));
                            } else if (fraction > 0.8 && fraction < 1) {
                                sliderBackgroundColor(checkoutSetting.getString("eighty_percent_completion"), checkoutSetting.getString("hundred_percent_completion"));

                            }
                        } else {
                            if (fraction >= 0 && fraction < 0.1) {
                                sliderBackgroundColor("#323232", "#1C1C1C");
                            } else if (fraction > 0.1 && fraction < 0.2) {
                                sliderBackgroundColor("#323232", "#1C1C1C");
                            } else if (fraction > 0.2 && fraction < 0.3) {
                                sliderBackgroundColor("#3C3C3C", "#1C1C1C");
                            } else if (fraction > 0.3 && fraction < 0.4) {
                                sliderBackgroundColor("#3C3C3C", "#1C1C1C");
                            } else if (fraction > 0.4 && fraction < 0.5) {
                                sliderBackgroundColor("#464646", "#1C1C1C");
                            } else if (fraction > 0.5 && fraction < 0.6) {
                                sliderBackgroundColor("#464646", "#1C1C1C");
                            } else if (fraction > 0.6 && fraction < 0.7) {
                                sliderBackgroundColor("#505050", "#1C1C1C");
                            } else if (fraction > 0.7 && fraction < 0.8) {
                                sliderBackgroundColor("#505050", "#1C1C1C");
                            } else if (fraction > 0.8 && fraction < 0.9) {
                                sliderBackgroundColor("#5A5A5A", "#1C1C1C");
                            } else if (fraction > 0.9 && fraction <= 1.0) {
                                sliderBackgroundColor("#5A5A5A", "#1C1C1C");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onSlideFinished(SlideLayout slider, boolean done) {
                    CheckoutFragment.this.onSlideDone(slider, done);
                }
            });
        }
        // Delivery date, time and map only apply to one specific package name, and they are hidden
        // for out_of_city addresses. selectedAddress must be set when that package is in use.
        if (Constants.package_name.equals("com.ixlero.alfatahstore")) {
            if (Constants.selectedAddress.getAddressType().equals("out_of_city")) {
                checkoutBinding.deliveryDateTimeTv.setVisibility(View.GONE);
                checkoutBinding.dateTimeLl.setVisibility(View.GONE);
                checkoutBinding.addressLayout.setVisibility(View.GONE);
            } else {
                checkoutBinding.deliveryDateTimeTv.setVisibility(View.VISIBLE);
                checkoutBinding.dateTimeLl.setVisibility(View.VISIBLE);
                checkoutBinding.addressLayout.setVisibility(View.VISIBLE);
                // Obtain the SupportMapFragment before showing the current map.
                mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                // currentMap is called after mapFragment is looked up, so the map work can use
                // that fragment.
                currentMap();
            }
        } else {
            checkoutBinding.deliveryDateTimeTv.setVisibility(View.GONE);
            checkoutBinding.dateTimeLl.setVisibility(View.GONE);
            checkoutBinding.addressLayout.setVisibility(View.GONE);
        }
    }
}
