/*
 * Base for background tasks that keep the starting Activity and its application Context, and can
 * create a LoadingDialog before the work starts and stop it afterwards. Subclasses do their work
 * in doInBackground; the subclasses here call super.onPostExecute first, and that call stops the
 * dialog.
 */
package app.location.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import app.util.LoadingDialog;

public abstract class BaseTask extends AsyncTask<Void, Void, Void> {

    protected Activity activity;
    protected Context appContext;

    private boolean showProgress  = false;
    protected LoadingDialog progressDialog;
    protected boolean cancelable = true;

    public BaseTask(Activity activity, boolean showProgress) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.showProgress = showProgress;
    }

    public BaseTask(Activity activity, boolean showProgress, boolean cancelable) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.showProgress = showProgress;
        this.cancelable = cancelable;
    }

    protected void dismissProgress(){
        if(progressDialog != null){
            progressDialog.stopLoading();
            progressDialog = null;
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // If the activity is finishing, the dialog is left as it is.
        if(activity != null && !activity.isFinishing()){
            dismissProgress();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // No dialog is made for a finishing activity; progressDialog then stays null and
        // dismissProgress does nothing.
        if(showProgress && activity != null && !activity.isFinishing()) {
            progressDialog = new LoadingDialog(activity);
            progressDialog.setCancelable(cancelable);
        }
    }
}
