/*
 * Shows one camera entry as an image that reloads on a timer, with optional command buttons over
 * it. startTheEngine stores the container and entry position, creates the image view, builds the
 * views and starts an ImageRefresh thread. renderPluginEntry switches to another entry. The thread
 * repeatedly posts a display request for currentCamera's URL to the UI thread and then waits. The
 * fields refreshing, refreshThread and threadInit are shared between UI calls and that thread, and
 * they control when it stops and when it cuts a wait short.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_cam;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.connection.HomeServerCommandHelper;
import de.ralbetra.homeserver.enums.Orientation;
import de.ralbetra.homeserver.gridgui.engine.GridContentPresenter;
import de.ralbetra.homeserver.gridgui.engine.GridUiBuilder;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.gridgui.engine.UiIntegrator;
import de.ralbetra.homeserver.gridgui.model.Area;
import de.ralbetra.homeserver.gridgui.model.GuiButton;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.views.CustomGridLayout;
import de.ralbetra.homeserver.gridgui.views.CustomOnClickListener;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.plugin.PluginEntry;
import de.ralbetra.homeserver.plugin.PluginPresenter;
import de.ralbetra.homeserver.plugin.bitmap_cache.BitmapCacheManager;
import de.ralbetra.homeserver.plugin.bitmap_cache.ConnectDownloadBitmap;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.NumberUtils;
import de.ralbetra.homeserver.util.ViewUtils;

import java.util.List;

public class CQuadCameraPresenter extends PluginPresenter {
	/**
	 * Logging tag
	 */
	private static final String TAG = Log.getLogTag(PluginPresenter.class);
	/**
	 * Built again by every buildViews call, and only for a camera whose buttons value is above
	 * zero.
	 */
	private CustomGridLayout btnsLayout;
	// Data fields for camera
	private Camera currentCamera;
	private CustomGridLayout pluginContentView;
	private ImageView cameraImageView;
	/**
	 * Created lazily in startRefreshDisplayImage and reused for every later camera.
	 */
	public BitmapCacheManager bitmapCache;
	/**
	 * These are volatile because UI calls write them while the refresh thread reads them in its
	 * loop and wait checks.
	 */
	private volatile Thread refreshThread;
	private volatile boolean refreshing;
	/**
	 * Setting this to true makes a running refresh thread end its current wait at the next 150 ms
	 * check.
	 */
	private boolean threadInit = false;



	void setCurrentCamera(Camera currentCamera) {
		this.currentCamera = currentCamera;
	}



	public CQuadCameraPresenter(List<PluginEntry> entrys) {
		super(entrys);
	}



	/**
	 * Does nothing until startTheEngine has supplied a content view, and it expects
	 * cameraImageView to exist already. Each call clears the container and re-adds the same image
	 * view with its picture removed, so the previous camera's image is not shown.
	 */
	private void buildViews() {
		// for quad camera
		if (pluginContentView != null) {
			pluginContentView.removeAllViews();
			cameraImageView.setImageDrawable(null);
			pluginContentView.addView(cameraImageView);

			final HomeServerActivity runner = HomeServerActivity.getInstance();
			if (runner != null) {
				runner.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// show the loading screen until the camera picture is shown
						GridContentPresenter.getInstance().showLoadingScreenOnPluginOnPosition(pluginPosInContPresenter, true);
					}
				});

			}
			// for buttons layout
			if (currentCamera != null && currentCamera.getButtons() > 0) {
				btnsLayout = new CustomGridLayout(runner);
				pluginContentView.addView(btnsLayout);
				GridUiController controller = GridUiController.getInstance();
				UiIntegrator integrator = controller.getIntegrator();

				// get the gui elements from the parser
				if (integrator != null) {
					ViewGroup.LayoutParams lp = pluginContentView.getLayoutParams();
					// The container's layout params bound the component; without params the area
					// is 0 by 0.
					Area maxArea = new Area(0, 0, lp != null ? lp.width : 0, lp != null ? lp.height : 0);
					Iterable<GuiElement> elements = integrator.getComponent("camera_btns", maxArea);

					// Buttons take the camera's commands in order. For example, with two commands
					// and three buttons, the third button keeps its design text, and clicking it
					// does nothing because its command stays null.
					int commandNumber = 0;
					for (GuiElement element : elements) {
						// An element with id "bg", in any case, is drawn as a background with no
						// click handling, even if it is a button.
						if ("bg".equalsIgnoreCase(element.id)) {
							GridUiBuilder.drawUiElement(element, btnsLayout);
						} else if (element instanceof GuiButton) {
							GuiButton button = (GuiButton) element;
							Camera.CamCommand cmd = null;
							if (commandNumber < currentCamera.getCamCommands().size()) {
								cmd = currentCamera.getCamCommands().get(commandNumber);
								button.text = cmd.text;
								commandNumber++;
							}
							GridUiBuilder.drawUiElement(element, btnsLayout);
							final Camera.CamCommand clickedCommand = cmd;
							GridUiBuilder.addOnClickOverlay(new CustomOnClickListener() {
								@Override
								public void afterClick(View clickedView) {
									if (clickedCommand != null) {
										// The command's tag becomes the numeric address sent with
										// its op and value.
										int setAddr = NumberUtils.parseInteger(clickedCommand.tag, 0);
										HomeServerCommandHelper.executeSetValueCommand(clickedCommand.op, setAddr, clickedCommand.value);
									}
								}
							}, btnsLayout, button.area, button.onClickOverlay);
						} else {
							GridUiBuilder.drawUiElement(element, btnsLayout);
						}
					}
				}

				// hide the control buttons
				btnsLayout.setVisibility(View.GONE);
				
				// toggle the control buttons by tapping the camera picture
				if (controller.getScreenSizeInInch() > 5 || controller.getDeviceOrientation() == Orientation.LANDSCAPE) {
					// Toggling is only wired up on screens over 5 inches or in landscape.
					// Elsewhere the buttons stay hidden.
					cameraImageView.setSoundEffectsEnabled(false);
					cameraImageView.setOnClickListener(new CustomOnClickListener() {
						
						@Override
						public void afterClick(View v) {
							btnsLayout.setVisibility(btnsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
							
						}
					});
				}
								
			}

		}
	}



	/**
	 * Tells the cache to stop showing the old camera's image, loads the entry at entryPosition and
	 * rebuilds the views. Setting threadInit makes the running thread end its wait and reload for
	 * the new camera within about 150 ms.
	 */
	@Override
	public void renderPluginEntry() {
		try {
			if (bitmapCache != null) {
				bitmapCache.doNotShowImage(currentCamera.getUrl());
			}
			currentCamera = (Camera) pluginEntries.get(entryPosition);
			buildViews();
			threadInit = true;

		} catch (Exception e) {
		}

	}



	/**
	 * When no thread is running, threadInit ends up false and a new thread starts. When one is
	 * already running, threadInit stays true, so that thread refreshes promptly.
	 */
	private void startRefreshDisplayImage() {
		if (bitmapCache == null) {
			bitmapCache = ManagerFactory.getBitmapCacheManager();
			bitmapCache.setCacheTimeOutMS(0);
			bitmapCache.setConnectionCallbackRef(new ConnectDownloadBitmap());
		}
		threadInit = true;
		if (refreshThread == null) {
			refreshing = true;
			refreshThread = new Thread(new ImageRefresh());
			refreshThread.start();
			threadInit = false;
		}

	}



	/**
	 * A new image view is made on every call. Views and the thread are only set up when
	 * entryPosition is inside the entry list.
	 */
	@Override
	public void startTheEngine(ViewGroup content, int entryPosition) {
		this.entryPosition = entryPosition;
		if (content != null) {
			pluginContentView = (CustomGridLayout) content;
		}
		// Add an ImageView for loading the latest picture from IP cameras
		HomeServerActivity runner = HomeServerActivity.getInstance();
		if (runner != null) {
			cameraImageView = new ImageView(runner);
			cameraImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			if (pluginEntries != null && entryPosition < pluginEntries.size()) {
				currentCamera = (Camera) pluginEntries.get(entryPosition);
				buildViews();
				startRefreshDisplayImage();

			}
		}
	}



	/**
	 * This does not interrupt the thread. It notices that refreshing is false or that
	 * refreshThread no longer matches at its next 150 ms check and then exits. Clearing
	 * refreshThread also lets startRefreshDisplayImage start a new thread.
	 */
	public void stopRefreshThread() {
		if (bitmapCache != null && currentCamera != null) {
			bitmapCache.doNotShowImage(currentCamera.getUrl());
		}

		refreshing = false;

		if (refreshThread != null) {
			refreshThread = null;
		}

	}



	@Override
	public void stopTheEngine() {
		stopRefreshThread();
		ViewUtils.unbindView(pluginContentView);
	}



	/**
	 * startFlag is false for the first display after a start or a camera switch. After that, each
	 * display first removes the URL's bitmap from the cache so that it cannot be reused.
	 */
	private class ImageRefresh implements Runnable {
		boolean startFlag = false;
		long refreshMS = 5000L;



		@Override
		public void run() {
			startFlag = false;

			// The loop runs only while this is still the thread stored in refreshThread, so a
			// replaced thread stops.
			while (refreshing && refreshThread == Thread.currentThread()) {
				refreshMS = currentCamera.getRefresh();
				// Intervals below 2000 ms are raised to 2000. For example, 500 becomes 2000, while
				// the parser's default of 60000 passes unchanged.
				if (refreshMS < 2000L) {
					refreshMS = 2000L;
				}

				final HomeServerActivity runner = HomeServerActivity.getInstance();
				if (runner != null) {
					runner.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (startFlag) {
								bitmapCache.removeBitmapFromCache(currentCamera.getUrl());
							}
							startFlag = true;
							bitmapCache.displayImage(currentCamera.getUrl(), cameraImageView, pluginPosInContPresenter);
						}
					});
				}
				waitMS(refreshMS);

				if (Thread.interrupted()) {
					break;
				}
			}
			// refreshing is only cleared if no newer thread has replaced this one, which would
			// otherwise stop the replacement.
			if (refreshThread == Thread.currentThread()) {
				refreshing = false;
			}
			Thread.currentThread().interrupt();
		}



		/**
		 * Polls every 150 ms. For example, with 2000 ms it returns after about 14 sleeps. If
		 * threadInit is set first, the loop ends early and both flags are reset, so the next
		 * display is not forced to download again.
		 */
		private void waitMS(long ms) {
			long startTime = System.currentTimeMillis();
			do {
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					// A sleep interrupted this way clears the interrupt status, so the check below
					// misses it and waiting continues.
					Log.e(TAG, "LOG00910:", e);
				}
				if (startTime + ms < System.currentTimeMillis() || !refreshing || refreshThread != Thread.currentThread()) {
					return;
				}
				if (Thread.interrupted()) {
					return;
				}
			} while (!threadInit);
			threadInit = false;
			startFlag = false;
		}
	}

}
