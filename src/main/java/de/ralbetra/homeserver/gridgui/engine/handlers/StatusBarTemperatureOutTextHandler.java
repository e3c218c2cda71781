package de.ralbetra.homeserver.gridgui.engine.handlers;

import de.ralbetra.homeserver.manager.ManagerFactory;

/**
 * Class to display the outdoor temperature in text within the status bar.
 *
 */
public class StatusBarTemperatureOutTextHandler extends AbstractTemperatureTextHandler {

  @Override
  int getTagId() {
    // The tag id is resolved from the header key "temp_out".
    return ManagerFactory.getClientProjectManager().getTagIdForHeader("temp_out");
  }

  @Override
  public String getName() {
    return "temp_out";
  }
}
