/*
 * Gives behavior providers shared defaults: no upgrade alert or button, a rating button, and an
 * editable 30-second default length capped at 60 seconds, not paid. Subclasses supply the trial
 * parameter and any overrides, and setContext stores the context for their use.
 */
package com.renlatia.maketones.android.version;

import android.content.Context;

/**
 * Abstract BehaviorProvider to provide reasonable defaults
 * and provide context.
 *
 */
public abstract class AbstractBehaviorProvider implements BehaviorProvider {
	
	protected Context context;
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public boolean showUpgradeAlert() {
		return false;
	}
	
	public boolean showRatingButton() {
		return true;
	}
	
	public boolean showUpgradeButton() {
		return false;
	}
	
	public float getDefaultRingtoneLength() {
		return 30f;
	}
	
	public boolean isLengthEditable() {
		return true;
	}
	
	public int getMaxSecondsAllowed() {
		return 60;
	}
	
	public boolean isPaidApp() {
		return false;
	}
}
