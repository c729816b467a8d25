/*
 * Declares parseData, which accepts a response string and has an empty body.
 */
package com.solrerel.mobilepremium.app.webapiclasses;

public class JSONParsingActivity {

	public void parseData(String response) {
	}

}
