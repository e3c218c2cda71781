/*
 * Formats the header time for the fixed tag id -666 through the language manager: the full text
 * uses the two-argument form and the short text passes true as the extra flag.
 */
package de.ralbetra.homeserver.gridgui.engine.handlers;

import de.ralbetra.homeserver.manager.ManagerFactory;

public class StatusBarTimeElementHandler extends AbstractUiElementHandler {

  @Override
  int getTagId() {
    return -666;
  }

  @Override
  String getText(final String value) {
    return ManagerFactory.getLanguageManager().getFormattedValue("#formatHeaderTime", value);
  }

  @Override
  String getShortText(final String value) {
    return ManagerFactory.getLanguageManager().getFormattedValue("#formatHeaderTime", value, true);
  }

  @Override
  public String getName() {
    return "time";
  }
}
