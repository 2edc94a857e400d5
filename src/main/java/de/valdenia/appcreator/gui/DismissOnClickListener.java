/*
 * A dialog button listener that dismisses the dialog whichever button was pressed and holds the
 * ActMain it was created for.
 */
package de.valdenia.appcreator.gui;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {
	
	final ActMain activity;
	DismissOnClickListener(ActMain act) {
		this.activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int pWhich) {
		dialog.dismiss();		
	}

}
