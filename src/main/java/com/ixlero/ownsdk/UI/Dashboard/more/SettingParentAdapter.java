/*
 * Builds the settings list from SettingParentData rows, picking a holder layout from each row's
 * cell type and filling it in onBindViewHolder. Account rows read the current user from UserHelper
 * to choose between a signed-in view and a guest view. Tab rows inflate one child view per item
 * into a LinearLayout on every bind. Section rows hand their slider headers to a nested
 * SliderHeaderAdapter. Row taps go to TabDetailListener, while section content reports through
 * ProductListener and SlideHeaderInterface, and every colour passes through color(), which falls
 * back to app resources.
 */
package com.ixlero.ownsdk.UI.Dashboard.more;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixlero.ownsdk.Data.More.SettingParentData;
import com.ixlero.ownsdk.Data.More.SocialMedia;
import com.ixlero.ownsdk.Data.More.WebDetailData;
import com.ixlero.ownsdk.Data.User;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.ProductListener;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.SlideHeaderInterface;
import com.ixlero.ownsdk.UI.Dashboard.Home.table_views.SliderHeaderAdapter;
import com.ixlero.ownsdk.UI.Dashboard.more.TableView.TabDetailListener;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.databinding.MoreAccountRowBinding;
import com.ixlero.ownsdk.databinding.MoreLogoRowBinding;
import com.ixlero.ownsdk.databinding.MoreSectionRowBinding;
import com.ixlero.ownsdk.databinding.MoreTabRowBinding;
import com.ixlero.ownsdk.databinding.MoreTabItemBinding;

import java.util.ArrayList;

/**
 * The rows of the Settings tab by cell type: 99 logo, 0 account (name and Logout, or Login), 1 a card of
 * tab items or of social icons (tab type "2"), 2 the FAQ or contact item, 3 home-style page sections
 * (SliderHeaderAdapter). Colours come from the row's settings.
 */
