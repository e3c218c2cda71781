package de.ralbetra.homeserver.gridgui.engine.handlers;

import de.ralbetra.homeserver.manager.ManagerFactory;

/**
 * Class to display the outdoor temperature as an image within the status bar.
 *
 */
public class StatusBarTemperatureOutImageHandler extends AbstractTemperatureImageHandler {

  @Override
  int getTagId() {
    // The tag id is resolved from the header key "temp_out" on every call.
    return ManagerFactory.getClientProjectManager().getTagIdForHeader("temp_out");
  }

  @Override
  public String getName() {
    return "temp_out_image";
  }
}
