/*
 * Loads the translation XML file through SAX into the language manager. A text element registers
 * its key with a default string and keeps that key in currentKey. Each lang element inside it then
 * adds a string under the same key, so the text start tag must come before its lang children.
 * Parse errors are logged, not rethrown.
 */
package de.ralbetra.homeserver.parser;

import de.ralbetra.homeserver.manager.LanguageManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.util.Log;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parser for the file containing the translations.
 */
public class ClientLanguageParser extends XmlParser {
    private static final String TAG = Log.getLogTag(ClientLanguageParser.class);

    /** Current key/default entry. */
    protected String currentKey;

    /** Language manager for localized strings. */
    protected LanguageManager languageManager = ManagerFactory.getLanguageManager();

    /**
     * Parses the lang tag inside a text tag.
     */
    protected void lang() {
        // Elements without an id are skipped; a missing value is passed on as null.
        String id = getStringAttribute("id");
        String value = getStringAttribute("value");

        if (id != null) {
            languageManager.addLocalization(id, currentKey, value);
        }
    }

    /* (non-Javadoc)
     * @see de.ralbetra.homeserver.parser.XmlParser#parse(org.xml.sax.InputSource)
     */
    @Override
    public void parse(InputSource source) {
        try {
            // Parser and read failures end the parse but are only logged, so entries added before
            // the failure stay in the manager and the caller sees no exception.
            sp.parse(source,this);
        }
        catch (SAXException e) {
            Log.e(TAG, "LOG00660:", e);
        }
        catch (IOException e) {
            Log.e(TAG, "LOG00670:", e);
        }
    }

    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // level is reset to 1 for each start tag and raised before the deeper check, so text is
        // tested at depth 1 and lang at depth 2.
        level = 1;
        if (isTag("text")) {
            if (isCurrentTag()) {
                text();
            }
            else {
                level++;

                if (isTag("lang")) {
                    lang();
                }
            }
        }
    }

    /**
     * Parses the text attributes.
     */
    protected void text() {
        // currentKey is replaced on every text start tag and is null when the key attribute is
        // missing; the following lang children reuse it.
        currentKey = getStringAttribute("key");
        String defaultValue = getStringAttribute("default");

        if (currentKey != null) {
            languageManager.addDefaultLocalization(currentKey, defaultValue);
        }
    }
}