public class SettingParentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Held by reference, not copied; setData replaces it. getItemCount treats null as an empty
     * list, but getItemViewType and onBindViewHolder read it directly.
     */
    ArrayList<SettingParentData> settingParentDataArrayList;
    /**
     * Receives every tap from account and tab rows; section rows pass productListener and
     * slideHeaderInterface on to their nested adapter instead.
     */
    TabDetailListener tabDetailListener;
    SlideHeaderInterface slideHeaderInterface;
    ProductListener productListener;

    public SettingParentAdapter(Context context, ArrayList<SettingParentData> settingParentDataArrayList, TabDetailListener tabDetailListener,
                                SlideHeaderInterface slideHeaderInterface, ProductListener productListener) {
        this.context = context;
        this.settingParentDataArrayList = settingParentDataArrayList;
        this.tabDetailListener = tabDetailListener;
        this.slideHeaderInterface = slideHeaderInterface;
        this.productListener = productListener;
    }

    /**
     * Swaps in the new list and redraws all rows, which also makes getItemViewType re-read every
     * cell type.
     */
    public void setData(ArrayList<SettingParentData> settingParentDataArrayList) {
        this.settingParentDataArrayList = settingParentDataArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The cell type is used as the view type unchanged, so onCreateViewHolder's switch keys on
        // the same numbers; any value other than 99, 0 or 3 gets the tab layout.
        return settingParentDataArrayList.get(position).getCellType();
    }

    @Override
    public int getItemCount() {
        return settingParentDataArrayList == null ? 0 : settingParentDataArrayList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case 99:
                return new LogoHolder(MoreLogoRowBinding.inflate(inflater, parent, false));
            case 0:
                return new AccountHolder(MoreAccountRowBinding.inflate(inflater, parent, false));
            case 3:
                return new SectionHolder(MoreSectionRowBinding.inflate(inflater, parent, false));
            default:
                // Cell types 1 and 2 share this layout; bindTabs tells them apart through
                // getCellType.
                return new TabHolder(MoreTabRowBinding.inflate(inflater, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SettingParentData data = settingParentDataArrayList.get(position);
        // Dispatch goes by holder class, which matches the view-type mapping in
        // onCreateViewHolder.
        if (holder instanceof LogoHolder) {
            MoreLogoRowBinding b = ((LogoHolder) holder).binding;
            // "left" maps to START, "right" to END, and any other value to CENTER; getAlignment
            // must not be null because equals is called on it.
            b.logoLl.setGravity(data.getAlignment().equals("left") ? Gravity.START : data.getAlignment().equals("right") ? Gravity.END : Gravity.CENTER);
            Glide.with(context).load(data.getImage()).placeholder(R.drawable.pages_placeholder).into(b.logoIv);
        } else if (holder instanceof AccountHolder) {
            bindAccount(((AccountHolder) holder).binding, data, position);
        } else if (holder instanceof SectionHolder) {
            RecyclerView rv = ((SectionHolder) holder).binding.sectionRv;
            // A fresh layout manager and adapter are set on each bind, so a recycled section row
            // drops whatever list it showed before.
            rv.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            // The nested list shows this row's slider headers, and its product and header
            // callbacks go straight to the listeners given to this adapter.
            rv.setAdapter(new SliderHeaderAdapter(context, null, data.getSliderHeaderArrayList(), productListener, slideHeaderInterface, false, "Settings", position));
        } else {
            bindTabs(((TabHolder) holder).binding, data, position);
        }
    }

    /**
     * Fills the card from the current user, not from the row. Signed in means getLogin() is
     * exactly "true". A signed-in name falls back to the email when the full name is blank after
     * trimming, so a full name of "  " shows the email. Guests see the more_guest string and no
     * email line.
     */
    private void bindAccount(MoreAccountRowBinding b, SettingParentData data, int position) {
        User user = UserHelper.getCurrentUser();
        boolean signedIn = user.getLogin().equals("true");
        b.titleTv.setText(data.getHeaderName());
        b.nameTv.setText(signedIn ? (user.getFull_name().trim().isEmpty() ? user.getEmail() : user.getFull_name()) : context.getString(R.string.more_guest));
        b.emailTv.setText(user.getEmail());
        b.emailTv.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        b.loginTv.setText(signedIn ? R.string.more_logout : R.string.more_login);
        // tabType is fixed at bind time, so the button reports the state that was shown, not one
        // read at tap time.
        String tabType = signedIn ? "logout" : "login";
        b.loginTv.setOnClickListener(v -> tabDetailListener.onLogin(data, position, tabType));
        // When signed in, tapping the user area opens the row's web detail; otherwise it asks for
        // login, as the button does.
        b.userLl.setOnClickListener(v -> {
            if (signedIn)
                tabDetailListener.onTabDetail(data.getWebDetailData(), position);
            else
                tabDetailListener.onLogin(data, position, "login");
        });
        // Each colour is parsed from the row's settings, and an empty or invalid value uses the
        // named colour resource.
        b.accountCard.setCardBackgroundColor(color(data.getCard_background_color(), R.color.more_card));
        b.titleTv.setTextColor(color(data.getLabel_color(), R.color.more_text));
        b.nameTv.setTextColor(color(data.getPrimary_color(), R.color.more_text));
        b.emailTv.setTextColor(color(data.getSecondary_color(), R.color.more_sub_text));
    }

    /**
     * Rebuilds the card's children on every bind. Cell type 2 gets a single item from
     * getWebDetailData; other types get one child per entry of getWebDetailDataArrayList.
     */
    private void bindTabs(MoreTabRowBinding b, SettingParentData data, int position) {
        b.tabCard.setCardBackgroundColor(color(data.getCard_background_color(), R.color.more_card));
        b.titleTv.setText(data.getHeaderName());
        b.titleTv.setTextColor(color(data.getPrimary_color(), R.color.more_text));
        // Holders are recycled, so without clearing first a reused card would keep the previous
        // row's items and append the new ones after them.
        b.itemsLl.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (data.getCellType() == 2) {
            // FAQ or contact: the item itself carries the title.
            b.titleTv.setVisibility(View.GONE);
            WebDetailData item = data.getWebDetailData();
            MoreTabItemBinding ib = MoreTabItemBinding.inflate(inflater, b.itemsLl, true);
            ib.nameTv.setText(item.getTab_name());
            ib.nameTv.setTextColor(color(data.getPrimary_color(), R.color.more_text));
            // Only tab type "contact_us" gets the call icon and the onContactUs callback; any
            // other type hides the icon and opens as a tab detail.
            if (item.getTab_type().equals("contact_us"))
                ib.iconIv.setImageResource(R.drawable.more_ic_call);
            else
                ib.iconIv.setVisibility(View.GONE);
            ib.getRoot().setOnClickListener(v -> {
                if (item.getTab_type().equals("contact_us"))
                    tabDetailListener.onContactUs(data, position);
                else
                    tabDetailListener.onTabDetail(item, position);
            });
            // Returning here keeps the list loop below from running for cell type 2.
            return;
        }
        // The title is shown again because a recycled holder may last have shown a cell-type-2
        // row, which hid it.
        b.titleTv.setVisibility(View.VISIBLE);
        for (WebDetailData item : data.getWebDetailDataArrayList()) {
            // Tab type "2" becomes a horizontal row of social icons instead of a single item.
            if (item.getTab_type().equals("2")) {
                LinearLayout icons = new LinearLayout(context);
                icons.setOrientation(LinearLayout.HORIZONTAL);
                // Both sizes come from the sdp library's scaled dimensions: each icon is a 30sdp
                // square with 8sdp top and right margins.
                int size = context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._30sdp);
                int margin = context.getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._8sdp);
                for (int i = 0; i < item.socialMediaListArrayList.size(); i++) {
                    SocialMedia socialMedia = item.socialMediaListArrayList.get(i);
                    ImageView icon = new ImageView(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    params.setMargins(0, margin, margin, 0);
                    icon.setLayoutParams(params);
                    icon.setContentDescription(socialMedia.getMedia_type());
                    Glide.with(context).load(socialMedia.getIcon()).placeholder(R.drawable.pages_placeholder).into(icon);
                    // The lambda needs an effectively final copy of the loop index; the listener
                    // gets the icon's index within this social list, not the adapter position.
                    int index = i;
                    icon.setOnClickListener(v -> tabDetailListener.onSocialMedia(socialMedia, index));
                    icons.addView(icon);
                }
                b.itemsLl.addView(icons);
            } else {
                // Passing true attaches the inflated item to itemsLl right away, so no addView
                // call follows.
                MoreTabItemBinding ib = MoreTabItemBinding.inflate(inflater, b.itemsLl, true);
                ib.nameTv.setText(item.getTab_name());
                // Tab items use the secondary colour, while the single FAQ or contact item uses
                // the primary colour.
                ib.nameTv.setTextColor(color(data.getSecondary_color(), R.color.more_text));
                Glide.with(context).load(item.getTabImage()).placeholder(R.drawable.pages_placeholder).into(ib.iconIv);
                ib.getRoot().setOnClickListener(v -> tabDetailListener.onTabDetail(item, position));
            }
        }
    }

    /** The settings colour, or the given colour resource when it is empty or not a colour. */
    private int color(String value, int fallback) {
        // Color.parseColor takes forms such as "#FF0000", which gives opaque red. A string it
        // cannot parse throws IllegalArgumentException, which is swallowed here so the code falls
        // through to the resource colour, just as it does for null or empty values.
        try {
            if (value != null && !value.isEmpty())
                return Color.parseColor(value);
        } catch (IllegalArgumentException ignored) {
        }
        return context.getResources().getColor(fallback);
    }

    /**
     * Each holder keeps its view binding so that binding code can reach the views without
     * findViewById.
     */
    static class LogoHolder extends RecyclerView.ViewHolder {
        final MoreLogoRowBinding binding;

        LogoHolder(MoreLogoRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    static class AccountHolder extends RecyclerView.ViewHolder {
        final MoreAccountRowBinding binding;

        AccountHolder(MoreAccountRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        final MoreTabRowBinding binding;

        TabHolder(MoreTabRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    static class SectionHolder extends RecyclerView.ViewHolder {
        final MoreSectionRowBinding binding;

        SectionHolder(MoreSectionRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
