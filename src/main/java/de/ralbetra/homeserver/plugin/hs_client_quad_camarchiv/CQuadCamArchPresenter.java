/*
 * Shows a camera archive as a list of pictures, with a full-size picture view and navigation menu
 * stacked on top of it. startTheEngine selects the archive, installs a list view and calls
 * refreshArchiveList. That method downloads and parses the list on a background thread, then posts
 * a UI-thread runnable that builds the list adapter. showPicture stacks a picture overlay and
 * stores the picture id as pluginPosition2 in the history command, which renderPluginEntry uses to
 * reopen that picture. currCamArchiv, adapter, listLine and contentArea are shared by these paths,
 * so startTheEngine must run first.
 */
package de.ralbetra.homeserver.plugin.hs_client_quad_camarchiv;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.connection.PluginConnection;
import de.ralbetra.homeserver.gridgui.adapter.CamArchiveListArrayAdapter;
import de.ralbetra.homeserver.gridgui.adapter.ListAdapterFactory;
import de.ralbetra.homeserver.gridgui.engine.GridUiBuilder;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.gridgui.model.Area;
import de.ralbetra.homeserver.gridgui.model.GuiButton;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.gridgui.model.ListLine;
import de.ralbetra.homeserver.gridgui.views.CustomGridLayout;
import de.ralbetra.homeserver.gridgui.views.CustomListView;
import de.ralbetra.homeserver.gridgui.views.CustomOnClickListener;
import de.ralbetra.homeserver.model.HistoryCommand;
import de.ralbetra.homeserver.plugin.PluginEntry;
import de.ralbetra.homeserver.plugin.PluginPresenter;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.ViewUtils;

import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.InputSource;

public class CQuadCamArchPresenter extends PluginPresenter {

  private static String TAG = Log.getLogTag(CQuadCamArchPresenter.class);

  /**
   * Within this class only setCameraArchive reads this list; the displayed archives come from
   * pluginEntries.
   */
  public List<CamArchive> camArchives;

  private CustomListView listView;

  private CustomGridLayout pluginContentView;

  /**
   * Archive being shown. It is set by startTheEngine, renderPluginEntry or setCameraArchive and
   * read by the refresh thread.
   */
  private CamArchive currCamArchiv;

  /**
   * Row layout loaded in startTheEngine; while it is null, refresh callbacks build no adapter.
   */
  private ListLine listLine;
  private Area contentArea;

  /**
   * Replaced on every refresh callback; showPicture needs it to load a picture.
   */
  private CamArchiveListArrayAdapter adapter;

  private TouchImageView picView;

  public CQuadCamArchPresenter(List<PluginEntry> camArchives) {
    super(camArchives);
  }

  /**
   * Scans the current archive's picture list and returns the first picture with that id, or null.
   * archivPics must not be null.
   */
  private ArchivePicture findArchivePictureById(final int pluginId) {
    Iterator<ArchivePicture> iterator = currCamArchiv.archivPics.iterator();
    ArchivePicture archivePict;
    while (iterator.hasNext()) {
      archivePict = iterator.next();
      if (archivePict.getPicID() == pluginId) {
        return archivePict;
      }
    }
    return null;
  }

  /**
   * Each call starts a new thread, so the HTTP request and the parsing stay off the UI thread.
   */
  private void refreshArchiveList(final Runnable postRefreshRunnable) {
    Thread refreshArchiveListThread = new Thread(new Runnable() {

      @Override
      public void run() {
        PluginConnection con = new PluginConnection();
        CamArchivListHttpRequest req = new CamArchivListHttpRequest(currCamArchiv.archiveId);
        String data = con.sendGetRequest(req);

        // When the request fails, the parser keeps its last result, so the callback can still run
        // on the previous list.
        if (data != null) {
          currCamArchiv.parser.parse(new InputSource(new StringReader(data)));
        }

        currCamArchiv.archivPics = currCamArchiv.parser.getArchivePictures();

        // The callback is posted only once some picture list exists; otherwise the UI is left
        // unchanged.
        if (currCamArchiv.archivPics != null) {
          HomeServerActivity.getInstance().runOnUiThread(postRefreshRunnable);
        }
      }
    });
    refreshArchiveListThread.start();
  }

