package com.renlatia.maketones.android.utils.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.renlatia.maketones.android.EditSongActivity;
import com.renlatia.maketones.android.HomeActivity;
import com.renlatia.maketones.android.R;

public class ActivityUtils {
	public static void dispatchOnActivityResult(Activity receiver, int requestCode, int resultCode, Intent data) {
		Log.d(receiver.getClass().getSimpleName(), String.format("onActivityResult requestCode: %s, %s, %s",
				requestCode, resultCode, data));
		// 101 and 102 are the app's own failure result codes
		boolean appResultReturned = requestCode == 100 &&
									(resultCode == Activity.RESULT_OK ||
									 resultCode == 101 ||
									 resultCode == 102);
		
		if ( appResultReturned ) {
			Log.d(receiver.getClass().getSimpleName(), "processing app handled result");
			// The match is on the exact class, so subclasses take the else branch. HomeActivity
			// stays open and shows an error dialog for failure codes.
			if ( receiver.getClass().equals(HomeActivity.class)) {
				if ( resultCode != Activity.RESULT_OK ) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(receiver);
					alertDialogBuilder.setCancelable(true);
					alertDialogBuilder.setMessage(
							R.string.ringtone_creation_error);
					alertDialogBuilder.create().show();					
				}
			} else if ( !( receiver.getClass().equals(EditSongActivity.class) && resultCode == 102 ) ) {
				receiver.setResult(resultCode);
				receiver.finish();
			}
		} else {
			Log.d(receiver.getClass().getSimpleName(), "ignoring result (possibly back button)");
		}
	}
}
