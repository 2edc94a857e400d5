/*
 * Supplies a titleless progress dialog showing the loading text as this fragment's dialog.
 */
package de.valdenia.appcreator.gui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.valdenia.appcreator.R;

public class DialogFragLoading extends DialogFragment
{

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The final true makes the progress indeterminate.
        ProgressDialog loading = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.str_loading), true);

        return loading;
    }
}
