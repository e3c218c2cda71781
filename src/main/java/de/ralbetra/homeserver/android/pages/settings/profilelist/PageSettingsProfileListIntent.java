package de.ralbetra.homeserver.android.pages.settings.profilelist;

import android.content.Intent;

/**
   {@link Intent} carrying the action of the profile list settings page.
 */
public class PageSettingsProfileListIntent extends Intent {
   /**
    * Derived from the class name, so a rename or package move changes this action and must be
    * matched wherever the action is resolved.
    */
   public static final String ACTION_NAME = PageSettingsProfileListIntent.class.getName() + "ACTION";

   /**
    * Sets only the action string; callers add any extras themselves.
    */
   public PageSettingsProfileListIntent() {
      super(ACTION_NAME);
   }
}
