/*
 * Base for grid list adapters that build each row view themselves and keep the built rows in a
 * position-keyed cache. rebuildAdapterData copies the stored model through filterElement into the
 * adapter, pads it with getEmptyModel up to the first ListLine's minElementCount, and clears the
 * cache. When preloading is on, a background thread pauses one second and then posts one
 * AddViewToCache per position to a Handler on the rebuilding thread, so getView, and with it the
 * subclass's getViewInternal, runs there and fills the cache. dataSetId is snapshotted at each
 * rebuild so that queued preloads for an older data set are skipped.
 */
package de.ralbetra.homeserver.gridgui.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solvirio.Required;

import de.ralbetra.homeserver.gridgui.model.ListLine;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.manager.Tracker;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class GridCustomListArrayAdapter<T> extends ArrayAdapter<T> {

	private static String TAG = Log.getLogTag(GridCustomListArrayAdapter.class);

	private boolean isCachingEnabled;
	private boolean isPreLoadingEnabled;

	/**
	 * Rows built so far, keyed by position; addToCache and clearCache lock on it.
	 */
	private final SparseArray<View> viewCache;

	/**
	 * Snapshot at each rebuild; a preload task and its queued AddViewToCache runnables only act
	 * while this still equals their copy.
	 */
	protected int dataSetId = 0;

	protected ListLine[] listLines;

	protected ListLine listLine;

	/**
	 * Copy of the caller's list, kept as the source for every rebuild and separate from the
	 * adapter's own list, which holds filtered and padded items.
	 */
	protected List<T> unmodifiedModels;

	protected GridCustomListArrayAdapter(Context context, final ListLine[] listLines, List<T> model) {
		this(context, listLines, model, true);
	}

	/**
	 * Preloading follows the caching flag unless the five-argument constructor sets it separately.
	 */
	protected GridCustomListArrayAdapter(Context context, final ListLine[] listLines, final List<T> model, boolean isCachingEnabled) {
		this(context, listLines, model, isCachingEnabled, isCachingEnabled);
	}

	protected GridCustomListArrayAdapter(Context context, final ListLine[] listLines, final List<T> model, boolean isCachingEnabled, boolean preLoadingEnabled) {
		// The overridden getView below does not use this resource id; the model is copied so the
		// adapter's add and clear do not touch the caller's list.
		super(context, Integer.MIN_VALUE, new ArrayList<T>(model));

		Required.notNull(context, "context");
		Required.notNull(listLines, "listLines");
		Required.notNull(model, "model");

		Tracker analyticsManager = ManagerFactory.getAnalyticsManager();
		Class<? extends GridCustomListArrayAdapter> clazz = this.getClass();

		if (analyticsManager != null) {
			analyticsManager.showGrid(clazz.getName(), model.size());
		}

		// With automatic notification off, the many add and clear calls during a rebuild do not
		// each fire a change event; callers must notify on their own.
		this.setNotifyOnChange(false);
		this.unmodifiedModels = new ArrayList<T>(model);

		this.listLines = listLines;
		this.listLine = listLines[0];
		this.isCachingEnabled = isCachingEnabled;
		this.isPreLoadingEnabled = preLoadingEnabled;
		this.viewCache = new SparseArray<View>();

		// Runs during construction, before any subclass constructor body, so overrides of
		// filterElement and getEmptyModel reached from here must not rely on subclass fields.
		this.rebuildAdapterData();
	}

	protected void addToCache(int position, View v) {
		synchronized (this.viewCache) {
			this.viewCache.put(position, v);
		}
	}

	/**
	 * Unbinds each cached view before dropping it, all under the cache lock.
	 */
	public void clearCache() {
		synchronized (this.viewCache) {
			for (int i = 0; i < this.viewCache.size(); ++i) {
				View view = this.viewCache.valueAt(i);

				if (view != null) {
					ViewUtils.unbindView(view);
				}
			}

			this.viewCache.clear();
		}
	}

	/**
	 * Padding item appended by rebuildAdapterData until minElementCount is reached.
	 */
	protected abstract T getEmptyModel();

	/**
	 * Hook that may replace an element, or return null to leave it out of the adapter; the default
	 * keeps each element unchanged.
	 */
	protected T filterElement(T element) {
		return element;
	}

	public int getSelectedPosition() {
		return 0;
	}

	/**
	 * Convenience form used by preloading; it passes no convertView or parent, which the
	 * three-argument form ignores anyway.
	 */
	public synchronized View getView(int position) {
		return getView(position, null, null);
	}

	@Override
	public synchronized View getView(int position, View convertView, ViewGroup parent) {
		// The cache is consulted even when caching is disabled, though then this method never
		// stores anything there.
		View result = this.viewCache.get(position);

		if (result == null) {
			result = getViewInternal(position);

			// A null view from getViewInternal is returned as is and never cached, so it is
			// rebuilt on the next request.
			if (this.isCachingEnabled && result != null) {
				this.addToCache(position, result);
			}
		}

		return result;
	}

	protected abstract View getViewInternal(int position);

	public View getViewFromCache(int position) {
		return this.viewCache.get(position);
	}

	/**
	 * Rebuilds from unmodifiedModels: clear, drop cached views, refill through filterElement, pad,
	 * then optionally preload. Example: with 3 models, one of them dropped by filterElement, and
	 * minElementCount 5, the adapter ends with 2 real items plus 3 empty models.
	 */
	protected void rebuildAdapterData() {
		final int currentDataSetId = this.dataSetId;

		this.clear();
		this.clearCache();

		for (final T modelElement : this.unmodifiedModels) {
			final T element = this.filterElement(modelElement);

			if (element != null) {
				this.add(element);
			}
		}

		int itemCount = this.getCount();
		int minItemCount = this.listLine.minElementCount;

		while (itemCount < minItemCount) {
			this.add(this.getEmptyModel());

			++itemCount;
		}

		// new Handler() binds to the looper of the thread running the rebuild, so the posted view
		// builds run on that thread; that thread needs a looper, or the Handler constructor
		// throws.
		if (this.isPreLoadingEnabled) {
			// preload elements in background thread
			final Handler handler = new Handler();
			Thread preload = new Thread(new Preload(currentDataSetId, handler));

			preload.start();
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(100);
		builder.append("GridCustomListArrayAdapter{\nsuper=");
		builder.append(super.toString());
		builder.append(",\ndataSetId=");
		builder.append(this.dataSetId);
		builder.append(",\nisCachingEnabled=");
		builder.append(this.isCachingEnabled);
		builder.append(",\nisPreLoadingEnabled=");
		builder.append(this.isPreLoadingEnabled);
		builder.append(",\nlistLine=");
		builder.append(this.listLine);
		builder.append(",\nlistLines=");
		builder.append(Arrays.toString(this.listLines));
		builder.append(",\nunmodifiedModels=");
		builder.append(this.unmodifiedModels);
		builder.append(",\nviewCache=");
		builder.append(this.viewCache);
		builder.append("}");

		return builder.toString();
	}

	/**
	 * Background task that only schedules work; no view is built on its own thread.
	 */
	private final class Preload implements Runnable {

		private final int currentDataSetId;
		private final Handler handler;

		private Preload(int currentDataSetId, final Handler handler) {
			this.currentDataSetId = currentDataSetId;
			this.handler = handler;
		}

		@Override
		public void run() {
			// wait one second before preloading
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				Log.e(GridCustomListArrayAdapter.TAG, "LOG00350:", e, new Object[0]);
			}

			// The count is read once at the start, and the loop stops early if dataSetId no longer
			// matches the snapshot.
			for (int i = 0, count = GridCustomListArrayAdapter.this.getCount(); i < count && this.currentDataSetId == GridCustomListArrayAdapter.this.dataSetId; ++i) {
				this.handler.post(new AddViewToCache(this.currentDataSetId, i));
			}
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder(100);
			builder.append("Preload{\nsuper=");
			builder.append(super.toString());
			builder.append(",\ncurrentDataSetId=");
			builder.append(this.currentDataSetId);
			builder.append(",\nhandler=");
			builder.append(this.handler);
			builder.append("}");

			return builder.toString();
		}
	}

	private final class AddViewToCache implements Runnable {

		private final int currentDataSetId;
		private final int position;

		private AddViewToCache(int currentDataSetId, int position) {
			this.currentDataSetId = currentDataSetId;
			this.position = position;
		}

		@Override
		public void run() {
			// Rechecked at run time because posts queued before a data-set change may still run
			// after it.
			if (this.currentDataSetId == GridCustomListArrayAdapter.this.dataSetId) {
				GridCustomListArrayAdapter.this.getView(this.position);
			} else {
				Log.w(GridCustomListArrayAdapter.TAG, "LOG02000: skipping element %1$d, wrong dataset id (not %2$d)", Integer.valueOf(GridCustomListArrayAdapter.this.dataSetId), Integer.valueOf(this.currentDataSetId));
			}
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder(100);
			builder.append("AddViewToCache{\nsuper=");
			builder.append(super.toString());
			builder.append(",\ncurrentDataSetId=");
			builder.append(this.currentDataSetId);
			builder.append(",\nposition=");
			builder.append(this.position);
			builder.append("}");

			return builder.toString();
		}
	}
}
