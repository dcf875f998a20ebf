package app.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Base of the app's started (not bound) background services. */
public abstract class BaseAndroidService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
