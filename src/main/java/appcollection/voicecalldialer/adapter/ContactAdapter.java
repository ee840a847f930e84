/*
 * Binds ContactListModel items into contact_row views for a RecyclerView. onCreateViewHolder
 * inflates a row and keeps its three TextViews in a ViewHolder. onBindViewHolder fills those views
 * from the item at that position and attaches an ACTION_CALL click. RefreshList and updateList
 * swap the list that rows are read from and ask the RecyclerView to rebind. getItemCount reports
 * the size of whichever list was set last.
 */
package appcollection.voicecalldialer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appcollection.voicecalldialer.R;
import appcollection.voicecalldialer.model.ContactListModel;

import java.util.ArrayList;

/**
 * Lists contacts with their first letter, name and number; a tap dials the number. It keeps the
 * list instances it is given, so a caller that refills them only has to notify it.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {

    private Context context;
    private ArrayList<ContactListModel> contactList;

    /**
     * The names list lines up with the contacts list and is not read here.
     */
    public ContactAdapter(Context context, ArrayList<String> mDataArray, ArrayList<ContactListModel> contactList) {
        this.context = context;
        this.contactList = contactList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false takes layout params from the parent without adding the
        // row, because the RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ContactListModel contact = contactList.get(position);
        String name = contact.getName();
        holder.tv_name.setText(name);
        holder.tv_number.setText(contact.getNumber());
        // The initial is the first char, upper-cased and turned into a String: "bob Jones" gives
        // "B". An empty name gives a blank initial, and a null name throws here.
        holder.tv_contact_first_letter.setText(name.isEmpty() ? "" : Character.toUpperCase(name.charAt(0)) + "");
        // A new listener is set on each bind and captures this position's contact, so a recycled
        // row dials the number it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                // The number goes into the URI as stored: "555 0199" gives "tel:555 0199".
                // ACTION_CALL needs the call-phone permission to have been granted, or
                // startActivity throws SecurityException.
                intent.setData(Uri.parse("tel:" + contact.getNumber()));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    /**
     * Takes new lists, e.g. after a reload, and redraws every row.
     */
    public void RefreshList(ArrayList<ContactListModel> contactList, ArrayList<String> mDataArray) {
        this.contactList = contactList;
        notifyDataSetChanged();
    }

    /**
     * Shows the given subset, e.g. the contacts that match the number typed on the dial pad.
     */
    public void updateList(ArrayList<ContactListModel> list) {
        // The given list is kept by reference, not copied, so showing all contacts again means
        // passing the full list back.
        contactList = list;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_number, tv_contact_first_letter;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_number = itemView.findViewById(R.id.tv_number);
            tv_contact_first_letter = itemView.findViewById(R.id.tv_contact_first_letter);
        }
    }
}
