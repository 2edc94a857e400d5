/*
 * Tests RssHandler on its own, using a plain SAX parser; parse() feeds a feed string through it
 * and returns the parsed messages. One test covers RSS items with a CDATA title, escaped HTML
 * descriptions, content:encoded, media:thumbnail, enclosures and media:content. The other covers
 * Atom entries with link href, summary and html content. The assertions fix which source wins when
 * an item offers several pictures or links.
 */
package de.valdenia.appcreator.rss;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class RssHandlerTest {

	/** Parses a feed as FragRss does. */
	private static List<Message> parse(String feed) throws Exception {
		// The factory keeps its default, which is not namespace-aware, so the handler gets
		// prefixed names such as content:encoded exactly as written.
		XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		RssHandler handler = new RssHandler();
		xr.setContentHandler(handler);
		xr.parse(new InputSource(new StringReader(feed)));
		return handler.getMessages();
	}

	@Test
	public void rssItemsTakeTextLinkAndPicture() throws Exception {
		List<Message> messages = parse("<rss xmlns:content=\"http://purl.org/rss/1.0/modules/content/\""
				+ " xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Feed</title>"
				+ "<item><title>A <![CDATA[<i>b</i>]]></title><link>http://x/a</link><pubDate>Mon</pubDate>"
				+ "<description>&lt;p&gt;Tom &amp;amp; Jerry &lt;img src=\"http://x/d.png\"/&gt;&lt;/p&gt;</description>"
				+ "<content:encoded><![CDATA[<p>Full <img src=\"http://x/c.png\"/> &amp; more</p>]]></content:encoded></item>"
				+ "<item><title>B</title><description>Plain</description>"
				+ "<content:encoded><![CDATA[<p>Body <img src=\"http://x/c2.png\"/></p>]]></content:encoded>"
				+ "<pubDate>Tue</pubDate></item>"
				+ "<item><title>C</title><media:thumbnail url=\"http://x/t.jpg\"/>"
				+ "<description>&lt;img src=\"http://x/d3.png\"/&gt;</description></item>"
				+ "<item><title>D</title><enclosure type=\"image/jpeg\" url=\"http://x/e.jpg\"/>"
				+ "<enclosure type=\"audio/mpeg\" url=\"http://x/a.mp3\"/><link>http://x/d</link></item>"
				+ "<item><title>E</title><media:content type=\"video/mp4\"/><link>http://x/e</link></item>"
				+ "</channel></rss>");

		// All five items are returned, including E, which has no picture.
		assertEquals(5, messages.size());
		Message a = messages.get(0);
		// The CDATA part is appended after "A " with its tags removed, giving "A b".
		assertEquals("A b", a.getTitle());
		assertEquals("http://x/a", a.getLink());
		assertEquals("Mon", a.getDate());
		// The XML parser turns the escaped text into "<p>Tom &amp; Jerry <img .../></p>". The
		// expected description has the tags removed and &amp; decoded, giving "Tom & Jerry".
		assertEquals("Tom & Jerry", a.getDescription());
		// content:encoded keeps its markup, but its &amp; is expected to be decoded to &.
		assertEquals("<p>Full <img src=\"http://x/c.png\"/> & more</p>", a.getContentEncoded());
		// both have an img: the description's wins
		assertEquals("http://x/d.png", a.getPictureUrl());
		// Item B's description holds no img, so the picture comes from content:encoded.
		assertEquals("http://x/c2.png", messages.get(1).getPictureUrl());
		// the encoded body does not run into the element after it
		assertEquals("Tue", messages.get(1).getDate());
		// Item C also has an img in its description; the media:thumbnail url is the one kept.
		assertEquals("http://x/t.jpg", messages.get(2).getPictureUrl());
		Message d = messages.get(3);
		// The image/jpeg enclosure gives the picture.
		assertEquals("http://x/e.jpg", d.getPictureUrl());
		// a non-image enclosure gives the link when none is set yet
		assertEquals("http://x/a.mp3", d.getLink());
		// one without a url leaves the link to the link element
		assertEquals("http://x/e", messages.get(4).getLink());
	}

	@Test
	public void atomEntriesTakeHrefSummaryAndHtmlContent() throws Exception {
		// The Atom namespace is the default one, so the element names carry no prefix.
		List<Message> messages = parse("<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Feed</title>"
				+ "<entry><title>One</title><link href=\"http://x/1\"/><summary>Short</summary>"
				+ "<content type=\"html\">&lt;p&gt;Long &lt;img src=\"http://x/1.png\"/&gt;&lt;/p&gt;</content></entry>"
				+ "<entry><title>Two</title><link href=\"http://x/2\"/>"
				+ "<content type=\"html\">&lt;p&gt;Only &lt;b&gt;content&lt;/b&gt;&lt;/p&gt;</content></entry></feed>");

		assertEquals(2, messages.size());
		Message one = messages.get(0);
		assertEquals("One", one.getTitle());
		// In Atom the link comes from the href attribute of the empty link element.
		assertEquals("http://x/1", one.getLink());
		assertEquals("Short", one.getDescription());
		// The html content arrives escaped. It is decoded into the encoded content, and its img
		// gives the picture.
		assertEquals("<p>Long <img src=\"http://x/1.png\"/></p>", one.getContentEncoded());
		assertEquals("http://x/1.png", one.getPictureUrl());
		// without a summary the description is the content's text
		assertEquals("Only content", messages.get(1).getDescription());
	}
}
