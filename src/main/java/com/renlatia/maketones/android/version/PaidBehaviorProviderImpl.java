/*
 * Reports the app as paid and gives a trial parameter of "0".
 */
package com.renlatia.maketones.android.version;

public class PaidBehaviorProviderImpl extends AbstractBehaviorProvider {

	public String getTrialParameter() {
		return "0";
	}

	@Override
	public boolean isPaidApp() {
		return true;
	}


}
