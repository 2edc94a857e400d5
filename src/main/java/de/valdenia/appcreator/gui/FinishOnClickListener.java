/*
 * A dialog button listener that finishes the ActMain it was created with, whichever button was
 * pressed, without dismissing the dialog itself.
 */
package de.valdenia.appcreator.gui;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
	
	final ActMain activity;
	
	FinishOnClickListener(ActMain act) {
		this.activity = act;
	}

	@Override
	public void onClick(DialogInterface pDialog, int pWhich) {
		this.activity.finish();
		
	}

}
