/*
 * Starts SyncGcmKeyService when the "iActSyncFcmToken" action arrives while the app is active,
 * matching the action case-insensitively. The received intent itself becomes the enqueued job's
 * work.
 */
package com.elvania.and.resto.app.service.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.AppUtil;

import com.elvania.and.resto.app.service.SyncGcmKeyService;

public class ServiceAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!AppUtil.isAppActive(context)) {
            return;
        }

        String action = intent.getAction();
        if("iActSyncFcmToken".equalsIgnoreCase(action)) {
            SyncGcmKeyService.startSync(context, intent);
        }
    }

}
