package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.widget.Toast;

import app.config.AppSession;
import app.data.model.ProfileDetails;
import app.exception.ServiceException;
import app.location.task.BaseTask;
import app.order.service.UserAccountService;

/**
 * Registers a person (the stored one when none is given) with the server in the background, then
 * reports the outcome to the listener's onOrderClearConfirmed.
 */
public class PersonRegistrar extends BaseTask {

	MenuCallback listener;
	ProfileDetails person;
	boolean registered;
	String errorMessage;

	public PersonRegistrar(Activity activity, MenuCallback listener, ProfileDetails person) {
		super(activity, true);
		this.listener = listener;
		this.person = person;
	}

	public void start() {
		execute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			registered = new UserAccountService(appContext).registerPerson(person, false, true,
					AppSession.getInstance(appContext).getFcmToken(), false);
		} catch (ServiceException e) {
			errorMessage = e.getMessage();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (errorMessage != null) {
			Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
		}
		listener.onOrderClearConfirmed(registered);
	}
}
