/*
 * Loads the app's Configuration once per process and exposes it together with the style, the ad
 * settings and a YouTube lookup. On a first start, or after an app update detected by comparing
 * the stored version code with the package's versionCode, initialStart extracts the bundled asset
 * zip into internal and external storage and parses the extracted XML with ConfigXmlHandler. The
 * result is serialized by saveConfiguration and always read back from that file by
 * loadConfiguration. Every getter dereferences the static configuration, so a constructor call
 * must come first.
 */
package de.valdenia.appcreator.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;
import android.view.View;

import com.adwhirl.AdWhirlLayout;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import de.valdenia.appcreator.R;
import de.valdenia.appcreator.youtube.YoutubeInformation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ConfigurationUtility {
    private static final String TAG = "ConfigurationUtility";
    /**
     * Must be an Activity when getAdView is called, because that method casts it to create ad
     * views.
     */
    private final Context context;
    private View adView;
    /**
     * Static fields shared by all instances: each constructor resets the file name, but loading
     * happens only while configuration is still null, so only the first instance in a process
     * reads from storage.
     */
    private static String configFileName;
    private static Configuration configuration;

    public ConfigurationUtility(Context context) {
        this.context = context;
        this.adView = null;
        configFileName = context.getString(R.string.config_file);

        // load the config file
        if (configuration == null)
            loadConfiguration();
    }

    /**
     * Returns the same instance, not a copy.
     */
    public ConfigurationUtility getConfigurationUtility() {
        return this;
    }

    /**
     * The configured key is used only when the network is ADMOB; any other network gets a fixed
     * literal key.
     */
    public String getAdmobKey() {
        if (configuration.getAdvertising().network == Advertising.Network.ADMOB)
            return configuration.getAdvertising().key;
        else
            // fallback key when AdMob is not the configured network
            return "a14f173b95431dc";
    }

    /**
     * Builds a new view on each call: an AdMob banner that starts loading right away, or an
     * AdWhirl layout, both keyed by the configured key.
     */
    public View getAdView() {
        Advertising ad = configuration.getAdvertising();

        switch (ad.network) {
            case ADMOB:
                this.adView = new AdView((Activity) context, AdSize.BANNER, ad.key);

                AdRequest adRequest = new AdRequest();
                ((AdView) this.adView).loadAd(adRequest);
                break;
            case ADWHIRL:
                this.adView = new AdWhirlLayout((Activity) context, ad.key);
                break;
            // For other networks adView is not reassigned, so the result is null on the first call
            // or the view left by an earlier call.
            default:
                break;
        }

        return this.adView;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public Style getStyle() {
        return configuration.getStyle();
    }

    public boolean isAdbarEnabled() {
        return configuration.getAdvertising().isAdbarEnabled();
    }

    public boolean isAppWallEnabled() {
        return configuration.getAdvertising().appWallEnabled;
    }

    public boolean saveConfiguration() {
        boolean savedSuccessfully = false;

        try {
            // MODE_PRIVATE overwrites any existing file, so each save stores the complete current
            // object; any exception while opening, writing or closing returns false.
            FileOutputStream fos = context.openFileOutput(configFileName, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(configuration);
            oos.close();
            savedSuccessfully = true;
        } catch (Exception e) {
            Log.e(TAG, "save", e);
        }

        return savedSuccessfully;
    }

    /**
     * delete given file + directory
     *
     * @param fileOrDirectory
     */
    private void deleteRecursive(File fileOrDirectory) {
        // Children are removed first, because File.delete fails on a directory that still has
        // entries.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    private void deleteOldData() {
        // Wipes both files directories, including the serialized configuration, before
        // initialStart extracts the archive afresh.
        File f = context.getExternalFilesDir(null);
        deleteRecursive(f);

        File f2 = context.getFilesDir();
        deleteRecursive(f2);
    }

    /**
     * copy contents to sdcard/internal and convert the config xml into a
     * Configuration object
     */
    private void initialStart() {
        // Copy and unzip data to the device
        try {
            InputStream inputStream;
            String Filename = context.getString(R.string.config_zip_file);

            inputStream = context.getAssets().open(Filename);

            ZipInputStream zipInputStream = new ZipInputStream(
                    new BufferedInputStream(inputStream));
            ZipEntry zipEntry = null;

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String zipContent = zipEntry.getName();

                File destinationFolder;
                // Placement rule: a name containing "contents" anywhere goes under
                // getExternalFilesDir, for example "contents/page.html"; every other entry goes
                // under getFilesDir, for example "graphics/logo.png".
                if (zipContent.contains("contents")) {
                    destinationFolder = new File(context.getExternalFilesDir(null) + "/"
                            + zipContent);
                } else {
                    destinationFolder = new File(context.getFilesDir() + "/" + zipContent);
                }

                // FileOutputStream below cannot create missing parent directories, so the archive
                // must list a directory entry before the files it holds.
                if (zipEntry.isDirectory()) {

                    destinationFolder.mkdirs();

                } else {

                    int size;
                    byte[] buffer = new byte[4096];
                    FileOutputStream fileOutputStream = new FileOutputStream(destinationFolder);
                    BufferedOutputStream bufferOut = new BufferedOutputStream(fileOutputStream,
                            buffer.length);

                    // Reads stop at -1 at the end of the current entry, so each file receives only
                    // its own bytes, copied in chunks of up to 4096 bytes.
                    while ((size = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
                        bufferOut.write(buffer, 0, size);
                    }

                    bufferOut.flush();
                    bufferOut.close();
                }

            }
            zipInputStream.close();
        } catch (Exception e) {
            // An exception ends extraction at the failing entry; the remaining entries are
            // skipped, but parsing still runs.
            Log.e(TAG, "unzip", e);
        }

        // start the xml parser and save it into a java object given as
        // configuration
        try {
            /* Get a SAXParser from the SAXPArserFactory. */
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser pass element local names to the handler's
            // callbacks.
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();

            /* Get the XMLReader of the SAXParser we created. */
            XMLReader xr = sp.getXMLReader();

            /* Create a new ContentHandler and apply it to the XML-Reader */
            ConfigXmlHandler configXmlHandler = new ConfigXmlHandler();
            xr.setContentHandler(configXmlHandler);

            String Filename = context.getString(R.string.config_xml_file);
            // The XML is opened from internal storage, so its archive path must not contain
            // "contents", or it would have been extracted to external storage.
            InputStream inputStream = context.openFileInput(Filename);
            try (InputStreamReader in = new InputStreamReader(inputStream)) {
                /* Parse the xml-data from the config file. */
                xr.parse(new InputSource(in));
            }

            /* Parsing has finished. */

            /*
             * Our Handler now provides the parsed data to us. Better, it
			 * directly returns us the configuration object
			 */
            configuration = configXmlHandler.getConfiguration();
        } catch (Exception e) {
            // On failure configuration keeps its previous value, which on a first start may still
            // be null.
            Log.e(TAG, "parser", e);
        }
    }

    private boolean loadConfiguration() {
        boolean successfullyLoaded = false;

        try {
            File f = new File(context.getFilesDir() + "/" + configFileName);
            // is this the first Start?
            if (!f.exists()) {
                // No serialized file means a first start: extract, parse and persist, so the read
                // below finds a file.
                initialStart();
                saveConfiguration();
            }

            FileInputStream fis = context.openFileInput(configFileName);
            try (ObjectInputStream ois = new ObjectInputStream(fis)) {
                // Configuration is always taken from the file, so memory matches storage even
                // right after initialStart.
                configuration = (Configuration) ois.readObject();
            }

            // check if app got updated
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            // Example: a stored code of 5 with an installed code of 6 wipes the stored data,
            // re-extracts and re-parses, then saves the new object.
            if (configuration.getVersionsCode() != pInfo.versionCode) {
                Log.i(TAG, "UPDATE!");
                deleteOldData();
                initialStart();
                saveConfiguration();
            }

            successfullyLoaded = true;
        } catch (Exception e) {
            // Any exception above is logged and yields false, and configuration keeps whatever was
            // last assigned.
            Log.e(TAG, "load", e);
        }

        return successfullyLoaded;
    }

    /**
     * Searches all contents for the youtube information with the given video id
     * (case-insensitive).
     *
     * @param videoId
     * @return the matching information, or null if none matches
     */
    public YoutubeInformation getYoutubeInformationByVideoId(String videoId) {
        // Scans contents in list order and returns the first match, so if two contents hold the
        // same id, the earlier one wins.
        for (Content content : getConfiguration().getContents()) {
            if (content.youtubeInfos != null && content.youtubeInfos.size() > 0) {
                for (YoutubeInformation youtubeInformation : content.youtubeInfos) {
                    // Entries with a null videoId are skipped; a null argument matches nothing,
                    // because equalsIgnoreCase returns false for null. For example, "AbC" matches
                    // a stored "abc".
                    if (youtubeInformation.videoId != null && youtubeInformation.videoId.equalsIgnoreCase(videoId)) {
                        return youtubeInformation;
                    }
                }
            }
        }

        return null;
    }

}
