/*
 * Binds ContactModel items into fixed-height favourite_item tiles. onCreateViewHolder sizes each
 * inflated tile. onBindViewHolder sets the name, the initial and both backgrounds, using the two
 * colour lists at the same index, and attaches an ACTION_CALL click. The three lists are held by
 * reference and never changed here, and getItemCount follows contactLists alone.
 */
package appcollection.voicecalldialer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appcollection.voicecalldialer.R;
import appcollection.voicecalldialer.common.Share;
import appcollection.voicecalldialer.model.ContactModel;

import java.util.ArrayList;

/**
 * The favourites grid: each item shows a contact's first letter on its dark colour (a colour
 * resource id) and its name on its light colour ("#RRGGBB"), the pair at the item's position. Item
 * height is half of Share.screenWidth, so it must be measured first. A tap dials the number.
 */
public class FavouriteAdapter extends RecyclerView.Adapter<FavouriteAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Integer> colorList;
    private ArrayList<ContactModel> contactLists;
    private ArrayList<String> lightcolorList;

    public FavouriteAdapter(Context context, ArrayList<Integer> colorList, ArrayList<ContactModel> contactLists, ArrayList<String> lightcolorList) {
        this.context = context;
        this.colorList = colorList;
        this.contactLists = contactLists;
        this.lightcolorList = lightcolorList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.favourite_item, parent, false);
        // This is integer division, so a screenWidth of 1080 gives 540 and 1081 also gives 540. A
        // width still at 0 would make every tile zero pixels high.
        view.getLayoutParams().height = Share.screenWidth / 2;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ContactModel contact = contactLists.get(position);
        String name = contact.getName();
        holder.tv_name.setText(name);
        holder.tv_contact_first_letter.setText(name.isEmpty() ? "" : Character.toUpperCase(name.charAt(0)) + "");
        // colorList and lightcolorList must each have at least as many entries as contactLists, or
        // binding that position throws IndexOutOfBoundsException.
        holder.tv_contact_first_letter.setBackgroundColor(ContextCompat.getColor(context, colorList.get(position)));
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, so every
        // light entry must be a colour string it accepts.
        holder.itemView.setBackgroundColor(Color.parseColor(lightcolorList.get(position)));
        // Each bind replaces the listener, so a recycled tile dials the contact it now shows, not
        // its earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + contact.getNumber()));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_contact_first_letter;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_contact_first_letter = itemView.findViewById(R.id.tv_contact_first_letter);
        }
    }
}
