/*
 * Shows each custom add-on of a product as one row and records the shopper's input on the add-on
 * objects themselves. A bind either shows an edit field, whose watcher copies the trimmed text
 * into savedValue, or inflates one row per option. Tapping an option row goes through onOptionTap.
 * It enforces single or multiple choice and the max_selection limit, rewrites selectionList and
 * savedValue, tells the listener about each change and then redraws the whole list.
 */
package com.ixlero.ownsdk.UI.Dashboard.Home.ProductDetail.CustomAttributeTableView;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.Cart.AttributesOptionData;
import com.ixlero.ownsdk.Data.Cart.CustomAttributesData;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.databinding.ItemPdpAddonBinding;
import com.ixlero.ownsdk.databinding.ItemPdpAddonOptionBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * The product's custom add-ons: a text or number field (cell type 0) or a list of choices (1 radio,
 * 2 radio card; several when multi_select is "1", up to max_selection). Typed values and choices are
 * kept on the add-on (savedValue, selectionList); choices are toggled here before the listener hears them.
 */
public class CustomAttributesAdapter extends RecyclerView.Adapter<CustomAttributesAdapter.AttributeHolder> {

    public interface CustomAttributesListener {
        void onAttributeMessage(CustomAttributesData customAttributesData, AttributesOptionData optionData, String msg);

        void onAttributeSelect(CustomAttributesData customAttributesData, int position, AttributesOptionData optionData, int j);

        void onAttributeUnSelect(CustomAttributesData customAttributesData, int position, AttributesOptionData optionData, int j);
    }

    private final Activity activity;
    private ArrayList<CustomAttributesData> attributes;
    private final CustomAttributesListener listener;

    public CustomAttributesAdapter(Activity activity, ArrayList<CustomAttributesData> attributes, CustomAttributesListener listener) {
        this.activity = activity;
        this.attributes = attributes;
        this.listener = listener;
    }

