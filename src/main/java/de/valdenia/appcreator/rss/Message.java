/*
 * Holds one feed item's text fields and picture URL as the parser fills them. Every string field
 * starts as "", so a getter returns null only if its setter was given null. Messages sort by their
 * date strings in reverse order.
 */
package de.valdenia.appcreator.rss;

import android.graphics.drawable.Drawable;

public class Message implements Comparable<Message> {
    private String contentEncoded = "";
    private String date = "";
    private String description = "";
    private String link = "";
    private String pictureUrl = "";
    private String title = "";

    private Drawable thumbnail;

    /**
     * Compares raw date strings lexically in reverse, so a date of "b" sorts before "a"; the text
     * is never parsed as a date. A null argument counts as smaller, placing this message after it.
     */
    public int compareTo(final Message another) {
        if (another == null) {
            return 1;
        }
        return another.date.compareTo(date);
    }

    public String getContentEncoded() {
        return this.contentEncoded;
    }

    public String getDate() {
        return this.date;
    }

    public String getDescription() {
        // A missing or empty description falls back to the HTML content with its tags removed,
        // e.g. "<p>Hi</p>" gives "Hi"; the non-greedy pattern ends each tag at its first ">".
        if (this.description != null && this.description.equalsIgnoreCase("") == false){
            return this.description;
        } else {
            return this.contentEncoded.replaceAll("\\<.*?\\>", "").trim();
        }
    }

    public String getLink() {
        return this.link;
    }

    public String getPictureUrl() {
        return this.pictureUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public Drawable getThumbnail(){
        return this.thumbnail;
    }

    public void setContentEncoded(final String contentEncoded) {
        this.contentEncoded = contentEncoded;
    }

    public void setThumbnail(Drawable drawable){
        this.thumbnail = drawable;
    }

    public void setDate(final String date) {
        this.date = date;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setLink(final String link) {
        this.link = link;
    }

    public void setPictureUrl(final String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "Message [title= " + this.title + ",\n description=" + this.description + ",\n link=" + this.link + ",\n pictureUrl=" + this.pictureUrl + ",\n contentEncoded=" + this.contentEncoded + "]";
    }

}
