/*
 * Builds a list of Message objects from an RSS or Atom feed during a SAX parse. startDocument
 * resets the state, startElement takes links and picture URLs from attributes, characters gathers
 * element text in a shared buffer, and endElement moves that text into the current message and
 * appends the message when its item or entry closes. endDocument then post-processes the list: a
 * message still lacking a picture gets the first img found in its HTML, and descriptions and
 * content lose their tags and have their entities decoded. getMessages holds the full result only
 * after the parse has ended.
 */
package de.valdenia.appcreator.rss;

import android.util.Log;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssHandler extends DefaultHandler {

    private static final String TAG = "RssHandler";

    private List<Message> messages;
    /**
     * Replaced at each item or entry start; the instance made in startDocument absorbs
     * channel-level elements and is never added to the list.
     */
    private Message currentMessage;
    /**
     * Shared text buffer, cleared at each item start and after each element end, so it holds only
     * text read since an element last closed.
     */
    private StringBuilder builder;
    private String buildedString;
    /**
     * Set by a content element whose type is html and cleared when such an element ends.
     */
    private boolean bHtmlAttr = false;

    private static final String CONTENT_ENCODED = "content:encoded";
    private static final String CONTENT = "content";
    private static final String DESCRIPTION = "description";
    private static final String TITLE = "title";
    private static final String ITEM = "item";
    private static final String ENTRY = "entry";
    private static final String PUB_DATE = "pubDate";
    private static final String HREF = "href";
    private static final String URL = "url";
    private static final String LINK = "link";
    private static final String SRC = "src";
    private static final String IMG = "img";
    private static final String MEDIA_THUMBNAIL = "media:thumbnail";
    private static final String ENCLOSURE = "enclosure";
    private static final String MEDIA_CONTENT = "media:content";
    private static final String TYPE = "type";
    private static final String IMAGE = "image";
    private static final String HTML = "html";
    private static final String SUMMARY = "summary";
    
    public List<Message> getMessages() {
        return this.messages;
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) throws SAXException {
        super.characters(ch, start, length);
        // SAX may split one element's text across several calls, so text is appended rather than
        // assigned.
        this.builder.append(ch, start, length);
    }

    @Override
    public void endElement(final String uri, final String localName, final String name) throws SAXException {
        super.endElement(uri, localName, name);
        if (this.currentMessage != null) {
            this.buildedString = this.builder.toString().trim();
            // content:encoded always replaces the content, even one an html content element set
            // earlier.
            if (name.equalsIgnoreCase(CONTENT_ENCODED) == true) {
                this.currentMessage.setContentEncoded(this.buildedString);
            } else if (name.equalsIgnoreCase(CONTENT) == true && this.bHtmlAttr == true) {
                this.bHtmlAttr = false;
                // An Atom html content only fills the content when none has been set yet.
                if (this.currentMessage.getContentEncoded() == null || this.currentMessage.getContentEncoded().equalsIgnoreCase("") == true){
                    this.currentMessage.setContentEncoded(this.buildedString);
                }
            } else {
                if (name.equalsIgnoreCase(DESCRIPTION) == true || name.equalsIgnoreCase(SUMMARY) == true) {
                    // Description and summary keep their tags so endDocument can still search them
                    // for an img; text of every other element is stripped here.
                    this.currentMessage.setDescription(this.buildedString);
                } else {
                    this.buildedString = this.buildedString.replaceAll("\\<.*?\\>", "").trim();
                }

                if (name.equalsIgnoreCase(TITLE) == true) {
                    this.currentMessage.setTitle(this.buildedString);
                } else if (name.equalsIgnoreCase(LINK) == true) {
                    // Only the first link is kept, so a link already taken from an href attribute
                    // is not replaced by the element's text.
                    if (this.currentMessage.getLink().equalsIgnoreCase("")){
                        this.currentMessage.setLink(this.buildedString);
                    }
                } else if (name.equalsIgnoreCase(PUB_DATE) == true) {
                    // Stored as written; Message.compareTo sorts on this string.
                    this.currentMessage.setDate(this.buildedString);
                } else if (name.equalsIgnoreCase(ITEM) == true || name.equalsIgnoreCase(ENTRY) == true) {
                    // A message joins the list only when its item or entry closes.
                    this.messages.add(this.currentMessage);
                }
            }
            // Cleared after every element, so the next one starts with its own text only.
            this.builder.setLength(0);
        }
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        this.messages = new ArrayList<Message>();
        this.currentMessage = new Message();
        this.builder = new StringBuilder();
    }

    @Override
    public void startElement (final String uri, final String localName, final String name, final Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (name.equalsIgnoreCase(ITEM) == true || name.equalsIgnoreCase(ENTRY) == true) {
            this.currentMessage = new Message();
            // Drops text gathered before the item, such as channel fields.
            this.builder.setLength(0);
        } else if (name.equalsIgnoreCase(CONTENT) == true){
            if (attributes.getValue(TYPE) != null && attributes.getValue(TYPE).equalsIgnoreCase(HTML)){
                this.bHtmlAttr = true;
            }
        } else if (name.equalsIgnoreCase(LINK) == true) {
            if (attributes.getValue(HREF) != null){
                this.currentMessage.setLink(attributes.getValue(HREF));
            }
        } else if (name.equalsIgnoreCase(IMG) == true) {
            // An img reaches here only when it is real markup in the feed; one inside escaped or
            // CDATA text is found later in endDocument. The first img wins.
            if (attributes.getValue(SRC) != null && this.currentMessage.getPictureUrl().equalsIgnoreCase("")){
                this.currentMessage.setPictureUrl(attributes.getValue(SRC));
            }
        } else if (name.equalsIgnoreCase(MEDIA_THUMBNAIL) == true){
            if (attributes.getValue(URL) != null){
                // A thumbnail replaces any picture set before it, including one taken from an img.
                this.currentMessage.setPictureUrl(attributes.getValue(URL));
            }
        } else if (name.equalsIgnoreCase(ENCLOSURE) == true || name.equalsIgnoreCase(MEDIA_CONTENT) == true) {
            // Enclosures and media content with an image type become the picture; any other type
            // with a url fills the link when none is set yet.
            if (attributes.getValue(TYPE) != null && attributes.getValue(TYPE).contains(IMAGE) == true){
                if (attributes.getValue(URL) != null && this.currentMessage.getPictureUrl().equalsIgnoreCase("")){
                    this.currentMessage.setPictureUrl(attributes.getValue(URL));
                }
            } else if (attributes.getValue(URL) != null && this.currentMessage.getLink().equalsIgnoreCase("")){
                this.currentMessage.setLink(attributes.getValue(URL));
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        String[] strings;
        String extracted;
        for(Message message : messages){
            // Only messages still without a picture are searched.
            if (message.getPictureUrl() == null || message.getPictureUrl().equalsIgnoreCase("") == true){
                strings = new String[2];
                strings[0] = message.getContentEncoded();
                // getDescription falls back to the stripped content, so when a message has no
                // description this second string has no tags left to find.
                strings[1] = message.getDescription();
                // Both strings are scanned without stopping, so an img found in the description
                // replaces one found in the content.
                for (String string : strings){
                    if (string.equalsIgnoreCase("") == false){
                        // The root element lets a fragment with several top-level nodes or bare
                        // text parse as one document; HTML that is not well-formed XML fails here
                        // and is skipped by the catch.
                        string = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + string + "</root>";
                        try {
                            final InputSource inputSource = new InputSource();
                            inputSource.setEncoding("UTF-8");
                            final Reader reader = new StringReader(string );
                            inputSource.setCharacterStream(reader);
                            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            factory.setValidating(false);
                            // With namespaces off, prefixed tags in the fragment need no
                            // declarations.
                            factory.setFeature("http://xml.org/sax/features/namespaces",false);
                            factory.setFeature("http://xml.org/sax/features/validation",false);
                            final DocumentBuilder builder = factory.newDocumentBuilder();
                            final Document doc = builder.parse(inputSource);

                            final NodeList nodes = doc.getElementsByTagName(IMG);
                            if (nodes.getLength() != 0){
                                // Takes the src of the first img in document order.
                                final String url = nodes.item(0).getAttributes().getNamedItem(SRC).getTextContent();
                                message.setPictureUrl(url);
                            }

                        } catch (Exception e) {
                            // A failed parse leaves the picture unchanged; the other string is
                            // still tried.
                            Log.e(TAG, "endDocument()", e);
                        }
                    }
                }
            }
            extracted = message.getDescription();
            // Runs for every message after the image search, since that search needs the tags this
            // strips, e.g. "<b>A&amp;B</b>" becomes "A&B".
            message.setDescription(StringEscapeUtils.unescapeHtml4(extracted.replaceAll("\\<.*?\\>", "").trim()).trim());
            // The content only has its entities decoded; its tags are kept.
            message.setContentEncoded(StringEscapeUtils.unescapeHtml4(message.getContentEncoded()).trim());
        }
    }

}
