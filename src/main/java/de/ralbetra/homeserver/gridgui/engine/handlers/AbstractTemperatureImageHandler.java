package de.ralbetra.homeserver.gridgui.engine.handlers;

import android.view.View;
import android.widget.ImageView;

import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.HomeServerContext;

/**
 * Base logic for all indoor/outdoor temperature image handlers (GUI elements showing the temperature as an image).
 * 
 */
public abstract class AbstractTemperatureImageHandler extends AbstractUiElementHandler {

  @Override
  String getText(final String value) {
    // Image elements show no text, so both text variants are empty.
    return "";
  }

  @Override
  String getShortText(final String value) {
    return "";
  }

  @Override
  public void register(final ImageView imageView) {
    // A header element whose tag id is still the default is hidden, but only when a profile is
    // active (profile id not -1); otherwise the normal image registration runs.
    if (getTagId() == Constants.getInstance().DEFAULT_TAG_ID && HomeServerContext.getInstance().getProfileId() != -1) {
      imageView.setVisibility(View.GONE);
    } else {
      super.register(imageView);
    }
  }
}
