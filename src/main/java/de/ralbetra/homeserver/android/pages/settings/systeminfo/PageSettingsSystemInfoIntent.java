package de.ralbetra.homeserver.android.pages.settings.systeminfo;

import android.content.Intent;

/**
 * {@link Intent} carrying the action of the system info settings page.
 */
public class PageSettingsSystemInfoIntent extends Intent {
   /**
    * Class name with "ACTION" appended directly; a rename or move changes the action.
    */
   public static final String ACTION_NAME = PageSettingsSystemInfoIntent.class.getName() + "ACTION";

   /**
    * Only the action is set here.
    */
   public PageSettingsSystemInfoIntent() {
      super(ACTION_NAME);
   }
}
