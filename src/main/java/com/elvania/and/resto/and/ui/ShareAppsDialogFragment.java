/*
 * Lists installed apps that accept plain-text ACTION_SEND shares in a dialog, hands the tapped
 * app's ResolveInfo to the host activity through ShareAppListener, then closes. The list is built
 * in onActivityCreated, after onCreateView has inflated dialogView. When no app matches, a toast
 * is shown and the dialog stays open and empty.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.List;

public class ShareAppsDialogFragment extends DialogFragment {
	/**
	 * Taken from the host activity in onAttach; it stays null when the activity does not implement
	 * ShareAppListener.
	 */
	private ShareAppListener listener = null;
	View dialogView = null;
    
    public interface ShareAppListener {
		public void onAppSelected(ResolveInfo selectedApp);
	}
    
    public ShareAppsDialogFragment() {}
    
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Only the type is set, so the query finds every app that accepts plain-text sends rather
		// than one specific app.
		Intent shareIntent =   new Intent(Intent.ACTION_SEND); 
		shareIntent.setType("text/plain");
		PackageManager packageManager = getActivity().getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities that declare the default category, which are
		// the ones a plain startActivity could launch.
		List<ResolveInfo> shareApps = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if(shareApps != null && shareApps.size() > 0){
			ShareAppsAdapter adapter =  new ShareAppsAdapter(getActivity(), shareApps);
			ListView listApps = (ListView) dialogView.findViewById(R.id.listviewApps);
			listApps.setAdapter(adapter);
			
			listApps.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					ResolveInfo selectedApp = (ResolveInfo) parent.getItemAtPosition(position);
					// The listener is called before dismiss, so it receives the choice while the
					// dialog is still attached.
					listener.onAppSelected(selectedApp);
					dismiss();
				}
			});	
		}else{
			Toast.makeText(getActivity(), "No application found to share.", Toast.LENGTH_LONG).show();
		}
	}

	@Override public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	
    	try {
    		listener = (ShareAppListener)activity;
		} catch (Exception e) {
		}
    }

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dialogView =  inflater.inflate(R.layout.popup_share_intentlist, null);	
		return dialogView;
	}
	
	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title goes on the framework dialog, and the inflated layout supplies only the list.
		dialog.setTitle("Refer a Friend via");
		return dialog;
	}
	
	/**
	 * Each row shows the app's label and icon, both loaded through PackageManager.
	 */
	public class ShareAppsAdapter extends BaseAdapter {

		Context context;
		private LayoutInflater inflater = null;
		List<ResolveInfo> resolveInfos;

		public ShareAppsAdapter(Context context, List<ResolveInfo> resolveInfos) {

			this.resolveInfos = resolveInfos;
			this.context = context;

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {

			if (resolveInfos != null)
				return resolveInfos.size();
			else
				return 0;
		}

		public Object getItem(int position) {
			return (resolveInfos != null) ? resolveInfos.get(position) : null;
		}

		public long getItemId(int position) {
			// Every row reports id 0, so clicks rely on the position instead.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call, ignoring convertView, so rows are never
			// recycled.
			View rowView = inflater.inflate(R.layout.listview_share_applist, parent, false);
			TextView appLabel = (TextView) rowView.findViewById(R.id.txtViewAppName);
			ImageView appIcon = (ImageView) rowView.findViewById(R.id.imgViewAppIcon);
			ResolveInfo shareApp = resolveInfos.get(position);
			PackageManager pm = context.getPackageManager();
			appLabel.setText(shareApp.loadLabel(pm));
			appIcon.setImageDrawable(shareApp.loadIcon(pm));
			return rowView;
		}
	}
}
