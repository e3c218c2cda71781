package de.ralbetra.homeserver.gridgui.engine.handlers;

import de.ralbetra.homeserver.manager.ManagerFactory;

/**
 * Class to display the indoor temperature in text within the status bar.
 *
 */
public class StatusBarTemperatureInTextHandler extends AbstractTemperatureTextHandler {

  @Override
  int getTagId() {
    // The tag id is resolved from the header key "temp_in".
    return ManagerFactory.getClientProjectManager().getTagIdForHeader("temp_in");
  }

  @Override
  public String getName() {
    return "temp_in";
  }
}
