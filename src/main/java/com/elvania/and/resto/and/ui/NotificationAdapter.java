/*
 * Feeds a RecyclerView with notification rows built from OrderRecord objects. Each row shows a
 * header, a body, a formatted time and a type icon. The header comes from the customer name, the
 * body from the service type and the time from the end time. The icon is picked by table label. A
 * tracking value of "Y" greys out the whole row.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.TimeUtils;
import app.data.model.OrderRecord;

import com.imenu4u.restaurant.lovinghut.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    Context context = null;
    ArrayList<OrderRecord> notifications;
    /**
     * The count is taken once from the list in the constructor. Items added to or removed from the
     * list later are not counted until a new adapter is made.
     */
    int itemCount = 0;
    SimpleDateFormat dateFormat;
    Map<String, Integer> iconMap;

    // Class constructor
    public NotificationAdapter(ArrayList<OrderRecord> notifications, Context context) {
        this.context = context;
        this.notifications = notifications;
        // Formats times as month/day/year, two spaces, then 12-hour time with an AM/PM marker.
        dateFormat = TimeUtils.getDateFormat(context, "MM/dd/yyyy  hh:mm a");
        itemCount = notifications != null? notifications.size():0;
        iconMap = new HashMap<>();
        // Icon keys for table labels; a label outside this map falls back to the general
        // notification icon in onBindViewHolder.
        iconMap.put("NB", R.drawable.im_notification);
        iconMap.put("NC", R.drawable.ic_offer_1);
        iconMap.put("NO", R.drawable.im_myorder);
        iconMap.put("NSP", R.drawable.ic_offer_1);
        iconMap.put("ND", R.drawable.im_myorder);
    }

    // Creates View Holder per RV
    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li =  LayoutInflater.from(parent.getContext());
        View view = li.inflate(R.layout.listview_notif_layout, parent, false);
        return new NotificationViewHolder(view);
    }

    // Binds per RV
    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        int color;
        // Reads the holder's current adapter position rather than the position argument.
        OrderRecord rec = notifications.get(holder.getAdapterPosition());

        holder.header.setText(rec.getCustomerName());
        holder.body.setText(rec.getServiceType());
        // The end time is treated as epoch milliseconds.
        holder.time.setText(dateFormat.format(new Date(rec.getEndTime())));
        // A tracking value of "Y" draws the row in the gray color. Any other value, including
        // null, draws it in opaque black.
        if("Y".equals(rec.getTrackingUrl())) {
            color = context.getResources().getColor(R.color.gray);
        } else {
            color = 0xFF000000;
        }
        holder.header.setTextColor(color);
        holder.body.setTextColor(color);
        holder.time.setTextColor(color);
        // Tints the icon with the same color as the text, so both look greyed out together.
        holder.icon.setColorFilter(color);
        Integer iconRes = iconMap.get(rec.getTableLabel());
        holder.icon.setImageResource(iconRes != null ? iconRes : R.drawable.im_notification);
    }


    // Gets Total number of notifications
    @Override
    public int getItemCount() {
        return itemCount;
    }

    // Notification View holder
    public static class NotificationViewHolder	extends RecyclerView.ViewHolder {
        TextView header;
        TextView body;
        TextView time;
        ImageView icon;
        public NotificationViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, so each bind only sets their contents.
            header = (TextView) itemView.findViewById(R.id.txtViewNotiHeader);
            body = (TextView) itemView.findViewById(R.id.txtViewNotiBody);
            time = (TextView) itemView.findViewById(R.id.txtViewNotiTime);
            icon = (ImageView) itemView.findViewById(R.id.imgViewNotif);
        }
    }
}
