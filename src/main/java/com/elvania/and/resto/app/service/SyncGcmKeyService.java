/*
 * Fetches the current Firebase instance-id token inside a JobIntentService job, stores it in
 * LocationPrefs and uploads it through UserAccountService. startSync enqueues the job;
 * onHandleWork blocks on the token task, then runs an anonymous completion handler directly on the
 * same worker thread. That handler starts TokenSyncTask and waits on it with get(). When
 * updateGcmKey returns true, onPostExecute asks LocalDataCleaner to cancel the scheduled token
 * sync.
 */
package com.elvania.and.resto.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.core.app.JobIntentService;

import app.exception.ServiceException;
import app.order.service.LocalDataCleaner;
import app.order.service.LocationPrefs;
import app.order.service.UserAccountService;
import app.util.AppLog;
import app.util.AppUtil;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.concurrent.ExecutionException;

public class SyncGcmKeyService extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {

        // Makes sure the default FirebaseApp exists before FirebaseInstanceId.getInstance() is
        // called.
        FirebaseApp.initializeApp(this);

        Task<InstanceIdResult> instanceIdTask = FirebaseInstanceId.getInstance().getInstanceId();
        try {
            // Waits on this worker thread so the job stays alive until the token is fetched and uploaded.
            Tasks.await(instanceIdTask);
        } catch (ExecutionException e) {
            // The failure is kept on the task and handled below.
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }

        // The listener is called directly instead of being registered, so it runs here after await
        // has returned and the task has already completed. getException and getResult therefore do
        // not wait.
        new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // If fetching the token failed, nothing is saved or uploaded, and the scheduled
                // sync is left in place.
                if (task.getException() == null) {
                    String accessToken = task.getResult().getToken();
                    // The token is saved locally before the upload, so it is kept even if the
                    // upload fails.
                    new LocationPrefs(getApplicationContext()).saveFcmToken(accessToken);
                    TokenSyncTask tokenSyncTask = new TokenSyncTask(accessToken);
                    try {
                        // get() blocks until doInBackground returns, which keeps the job running
                        // for the whole network call.
                        tokenSyncTask.execute().get();
                    } catch (InterruptedException | ExecutionException e) {
                        AppLog.logExceptionWithMessage(getApplicationContext(), e, "SyncGcmKeyService: ");
                    }
                }
            }
        }.onComplete(instanceIdTask);
    }

    public static void startSync(Context context, Intent msgReceiverIntent) {
        // enqueueWork ties job id 1006 to this service class, so every call must use the same id,
        // and no other JobIntentService may use it.
        JobIntentService.enqueueWork(context, SyncGcmKeyService.class, 1006, msgReceiverIntent);
    }

    public class TokenSyncTask extends AsyncTask<Void, Void, Void> {
        String token;
        boolean shouldNotify = false;

        public TokenSyncTask(String token) {
            this.token = token;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A blank token skips the call and leaves shouldNotify false.
                if (!AppUtil.isBlank(token)) {
                    UserAccountService service = new UserAccountService(getApplicationContext());
                    shouldNotify = service.updateGcmKey(token);
                }
            } catch (ServiceException e) {
                // A ServiceException is only printed and leaves shouldNotify false, so the
                // scheduled sync is not cancelled.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // shouldNotify is written on the background thread and read here on the main thread
            // after doInBackground has finished.
            if (shouldNotify) {
                LocalDataCleaner cleaner = new LocalDataCleaner(getApplicationContext());
                cleaner.cancelTokenSync();
            }
        }
    }

}
