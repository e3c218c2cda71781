package de.ralbetra.homeserver.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import de.ralbetra.homeserver.R;
import de.ralbetra.homeserver.gridgui.adapter.GridCustomListArrayAdapter;
import de.ralbetra.homeserver.gridgui.views.devsmartLib.HorizontalListView;

import java.util.Random;

public final class ViewUtils {

	/**
	 * Finds the first parent adapter view of the view
	 * 
	 * @param view
	 * @return null if unable to find the parent adapter view, otherwise the
	 *         parent adapter view of the view.
	 */
	public static AdapterView<?> findParentAdapterView(View view) {

		if (view.getParent() != null) {
			if (view.getParent() instanceof AdapterView<?>) {
				return (AdapterView<?>) view.getParent();
			} else {
				// This check is always true, so the recursion always continues up the parent
				// chain.
				if (view instanceof View) {
					// walks the view hierarchy upwards
					return findParentAdapterView((View) view.getParent());
				}
			}
		}
		// This is also reached when the hierarchy ends without an AdapterView.
		return null; // no parent view
	}

	/**
	 * Gets a randomly generated color with alpha 50
	 * 
	 * @return the randomly generated color with alpha 50
	 */
	public static int getRandomColor() {
		Random rnd = new Random();
		// Alpha 50 out of 255 gives about 20 % opacity.
		return Color.argb(50, rnd.nextInt(256), rnd.nextInt(256),
				rnd.nextInt(256));
	}

	/**
	 * Go through all the views in the ListAdapter and unbind it with see @see
	 * {@link ViewUtils#unbindView(View)}.
	 * 
	 * @param adapterParam
	 *            the ListAdapter to clean up fully.
	 */
	public static void unbindAdapterItems(Adapter adapterParam) {
		if (adapterParam instanceof GridCustomListArrayAdapter) {
			GridCustomListArrayAdapter adapter = (GridCustomListArrayAdapter) adapterParam;
			// Only GridCustomListArrayAdapter offers cached views; other adapter types are left
			// untouched.
			for (int i = 0; i < adapterParam.getCount(); i++) {
				ViewUtils.unbindView(adapter.getViewFromCache(i));
			}
		}
	}

	/**
	 * Clears the content of the listview.
	 * 
	 * @param listParam
	 *            the list view to clean up, without any child!!
	 */
	public static void unbindListItems(AdapterView<?> listParam) {
		if (listParam != null) {
			Adapter adapter;
			// The count comes from the adapter, but without an adapter it is used to index
			// children, which may number fewer; getChildAt then yields null, which unbindView
			// ignores.
			int count = listParam.getCount();
			if ((adapter = listParam.getAdapter()) != null) {
				ViewUtils.unbindAdapterItems(adapter);
			} else {
				for (int i = 0; i < count; i++) {
					ViewUtils.unbindView(listParam.getChildAt(i));
				}
			}
		}
	}

	/**
	 * Detaches the drawables of the view and, recursively, of its children,
	 * and empties the view groups.
	 * 
	 * @param v
	 *            the modul view to clean up
	 */
	public static void unbindView(View v) {
		if (v != null) {

			Drawable background = v.getBackground();

			if (background != null) {
				// Clearing callbacks stops drawables from holding a reference back to the view
				// once it is discarded.
				background.setCallback(null);
			}

			if (v instanceof ImageView) {
				ImageView iv = (ImageView) v;
				// The tag is set before the drawable is cleared, marking the view as unbound.
				iv.setTag(R.id.gira_tag_drawble_map, Boolean.TRUE);

				Drawable d = iv.getDrawable();
				if (d != null) {
					d.setCallback(null);
				}
				iv.setImageDrawable(null);

				iv.getTag(R.id.gira_tag_bitmap);

			}
			if (v instanceof ViewGroup) {
				ViewGroup vtemp = (ViewGroup) v;
				// Children are unbound before removeAllViews, because afterwards they can no
				// longer be reached.
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					unbindView(vtemp.getChildAt(i));
				}

				// TODO: dirty solution, but effective...
				if (!(v instanceof HorizontalListView)) {
					if (v instanceof AdapterView<?>) {
						// Any kind of AdapterView reaching this point is handled. AdapterView does not support
						// removeAllViews, so its items are unbound instead.
						ViewUtils.unbindListItems((AdapterView<?>) v);
					} else {
						vtemp.removeAllViews();
					}
				}
			}
		}
	}


}
