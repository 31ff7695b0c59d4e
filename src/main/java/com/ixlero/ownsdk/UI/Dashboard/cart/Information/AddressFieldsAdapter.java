/*
 * Builds one row per address field: a drop-down when the field type is "dropdown", otherwise a
 * text box. The field objects are shared with the owner. The spinner and the text watcher write
 * the chosen or typed value straight into them, then notify the listener with the row position.
 * Binding also reports each row's value, so the listener hears about rows as they scroll into
 * view, not only when they are edited.
 */
package com.ixlero.ownsdk.UI.Dashboard.cart.Information;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.Data.AddressFieldsData;
import com.ixlero.ownsdk.databinding.CartAddressFieldRowBinding;

import org.json.JSONObject;

import java.util.ArrayList;

// The country's address fields from the settings: a text field or a drop-down each; edits are
// written into the field's data, and bound values and edits are reported to the listener.
public class AddressFieldsAdapter extends RecyclerView.Adapter<AddressFieldsAdapter.ViewHolder> {

    /**
     * onValueChanged carries the value with the field's type and name; onSpinnerValueChanged hands
     * over the field object itself, whose value has already been updated.
     */
    public interface AddressFieldsListener {
        void onValueChanged(String value, String type, String name, int pos);

        void onSpinnerValueChanged(AddressFieldsData addressFieldsData, int pos);
    }

    Context context;
    JSONObject checkoutSetting;
    ArrayList<AddressFieldsData> addressFieldsDataArrayList;
    AddressFieldsListener listener;

    public AddressFieldsAdapter(Context context, JSONObject checkoutSetting, ArrayList<AddressFieldsData> addressFieldsDataArrayList, AddressFieldsListener listener) {
        this.context = context;
        this.checkoutSetting = checkoutSetting;
        this.addressFieldsDataArrayList = addressFieldsDataArrayList;
        this.listener = listener;
    }

    /**
     * Replaces the list and rebinds every row, which reports each visible row's value again.
     */
    public void setData(ArrayList<AddressFieldsData> addressFieldsDataArrayList) {
        this.addressFieldsDataArrayList = addressFieldsDataArrayList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(CartAddressFieldRowBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AddressFieldsData data = addressFieldsDataArrayList.get(position);
        // Cleared before any view changes because the holder may be recycled; without this, the
        // watcher would write this row's text into the field the holder showed before.
        holder.data = null;
        holder.binding.fieldLabelTv.setText(data.getName());
        // The label colour comes from input_label_text_color when present; Color.parseColor throws
        // IllegalArgumentException on a string it cannot read as a colour.
        if (checkoutSetting != null && !checkoutSetting.optString("input_label_text_color").isEmpty())
            holder.binding.fieldLabelTv.setTextColor(Color.parseColor(checkoutSetting.optString("input_label_text_color")));
        if (data.getType().equals("dropdown")) {
            holder.binding.fieldValueEt.setVisibility(View.GONE);
            holder.binding.fieldSpinner.setVisibility(View.VISIBLE);
            ArrayAdapter<String> options = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, data.optionsDataArrayList);
            options.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            holder.binding.fieldSpinner.setAdapter(options);
            // Starts on the stored value; a value not among the options gives indexOf -1, so the
            // first option is shown. false skips the selection animation.
            holder.binding.fieldSpinner.setSelection(Math.max(0, data.optionsDataArrayList.indexOf(data.getValue())), false);
            holder.binding.fieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                    // Guards against an index past the option list the field holds.
                    if (index >= data.optionsDataArrayList.size()) return;
                    // A leading "Select ..." entry is the prompt, not a value.
                    String option = data.optionsDataArrayList.get(index);
                    // E.g. options ["Select State", "Goa"]: index 0 yields "" and index 1 yields
                    // "Goa"; a first option not starting with "Select " counts as a real value.
                    String value = index == 0 && option.startsWith("Select ") ? "" : option;
                    // Only a real change is written and reported, so picking the value already
                    // stored raises no callback; this includes the prompt when the value is
                    // already "".
                    if (!value.equals(data.getValue())) {
                        data.setValue(value);
                        listener.onSpinnerValueChanged(data, holder.getAdapterPosition());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            holder.binding.fieldSpinner.setVisibility(View.GONE);
            holder.binding.fieldValueEt.setVisibility(View.VISIBLE);
            holder.binding.fieldValueEt.setHint(data.getName());
            holder.binding.fieldValueEt.setText(data.getValue());
        }
        // Set only after setText, so from here on the watcher reacts only to the user's typing.
        holder.data = data;
        // The bound value is reported as an edit is, so the listener holds what the row shows.
        listener.onValueChanged(data.getValue(), data.getType(), data.getName(), position);
    }

    @Override
    public int getItemCount() {
        return addressFieldsDataArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CartAddressFieldRowBinding binding;
        // The field shown; null while binding, so setText is not reported as an edit.
        AddressFieldsData data;

        ViewHolder(CartAddressFieldRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.fieldValueEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only fields of type textField store and report typing; a row of any other
                    // non-dropdown type shows the box, but its edits are dropped here.
                    if (data == null || !data.getType().equals("textField")) return;
                    data.setValue(s.toString());
                    listener.onValueChanged(s.toString(), data.getType(), data.getName(), getAdapterPosition());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }
}
