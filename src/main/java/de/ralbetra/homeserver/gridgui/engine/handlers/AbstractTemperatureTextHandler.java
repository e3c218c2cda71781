/*
 * Formats a temperature tag value as header text, using one format key for both full and short
 * text and differing only in the short flag, while subclasses supply the tag id. A handler left on
 * the default tag id hides its text view when the profile id is not -1, instead of subscribing.
 */
package de.ralbetra.homeserver.gridgui.engine.handlers;

import android.view.View;
import android.widget.TextView;

import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.HomeServerContext;

public abstract class AbstractTemperatureTextHandler extends AbstractUiElementHandler {

  @Override
  String getText(final String value) {
    return getTextInternal(value, false);
  }

  @Override
  String getShortText(final String value) {
    return getTextInternal(value, true);
  }

  private String getTextInternal(final String value, final boolean isShortText) {
    // A null value yields the placeholder without calling the language manager.
    if (value == null) {
      return "...°C";
    }
    return ManagerFactory.getLanguageManager().getFormattedValue("#formatHeaderTemperature", value, isShortText);
  }
  
  @Override
  public void register(final TextView textView) {
    if (getTagId() == Constants.getInstance().DEFAULT_TAG_ID && HomeServerContext.getInstance().getProfileId() != -1) {
      textView.setVisibility(View.GONE);
    } else {
      super.register(textView);
    }
  }
}
