/*
 * Tests ConfigXmlHandler by feeding it small config documents and reading back the Configuration
 * it builds. parse wraps the given sections in an AppCreator root with a General revision of 4 and
 * runs them through a namespace-aware SAX parser. The tests cover content types, icons, files and
 * video URLs, colour schemes given by index or as user-defined colors, and the advertising
 * network, key and promotion wall.
 */
package de.valdenia.appcreator.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import de.valdenia.appcreator.youtube.YoutubeInformation;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class ConfigXmlHandlerTest {

	/** Parses a config document as ConfigurationUtility does. */
	private static Configuration parse(String sections) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		XMLReader xr = spf.newSAXParser().getXMLReader();
		ConfigXmlHandler handler = new ConfigXmlHandler();
		xr.setContentHandler(handler);
		// The sections are pasted in raw, so an empty string gives a document with only the
		// General section; getVersionsCode returns its revision 4.
		xr.parse(new InputSource(new StringReader("<AppCreator><General><Revision>4</Revision></General>"
				+ sections + "</AppCreator>")));
		return handler.getConfiguration();
	}

	@Test
	public void contentsTakeTheirTypeIconFilesAndUrls() throws Exception {
		// The assertions map the type numbers: 8 is FULLSCREENHTML, 6 is MOVIE and 9 is
		// YOUTUBECHANNEL.
		Configuration configuration = parse("<Contents>"
				+ "<Content><Type>8</Type><title> Tom &amp;amp; &lt;b&gt;Jerry&lt;/b&gt; </title><Icon>5</Icon>"
				+ "<URL>page.zip</URL></Content>"
				+ "<Content><Type>6</Type><title>Films</title><Icon>999</Icon><IconFile>films.png</IconFile>"
				+ "<Files><File title=\"One\" description=\"First\">one.mp4</File>"
				+ "<File title=\"Two\">two.mp4</File></Files></Content>"
				+ "<Content><Type>9</Type><title>Clips</title><Icon>0</Icon><URLs>"
				+ "<URL title=\"A\" description=\"a\" downloadMediaInfo=\"0\">http://youtu.be/aaaaaaaaaaa</URL>"
				+ "<URL>http://youtu.be/bbbbbbbbbbb</URL></URLs></Content>"
				+ "</Contents>");

		assertEquals(4, configuration.getVersionsCode());
		Content html = configuration.getContents().get(0);
		assertEquals(Content.Type.FULLSCREENHTML, html.type);
		// After XML parsing, the title text is " Tom &amp; <b>Jerry</b> ". The expected value
		// requires the handler to decode the entity, drop the tags and trim the result.
		assertEquals("Tom & Jerry", html.title);
		assertEquals(5, html.icon);
		assertEquals("page.zip", html.url);

		Content films = configuration.getContents().get(1);
		assertEquals(Content.Type.MOVIE, films.type);
		// An Icon of 999 is kept as a number, and IconFile is stored next to it.
		assertEquals(999, films.icon);
		assertEquals("films.png", films.iconFile);
		assertEquals(2, films.files.size());
		ContentFile one = films.files.get(0);
		// A file's name comes from the element's text, while its title and description come from
		// attributes.
		assertEquals("one.mp4 One First", one.name + " " + one.title + " " + one.description);
		// A missing description attribute gives null, not an empty string.
		assertNull(films.files.get(1).description);
		// each file also becomes the content's url: the last one stays
		assertEquals("two.mp4", films.url);

		Content clips = configuration.getContents().get(2);
		assertEquals(Content.Type.YOUTUBECHANNEL, clips.type);
		assertEquals(2, clips.youtubeInfos.size());
		YoutubeInformation a = clips.youtubeInfos.get(0);
		// The downloadMediaInfo attribute "0" must come out as a value that prints as 0.
		assertEquals("http://youtu.be/aaaaaaaaaaa A a 0", a.url + " " + a.title + " " + a.description + " "
				+ a.downloadMediaInformation);
		// A URL without attributes still becomes an entry, holding only its url.
		assertEquals("http://youtu.be/bbbbbbbbbbb", clips.youtubeInfos.get(1).url);
		// Only a content with a Files section gets a files list.
		assertNull(clips.files);
	}

	@Test
	public void colourSchemeIsAnIndexOr999ForUserDefinedColors() throws Exception {
		// A ColorScheme index picks a built-in scheme; for example, 8 is ORANGE.
		assertEquals(Style.ColorScheme.ORANGE, parse("<Style><ColorScheme>8</ColorScheme></Style>")
				.getStyle().colorScheme);

		Style style = parse("<Style><ColorScheme>999</ColorScheme><UserDefinedColors>"
				+ "<PrimaryColorStart>112233</PrimaryColorStart><PrimaryColorEnd>223344</PrimaryColorEnd>"
				+ "<SecondaryColorText>334455</SecondaryColorText><SecondaryColorIcon>445566</SecondaryColorIcon>"
				+ "<TextColor>556677</TextColor><DetailTextColor>667788</DetailTextColor>"
				+ "<BackgroundColorStart>778899</BackgroundColorStart><BackgroundColorEnd>8899aa</BackgroundColorEnd>"
				+ "</UserDefinedColors><UserGraphics><header>head.png</header></UserGraphics></Style>").getStyle();
		// 999 selects CUSTOM. The colors are kept as the hex strings given, and the header graphic
		// comes from UserGraphics.
		assertEquals(Style.ColorScheme.CUSTOM, style.colorScheme);
		assertEquals("112233 223344 334455 445566 556677 667788 778899 8899aa head.png",
				style.primaryColorStart + " " + style.primaryColorEnd + " " + style.secondaryColorText + " "
						+ style.secondaryColorIcon + " " + style.textColor + " " + style.detailTextColor + " "
						+ style.backgroundColorStart + " " + style.backgroundColorEnd + " " + style.header);
	}

	@Test
	public void advertisingNetworkKeyAndPromotionWall() throws Exception {
		Advertising advertising = parse("<Advertising><Network>1</Network><Key>k1</Key></Advertising>"
				+ "<Promotion><ShowPromotionWall>0</ShowPromotionWall></Promotion>").getAdvertising();
		// Network 1 is ADWHIRL, and any set network enables the ad bar.
		assertEquals(Advertising.Network.ADWHIRL, advertising.network);
		assertEquals("k1", advertising.key);
		assertFalse(advertising.appWallEnabled);
		assertTrue(advertising.isAdbarEnabled());

		// only the text "0" turns the wall off
		assertTrue(parse("<Promotion><ShowPromotionWall>1</ShowPromotionWall></Promotion>").getAdvertising().appWallEnabled);
		// "no" also leaves the wall on, because the check compares against "0" and does not read
		// the text as a boolean.
		assertTrue(parse("<Promotion><ShowPromotionWall>no</ShowPromotionWall></Promotion>").getAdvertising().appWallEnabled);
		// Network 0 means no network, and isAdbarEnabled is then false.
		assertFalse(parse("<Advertising><Network>0</Network></Advertising>").getAdvertising().isAdbarEnabled());
		// no Advertising section: no network, no ad bar
		assertFalse(parse("").getAdvertising().isAdbarEnabled());
	}
}
