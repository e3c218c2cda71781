package de.ralbetra.homeserver.gridgui.engine.handlers;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.receiver.TagValue;

/**
 * Base logic for all UI elements.
 * 
 */
public abstract class AbstractUiElementHandler {

  /** The text view to use for writing the result into. */
  private TextView     textView              = null;

  /** The image view to use for writing the result into. */
  private ImageView    imageView             = null;

  /** The TagValue receiver for receiving the results. */
  private TagValue     tagValueReceiver = null;

  /**
   * Neither buffer is assigned in this class; when non-null they override the view after
   * registration.
   */
  private String       textBuffer            = null;
  private Drawable     imageBuffer           = null;

  /**
   * Registers an image view; no tag receiver is created here, only a buffered drawable is applied.
   */
  public void register(final ImageView imageView) {
    this.imageView = imageView;
    if (imageBuffer != null) {
      this.imageView.setBackgroundDrawable(imageBuffer);
    }
  }

  /**
   * Registers a TagValue to a UI text element.
   * 
   * @param textView The UI text view to register the new object on.
   */
  public void register(final TextView textView) {
    this.textView = textView;

    long id = getTagId();

    // The receiver is created before the initial value is read so that the same formatting path
    // serves both the first value and later updates.
    tagValueReceiver = new TagValue(id) {
      @Override
      public void onReceive(final String value) {        
        // get the regular text
        String regularText = getText(value);

        if (AbstractUiElementHandler.this.textView.getLayoutParams() != null) {
          // take the width minus a margin of 15 pixels
          float spaceForText = AbstractUiElementHandler.this.textView.getLayoutParams().width - 15;

          if (regularText == null) {
            // be graceful
            regularText = "";
          }
          // either the regular text
          String text = TextUtils.ellipsize(regularText, AbstractUiElementHandler.this.textView.getPaint(), spaceForText,
              TextUtils.TruncateAt.END).toString();

          // or, if the regular text is too long, the short version
          if (!regularText.equals(text)) {
            // The short text is used whenever ellipsizing changed the regular text, without
            // checking whether the short text fits either.
            text = getShortText(value);
          }

          // finally, apply the text to the textview
          AbstractUiElementHandler.this.textView.setText(text);
        } else {
          // Without layout params no width is known, so the regular text is set as is, even if
          // null.
          AbstractUiElementHandler.this.textView.setText(regularText);
        }
      }
    };

    String initialValue = ManagerFactory.getHomeServerManager().getValue(id);

    // Shows the currently known value at once instead of waiting for the next change.
    tagValueReceiver.onReceive(initialValue);
    ManagerFactory.getHomeServerManager().registerReceiver(tagValueReceiver);

    // Applied last so a buffered text overrides the value just shown.
    if (textBuffer != null) {
      this.textView.setText(textBuffer);
    }
  }

  /**
   * Safe to call repeatedly; the receiver is cleared after the first call.
   */
  public void unregister() {
    if (tagValueReceiver != null) {
      ManagerFactory.getHomeServerManager().unregisterReceiver(tagValueReceiver);
      tagValueReceiver = null;
    }
  }

  abstract int getTagId();

  abstract String getText(String value);

  abstract String getShortText(String value);

  public abstract String getName();
}
