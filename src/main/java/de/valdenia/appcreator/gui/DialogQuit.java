/*
 * Asks the user to confirm quitting for a given activity. The positive button finishes that
 * activity; the negative button and cancelling only dismiss the dialog and leave the activity
 * running.
 */
package de.valdenia.appcreator.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import de.valdenia.appcreator.R;

/*****************************************************************************************
 * In this Dialog, the user can decide whether or not the app should be finished
 *****************************************************************************************/
public class DialogQuit extends AlertDialog
{
    public DialogQuit(final Activity pActivity)
    {
        super(pActivity);

        setTitle(pActivity.getString(R.string.dialog_quit_title));
        setMessage(pActivity.getString(R.string.dialog_quit_msg));

        // Cancelling, for example with back, just closes the dialog.
        setOnCancelListener(new OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
            }
        });

        setButton(DialogInterface.BUTTON_NEGATIVE, pActivity.getString(R.string.dialog_quit_btn_negativ), new Dialog.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int pWhich)
            {
                dialog.dismiss();
            }
        });

        setButton(DialogInterface.BUTTON_POSITIVE, pActivity.getString(R.string.dialog_quit_btn_positiv), new Dialog.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface pDialog, int pWhich)
            {
                // Finishes the activity passed to the constructor, which the listener captures
                // through the final parameter, not just the dialog.
                pActivity.finish();
            }

        });
    }
}
