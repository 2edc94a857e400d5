/*
 * Loads the app's Configuration once per process into a static field and serves it to callers,
 * along with the style, the advertising flags and a ready banner view. On the first start, or when
 * the stored version code differs from the installed package's versionCode, initialStart unzips
 * the bundled asset archive into app storage and parses the extracted XML. saveConfiguration then
 * serializes the result to a private file, and loadConfiguration reads it back from there. The
 * constructor has to run before any getter, because every getter dereferences the static
 * configuration.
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

public class ConfigurationHelper {
	/**
	 * Must be an Activity when getAdView is called, since that method casts it to build the ad
	 * views.
	 */
	private Context context;
	private View adView = null;
	/**
	 * Both static fields are shared by every instance; the file name is reassigned by each
	 * constructor, but configuration is loaded only while it is still null, so later instances
	 * reuse the first load.
	 */
	private static String configFileName;
	private static Configuration configuration;

	public ConfigurationHelper(Context context) {
		this.context = context;
		configFileName = context.getString(R.string.config_file);

		// load the config file
		if (configuration == null) {
			// The boolean result is not checked; a failed load leaves configuration as it was,
			// which on a first start may be null.
			loadConfiguration();
		}
	}
	
	public Configuration getConfiguration() {
		return configuration;
	}

	public boolean saveConfiguration() {
		boolean savedSuccessfully = false;
		
		try {
			// MODE_PRIVATE replaces any earlier file of that name, so each save writes the whole
			// object anew; any exception while opening, writing or closing makes the method return
			// false.
			FileOutputStream fos = context.openFileOutput(configFileName, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(configuration);
			oos.close();
			savedSuccessfully = true;
		} catch (Exception e) {
			Log.e("ConfigurationHelper", "save", e);
		}
		
		return savedSuccessfully;
	}

	private boolean loadConfiguration() {
		boolean successfullyLoaded = false;

		try {
			File f = new File(context.getFilesDir() + "/" + configFileName);
			// is this the first Start?
			if (!f.exists()) {
				// A missing serialized file means a first start: build the configuration from the
				// archive and persist it, so the read below has a file to open.
				initialStart();
				saveConfiguration();
			}

			// The configuration is always replaced by what was read back from the file, even right
			// after initialStart, so memory matches what is stored.
			FileInputStream fis = context.openFileInput(configFileName);
			try (ObjectInputStream ois = new ObjectInputStream(fis)) {
				configuration = (Configuration) ois.readObject();
			}

			// check if app got updated
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);

			// Example: stored code 3 and installed code 4 trigger a wipe of both files
			// directories, a fresh extraction and parse, and a new save; the save is needed
			// because the wipe also deletes the serialized file.
			if (configuration.getVersionsCode() != pInfo.versionCode) {
				deleteOldData();
				initialStart();
				saveConfiguration();
			}

			successfullyLoaded = true;
		} catch (Exception e) {
			// Any exception in the steps above lands here, and the method returns false with
			// configuration holding whatever was last assigned.
			Log.e("ConfigurationHelper", "load", e);
		}

		return successfullyLoaded;
	}

	private void deleteOldData() {
		File f = context.getExternalFilesDir(null);
		deleteRecursive(f);

		File f2 = context.getFilesDir();
		deleteRecursive(f2);
	}

	/**
	 * delete given file + directory
	 * 
	 * @param fileOrDirectory
	 */
	private void deleteRecursive(File fileOrDirectory) {
		// Children are deleted depth first, because File.delete removes a directory only when it
		// is empty.
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();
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

            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
            ZipEntry zipEntry = null;

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String zipContent = zipEntry.getName();

                File destinationFolder;
                // Entries whose name contains "contents" anywhere go to external storage and all
                // others to internal storage; for example "contents/a.html" ends up under
                // getExternalFilesDir and "graphics/b.png" under getFilesDir.
                if (zipContent.contains("contents")) {
                    destinationFolder = new File(context.getExternalFilesDir(null) + "/" + zipContent);
                } else {
                    destinationFolder = new File(context.getFilesDir() + "/" + zipContent);
                }

                if (zipEntry.isDirectory()) {

                    destinationFolder.mkdirs();

                } else {

                    int size;
                    byte[] buffer = new byte[4096];
                    // FileOutputStream needs the parent directory to exist, so the archive has to
                    // list a directory entry before the files inside it.
                    FileOutputStream fileOutputStream = new FileOutputStream(destinationFolder);
                    BufferedOutputStream bufferOut = new BufferedOutputStream(fileOutputStream, buffer.length);

                    // ZipInputStream limits reads to the current entry, so this loop copies
                    // exactly one entry in chunks of up to 4096 bytes.
                    while ((size = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
                        bufferOut.write(buffer, 0, size);
                    }

                    bufferOut.flush();
                    bufferOut.close();
                }
            }
            zipInputStream.close();
		} catch (Exception e) {
			// An exception stops extraction at the failing entry, but the parsing step below still
			// runs.
			Log.e("ConfigurationHelper", "unzip", e);
		}

		// start the xml parser and save it into a java object given as
		// configuration
		try {
			/* Get a SAXParser from the SAXPArserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();

			/* Create a new ContentHandler and apply it to the XML-Reader */
			ConfigXmlHandler configXmlHandler = new ConfigXmlHandler();
			xr.setContentHandler(configXmlHandler);

			String Filename = context.getString(R.string.config_xml_file);
			// The XML is read from the internal files directory, so its path inside the archive
			// must not contain "contents".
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
			// If parsing fails, configuration keeps its previous value.
			Log.e("ConfigurationHelper", "parser", e);
		}
	}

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
		// Any other network leaves adView unchanged, so the method returns null on the first call
		// or the view from an earlier call.
		default:
			break;
		}

		return this.adView;
	}
	
	public Style getStyle() {
		return configuration.getStyle();
	}
	
	public String getAdmobKey() {
		// A fixed literal key is returned whenever the configured network is not ADMOB.
		if (configuration.getAdvertising().network == Advertising.Network.ADMOB) {
			return configuration.getAdvertising().key;
		} else {
			// fallback key when AdMob is not the configured network
			return "a14f173b95431dc";
		}
	}
	
	public boolean isAppWallEnabled() {
		return configuration.getAdvertising().appWallEnabled;
	}
	
	public boolean isAdbarEnabled() {
		return configuration.getAdvertising().adbarEnabled;
	}
}
