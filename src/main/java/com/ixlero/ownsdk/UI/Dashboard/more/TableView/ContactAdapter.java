/*
 * Lists contact entries as icon-and-text rows, where each entry is an array of type and text. The
 * type picks the icon and is handed back to ContactListener, together with the row position, on a
 * tap.
 */
package com.ixlero.ownsdk.UI.Dashboard.more.TableView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.databinding.MoreTabItemBinding;

import java.util.ArrayList;

/** The store's contact ways, rows of {type "Call"/"Email", phone or address}; a tap goes to ContactListener. */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactHolder> {

    public interface ContactListener {
        void onContact(String type, int position);
    }

    Context context;
    /**
     * Held by reference and never replaced; if the caller changes this list, the caller must
     * notify the adapter before the change shows.
     */
    ArrayList<String[]> contacts;
    ContactListener contactListener;

    public ContactAdapter(Context context, ArrayList<String[]> contacts, ContactListener contactListener) {
        this.context = context;
        this.contacts = contacts;
        this.contactListener = contactListener;
    }

    @NonNull
    @Override
    public ContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ContactHolder(MoreTabItemBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ContactHolder holder, int position) {
        String[] contact = contacts.get(position);
        // Only the exact type "Call" gets the call icon; any other type, "Email" included, gets
        // the email icon.
        holder.binding.iconIv.setImageResource(contact[0].equals("Call") ? R.drawable.more_ic_call : R.drawable.more_ic_email);
        holder.binding.nameTv.setText(contact[1]);
        // getAdapterPosition is read at tap time, so it reflects moves since binding; it is
        // NO_POSITION (-1) for a row being removed.
        holder.itemView.setOnClickListener(v -> contactListener.onContact(contact[0], holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    static class ContactHolder extends RecyclerView.ViewHolder {
        final MoreTabItemBinding binding;

        ContactHolder(MoreTabItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
