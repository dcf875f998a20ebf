/*
 * Shows the buffet details of the restaurant whose id is in the session, then loads up to three
 * buffet images. setupViews reads an OfferDetail from RestaurantSync, fills four text views from
 * it and starts an ImageLoadTask. The task's background step reuses a local copy of each image
 * named by the warranty, origin and badge fields, or downloads it if absent. The task's post step
 * shows each file that exists and tags its view with the file name. Tapping an image reopens that
 * file by name in a full-screen popup.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.config.AppSession;
import app.data.model.OfferDetail;
import app.location.task.BaseTask;
import app.order.service.FileDownloader;
import app.order.service.RestaurantSync;
import app.order.service.ServerUrl;
import app.util.AppUtil;
import app.util.ThemeColors;

import com.imenu4u.restaurant.lovinghut.R;

import java.io.File;

public class BuffetActivity extends BaseActivity implements OnClickListener{

	/**
	 * Set in setupViews; onCreate, the image task and the image tags all read it, so nothing may
	 * use it before setupViews runs.
	 */
	OfferDetail buffetInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setToolbarSubtitle, because setupViews is where buffetInfo is assigned.
		setupViews();
		setToolbarSubtitle(buffetInfo.getNotes());
		
		((TextView)findViewById(R.id.txtViewBuffetHeading)).setTextColor(ThemeColors.getColor2(getApplicationContext(), "APP_CUST_BODY_TEXT_COLOR"));
		((TextView)findViewById(R.id.txtViewBuffetLine1)).setTextColor(ThemeColors.getColor2(getApplicationContext(), "APP_CUST_BODY_TEXT_COLOR"));
		((TextView)findViewById(R.id.txtViewBuffetLine2)).setTextColor(ThemeColors.getColor2(getApplicationContext(), "APP_CUST_BODY_TEXT_COLOR"));
		((TextView)findViewById(R.id.txtViewBuffetLine3)).setTextColor(ThemeColors.getColor2(getApplicationContext(), "APP_CUST_BODY_TEXT_COLOR"));
		findViewById(R.id.activityBuffetLinearLayout).setBackgroundColor(ThemeColors.getColor2(getApplicationContext(), "APP_CUST_BACKGROUND_COLOR"));
		
	}

	/**
	 * Also sets the content view, so the findViewById calls in onCreate depend on it having run
	 * first.
	 */
	public void setupViews() {
		setContentView(R.layout.activity_buffet_layout);

		initToolbar();
		AppSession appSession = AppSession.getInstance(BuffetActivity.this);
		RestaurantSync orderSync = new RestaurantSync(BuffetActivity.this);
		buffetInfo  = orderSync.getRestaurant(appSession.getRestaurantId());
		
		((TextView)findViewById(R.id.txtViewBuffetHeading)).setText(buffetInfo.getReference());
		((TextView)findViewById(R.id.txtViewBuffetLine1)).setText(buffetInfo.getColor());
		((TextView)findViewById(R.id.txtViewBuffetLine2)).setText(buffetInfo.getSize());
		((TextView)findViewById(R.id.txtViewBuffetLine3)).setText(buffetInfo.getMaterial());
		
		ImageLoadTask loadItemImageTask = new ImageLoadTask(BuffetActivity.this, true);
		loadItemImageTask.execute();
	}
	
	/**
	 * Results pass from the background step to onPostExecute through the three file fields; a
	 * field stays null when its name is blank.
	 */
	public class ImageLoadTask extends BaseTask {
		File image1File = null;
		File image2File = null;
		File image3File = null;
		
		public ImageLoadTask(Activity activity, boolean showProgress) {
			super(activity, showProgress);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Makes sure the buffet image directory exists before any download writes into it.
			File buffetDirFile = new File(AppUtil.getBuffetUrl(appContext));
			if(!buffetDirFile.exists()) {
				buffetDirFile.mkdirs();
			}
		}
		
		@Override
		protected Void doInBackground(Void... voids) {
			// All three downloads share one try block, so an exception on the first or second
			// image skips the ones after it.
			try {
				FileDownloader downloader = new FileDownloader(appContext);
				if(!AppUtil.isBlank(buffetInfo.getWarranty())) {
					
					// The URL is the server base URL plus the servlet query, with the stored name
					// as fileName and the image location fixed to buffet_images.
					String fullUrl = new ServerUrl(BuffetActivity.this).getBaseUrl() + "FileRendererServlet?fileName=" + buffetInfo.getWarranty()+"&imgLoc=buffet_images";
					
					image1File = AppUtil.getLocalFile(appContext, buffetInfo.getWarranty());
					// A file already on disk is reused as is; only missing files are fetched.
					if(!image1File.exists()) {
						// The download result replaces the field, so onPostExecute checks it for
						// null as well as existence.
						image1File =  downloader.download(image1File, fullUrl);
					}
				}
				
				if(!AppUtil.isBlank(buffetInfo.getOrigin())) {
					String fullUrl = new ServerUrl(BuffetActivity.this).getBaseUrl() + "FileRendererServlet?fileName=" + buffetInfo.getOrigin()+"&imgLoc=buffet_images";
					
					image2File = AppUtil.getLocalFile(appContext, buffetInfo.getOrigin());
					if(!image2File.exists()) {
						image2File = downloader.download(image2File, fullUrl);
					}
				}
				
				if(!AppUtil.isBlank(buffetInfo.getBadge())) {
					String fullUrl = new ServerUrl(BuffetActivity.this).getBaseUrl() + "FileRendererServlet?fileName=" + buffetInfo.getBadge()+"&imgLoc=buffet_images";
					
					image3File = AppUtil.getLocalFile(appContext, buffetInfo.getBadge());
					if(!image3File.exists()) {
						image3File =  downloader.download(image3File, fullUrl);
					}
				}
			}catch(Exception e) {
				e.printStackTrace();	
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void voids) {
			super.onPostExecute(voids);
			
			// Stays false only when none of the three files could be shown, which hides the whole
			// image area.
			boolean hasImageData = false;
			if(image1File != null && image1File.exists()) {
				hasImageData = true;
				ImageView imgView = (ImageView)findViewById(R.id.imgViewBuffet1);
				imgView.setImageBitmap(AppUtil.decodeSampledBitmap(image1File));
				imgView.setVisibility(View.VISIBLE);
				// The tag holds the stored file name, not a path; onClick turns it back into a
				// string for showImagePopup.
				imgView.setTag(buffetInfo.getWarranty());
				imgView.setOnClickListener(BuffetActivity.this);
			} 

			if(image2File != null && image2File.exists()) {
				hasImageData = true;
				ImageView imgView = (ImageView)findViewById(R.id.imgViewBuffet2);
				imgView.setImageBitmap(AppUtil.decodeSampledBitmap(image2File));
				imgView.setVisibility(View.VISIBLE);
				imgView.setTag(buffetInfo.getOrigin());
				imgView.setOnClickListener(BuffetActivity.this);
			}

			if(image3File != null && image3File.exists()) {
				hasImageData = true;
				ImageView imgView = (ImageView)findViewById(R.id.imgViewBuffet3);
				imgView.setImageBitmap(AppUtil.decodeSampledBitmap(image3File));
				imgView.setVisibility(View.VISIBLE);
				imgView.setTag(buffetInfo.getBadge());
				imgView.setOnClickListener(BuffetActivity.this);
			}
			
			if(!hasImageData) {
				findViewById(R.id.layoutBuffetImages).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Decodes the named file at full size from the path given by AppUtil.getBuffetFilePath and
	 * shows it in a popup that fills the screen.
	 */
	public void showImagePopup(String imageName) {
		LayoutInflater inflater = getLayoutInflater();
		final View popupLayout = inflater.inflate(R.layout.popup_image_viewer_layout, null);
		final PopupWindow  popup = new PopupWindow (	popupLayout,
													  LayoutParams.MATCH_PARENT,  
													  LayoutParams.MATCH_PARENT);
		
		// A background drawable is set so that the outside-touch setting below can dismiss the
		// popup.
		popup.setBackgroundDrawable(new BitmapDrawable());

		Bitmap myBitmap = BitmapFactory.decodeFile(AppUtil.getBuffetFilePath(getApplicationContext(), imageName));
		ImageView itemViewImage = (ImageView) popupLayout.findViewById(R.id.itemImageView);
		itemViewImage.setImageBitmap(myBitmap);
		View closeButton = popupLayout.findViewById(R.id.imgBtnQuit);

		// Set on click listener for close button
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		
		popup.setAnimationStyle(R.style.popupAnimation);
		popup.setOutsideTouchable(true);
		// Focus lets the popup receive the back key, so back closes it before it reaches the
		// activity.
		popup.setFocusable(true);
			
		popup.showAtLocation(popupLayout, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Only the image views get this listener, and each has its file name tag set before the
		// listener is attached.
		showImagePopup(String.valueOf(v.getTag()));
	}	
}
