/*
 * Feeds a list view with order messages, labelling each row by the role code stored in the
 * message's comment field and showing its title as the text. The current user's name is looked up
 * once in the constructor, while the time format is fetched again for every row.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.data.model.MessageInfo;
import app.data.model.ProfileDetails;
import app.util.TimeUtils;
import app.order.service.UserAccountService;

import com.imenu4u.restaurant.lovinghut.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OrderCommentAdapter extends BaseAdapter {

	/**
	 * View holder for a comment row.
	 */
	static class CommentViewHolder {

		/** The comment view. */
		TextView commentView;

		/** The time view. */
		TextView timeView;
		
		TextView userNameView;

	}

	/** The comments. */
	ArrayList<MessageInfo> comments = null;

	/** The inflater. */
	private LayoutInflater inflater = null;
	
	
	Context context = null;

	/**
	 * Falls back to Me when UserAccountService returns no current profile.
	 */
	String currentUserLabel = "Me";
	
	/**
	 * Instantiates a new order comment adapter.
	 * 
	 * @param comments
	 *            the comments
	 * @param c
	 *            the context
	 * @param menuCallback
	 *            not used
	 */
	public OrderCommentAdapter(ArrayList<MessageInfo> comments, Context c, MenuCallback menuCallback) {
		super();
		this.context = c;
		this.comments = comments;
		this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The profile lookup runs once per adapter, so every row keeps the name read at
		// construction.
		ProfileDetails profileDetails =  new UserAccountService(context).getCurrentPerson();
		if(profileDetails != null) {
			currentUserLabel = profileDetails.getName();
		}
	}

	/**
	 * Gets the count.
	 * 
	 * @return the count
	 */
	public int getCount() {
		return comments != null ? comments.size() : 0;
	}

	/**
	 * Gets the item.
	 * 
	 * @param position
	 *            the position
	 * @return the item
	 */
	public Object getItem(int position) {
		return comments != null ? comments.get(position) : position;
	}

	/**
	 * Gets the item id.
	 * 
	 * @param position
	 *            the position
	 * @return the item id
	 */
	public long getItemId(int position) {
		return position;
	}

	/*
	 * Reuses row views through a view holder.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		// Row views are found once per inflated row and kept in the tag as a CommentViewHolder.
		CommentViewHolder holder = null;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.listview_item_ordercomment_layout, parent, false);

			holder = new CommentViewHolder();
			holder.commentView = (TextView) convertView.findViewById(R.id.txtViewOrderComment);
			holder.timeView = (TextView) convertView.findViewById(R.id.txtViewCommentTime);
			holder.userNameView = (TextView) convertView.findViewById(R.id.txtViewUserName);
			convertView.setTag(holder);

		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		
		MessageInfo comment = comments.get(position);
		// hh:mm:ss a gives 12-hour time with an AM/PM marker, so 14:05:09 displays as 02:05:09 PM.
		SimpleDateFormat sdf = TimeUtils.getDateFormat(context, "hh:mm:ss a");
		holder.timeView.setText(sdf.format(comment.getDate()));
		
		// The role code lives in getComment and the message text in getTitle; CS marks the current
		// user's own message, shown underlined in black after currentUserLabel.
		if("CS".equals(comment.getComment())) {
			holder.userNameView.setText(currentUserLabel+": ");
			SpannableString content = new SpannableString(comment.getTitle());
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			holder.commentView.setText(content);
			holder.userNameView.setTextColor(Color.BLACK);
			holder.commentView.setTextColor(Color.BLACK);
			holder.timeView.setTextColor(Color.BLACK);
		 } else {
			// Any code other than CS defaults to Restaurant Manager unless it is BO or OM; for
			// example code OM with title Ready renders as Order Manager: followed by Ready.
			String displayName = "Restaurant Manager";
			if("BO".equals(comment.getComment())) {
				displayName = "Bussiness Owner";
			} else if("OM".equals(comment.getComment())) {
				displayName = "Order Manager";
			}
			holder.userNameView.setText(displayName+": ");
			holder.commentView.setText(comment.getTitle());
			// Both branches set all three colors because a recycled row may still carry the other
			// branch's colors.
			holder.userNameView.setTextColor(context.getResources().getColor(R.color.userNameColor));
			holder.commentView.setTextColor(context.getResources().getColor(R.color.userNameColor));
			holder.timeView.setTextColor(context.getResources().getColor(R.color.userNameColor));
		} 
		return convertView;
	}

}
