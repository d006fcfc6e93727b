/*
 * Starts Polling_service from the given activity on the background thread and returns null. It
 * reads no parameters and has no pre- or post-execute steps.
 */
package io.talradex.customer.asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import io.talradex.customer.receivers.Polling_service;

public class Fenronor_ServiceTask extends AsyncTask<String, Void, String> {

	Activity activity;

	public Fenronor_ServiceTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... params) {
		// Any arguments given to execute are ignored.
		activity.startService(new Intent(activity,Polling_service.class));
		return null;
	}

}
