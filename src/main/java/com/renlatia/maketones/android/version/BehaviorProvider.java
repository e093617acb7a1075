package com.renlatia.maketones.android.version;

import android.content.Context;

/*
 * Provide behavior for demo (free) vs paid app.
 */
public interface BehaviorProvider {
	/**
	 * Implementations need a public no-argument constructor, because Services creates them with
	 * Class.forName(...).newInstance().
	 */
	void setContext(Context context);
	boolean showUpgradeAlert();
	boolean showRatingButton();
	boolean showUpgradeButton();
	float getDefaultRingtoneLength();
	boolean isLengthEditable();
	int getMaxSecondsAllowed();
	String getTrialParameter();
	boolean isPaidApp();
}
