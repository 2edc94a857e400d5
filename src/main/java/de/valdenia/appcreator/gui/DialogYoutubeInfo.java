/*
 * Builds an info dialog for one YoutubeInformation entry and offers to play it. Without fetched
 * information it shows only the stored title and description. With it, the dialog adds a
 * thumbnail, duration, rating and view count, and takes title and description from either the
 * stored or the fetched values, depending on downloadMediaInformation. A non-empty error text
 * replaces everything in the text view. The positive button opens ActPlayerYoutube for the video
 * id; the negative button and cancel dismiss.
 */
package de.valdenia.appcreator.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.valdenia.appcreator.R;
import de.valdenia.appcreator.youtube.YoutubeInformation;

/*****************************************************************************************
 * Contains informations about the choosen stream
 *****************************************************************************************/
public class DialogYoutubeInfo extends AlertDialog
{

    public DialogYoutubeInfo(final Activity pActivity, final YoutubeInformation ytInfo)
    {
        super(pActivity);

        View view = getLayoutInflater().inflate(R.layout.dialog_youtube_info, null);
        this.setView(view);

        ImageView 	ivThumbnail = (ImageView) view.findViewById(R.id.dialog_youtube_iv_thumbnail);
        TextView    tvMore		= (TextView)  view.findViewById(R.id.dialog_youtube_tv_more);

        if (!ytInfo.gotInformations)
        {
            setTitle(ytInfo.title);
            tvMore.setText(ytInfo.description);
        }
        else
        {
            ivThumbnail.setImageBitmap(ytInfo.getThumbnailBig(pActivity));
            // The rating keeps one digit after the first dot: for "4.6739", indexOf gives 1 and
            // the end is 3, so "4.6". With no dot the end is 1, and only the first character
            // remains.
            tvMore.setText("Duration: \t" + ytInfo.getLength() + "\n"
                    + "Rating: \t\t" + ytInfo.ytAvgRating.substring(0, Math.min(ytInfo.ytAvgRating.length(), ytInfo.ytAvgRating.indexOf(".")+2)) + "/5 Stars \n"
                    + ytInfo.ytViewCount + " Views\n\n"
                    + "Description:\n");
            // The value "0", in any letter case, selects the stored texts; any other value selects
            // ytTitle and ytDescription.
            if(ytInfo.downloadMediaInformation.equalsIgnoreCase("0"))
            {
                setTitle(ytInfo.title);
                tvMore.append(ytInfo.description);
            }
            else
            {
                setTitle(ytInfo.ytTitle);
                tvMore.append(ytInfo.ytDescription);
            }
        }

        // Uses setText rather than append, so the error message replaces the duration, rating and
        // description built above.
        if (ytInfo.error != null && !ytInfo.error.equalsIgnoreCase("")) tvMore.setText("Error: " + ytInfo.error);

        setOnCancelListener(new OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
            }
        });

        setButton(DialogInterface.BUTTON_NEGATIVE, pActivity.getString(R.string.dialog_youtubeinfo_btn_negative), new Dialog.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int pWhich)
            {
                dialog.dismiss();
            }

        });

        setButton(DialogInterface.BUTTON_POSITIVE, pActivity.getString(R.string.dialog_youtubeinfo_btn_positiv), new Dialog.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface pDialog, int pWhich)
            {
                Intent intent = new Intent(pActivity, ActPlayerYoutube.class);
                intent.putExtra("vid", ytInfo.videoId);
                // Request code 1 routes the player's result to pActivity's onActivityResult.
                pActivity.startActivityForResult(intent, 1);
            }

        });
    }

}
