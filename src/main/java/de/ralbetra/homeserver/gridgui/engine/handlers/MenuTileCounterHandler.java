/*
 * Binds a menu-tile counter tag to a view. Each received value is truncated to an int, shown as
 * text for text views, and, when it is zero, used to dim and disable or to hide the view,
 * depending on the counter type. Each receiver is registered as a temp receiver and then fed the
 * current value once, so the view shows the current state at once. No state is kept in the class;
 * the anonymous receivers hold their captured view, id and type.
 */
package de.ralbetra.homeserver.gridgui.engine.handlers;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import de.ralbetra.homeserver.R;
import de.ralbetra.homeserver.enums.CounterType;
import de.ralbetra.homeserver.gridgui.model.Font;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.receiver.TagValue;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.FontUtils;

public class MenuTileCounterHandler {
  /**
   * Returns false when the view was disabled or hidden, and true otherwise, including for a null
   * value, which leaves the view untouched; the callers shown ignore the result. Values are parsed
   * through Double, so "3.7" counts as 3 and "0.4" counts as zero; a non-numeric value throws
   * NumberFormatException.
   */
  private static boolean changeVisibilityOrAlpha(final View view, final CounterType counterType, final String value) {
    if (value != null ) {
      final int parsedValue = Double.valueOf(value).intValue();
    
      Drawable background = view.getBackground();
  
      if (CounterType.INACTIVE_ON_ZERO.equals(counterType) && parsedValue == 0) {
        // inactive on 0, set parent menu tile's background alpha value to disabled
        if (background != null) {
          background.setAlpha(Constants.getInstance().ALPHA_VALUE_DISABLED);
        }
        view.setEnabled(false);
        return false;
      } else if (CounterType.INVISIBLE_ON_ZERO.equals(counterType) && parsedValue == 0) {
        view.setVisibility(View.GONE);
        return false;
      } else {
        // A non-zero count, or any count for another counter type, restores visibility, enablement
        // and full alpha, which undoes an earlier zero state.
        view.setVisibility(View.VISIBLE);
        view.setEnabled(true);
        
        // in any case, reset parent menu tile's background alpha value to enabled
        if (background != null) {
          background.setAlpha(Constants.getInstance().ALPHA_VALUE_ENABLED);
        }
      }
    }
    
    return true;
  }

  public static void register(final TextView txtView, final int tagId, final CounterType counterType) {
    
    TagValue tagValue = new TagValue(tagId) {
      @Override
      public void onReceive(final String value) {
        if (value != null ) {
          final int parsedValue = Double.valueOf(value).intValue();
          txtView.setText(String.valueOf(parsedValue));
        }
        
        changeVisibilityOrAlpha(txtView, counterType, value);
        
        // When a font is stored in the view tag under the counter title id, the shadow layer is
        // applied again after each update.
        Font font = (Font)txtView.getTag(R.id.textview_menutile_counter_title);
        if (font != null) {
          FontUtils.applyShadowLayer(txtView, font);
        }
      }
    };
    
    ManagerFactory.getHomeServerManager().registerTempReceiver(tagValue);
    String value = ManagerFactory.getHomeServerManager().getValue(tagId);
    tagValue.onReceive(value);
  }
  
  public static void register(final View view, final int tagId, final CounterType counterType) {
    
    TagValue tagValue = new TagValue(tagId) {
      @Override
      public void onReceive(final String value) {
        changeVisibilityOrAlpha(view, counterType, value);        
      }
    };
    
    ManagerFactory.getHomeServerManager().registerTempReceiver(tagValue);
    String value = ManagerFactory.getHomeServerManager().getValue(tagId);
    tagValue.onReceive(value);
  }
}