  /**
   * Default refresh callback, run on the UI thread. It builds a new adapter for the current
   * archive from listLine and attaches it to the list view.
   */
  private final Runnable postRefreshRunnable = new Runnable() {

    @Override
    public void run() {
      if (listLine != null) {
        adapter = ListAdapterFactory.getListAdapter(HomeServerActivity.getInstance(), CamArchive.class, currCamArchiv,
            listLine);
        if (adapter != null) {
          adapter.setPresenter(CQuadCamArchPresenter.this);
        }
        if (listView != null) {
          listView.setAdapter(adapter);
        }
      }
    }
  };

  @Override
  public void renderPluginEntry() {

    // An entryPosition past the end of pluginEntries leaves the view untouched.
    if (pluginEntries != null && entryPosition < pluginEntries.size()) {
      currCamArchiv = (CamArchive) pluginEntries.get(entryPosition);

      // A stored pluginPosition2 means a picture was open, so that picture is reopened after the
      // refresh instead of showing the list.
      if (historyCommand.getInt("pluginPosition2", Integer.MIN_VALUE) != Integer.MIN_VALUE) {

        final HistoryCommand historyCommand2 = historyCommand; // gestattet einen Zugriff im Thread

        refreshArchiveList(new Runnable() {
          public void run() {
            if (listLine != null) {
              adapter = ListAdapterFactory.getListAdapter(HomeServerActivity.getInstance(), CamArchive.class,
                  currCamArchiv, listLine);
              adapter.setPresenter(CQuadCamArchPresenter.this);
            }

            ArchivePicture archivePicture = findArchivePictureById(historyCommand2.getInt("pluginPosition2",
                Integer.MIN_VALUE));
            // If the stored picture is no longer in the refreshed list, the first picture is
            // shown; with an empty list nothing is shown.
            if (archivePicture == null && !currCamArchiv.archivPics.isEmpty()) {
              archivePicture = currCamArchiv.archivPics.get(0);
            }

            if (archivePicture != null) {
              showPicture(archivePicture);
            }
          }
        });
      }
      else {

        // Otherwise the list replaces all content. The old views are unbound only when a list view
        // already exists, and then a fresh list view is added.
        historyCommand.remove("pluginPosition2");
        if (listView != null) {
          ViewUtils.unbindView(pluginContentView); // erst das alten bildes release ...
        }
        listView = new CustomListView(HomeServerActivity.getInstance());

        if (null != pluginContentView) {
          pluginContentView.removeAllViews();
          pluginContentView.addView(listView);
        }

        refreshArchiveList(postRefreshRunnable);
      }
    }
  }

  /**
   * Selects an archive by index into camArchives. It returns false, keeping the current selection,
   * when the list is null or the index is outside 0 to size minus 1.
   */
  public boolean setCameraArchive(int pluginId) {
    if (camArchives != null && pluginId >= 0 && pluginId < camArchives.size()) {
      currCamArchiv = camArchives.get(pluginId);
      return true;
    }
    return false;
  }

