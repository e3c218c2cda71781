package de.ralbetra.homeserver.android.pages.settings.settingsmainmenu;

import android.content.Intent;

/**
 * {@link Intent} carrying the action of the settings main menu page.
 */
public class PageSettingsMainMenuIntent extends Intent {
   /**
    * Built from the class name, so renaming or moving the class changes this action string.
    */
   public static final String ACTION_NAME = PageSettingsMainMenuIntent.class.getName() + "ACTION";

   /**
    * Sets only the action; nothing else is attached.
    */
   public PageSettingsMainMenuIntent() {
      super(ACTION_NAME);
   }
}
