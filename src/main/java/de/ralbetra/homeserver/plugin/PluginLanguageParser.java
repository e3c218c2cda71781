package de.ralbetra.homeserver.plugin;

import de.ralbetra.homeserver.parser.ClientLanguageParser;

/**
 * Plugin language parser.
 *
 */
public class PluginLanguageParser extends ClientLanguageParser {

    protected String pluginId;

    /**
     * Constructor.
     *
     * @param pluginId the plugin id.
     */
    public PluginLanguageParser( String pluginId ) { this.pluginId = pluginId; }

    /**
     * Registers the value for the current locale
     *
     * @see ClientLanguageParser#lang()
     */
    @Override
    protected void lang() {

        // Each localisation is filed under the key set by the most recent text element, so a lang
        // element must come after its text element.
        String id    = getStringAttribute( "id" );
        String value = getStringAttribute( "value" );
        if ( id != null ) {
            this.languageManager.addLocalization( this.pluginId, id, this.currentKey, value );
        }
    }

    /**
     * Registers the value for the default locale
     *
     * @see ClientLanguageParser#text()
     */
    @Override
    protected void text() {

        // The key is replaced even when it is null, so lang elements that follow are skipped until
        // the next keyed text element.
        this.currentKey = getStringAttribute( "key" );
        String value    = getStringAttribute( "default" );

        if ( this.currentKey != null ) {
            this.languageManager.addDefaultLocalization( this.pluginId, this.currentKey, value );
        }
    }
}
