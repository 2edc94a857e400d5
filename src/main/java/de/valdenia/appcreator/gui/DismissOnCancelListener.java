/*
 * A dialog cancel listener that dismisses the cancelled dialog and holds the ActMain it was
 * created for.
 */
package de.valdenia.appcreator.gui;

import android.content.DialogInterface;

class DismissOnCancelListener implements DialogInterface.OnCancelListener {

	final ActMain activity;
	
	DismissOnCancelListener(ActMain act) {
		this.activity = act;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();		
	}
}
