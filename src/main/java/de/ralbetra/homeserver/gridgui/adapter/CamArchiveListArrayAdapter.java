package de.ralbetra.homeserver.gridgui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.android.R;
import de.ralbetra.homeserver.gridgui.engine.GridUiBuilder;
import de.ralbetra.homeserver.gridgui.model.Area;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.gridgui.model.ListElement;
import de.ralbetra.homeserver.gridgui.model.ListLine;
import de.ralbetra.homeserver.gridgui.views.CustomGridLayout;
import de.ralbetra.homeserver.gridgui.views.CustomOnClickListener;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.plugin.bitmap_cache.BitmapCacheManager;
import de.ralbetra.homeserver.plugin.hs_client_quad_camarchiv.ArchivePicture;
import de.ralbetra.homeserver.plugin.hs_client_quad_camarchiv.CQuadCamArchPresenter;
import de.ralbetra.homeserver.plugin.hs_client_quad_camarchiv.CamArchivPicHttpRequest;
import de.ralbetra.homeserver.plugin.hs_client_quad_camarchiv.CamArchive;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class to present a list of pictures for one single reviewed camera
 */
public final class CamArchiveListArrayAdapter extends GridCustomListArrayAdapter<List<ArchivePicture>> {

	/**
	 * The camera reviewed
	 */
	private final CamArchive camArchive;

	/**
	 * The logging tag
	 */
	private static String TAG = Log.getLogTag(de.ralbetra.homeserver.gridgui.
			adapter.CamArchiveListArrayAdapter.class);

	/**
	 * Bitmap cache manager reference
	 */
	private BitmapCacheManager bitmapCache;

	/**
	 * Reference to the plugin's presenter, used to show a clicked picture
	 */
	private CQuadCamArchPresenter pluginPresenter;


	/**
	 * Creates the adapter.
	 *
	 * @param context   the context
	 * @param dataList  the data list
	 * @param camArchive a reference to the camera review context
	 * @param listLines the list lines
	 */
	public CamArchiveListArrayAdapter(Context context,
			List<List<ArchivePicture>> dataList,
			CamArchive camArchive,
			ListLine[] listLines) {
		// The base adapter receives the list lines and the data list of picture rows, one row per
		// list line.
		super(context, listLines, dataList, true, false);

		this.camArchive = camArchive;
	}


	/* (non-Javadoc)
	 *
	 * @see GridCustomListArrayAdapter#getEmptyModel()
	 */
	@Override
	protected List<ArchivePicture> getEmptyModel() {
		// An empty row holds no pictures, so every tile of it falls into the no-picture branch of
		// getViewInternal.
		return new ArrayList<ArchivePicture>();
	}


	/**
	 * Loads one archive picture into the given view through the bitmap cache. The cache is fetched
	 * and configured only on the first call and reused afterwards.
	 */
	public void displayCurrentPicture(ImageView image, int picID) {
		CamArchivPicHttpRequest pictureRequest =
				new CamArchivPicHttpRequest(
						camArchive.archiveId, picID);

		// The cache manager is set up lazily on first use, without cache timeout.
		if (bitmapCache == null) {
			bitmapCache = ManagerFactory.getBitmapCacheManager();
			// A timeout of 0 is set once, before any picture is requested through this adapter.
			bitmapCache.setCacheTimeOutMS(0);
			bitmapCache.setConnectionCallbackRef(
					camArchive.new CamArchivConnectionDecorator());

		}
		// The third argument is passed as 0 here.
		bitmapCache.displayImage(
				pictureRequest.generateBaseUrl(), image, 0);
	}


