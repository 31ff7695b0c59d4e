/*
 * Builds one list screen whose content depends on the navigation name: exactly "FAQ's" gives the
 * FAQ list, and any other name gives the contact list. onCreateView looks up the first visible
 * section of the matching type under pages.settings_tab.sections in Constants.app_json and fills
 * either faqs or contacts from it. It then attaches the matching adapter and shows the empty text
 * when nothing was read. Taps come back through the two adapter callbacks: a FAQ tap toggles a
 * single open entry, and a contact tap starts a dial or email intent.
 */
package com.ixlero.ownsdk.UI.Dashboard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixlero.ownsdk.Data.More.FaqsData;
import com.ixlero.ownsdk.UI.Dashboard.more.TableView.ContactAdapter;
import com.ixlero.ownsdk.UI.Dashboard.more.TableView.FAQAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.MoreListScreenBinding;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The menu's "FAQ's" and "Contact Us" screen, told apart by the navigation name: the FAQ questions, or
 * the store's phone and email, from the settings page's settings_faq / settings_contact section.
 */
public class StoreDetailFragment extends Fragment implements FAQAdapter.FAQClick, ContactAdapter.ContactListener {

    /**
     * Compared as text with "FAQ's" and also shown as the screen title.
     */
    final String navigationName;
    MoreListScreenBinding detailBinding;
    /**
     * Set only on the FAQ path; onFAQClick uses it to push the changed list.
     */
    FAQAdapter faqAdapter;
    ArrayList<FaqsData> faqs = new ArrayList<>();
    /**
     * Each entry is a pair of label and value, with label "Call" or "Email"; onContact reads index
     * 1.
     */
    ArrayList<String[]> contacts = new ArrayList<>();

    public StoreDetailFragment(String navigationName) {
        this.navigationName = navigationName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        detailBinding = MoreListScreenBinding.inflate(inflater, container, false);
        detailBinding.header.titleTv.setText(navigationName);
        detailBinding.header.backIv.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        detailBinding.listRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        boolean isFaq = navigationName.equals("FAQ's");
        JSONObject section = section(isFaq ? "settings_faq" : "settings_contact");
        if (section != null) {
            JSONObject settings = section.optJSONObject("settings");
            // FAQ blocks are read even when settings is null, since only their colours need it;
            // contacts come wholly from settings, so they need it present.
            if (isFaq) readFaqs(section, settings);
            else if (settings != null) readContacts(settings);
        }
        if (isFaq) {
            faqAdapter = new FAQAdapter(getActivity(), faqs, this);
            detailBinding.listRv.setAdapter(faqAdapter);
        } else {
            detailBinding.listRv.setAdapter(new ContactAdapter(getActivity(), contacts, this));
        }
        detailBinding.emptyTv.setText(com.ixlero.ownsdk.R.string.more_empty);
        // Checking both lists works because the one not used stays empty. A section that is
        // missing, or has no visible blocks or contacts, shows the empty text.
        detailBinding.emptyTv.setVisibility(faqs.isEmpty() && contacts.isEmpty() ? View.VISIBLE : View.GONE);
        return detailBinding.getRoot();
    }

    /** The first visible section of this type on the settings page, or null. */
    private static JSONObject section(String type) {
        // Each level is optional: a missing app_json, pages, settings_tab or sections gives null
        // rather than an exception.
        JSONObject pages = Constants.app_json == null ? null : Constants.app_json.optJSONObject("pages");
        JSONObject page = pages == null ? null : pages.optJSONObject("settings_tab");
        JSONObject sections = page == null ? null : page.optJSONObject("sections");
        if (sections == null) return null;
        for (Iterator<String> keys = sections.keys(); keys.hasNext(); ) {
            JSONObject s = sections.optJSONObject(keys.next());
            // Returns on the first match, so any later section of the same type is ignored; a
            // missing visibility counts as hidden.
            if (s != null && s.optBoolean("visibility") && s.optString("type").equals(type)) return s;
        }
        return null;
    }

    private void readFaqs(JSONObject section, JSONObject settings) {
        JSONObject blocks = section.optJSONObject("blocks");
        if (blocks == null) return;
        int count = 0;
        // count advances for every key, hidden blocks included, so ids follow each block's place
        // among all blocks. For example, visible blocks at places 0 and 2 get ids "0" and "2".
        for (Iterator<String> keys = blocks.keys(); keys.hasNext(); count++) {
            JSONObject block = blocks.optJSONObject(keys.next());
            if (block == null || !block.optBoolean("visibility")) continue;
            FaqsData faq = new FaqsData();
            faq.setId(String.valueOf(count));
            faq.setDescription(block.optString("question"));
            // The answer becomes the single entry of the FAQ's string list.
            faq.getStringArrayList().add(block.optString("answer"));
            if (settings != null) {
                faq.setCard_background_color(settings.optString("card_background_color"));
                faq.setCard_question_color(settings.optString("card_question_color"));
                faq.setCard_answer_color(settings.optString("card_answer_color"));
                faq.setCard_icon_color(settings.optString("card_icon_color"));
            }
            faqs.add(faq);
        }
    }

    private void readContacts(JSONObject settings) {
        // Phone is added before email, so with both set Call sits at 0 and Email at 1. An empty or
        // missing value adds no row.
        if (!settings.optString("phone").isEmpty()) contacts.add(new String[]{"Call", settings.optString("phone")});
        if (!settings.optString("email").isEmpty()) contacts.add(new String[]{"Email", settings.optString("email")});
    }

    @Override
    public void onFAQClick(FaqsData faqsData, int position) {
        // Computed before the clear, because afterwards every entry reads unselected. Tapping the
        // open question closes it; tapping another opens that one and closes the rest.
        boolean select = !faqsData.isSelected();
        for (FaqsData faq : faqs) faq.setSelected(false);
        faqsData.setSelected(select);
        faqAdapter.setData(faqs);
    }

    @Override
    public void onContact(String type, int position) {
        // Looked up by position in contacts, so the adapter's positions must match this list's
        // order.
        String value = contacts.get(position)[1];
        Intent intent;
        if (type.equals("Call")) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value));
        } else {
            // ACTION_SENDTO with a bare mailto: URI targets email apps; the address, subject and
            // greeting go in as extras.
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{value});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Online Support");
            intent.putExtra(Intent.EXTRA_TEXT, "To Store Manager,");
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