  /**
   * Needs pluginContentView and contentArea from startTheEngine and adapter from a refresh
   * callback. Each call adds a new overlay on top of the existing content instead of replacing it.
   */
  public void showPicture(ArchivePicture picId) {
    if (pluginContentView != null) {
      // Stored so that renderPluginEntry reopens this picture; the far_left element removes it
      // again.
      historyCommand.put("pluginPosition2", picId.getPicID());

      final CustomGridLayout newBitmap = new CustomGridLayout(HomeServerActivity.getInstance());
      newBitmap.setBackgroundColor(Color.DKGRAY);

      // das Progress Element erzeugen und darin positionieren
      CustomGridLayout progressBarView = new CustomGridLayout(HomeServerActivity.getInstance());
      ProgressBar progressBar = new ProgressBar(HomeServerActivity.getInstance());
      progressBar.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      ((FrameLayout.LayoutParams) progressBar.getLayoutParams()).gravity = Gravity.CENTER;
      progressBarView.setBackgroundColor(Color.parseColor(Constants.getInstance().COLOR_OVERLAY));
      progressBarView.addView(progressBar);

      newBitmap.addView(progressBarView);

      pluginContentView.addView(newBitmap);

      if (picView != null) {
        ViewUtils.unbindView(picView); // erst das alten bildes release ...
      }
      picView = new TouchImageView(HomeServerActivity.getInstance());
      newBitmap.addView(picView);

      // hier wird das Bild in das picView gezogen
      adapter.displayCurrentPicture(picView, Integer.valueOf(picId.getPicID()));

      final CustomGridLayout customGridLayout = new CustomGridLayout(HomeServerActivity.getInstance());
      newBitmap.addView(customGridLayout); // auf die existierende gelegt

      // The index drives the counter and the navigation. With five pictures and this one at index
      // 2, the text reads 3/5, left opens index 1 and right opens index 3. An id that is not in
      // the list counts as index 0.
      ArchivePicture existingArchivePic = findArchivePictureById(picId.getPicID());
      // aktueller index
      final int finalIndex = existingArchivePic != null ? currCamArchiv.archivPics.indexOf(existingArchivePic) : 0;
      // Menu elements are matched by id, ignoring case. Any id other than far_left, left, text,
      // timestamp or right is drawn with the overlay colour as its background.
      final List<GuiElement> guiElems = GridUiController.getInstance().getIntegrator()
          .getComponent("plugin_cam_archive_menu", contentArea);

      for (GuiElement guiElement : guiElems) {
        if ("far_left".equalsIgnoreCase(guiElement.id)) {

          GridUiBuilder.drawUiElement(guiElement, customGridLayout);

          // element in das overlay einbauen
          CustomOnClickListener farLeftListener = new CustomOnClickListener() {
            public void afterClick(View v) { // jetzt kommt wegschmeisserei
              // Closing drops the stored picture, clears the adapter's cache, refreshes the list
              // and removes this overlay, which leaves the list visible.
              historyCommand.remove("pluginPosition2");
              adapter.clearCache();
              adapter.notifyDataSetChanged();
              pluginContentView.removeView(newBitmap);
            }
          };
          GridUiBuilder.addOnClickOverlay(farLeftListener, customGridLayout, guiElement.area,
              (guiElement instanceof GuiButton) ? ((GuiButton) guiElement).onClickOverlay : null);

        }
        else {
          if ("left".equalsIgnoreCase(guiElement.id)) {

            View leftBackground = GridUiBuilder.drawUiElement(guiElement, customGridLayout);

            CustomOnClickListener leftListener = new CustomOnClickListener() {

              public void afterClick(View v) {
                int picIndex = finalIndex - 1;
                // The target index is checked again against the list size at click time; if it is
                // out of range, the click does nothing.
                if (picIndex >= 0 && picIndex < currCamArchiv.archivPics.size()) {

                  pluginContentView.removeView(newBitmap);
                  showPicture(currCamArchiv.archivPics.get(picIndex)); // wir einfach ein neues erzeugt ...
                }
              }
            };

            // Unlike far_left, left is cast to GuiButton without a check, so the menu must define
            // it as a button; the same holds for right.
            View leftOverlay = GridUiBuilder.addOnClickOverlay(leftListener, customGridLayout, guiElement.area,
                ((GuiButton) guiElement).onClickOverlay);

            // On the first picture, left is disabled and made unclickable.
            if (finalIndex == 0) {
              leftBackground.setEnabled(false);
              leftOverlay.setClickable(false);
            }
            else {
              leftBackground.setEnabled(true);
              leftOverlay.setClickable(true);
            }


          }
          else {
            // The counter is one-based: index 0 of 12 pictures shows 1/12.
            if ("text".equalsIgnoreCase(guiElement.id)) {
              ((GuiText) guiElement).text = (finalIndex + 1) + "/" + currCamArchiv.archivPics.size();
              GridUiBuilder.drawUiElement(guiElement, customGridLayout);
            }
            else {
              if ("timestamp".equalsIgnoreCase(guiElement.id)) {
                ((GuiText) guiElement).text = GridUiBuilder.decypherTimestamp(picId.getDate());
                GridUiBuilder.drawUiElement(guiElement, customGridLayout);
              }
              else {
                if ("right".equalsIgnoreCase(guiElement.id)) {

                  View rightBackground = GridUiBuilder.drawUiElement(guiElement, customGridLayout);


                  CustomOnClickListener rightListener = new CustomOnClickListener() {

                    public void afterClick(View v) {
                      int picIndex = finalIndex + 1;
                      if (picIndex >= 0 && picIndex < currCamArchiv.archivPics.size()) {

                        pluginContentView.removeView(newBitmap);
                        showPicture(currCamArchiv.archivPics.get(picIndex)); // wir einfach ein neues erzeugt ...
                      }
                    }

                  };
                  View rightOverlay = GridUiBuilder.addOnClickOverlay(rightListener, customGridLayout, guiElement.area,
                      ((GuiButton) guiElement).onClickOverlay);

                  // On the last picture, index size minus 1, right is disabled. A list with one
                  // picture therefore disables both directions.
                  if (finalIndex == currCamArchiv.archivPics.size() - 1) {
                    rightBackground.setEnabled(false);
                    rightOverlay.setClickable(false);

                  }
                  else {
                    rightBackground.setEnabled(true);
                    rightOverlay.setClickable(true);
                  }


                }
                else {

                  GridUiBuilder.drawUiElement(guiElement, customGridLayout).setBackgroundColor(
                      Color.parseColor(Constants.getInstance().COLOR_OVERLAY));
                }
              }
            }

          }
        }
      } // ende for-loop elements

      // hier wird die gemeinsame verbindung iniziiert ....
      picView.setSoundEffectsEnabled(false);
      // The touch view gets the menu overlay as its controllable view, with click sounds turned
      // off just before.
      picView.setControlableView(customGridLayout);


    }
  }

