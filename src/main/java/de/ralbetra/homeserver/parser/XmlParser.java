package de.ralbetra.homeserver.parser;

import com.solvirio.Required;

import de.ralbetra.homeserver.util.NumberUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p/>
 * Abstract class to parse smarthome project server xml content.
 */
public abstract class XmlParser extends DefaultHandler {

    private static final String TAG = XmlParser.class.getName();
    private static final Logger logger = Logger.getLogger(XmlParser.TAG);

    /**
     * Cleared and refilled on every start tag, so it only ever holds the attributes of the most
     * recently opened element.
     */
    private Map<String, String> attributes;
    /**
     * Lower-cased names of the currently open elements, outermost first; index 0 is the root
     * element.
     */
    private final List<String> stack;
    private String lastTag = "";

    /**
     * Stack depth that isTag and isCurrentTag inspect; the default 1 points at the first child of
     * the root element.
     */
    protected int level = 1;
    protected SAXParser sp;

    protected XmlParser() {
        this.stack = new ArrayList<String>();
        this.attributes = new HashMap<String, String>();

        try {
            // If creation fails, sp stays null and the error is only logged, so subclasses must
            // cope with a null parser.
            // Namespace aware, so that the parsers that read localName get the tag's name.
            final SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            this.sp = factory.newSAXParser();
        } catch (SAXException | ParserConfigurationException e) {
            XmlParser.logger.log(Level.SEVERE, "LOG00800:", e); //$NON-NLS-1$
        }
    }

    /**
     * External entities are never resolved; an empty source is returned instead.
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
        // Returning an empty source instead of null stops the SAX parser from fetching the
        // external entity on its own.
        return new InputSource(new StringReader(""));
    }

    /**
     * Tags must close in the order they were opened; matching is case-insensitive because
     * startElement stores lower-cased names.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        // A close tag that does not match the top of the stack aborts the parse with a
        // SAXException.
        if (qName.toLowerCase(Locale.US).equals(this.stack.get(this.stack.size() - 1))) {
            this.stack.remove(this.stack.size() - 1);
        } else {
            throw new SAXException();
        }
    }

    protected boolean getBooleanAttribute(String name, boolean defaultValue) {

        return NumberUtils.parseBoolean(getStringAttribute(name), defaultValue);
    }

    protected Boolean getBooleanAttribute(String name) {

        return NumberUtils.parseBoolean(getStringAttribute(name));
    }

    protected int getColorAttribute(String name, int defaultValue) {

        return NumberUtils.parseColor(getStringAttribute(name), defaultValue);
    }

    protected double getDoubleAttribute(String name, double defaultValue) {

        return NumberUtils.parseDouble(getStringAttribute(name), defaultValue);
    }

    protected Float getFloatAttribute(String name) {

        return NumberUtils.parseFloat(getStringAttribute(name));
    }

    protected int getIntegerAttribute(String name, int defaultValue) {

        return NumberUtils.parseInteger(getStringAttribute(name), defaultValue);
    }

    protected Integer getIntegerAttribute(String name) {

        return NumberUtils.parseInteger(getStringAttribute(name));
    }

    protected long getLongAttribute(String name, long defaultValue) {

        return NumberUtils.parseLong(getStringAttribute(name), defaultValue);
    }

    protected Long getLongAttribute(String name) {

        return NumberUtils.parseLong(getStringAttribute(name));
    }

    /**
     * Falls back to defaultValue only when the attribute is absent; an attribute that is present
     * but empty is returned as an empty string.
     */
    protected String getStringAttribute(String name, String defaultValue) {

        String strValue = getStringAttribute(name);
        return strValue != null ? strValue : defaultValue;
    }

    /**
     * Returns null for a missing attribute, which the typed getters hand on to NumberUtils.
     */
    protected String getStringAttribute(String name) {

        return this.attributes.containsKey(name) ? this.attributes.get(name) : null;
    }

    /**
     * Verifies if the current tag is the last tag parsed.
     *
     * <p>
     * If this check will be performed while parsing and this tag is a leaf (has no
     * children) it will still be set as last tag at the time the check is done. Therefore it
     * could be performed multiple times while parsing until a new tag was parsed.
     * </p>
     *
     * @return true if the current tag is the last tag.
     */
    protected boolean isCurrentTag() {
        // Relies on lastTag, which only isTag sets, so it answers true only after isTag has
        // matched the tag at this level.
        XmlParser.logger.entering(XmlParser.TAG, "isCurrentTag");

        boolean isLast;
        // True only when the element at 'level' is the innermost open element, so for <a><b><c>
        // with level 2 only c qualifies.
        if (this.level != this.stack.size() - 1) {
            isLast = false;
        } else {
            isLast = this.stack.get(this.level).equals(this.lastTag);
        }

        XmlParser.logger.exiting(XmlParser.TAG, "isCurrentTag", isLast);
        return isLast;
    }

    /**
     * Verifies if the given tag is the last tag parsed.
     *
     * @param tag
     *     the tag name.
     * @return true if the given tag is the last tag.
     */
    protected boolean isTag(String tag) {
        XmlParser.logger.entering(XmlParser.TAG, "isTag");

        // Remembered even when the check fails, so a later isCurrentTag compares against this tag
        // name.
        this.lastTag = tag;

        boolean isLast;
        // A level beyond the open stack (e.g. level 2 with only a and b open) cannot match.
        if (this.level >= this.stack.size()) {
            isLast = false;
        } else {
            // The comparison is case-sensitive against the lower-cased stack, so tag must be given
            // in lower case.
            isLast = this.stack.get(this.level).equals(tag);
        }

        XmlParser.logger.exiting(XmlParser.TAG, "isTag", isLast);
        return isLast;
    }

    /**
     * Abstract method which needs to cover any initial action.
     *
     * @param source
     *     the input source.
     */
    public abstract void parse(InputSource source);

    /**
     * Closes the stream only after parse returns normally; the stream stays open if parse throws
     * an unchecked exception.
     */
    public void parse(InputStream inputStream) {
        Required.notNull(inputStream, "inputStream"); //$NON-NLS-1$

        try {
            parse(new InputSource(inputStream));
            inputStream.close();
        } catch (IOException e) {
            XmlParser.logger.log(Level.SEVERE, "LOG00770:", e); //$NON-NLS-1$
        }
    }

    protected void setAttribute(String name, String value) {
        this.attributes.put(name, value);
    }

    /**
     * Replaces the map by reference, and the next startElement clears the given map.
     */
    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException {

        // Pushed before the attributes are copied, so the subclass sees the new depth and
        // attributes together.
        this.stack.add(qName.toLowerCase(Locale.US));

        // Attributes are not inherited from enclosing elements.
        this.attributes.clear();

        for (int i = 0; i < attributes.getLength(); ++i) {
            this.attributes.put(attributes.getQName(i), attributes.getValue(i));
        }
    }

    @Override
    public String toString() {
        return "XmlParser{\n" +
            "super=" + super.toString() + ",\n" +
            "attributes=" + this.attributes + ",\n" +
            "stack=" + this.stack + ",\n" +
            "lastTag='" + this.lastTag + '\'' + ",\n" +
            "level=" + this.level + ",\n" +
            "sp=" + this.sp +
            '}';
    }
}
