/*
 * SAX handler that turns the app configuration XML into a Configuration. startElement opens
 * section flags, creates fresh objects for each Content, Files list, File, URLs list and URL, and
 * reads their attributes. characters gathers text into the builder, and endElement cleans that
 * text and stores it in whichever current object the open flags select, clearing a flag when its
 * section closes. endDocument assembles the Configuration from the single General, Style and
 * Advertising objects and the contents list. getConfiguration returns null until a document has
 * been parsed.
 */
package de.valdenia.appcreator.config;

import de.valdenia.appcreator.youtube.YoutubeInformation;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigXmlHandler extends DefaultHandler {

	private static final String TAG = "ConfigXmlHandler";

	// Global
	private static final String VERSION = "Version";
	private static final String REVISION = "Revision";

	// general
	private static final String GENERAL = "General";
	private static final String BUNDLEID = "BundleID";
	private static final String CERTIFICATENAME = "CertificateName";
	private static final String DEVCERT = "DevCert";
	private static final String DEVCERTPASSWORD = "DevCertPassword";
	private static final String NAME = "Name";
	private static final String CERTIFICATE = "Certificate";
	private static final String ICON = "Icon";
	private static final String SPLASHSCREEN = "SplashScreen";
	private static final String BUILDCONFIGURATION = "BuildConfiguration";
	private static final String ITUNESARTWORK = "ItunesArtWork";

	// style
	private static final String STYLE = "Style";
	private static final String HEADER = "header";
	private static final String COLOR_SCHEME = "ColorScheme";
	private static final String PRIMARYCOLORSTART = "PrimaryColorStart";
	private static final String PRIMARYCOLOREND = "PrimaryColorEnd";
	private static final String SECONDARYCOLORTEXT = "SecondaryColorText";
	private static final String SECONDARYCOLORICON = "SecondaryColorIcon";
	private static final String TEXTCOLOR = "TextColor";
	private static final String DETAILTEXTCOLOR = "DetailTextColor";
	private static final String BACKGROUNDCOLORSTART = "BackgroundColorStart";
	private static final String BACKGROUNDCOLOREND = "BackgroundColorEnd";
	private static final String USERDEFINEDCOLORS = "UserDefinedColors";
	private static final String USERGRAPHICS = "UserGraphics";

	// advertising
	private static final String ADVERTISING = "Advertising";
	private static final String NETWORK = "Network";
	private static final String KEY = "Key";

	// promotion
	private static final String PROMOTION = "Promotion";
	private static final String APPWALL = "ShowPromotionWall";

	// contents
	private static final String CONTENTS = "Contents";
	private static final String CONTENT = "Content";
	private static final String TYPE = "Type";
	private static final String TITLE = "title";
	private static final String ICONFILE = "IconFile";
	private static final String FILES = "Files";
	private static final String FILE = "File";
	private static final String DESCRIPTION = "description";
	private static final String URLS = "URLs";
	private static final String URL = "URL";
	private static final String DOWNLOADMEDIAINFO = "downloadMediaInfo";

	/**
	 * Stays null until endDocument runs.
	 */
	private Configuration configuration;

	// members to parse xml
	private StringBuilder builder;
	/**
	 * Section flags are set by a section's start tag and cleared by its matching end tag, and they
	 * decide which object endElement writes into.
	 */
	private boolean bGeneral = false;
	private boolean bStyle = false;
	private boolean bUserdefinedColors = false;
	private boolean bUserGraphics = false;
	private boolean bAdvertising = false;
	private boolean bPromotion = false;
	private boolean bContents = false;
	private boolean bContent = false;
	private boolean bFiles = false;
	private boolean bUrls = false;

	private General curGeneral;
	private Style curStyle;
	private Advertising curAdvertising;
	private ArrayList<Content> curContents;
	private Content curContent;
	private ArrayList<ContentFile> curContentFiles;
	private ContentFile curContentFile;
	/**
	 * Unlike the other current objects, this list is not created in startDocument; it is created
	 * at each URLs start tag.
	 */
	private ArrayList<YoutubeInformation> curYoutubeInfos;
	private YoutubeInformation curYoutubeInformation;

	public Configuration getConfiguration() {
		return configuration;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		// General, Style and Advertising are created once and always end up in the Configuration.
		// A missing section therefore yields an object with default field values rather than null.
		curGeneral = new General();
		curStyle = new Style();
		curAdvertising = new Advertising();
		curContents = new ArrayList<Content>();
		curContent = new Content();
		curContentFiles = new ArrayList<ContentFile>();
		curContentFile = new ContentFile();
		curYoutubeInformation = new YoutubeInformation();
		builder = new StringBuilder();

	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, name, attributes);

		// Matching uses localName, which SAX fills only when the parser runs with namespace
		// processing on. All names are compared case-insensitively.
		if (localName.equalsIgnoreCase(GENERAL)) {
			bGeneral = true;

		} else if (localName.equalsIgnoreCase(STYLE)) {
			bStyle = true;
		} else if (localName.equalsIgnoreCase(USERDEFINEDCOLORS)) {
			bUserdefinedColors = true;
		} else if (localName.equalsIgnoreCase(USERGRAPHICS)) {
			bUserGraphics = true;

		} else if (localName.equalsIgnoreCase(ADVERTISING)) {
			bAdvertising = true;

		} else if (localName.equalsIgnoreCase(PROMOTION)) {
			bPromotion = true;

		} else if (localName.equalsIgnoreCase(CONTENTS)) {
			bContents = true;

		} else if (localName.equalsIgnoreCase(CONTENT)) {
			bContent = true;
			// Each Content element gets a new object, so entries never share fields.
			curContent = new Content();

		} else if (localName.equalsIgnoreCase(FILES)) {
			bFiles = true;
			curContentFiles = new ArrayList<ContentFile>();

		} else if (localName.equalsIgnoreCase(URLS)) {
			bUrls = true;
			curYoutubeInfos = new ArrayList<YoutubeInformation>();

		} else if (localName.equalsIgnoreCase(FILE)) {
			curContentFile = new ContentFile();
			// A File takes its title and description from attributes; its name comes from the
			// element text in endElement.
			curContentFile.description = attributes.getValue(DESCRIPTION);
			curContentFile.title = attributes.getValue(TITLE);

		} else if (bUrls && localName.equalsIgnoreCase(URL)) {
			curYoutubeInformation = new YoutubeInformation();
			curYoutubeInformation.downloadMediaInformation = attributes
					.getValue(DOWNLOADMEDIAINFO);
			curYoutubeInformation.description = attributes.getValue(DESCRIPTION);
			curYoutubeInformation.title = attributes.getValue(TITLE);

		}

		// Clearing at every start tag means the builder holds only text since the latest tag. A
		// leaf element sees its full text, while a parent loses text written before its first
		// child.
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);

		// Trims the text, strips anything shaped like a tag and unescapes HTML entities, e.g.
		// "&amp;" becomes "&".
		String buildedString = builder.toString().trim().replaceAll("\\<.*?\\>", "");
		buildedString = StringEscapeUtils.unescapeHtml4(buildedString);

		// The section blocks are separate ifs rather than else-ifs, so each one also handles its
		// own closing tag. For example, Name inside General sets curGeneral.name.
		if (bGeneral) {
			if (localName.equalsIgnoreCase(NAME)) {
				curGeneral.name = buildedString;
			} else if (localName.equalsIgnoreCase(VERSION)) {
				curGeneral.version = buildedString;
			} else if (localName.equalsIgnoreCase(REVISION)) {
				// Non-numeric Revision text throws NumberFormatException, which ends the parse.
				curGeneral.revision = Integer.valueOf(buildedString);
			} else if (localName.equalsIgnoreCase(CERTIFICATE)) {
				curGeneral.certificate = buildedString;
			} else if (localName.equalsIgnoreCase(ICON)) {
				curGeneral.icon = buildedString;
			} else if (localName.equalsIgnoreCase(SPLASHSCREEN)) {
				curGeneral.splashscreen = buildedString;
			} else if (localName.equalsIgnoreCase(BUNDLEID)) {
				curGeneral.bundleID = buildedString;
			} else if (localName.equalsIgnoreCase(CERTIFICATENAME)) {
				curGeneral.certificateName = buildedString;
			} else if (localName.equalsIgnoreCase(DEVCERT)) {
				curGeneral.devCert = buildedString;
			} else if (localName.equalsIgnoreCase(DEVCERTPASSWORD)) {
				curGeneral.devCertPassword = buildedString;
			} else if (localName.equalsIgnoreCase(BUILDCONFIGURATION)) {
				curGeneral.bBuildConfiguration = buildedString;
			} else if (localName.equalsIgnoreCase(ITUNESARTWORK)) {
				curGeneral.itunesArtWork = buildedString;
			} else if (localName.equalsIgnoreCase(GENERAL)) {
				bGeneral = false;
			}
		}

		if (bStyle) {
			if (localName.equalsIgnoreCase(COLOR_SCHEME)) {
				// 999 selects CUSTOM; any other number is an ordinal into ColorScheme.values(), so
				// 0 picks the first constant. A number outside the range throws
				// ArrayIndexOutOfBoundsException.
				int intStyle = Integer.valueOf(buildedString);
				if (intStyle == 999) {
					curStyle.colorScheme = Style.ColorScheme.CUSTOM;
				} else {
					curStyle.colorScheme = Style.ColorScheme.values()[intStyle];
				}

			}

			// User colors are read only while inside UserDefinedColors within Style.
			if (bUserdefinedColors) {

				if (localName.equalsIgnoreCase(PRIMARYCOLORSTART)) {
					curStyle.primaryColorStart = buildedString;
				} else if (localName.equalsIgnoreCase(PRIMARYCOLOREND)) {
					curStyle.primaryColorEnd = buildedString;
				} else if (localName.equalsIgnoreCase(SECONDARYCOLORTEXT)) {
					curStyle.secondaryColorText = buildedString;
				} else if (localName.equalsIgnoreCase(SECONDARYCOLORICON)) {
					curStyle.secondaryColorIcon = buildedString;
				} else if (localName.equalsIgnoreCase(TEXTCOLOR)) {
					curStyle.textColor = buildedString;
				} else if (localName.equalsIgnoreCase(DETAILTEXTCOLOR)) {
					curStyle.detailTextColor = buildedString;
				} else if (localName.equalsIgnoreCase(BACKGROUNDCOLORSTART)) {
					curStyle.backgroundColorStart = buildedString;
				} else if (localName.equalsIgnoreCase(BACKGROUNDCOLOREND)) {
					curStyle.backgroundColorEnd = buildedString;
				} else if (localName.equalsIgnoreCase(USERDEFINEDCOLORS)) {
					bUserdefinedColors = false;
				}
			}

			if (bUserGraphics) {
				if (localName.equalsIgnoreCase(HEADER)) {
					curStyle.header = buildedString;
				}
			}

			if (localName.equalsIgnoreCase(STYLE)) {
				bStyle = false;
			}
		}

		if (bAdvertising) {
			if (localName.equalsIgnoreCase(NETWORK)) {
				int intNetwork = Integer.valueOf(buildedString);
				// The number is the Network ordinal: 0 gives NONE, 1 ADWHIRL and 2 ADMOB.
				curAdvertising.network = Advertising.Network.values()[intNetwork];
			} else if (localName.equalsIgnoreCase(KEY)) {
				curAdvertising.key = buildedString;
			} else if (localName.equalsIgnoreCase(ADVERTISING)) {
				bAdvertising = false;
			}

		}

		if (bPromotion) {
			if (localName.equalsIgnoreCase(APPWALL)) {
				// Only the exact text "0", after trimming, disables the wall; any other text,
				// including an empty one, enables it.
				if (buildedString.equalsIgnoreCase("0")) {
					curAdvertising.appWallEnabled = false;
				} else {
					curAdvertising.appWallEnabled = true;
				}
			}
			if (localName.equalsIgnoreCase(PROMOTION)) {
				bPromotion = false;
			}
		}

		if (bContents) {
			if (bContent) {
				// The Files and URLs blocks run before the content-level checks below. A closing
				// File or URL therefore both adds its entry to the list and sets curContent.url,
				// so the last File or URL in a Content becomes its url.
				if (bFiles) {
					// handle files
					if (localName.equalsIgnoreCase(FILE)) {
						curContentFile.name = buildedString;
						curContentFiles.add(curContentFile);
					} else if (localName.equalsIgnoreCase(FILES)) {
						// The files list is attached to the Content only when Files closes.
						curContent.files = curContentFiles;
						bFiles = false;
					}
				}

				if (bUrls) {
					// handle urls (urls for youtube channels or other weblinks)
					if (localName.equalsIgnoreCase(URL)) {
						curYoutubeInformation.url = buildedString;
						curYoutubeInfos.add(curYoutubeInformation);
					} else if (localName.equalsIgnoreCase(URLS)) {
						// The YouTube list is attached to the Content only when URLs closes.
						curContent.youtubeInfos = curYoutubeInfos;
						bUrls = false;
					}
				}

				if (localName.equalsIgnoreCase(TYPE)) {
					int intType = Integer.valueOf(buildedString);
					// The number is an ordinal into Content.Type.values(); a value outside the
					// range throws ArrayIndexOutOfBoundsException.
					curContent.type = Content.Type.values()[intType];
				} else if (localName.equalsIgnoreCase(URL) || localName.equalsIgnoreCase(FILE)) {
					curContent.url = buildedString;
				} else if (localName.equalsIgnoreCase(ICONFILE)) {
					curContent.iconFile = buildedString;
				} else if (localName.equalsIgnoreCase(TITLE)) {
					curContent.title = buildedString;
				} else if (localName.equalsIgnoreCase(ICON)) {
					curContent.icon = Integer.valueOf(buildedString);
				} else if (localName.equalsIgnoreCase(CONTENT)) {
					// A Content joins the list only when its end tag is reached.
					curContents.add(curContent);
					bContent = false;
				}

			} else if (localName.equalsIgnoreCase(CONTENTS)) {
				bContents = false;
			}

		}

		// Clearing here means a closing parent tag sees only the text after its last child,
		// usually whitespace that trims to an empty string.
		builder.setLength(0);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// Uses whatever the objects hold at the end, including default values for sections that
		// never appeared.
		configuration = new Configuration(curGeneral, curStyle, curAdvertising, curContents);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// SAX may deliver one text run in several chunks, so appending joins them into the
		// element's full text.
		builder.append(ch, start, length);
	}
}
