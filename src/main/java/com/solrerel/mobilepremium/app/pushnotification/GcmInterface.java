package com.solrerel.mobilepremium.app.pushnotification;

//Callback interface for
//Server storage/removal of registration Ids

public interface GcmInterface {

	/**
	 * Callbacks reporting whether the server stored or removed a registration id.
	 */
	public void onSuccessRegidStorationOverServer();

	public void onFailureRegidStorationOverServer();

	public void onSuccessRegidRemovalOverServer();

	public void onFailureRegidRemovalOverServer();

}
