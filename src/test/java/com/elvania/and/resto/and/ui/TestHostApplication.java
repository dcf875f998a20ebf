package com.elvania.and.resto.and.ui;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/**
 * The application object of every test (robolectric.properties): at start it creates the
 * manifest's content providers, as Android does when the app's process starts and Robolectric does
 * not (FacebookSdk and the default FirebaseApp are set up there).
 */
public class TestHostApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			ProviderInfo[] providers = getPackageManager()
					.getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
			for (ProviderInfo provider : providers) {
				Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
			}
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
