/*
 * Serializable description of one content entry: its type, a URL, a title, attached files, YouTube
 * entries and an icon, either a built-in icon index or a custom image file. getIcon turns the icon
 * setting into a Drawable.
 */
package de.valdenia.appcreator.config;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import de.valdenia.appcreator.style.IconUtility;
import de.valdenia.appcreator.style.StyleUtility;
import de.valdenia.appcreator.youtube.YoutubeInformation;

import java.io.Serializable;
import java.util.ArrayList;

public class Content implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * youtubeInfos is not included in this text.
     */
    public String toString() {
        return "Content [type=" + this.type + ", url=" + this.url + "\n"
                + ", title=" + this.title + ", icon=" + this.icon + "\n"
                + ", iconFile=" + this.iconFile + ", files=" + this.files
                + "]\n";
    }

    public enum Type {
        RSS, ONLINEWEBSITE, OFFLINEHTML, YOUTUBE, PDF, AUDIO, MOVIE, TWITTER, FULLSCREENHTML, YOUTUBECHANNEL
    }

    public Type type;
    public String url;
    public String title;
    public int icon;
    public ArrayList<ContentFile> files;
    public String iconFile;
    public ArrayList<YoutubeInformation> youtubeInfos;

    public Drawable getIcon(Context context) {
        Drawable icon;

        // 999 marks a custom icon loaded from the graphics folder
        if (this.icon != 999) {
            icon = IconUtility.getDrawable(context, this.icon);
            icon.setColorFilter(StyleUtility.tabItemIconColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            icon = Drawable.createFromPath(context.getFilesDir() + "/graphics/" + this.iconFile);
        }

        // mutate gives this drawable its own state, so later changes to it do not reach other
        // drawables loaded from the same resource.
        return icon.mutate();
    }
}
