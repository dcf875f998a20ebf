/*
 * Base list adapter that keeps a context, a layout inflater, the shared image loader and a
 * menu-image flag read from the session; as written it reports zero rows, null items and null
 * views, so rows only appear where a subclass overrides these methods.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import app.config.AppSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseListAdapter extends BaseAdapter {
	Context context = null; 
	protected LayoutInflater inflater=null;
	/**
	 * Set true only when the session's show-menu-images value equals "Y" ignoring case, so "y"
	 * also counts, while null, "N" or any other value leave it false.
	 */
	protected boolean flagEnabled = false;
	protected ImageLoader imageLoader;
	
	public BaseListAdapter(Context _context, PopupWindow pw) {
		context = _context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        
        // The loader is the process-wide singleton, so every adapter shares it, and each
        // construction passes it a default configuration built from the given context.
        imageLoader=ImageLoader.getInstance(); 
        imageLoader.init(ImageLoaderConfiguration.createDefault(_context));
        Typeface type = Typeface.createFromAsset(context.getAssets(),"font.otf");
        
        String flagSettings = AppSession.getInstance(_context).getShowMenuImages();
        if("Y".equalsIgnoreCase(flagSettings)) {
        	flagEnabled = true;
        }
	}
	
	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		return null;
	}
}
