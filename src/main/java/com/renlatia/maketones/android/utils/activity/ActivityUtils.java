/*
 * Handles results that come back to an activity in one shared place. A result counts only when the
 * request code is the next-step request and the result code is OK, error or back-from-share;
 * anything else is logged and ignored. The home activity shows an error dialog for any non-OK
 * result, the edit-song activity stays open when returning from share, and every other activity
 * passes the code on to its caller and finishes.
 */
package com.renlatia.maketones.android.utils.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.renlatia.maketones.android.Constants;
import com.renlatia.maketones.android.EditSongActivity;
import com.renlatia.maketones.android.HomeActivity;
import com.renlatia.maketones.android.R;

public class ActivityUtils {
	public static void dispatchOnActivityResult(Activity receiver, int requestCode, int resultCode, Intent data) {
		Log.d(receiver.getClass().getSimpleName(), String.format("onActivityResult requestCode: %s, %s, %s",
				requestCode, resultCode, data));
		boolean appResultReturned = requestCode == Constants.NEXT_STEP_REQUEST &&
									(resultCode == Activity.RESULT_OK ||
									 resultCode == Constants.RESULT_ERROR ||
									 resultCode == Constants.RESULT_BACK_FROM_SHARE);
		
		if ( appResultReturned ) {
			Log.d(receiver.getClass().getSimpleName(), "processing app handled result");
			// Exact class comparison, so a subclass of HomeActivity takes the other branch.
			if ( receiver.getClass().equals(HomeActivity.class)) {
				if ( resultCode != Activity.RESULT_OK ) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(receiver);
					alertDialogBuilder.setCancelable(true);
					alertDialogBuilder.setMessage(
							R.string.ringtone_creation_error);
					alertDialogBuilder.create().show();					
				}
			} else if ( !( receiver.getClass().equals(EditSongActivity.class) && resultCode == Constants.RESULT_BACK_FROM_SHARE ) ) {
				// Passing the same code on lets it reach the caller's onActivityResult, which may
				// dispatch it again here.
				receiver.setResult(resultCode);
				receiver.finish();
			}
		} else {
			Log.d(receiver.getClass().getSimpleName(), "ignoring result (possibly back button)");
		}
	}
}