    public void setData(ArrayList<CustomAttributesData> attributes) {
        this.attributes = attributes;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AttributeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AttributeHolder(ItemPdpAddonBinding.inflate(LayoutInflater.from(activity), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AttributeHolder holder, int position) {
        CustomAttributesData data = attributes.get(position);
        ItemPdpAddonBinding b = holder.binding;
        b.pdpAddonLabelTv.setText(data.getAttribute_label() + (data.getIs_required().equals("1") ? " *" : ""));
        // A recycled holder still carries the watcher tied to its previous add-on. It is detached
        // before setText so that the text set below is not written into that other add-on's
        // savedValue.
        b.pdpAddonEt.removeTextChangedListener(holder.watcher);
        // Option rows are rebuilt on every bind, so rows left from the holder's previous add-on
        // are cleared first, even when this add-on is a text field.
        b.pdpAddonOptionsLl.removeAllViews();
        if (data.getCell_type() == 0) {
            b.pdpAddonEt.setVisibility(View.VISIBLE);
            // Number fields accept decimals only when decimal_allowed is "1"; any type other than
            // "number" gets plain text input.
            b.pdpAddonEt.setInputType(!data.getType().equals("number") ? InputType.TYPE_CLASS_TEXT
                    : InputType.TYPE_CLASS_NUMBER | (data.getDecimal_allowed().equals("1") ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
            b.pdpAddonEt.setText(data.getSavedValue());
            holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The stored value is trimmed, so typing " 5 " saves "5" while the field still
                    // shows the spaces.
                    data.setSavedValue(s.toString().trim());
                }
            };
            b.pdpAddonEt.addTextChangedListener(holder.watcher);
            return;
        }
        b.pdpAddonEt.setVisibility(View.GONE);
        ArrayList<AttributesOptionData> options = data.getAttributesOptionDataArrayList();
        for (int j = 0; j < options.size(); j++) {
            AttributesOptionData option = options.get(j);
            ItemPdpAddonOptionBinding row = ItemPdpAddonOptionBinding.inflate(LayoutInflater.from(activity), b.pdpAddonOptionsLl, true);
            row.pdpAddonOptionTv.setText(option.getLabel());
            // The charge text appears only for a positive additional charge: 2.5 gives "+ ", the
            // app currency, then " 2.5". Zero or less leaves the text blank.
            row.pdpAddonOptionChargeTv.setText(option.getAdditional_charge() > 0 ? "+ " + Constants.app_currency + " " + option.getAdditional_charge() : "");
            row.pdpAddonOptionCheckIv.setVisibility(option.isSelected() ? View.VISIBLE : View.INVISIBLE);
            if (data.getCell_type() == 2) row.getRoot().setBackgroundResource(com.ixlero.ownsdk.R.drawable.cart_field_bg);
            int index = j;
            // The position is read from the holder at tap time rather than captured at bind time,
            // so it follows later moves of the row.
            row.getRoot().setOnClickListener(v -> onOptionTap(data, holder.getAdapterPosition(), option, index));
        }
    }

    private void onOptionTap(CustomAttributesData data, int position, AttributesOptionData option, int j) {
        boolean multi = data.getMulti_select().equals("1");
        if (option.isSelected()) {
            // A selected single-choice option cannot be cleared by tapping it again; only
            // multi-select options toggle off.
            if (!multi) return;
            option.setSelected(false);
            unselect(data, position, option, j);
        } else {
            // Multi-select builds on a copy of the current selection. Single-select starts from an
            // empty list, because the loop below clears every other choice.
            List<String> selection = new ArrayList<>(multi ? data.getSelectionList() : new ArrayList<>());
            // An empty max_selection means no limit. With max_selection "2" and two labels already
            // chosen, 2 >= 2 rejects the tap: it reports "max_selection" and returns before
            // anything changes or redraws.
            if (multi && !data.getMax_selection().isEmpty() && selection.size() >= Integer.parseInt(data.getMax_selection())) {
                listener.onAttributeMessage(data, option, "max_selection");
                return;
            }
            if (!multi) {
                ArrayList<AttributesOptionData> options = data.getAttributesOptionDataArrayList();
                for (int k = 0; k < options.size(); k++) {
                    if (options.get(k).isSelected()) {
                        options.get(k).setSelected(false);
                        unselect(data, position, options.get(k), k);
                    }
                }
            }
            option.setSelected(true);
            selection.add(option.getLabel());
            data.setSelectionList(selection);
            // savedValue is the chosen labels joined in tap order, e.g. ["Red", "Blue"] becomes
            // "Red, Blue".
            data.setSavedValue(String.join(", ", selection));
            listener.onAttributeSelect(data, position, option, j);
        }
        // A full refresh redraws every check mark, including those cleared on other options by the
        // single-select loop.
        notifyDataSetChanged();
    }

    /** A choice taken off: drops it from the saved value and lets the listener remove what it chained. */
    private void unselect(CustomAttributesData data, int position, AttributesOptionData option, int j) {
        // Labels are matched by text, so only the first entry equal to this option's label is
        // removed.
        List<String> selection = new ArrayList<>(data.getSelectionList());
        selection.remove(option.getLabel());
        data.setSelectionList(selection);
        data.setSavedValue(String.join(", ", selection));
        // An add-on without a parent reports the removal through onAttributeSelect, with the
        // option already marked unselected; a child add-on uses onAttributeUnSelect.
        if (data.getParent_id().isEmpty()) listener.onAttributeSelect(data, position, option, j);
        else listener.onAttributeUnSelect(data, position, option, j);
    }

    @Override
    public int getItemCount() {
        // A null list, which setData accepts, shows no rows.
        return attributes == null ? 0 : attributes.size();
    }

    static class AttributeHolder extends RecyclerView.ViewHolder {
        final ItemPdpAddonBinding binding;
        /**
         * The watcher currently attached to the edit field, kept so that the next bind can detach
         * it.
         */
        TextWatcher watcher;

        AttributeHolder(ItemPdpAddonBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
