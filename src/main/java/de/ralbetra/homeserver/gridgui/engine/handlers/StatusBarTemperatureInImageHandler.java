package de.ralbetra.homeserver.gridgui.engine.handlers;

import de.ralbetra.homeserver.manager.ManagerFactory;

/**
 * Class to display the indoor temperature as an image within the status bar.
 *
 */
public class StatusBarTemperatureInImageHandler extends AbstractTemperatureImageHandler {

  @Override
  int getTagId() {
    // The tag id is looked up by the header key on every call, not cached.
    return ManagerFactory.getClientProjectManager().getTagIdForHeader("temp_in");
  }

  @Override
  public String getName() {
    return "temp_in_image";
  }
}