	/**
	 * Converts the incoming data list item (could be a single item or list of
	 * items) at the given position to the complete view. At this point the
	 * binding will be done.
	 *
	 * @param position 	the position of the item
	 *
	 * @return 		the complete view for this item
	 */
	@Override
	public View getViewInternal(int position) {
		/* The layout drawn: */
		CustomGridLayout mainLayout = new CustomGridLayout(
				HomeServerActivity.getInstance());

		/* The list of pictures associated with this list line: */
		List<ArchivePicture> pictureList = getItem(position);
		// Reassigned for every tile, so a tile without a picture never keeps the picture of the
		// tile before it.
		ArchivePicture showPic = null;
		int picID;
		String date;

		if (pictureList != null) {

			// Layout
			mainLayout.setLayoutParams(
					new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
							listLine.height[position
							% listLine.height.length].intValue()));

			/* Walking through the pictures of the list: */
			Iterator<ArchivePicture> pictureIt = pictureList.iterator();

			/* Walking through the elements of the list line; each element
			 * represents a single picture. It has an XML template defining the
			 * areas and pictures to be used.
			 */
			for (ListElement listElement : listLine.listOfTiles) {

				CustomGridLayout background =
						GridUiBuilder.generateCustomGridLayoutView(
								listElement.area);
				background.setBackgroundColor(Color.parseColor(
						Constants.getInstance().COLOR_OVERLAY));

				/* A layout for the progress bar. This is placed directly
				 * on top of the background: */
				CustomGridLayout progress =
						GridUiBuilder.generateCustomGridLayoutView(
								new Area(listElement.area.x +
										listElement.area.width / 4,
										listElement.area.y +
										listElement.area.height / 8,
										listElement.area.width / 2,
										listElement.area.height / 2));

				/* Coming to the storage places for the picture and the
				 * timestamp of this tile: */
				if (pictureIt.hasNext()) {
					// Pictures are handed to tiles in list order; once the iterator runs out, the
					// remaining tiles stay empty.
					ArchivePicture currPicture = (ArchivePicture) pictureIt.next();

					picID = currPicture.picID;
					date = currPicture.getDate();

					ProgressBar spinner = new ProgressBar(
							HomeServerActivity.getInstance());
					spinner.setLayoutParams(new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT));

					((FrameLayout.LayoutParams) spinner.getLayoutParams()
							).gravity = Gravity.CENTER;

					// Only tiles that get a picture show a spinner; empty tiles keep an empty
					// progress layout.
					progress.addView(spinner);

					/* The picture of this tile, shown when the tile is clicked: */
					showPic = currPicture;

				} else {
					/* The case of an exhausted picture list needs treatment.
					 * When there are no pictures left, the picture storage
					 * code is jumped at with pictureID = 0. */
					picID = 0;
					showPic = null;
					// An empty date is passed to the timestamp formatter for tiles without a
					// picture.
					date = "";
				}



				// for each layout area being allocated add a new background
				// layout
				mainLayout.addView(background);

				// For the progress bar layout
				mainLayout.addView(progress);

				// for each allocated gridgui element create widgets and add
				// them to the main layout
				for (GuiElement guiElement : listElement.elements) {
					if ("preview".equals(guiElement.id)) {
						/* The picture position: */
						ImageView imageView = (ImageView)
								GridUiBuilder.drawUiElement(guiElement, mainLayout);

						if (imageView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
							FrameLayout.LayoutParams layoutParams =
									(FrameLayout.LayoutParams) imageView.getLayoutParams();
							// The cell_width tag gets the width and the cell_height tag gets the
							// height; whatever reads these tags sees them in that order.
							imageView.setTag(R.id.cell_width, Integer.valueOf(layoutParams.width));
							imageView.setTag(R.id.cell_height, Integer.valueOf(layoutParams.height));
						}

						// picID 0 marks an empty tile, so no picture request is made for it.
						if (picID > 0) {
							displayCurrentPicture(imageView, picID);
						}
					} else if ("timestamp".equals(guiElement.id)) {
						/* Format the timestamp: */
						((GuiText) guiElement).text = GridUiBuilder.decypherTimestamp(date);

						/* Display it: */
						GridUiBuilder.drawUiElement(guiElement, mainLayout);

					} else {
						GridUiBuilder.drawUiElement(guiElement, mainLayout);
					}
				}

				/* Each tile with a picture gets its own click overlay;
				 * a click on it shows the picture of this tile.
				 */
				if (showPic != null) {
					// A final copy is needed for the anonymous listener; showPic itself changes
					// with the next tile.
					final ArchivePicture thePic = showPic;

					GridUiBuilder.addOnClickOverlay(new CustomOnClickListener() {
						/* (non-Javadoc)
						 *
						 * @see de.ralbetra.homeserver.gridgui.views.CustomOnClickListener#afterClick(android.view.View)
						 */
						@Override
						public void afterClick(View v) {
							// Realise the click
							pluginPresenter.showPicture(thePic);
						}

					}, mainLayout, listElement.area, listElement.onClickOverlay);
				}
			}

		}

		return mainLayout;
	}


	/**
	 * Add reference to the parent presenter, used to show a clicked picture
	 *
	 * @param pluginPresenter  the presenter
	 */
	public void setPresenter(CQuadCamArchPresenter pluginPresenter) {
		this.pluginPresenter = pluginPresenter;
	}


}
