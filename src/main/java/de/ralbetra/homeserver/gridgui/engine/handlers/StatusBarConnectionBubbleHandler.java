/*
 * Shows a green or red bubble for the home server connection and tells the grid UI controller
 * whether to signal a lost connection. register first sets the image from the last connection
 * event, then installs a ConnectionEvent receiver that swaps the image as events arrive.
 * unregister removes that receiver together with the base tag receiver. Both texts are empty
 * because only the image is driven.
 */
package de.ralbetra.homeserver.gridgui.engine.handlers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.receiver.ConnectionEvent;

/**
 * Class that displays the actual connection status. Also signals a lost connection.<br/>
 * <br/>
 * It uses a {@link ConnectionEvent} to get status changes.
 * 
 */
public class StatusBarConnectionBubbleHandler extends AbstractUiElementHandler {

  /**
   * Set by register and cleared by unregister, so the same receiver instance can be removed.
   */
  private ConnectionEvent connectionEventReceiver = null;

  @Override
  int getTagId() {
    return ManagerFactory.getClientProjectManager().getTagIdForHeader("status_connection");
  }

  @Override
  String getText(final String value) {
    return "";
  }

  @Override
  String getShortText(final String value) {
    return "";
  }

  @Override
  public void register(final ImageView imageView) {
    // The height is read once and captured, so every later icon is scaled to the height the view
    // had at registration; the view must already have layout params.
    final int h = imageView.getLayoutParams().height;
    // Any other last event, including none, starts with the red bubble.
    if (ConnectionEvent.Type.CONNECTED.equals(ManagerFactory.getHomeServerManager().getLastConnectionEvent())) {
      final Drawable drawable = ManagerFactory.getIconManager().getDrawableHeightOnlyN("stat_bubble_green", h);
      imageView.setImageDrawable(drawable);
    } else {
      final Drawable drawable = ManagerFactory.getIconManager().getDrawableHeightOnlyN("stat_bubble_red", h);
      imageView.setImageDrawable(drawable);
    }

    connectionEventReceiver = new ConnectionEvent() {

      @Override
      public void onReceive(final Type connectionEventType, final Detail detail) {
        Drawable drawable = null;
        // Event types not listed here leave the image and the lost-connection signal unchanged.
        switch (connectionEventType) {
          case CONNECTING:
            // a successful login while connecting counts as connected
            if (Detail.LOGIN_SUCCESSFULL.equals(detail)) {
              drawable = ManagerFactory.getIconManager().getDrawableHeightOnlyN("stat_bubble_green", h);
              imageView.setImageDrawable(drawable);
              GridUiController.getInstance().signalConnectionLost(false);
            }
            break;
          case CONNECTED:
            drawable = ManagerFactory.getIconManager().getDrawableHeightOnlyN("stat_bubble_green", h);
            imageView.setImageDrawable(drawable);
            GridUiController.getInstance().signalConnectionLost(false);
            break;
          case DISCONNECTED:
            drawable = ManagerFactory.getIconManager().getDrawableHeightOnlyN("stat_bubble_red", h);
            imageView.setImageDrawable(drawable);
            
            ConnectivityManager conManager = (ConnectivityManager) HomeServerActivity.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conManager.getActiveNetworkInfo();
            
            // A null network info counts as not connected.
            boolean isConnected = info != null && info.isConnectedOrConnecting();
            
            // A lost connection is signalled when the detail reports the network as unavailable or
            // when no active network is connected or connecting; if both hold,
            // signalConnectionLost(true) is called twice. With a live network and another detail,
            // the bubble only turns red.
            if (Detail.NETWORK_UNAVAILABLE.equals(detail)) {
              GridUiController.getInstance().signalConnectionLost(true);
            }
            
            // if there is no network connection, always signal the lost connection
            if (!isConnected) {
              GridUiController.getInstance().signalConnectionLost(true);
            }
            
            break;
        }
      }
    };

    ManagerFactory.getHomeServerManager().registerReceiver(connectionEventReceiver);
  }  

  @Override
  public void unregister() {
    // The base call removes a tag receiver only if one was created through the text register; the
    // connection receiver is removed separately below.
    super.unregister();
    if (connectionEventReceiver != null) {
      ManagerFactory.getHomeServerManager().unregisterReceiver(connectionEventReceiver);
      connectionEventReceiver = null;
    }
  }

  @Override
  public String getName() {
    return "status_connection";
  }
}
