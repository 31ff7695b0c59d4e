/*
 * Displays two-string rows, with the first string as the title and the second as detail text that
 * is hidden when empty. A tap reports the row's current adapter position to the optional RowClick.
 */
package com.ixlero.ownsdk.UI.Dashboard.more.TableView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.databinding.MoreInfoRowBinding;

import java.util.ArrayList;

/**
 * Rows of {title, detail} for the secondary screens (addresses, stores, articles, messages); a tap goes
 * to the RowClick, when there is one.
 */
public class InfoRowAdapter extends RecyclerView.Adapter<InfoRowAdapter.RowHolder> {

    public interface RowClick {
        void onRow(int position);
    }

    Context context;
    /**
     * Every entry needs at least two elements, and the detail must be non-null because isEmpty is
     * called on it.
     */
    ArrayList<String[]> rows;
    RowClick rowClick;

    public InfoRowAdapter(Context context, ArrayList<String[]> rows, RowClick rowClick) {
        this.context = context;
        this.rows = rows;
        this.rowClick = rowClick;
    }

    /**
     * Replaces the list by reference and redraws every row.
     */
    public void setData(ArrayList<String[]> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(MoreInfoRowBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        String[] row = rows.get(position);
        holder.binding.titleTv.setText(row[0]);
        holder.binding.detailTv.setText(row[1]);
        holder.binding.detailTv.setVisibility(row[1].isEmpty() ? View.GONE : View.VISIBLE);
        // With a null RowClick no click listener is attached to any row.
        if (rowClick != null)
            holder.itemView.setOnClickListener(v -> rowClick.onRow(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final MoreInfoRowBinding binding;

        RowHolder(MoreInfoRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
