/*
 * Shows the status bar favourites icon only while the favourite manager reports favourite mode,
 * with the default tag id and empty text. register installs an AppEvent receiver, registers it
 * with the home server manager and runs it once so the icon starts in the right state, and
 * unregister removes it again.
 */
package de.ralbetra.homeserver.gridgui.engine.handlers;

import android.view.View;
import android.widget.ImageView;

import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.receiver.AppEvent;
import de.ralbetra.homeserver.util.Constants;

/**
 * Class to display the favourites icon within the status bar. It listens to the favourite mode app event.
 * 
 */
public class StatusBarFavouritesIconHandler extends AbstractUiElementHandler {

  /**
   * Package-private so the menu-tile subclass can assign it; null while nothing is registered.
   */
  AppEvent appEventReceiver = null;

  @Override
  int getTagId() {
    return Constants.getInstance().DEFAULT_TAG_ID;
  }

  @Override
  String getText(final String value) {
    return "";
  }

  @Override
  String getShortText(final String value) {
    return "";
  }

  @Override
  public void register(final ImageView imageView) {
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

    ManagerFactory.getHomeServerManager().registerReceiver(appEventReceiver);

    appEventReceiver.onReceive(Boolean.toString(ManagerFactory.getFavouriteManager().isFavouriteMode()));
  }

  @Override
  public void unregister() {
    super.unregister();

    if (appEventReceiver != null) {
      ManagerFactory.getHomeServerManager().unregisterReceiver(appEventReceiver);
      appEventReceiver = null;
    }
  }

  @Override
  public String getName() {
    return "fav_on";
  }
}
