/*
 * Stand-in for Tap for Tap's banner view, an ad service: an empty view. Written for this project.
 */
package com.tapfortap;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}
}
