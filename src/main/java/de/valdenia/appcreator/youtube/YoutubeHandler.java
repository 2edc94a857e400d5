/*
 * Collects per-video details from a YouTube XML feed during SAX parsing. startDocument creates the
 * text buffer and characters appends every text chunk to it. endElement copies the trimmed buffer
 * into the current YoutubeInformation when a title or description closes. startElement opens a new
 * YoutubeInformation at each entry and reads duration, view count and average rating from
 * attributes. Each entry replaces the previous object, so getInformation yields only the last
 * entry parsed, or null if there was none.
 */
package de.valdenia.appcreator.youtube;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class YoutubeHandler extends DefaultHandler {

	private YoutubeInformation curYtInfo;
	private StringBuilder builder;
	private static final String ENTRY = "entry";
	private static final String MEDIA_TITLE = "media:title";
	private static final String MEDIA_DESCRIPTION = "media:description";
	private static final String YT_DURATION = "yt:duration";
	private static final String SECONDS = "seconds";
	private static final String VIEWCOUNT = "viewCount";
	private static final String YT_STATISTICS = "yt:statistics";
	private static final String GD_RATING = "gd:rating";
	private static final String AVERAGE = "average";

	private String buildedString;

	public YoutubeInformation getInformation() {
		return curYtInfo;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		builder = new StringBuilder();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may deliver one element's text in several chunks, so they are appended rather than
		// assigned.
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (this.curYtInfo != null) {
			buildedString = builder.toString().trim();
			if (name.equalsIgnoreCase(MEDIA_TITLE)) {
				curYtInfo.ytTitle = buildedString;
			} else if (name.equalsIgnoreCase(MEDIA_DESCRIPTION)) {
				curYtInfo.ytDescription = buildedString;
			}
			// The buffer is reset after every closing tag inside an entry, so the title or
			// description holds only the text read since the previous closing tag.
			builder.setLength(0);// cleaning builder for be reused
		}
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (name.equalsIgnoreCase(ENTRY)) {
			// When starting an "entry" we need to create a new Youtube
			// information that collects the values of this entry
			curYtInfo = new YoutubeInformation();
			builder.setLength(0);// cleaning builder
		} else if (name.equalsIgnoreCase(YT_DURATION)) {
			if (attributes.getValue(SECONDS) != null) {
				// A value that is not an integer throws NumberFormatException out of the parse.
				this.curYtInfo.ytLengthSeconds = Integer.valueOf(attributes
						.getValue(SECONDS));
			}
		} else if (name.equalsIgnoreCase(YT_STATISTICS)) {
			if (attributes.getValue(VIEWCOUNT) != null) {
				this.curYtInfo.ytViewCount = attributes.getValue(VIEWCOUNT);
			}
		} else if (name.equalsIgnoreCase(GD_RATING)) {
			if (attributes.getValue(AVERAGE) != null) {
				this.curYtInfo.ytAvgRating = attributes.getValue(AVERAGE);
			}
		}
	}

}
