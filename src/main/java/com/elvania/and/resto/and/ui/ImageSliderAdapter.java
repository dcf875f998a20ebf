/*
 * Supplies ViewPager pages that each show one image from a list of file names, loaded through
 * Universal Image Loader with display options built once in the constructor. instantiateItem
 * inflates a page, starts the image load, adds the page to the pager and returns the page view
 * itself as its key object. destroyItem and isViewFromObject rely on that key. Tapping any page
 * opens the coupons screen.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.order.service.CouponService;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class ImageSliderAdapter extends PagerAdapter {

	 Context context;
	 LayoutInflater inflater;
	   ImageLoader imageLoader;
	   ArrayList<String> imageUrls;
		DisplayImageOptions displayOptions;
	   
	   public ImageSliderAdapter(Context context, ArrayList<String> images) {
		   this.context = context;
		   this.imageUrls = images;
		   inflater = LayoutInflater.from(context);
		   
		   imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// The display options use a fallback drawable for failed or empty image addresses, stretch
		// images to the view, and cache images in memory and on disk. RGB_565 stores 2 bytes per
		// pixel instead of 4.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		  builder.showImageOnFail(R.drawable.img_not_available);
		  builder.showImageForEmptyUri(R.drawable.img_not_available);
		  builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
		  builder.cacheInMemory(true);
		  builder.cacheOnDisk(true);
		  builder.bitmapConfig(Bitmap.Config.RGB_565);
		   
		   displayOptions = builder.build(); 
	   }
	 
	   @Override
	   public void destroyItem(ViewGroup container, int position, Object object) {
	     ((ViewPager) container).removeView((View) object);
	   }
	 
	   @Override
	   public int getCount() {
	     // The page count follows the list passed to the constructor; the list is kept as given,
	     // so later changes also need notifyDataSetChanged on this adapter.
	     return imageUrls.size();
	   }
	 
	   @Override
	   public Object instantiateItem(ViewGroup container, int position) {
	      View imageLayout = inflater.inflate(R.layout.listview_image_slider, container, false);
	      ImageView imageView = (ImageView) imageLayout.findViewById(R.id.sliderImage);
	      String url = imageUrls.get(position);
	      // Each list entry is placed into a fixed server address as part of the fileName query
	      // value, after a fixed prefix.
	      url = "https://restaurant.example/RestoWeb/FileRendererServlet" +	"?fileName=30_" + url  + "&imgLoc=misc";
	      imageLoader.displayImage(url, imageView, displayOptions, null);
	      imageView.setClipToOutline(true);
	      // Every page opens the coupons screen with false, whichever image was tapped.
	      imageLayout.setOnClickListener(v -> new CouponService(context).openCouponsScreen(false));
	      
	      ((ViewPager) container).addView(imageLayout);
	      return imageLayout;
	   }
	 
	   @Override
	   public boolean isViewFromObject(View view, Object object) {
	     // The key object from instantiateItem is the page view itself, so comparing identity is
	     // enough.
	     return view == object;
	   }
	 }
