package de.ralbetra.homeserver.android.pages.settings.privacysettings;

import android.content.Intent;

/**
 * {@link Intent} carrying the action of the privacy settings page.
 */
public class PagePrivacySettingsIntent extends Intent {
   /**
    * The action is the fully qualified class name with "ACTION" appended and no separator, so
    * renaming or moving the class changes the action string.
    */
   public static final String ACTION_NAME = PagePrivacySettingsIntent.class.getName() + "ACTION";

   /**
    * Carries only the action; no extras or component are set here.
    */
   public PagePrivacySettingsIntent() {
      super(ACTION_NAME);
   }
}
