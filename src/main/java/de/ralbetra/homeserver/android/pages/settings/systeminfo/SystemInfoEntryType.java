package de.ralbetra.homeserver.android.pages.settings.systeminfo;

/**
 * The types of system info entries.
 */
public enum SystemInfoEntryType {
   /**
    * Only two kinds exist; code telling headlines from plain entries must cover both.
    */
   TYPE_HEADLINE,
   TYPE_ENTRY
}