  @Override
  public void startTheEngine(ViewGroup viewGroup, int pluginId) {
    // pluginId indexes pluginEntries and is kept as entryPosition for later renderPluginEntry
    // calls.
    entryPosition = pluginId;
    // The view group must be a CustomGridLayout, or this cast throws.
    pluginContentView = (CustomGridLayout) viewGroup;

    if (pluginEntries != null && entryPosition < pluginEntries.size()) {
      currCamArchiv = (CamArchive) pluginEntries.get(entryPosition);

      listView = new CustomListView(HomeServerActivity.getInstance());
      pluginContentView.removeAllViews();
      ViewUtils.unbindView(pluginContentView);
      pluginContentView.addView(listView);


      // Width and height come straight from the layout parameters, so they must be pixel sizes,
      // not the negative MATCH_PARENT or WRAP_CONTENT constants.
      contentArea = new Area(0, 0, viewGroup.getLayoutParams().width, viewGroup.getLayoutParams().height);

      if (listView != null) {
        // Loads the list row layout for this area; the refresh callback needs it to build the
        // adapter.
        listLine = GridUiController.getInstance().getIntegrator().getListLine("plugin_cam_archive", contentArea);
      }

      refreshArchiveList(postRefreshRunnable);
    }
  }

  @Override
  public void stopTheEngine() {
    // Does nothing if startTheEngine never set a content view.
    if (pluginContentView != null) {
      ViewUtils.unbindView(pluginContentView);
      ViewUtils.unbindListItems(listView);

    }
  }
}
