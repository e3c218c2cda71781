package de.ralbetra.homeserver.android.pages.settings.profilesettings;

import android.content.Intent;

/**
 * {@link Intent} carrying the action of the profile settings page.
 */
public class PageProfileSettingsIntent extends Intent {
   /**
    * Class name plus "ACTION", joined directly; moving or renaming the class changes the action.
    */
   public static final String ACTION_NAME = PageProfileSettingsIntent.class.getName() + "ACTION";

   /**
    * Only the action is set; no extras or target component.
    */
   public PageProfileSettingsIntent() {
      super(ACTION_NAME);
   }
}
