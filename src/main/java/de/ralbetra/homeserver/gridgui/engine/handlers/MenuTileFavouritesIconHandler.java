/*
 * Shows or hides a favourites icon inside a menu tile according to the favourite manager's mode,
 * and reuses the status bar handler's tag id and empty texts.
 */
package de.ralbetra.homeserver.gridgui.engine.handlers;

import android.view.View;
import android.widget.ImageView;

import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.receiver.AppEvent;

/**
 * Class to display the favourites icon within the menu tiles.
 * 
 */
public class MenuTileFavouritesIconHandler extends StatusBarFavouritesIconHandler {

  @Override
  public void register(final ImageView imageView) {
    // This receiver is called only once, directly, with the current mode, and is not passed to
    // registerReceiver as in the parent. unregister is overridden to do nothing, which skips the
    // parent's removal calls.
    appEventReceiver = new AppEvent("APP_EVENT_FAVOURITE_MODE_ENABLED") {
      @Override
      public void onReceive(final String value) {
        if (ManagerFactory.getFavouriteManager().isFavouriteMode()) {
          imageView.setVisibility(View.VISIBLE);
        } else {
          imageView.setVisibility(View.GONE);
        }
      }
    };

    appEventReceiver.onReceive(Boolean.toString(ManagerFactory.getFavouriteManager().isFavouriteMode()));
  }
  
  @Override
  public String getName() {
    return "mnu_fav_on";
  }

  @Override
  public void unregister() {}
}
