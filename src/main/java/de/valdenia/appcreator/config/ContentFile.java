/*
 * Serializable record of one file in a content entry: its name, title and description, all shown
 * by toString.
 */
package de.valdenia.appcreator.config;

import java.io.Serializable;

public class ContentFile implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public String title;
    public String description;

    public String toString() {
        return "ContentFile [name=" + this.name + ", title=" + this.title
                + ", description=" + this.description + "]";
    }
}
