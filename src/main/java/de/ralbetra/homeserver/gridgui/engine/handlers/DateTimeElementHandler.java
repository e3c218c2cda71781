/*
 * Shows a date and time string for the fixed tag id -666 by joining the formatted date and the
 * formatted time of the same value with a space.
 */
package de.ralbetra.homeserver.gridgui.engine.handlers;

import de.ralbetra.homeserver.manager.ManagerFactory;

/**
 * Class to display the date and time.
 * 
 */
public class DateTimeElementHandler extends AbstractUiElementHandler {

  @Override
  int getTagId() {
    return -666;
  }

  @Override
  String getText(final String value) {
    return getTextInternal(value, false);
  }

  @Override
  String getShortText(final String value) {
    return getTextInternal(value, true);
  }

  private String getTextInternal(final String value, final boolean isShortText) {
    // Both parts pass true as the short flag, so full and short text come out the same. A null
    // value returns null, which the base receiver replaces with an empty string when the view has
    // layout params.
    if (value != null) {
      return ManagerFactory.getLanguageManager().getFormattedValue("#formatDate", value, true) + " "
          + ManagerFactory.getLanguageManager().getFormattedValue("#formatTime", value, true);
    }
    return null;
  }

  @Override
  public String getName() {
    return "datetime";
  }
}
