/*
 * Serializable holder of general app settings: name, version, revision, icon and splash screen
 * file names, bundle ID, certificate data and os. The fields are public and filled from outside;
 * only revision gets a value in the constructor.
 */
package de.valdenia.appcreator.config;

import java.io.Serializable;

public class General implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public String version;
    public String certificate;
    public String icon;
    public String splashscreen;
    public String bundleID;
    public String certificateName;
    public String devCert;
    public String devCertPassword;
    public int os;
    public int revision;
    public String bBuildConfiguration;
    public String itunesArtWork;

    public General() {
        // Sets revision to 0 explicitly, which matches the int default, so a General that never
        // gets a revision reports 0.
        revision = 0;
    }

    /**
     * Prints every field on its own line.
     */
    public String toString() {
        return "General [name=" + this.name + ",\n version=" + this.version
                + ",\n revision=" + this.revision + ",\n certificate="
                + this.certificate + ",\n icon=" + this.icon
                + ",\n splashscreen=" + this.splashscreen + ",\n bundleID="
                + this.bundleID + ",\n certificateName=" + this.certificateName
                + ",\n os=" + this.os + ",\n devCert=" + this.devCert
                + ",\n devCertPassword=" + this.devCertPassword
                + ",\n bBuildConfiguration=" + this.bBuildConfiguration
                + ",\n itunesArtWork=" + this.itunesArtWork
                + "]";
    }
}
