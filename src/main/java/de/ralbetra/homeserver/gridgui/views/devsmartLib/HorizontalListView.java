/*
 * Lays out every adapter item in one row, each shifted left by offsetX, and rebuilds that row on
 * each layout pass. A drag past the touch slop takes the gesture from the children and turns
 * finger motion into offsetX changes, clamped by the width measured in the last layout. Adapter
 * changes and every scroll only request a new layout.
 */
package de.ralbetra.homeserver.gridgui.views.devsmartLib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows its adapter's views side by side, left to right, and scrolls them sideways by dragging.
 */
public class HorizontalListView extends AdapterView<ListAdapter> implements GiraListView {

	private ListAdapter adapter;

	/**
	 * Pixels scrolled past the left edge. scrollByPixels keeps it between 0 and contentWidth minus
	 * the view width; setSelection only keeps it at 0 or above.
	 */
	private int offsetX;

	/**
	 * The sum of child widths from the last layout; while it is 0, no drag can scroll.
	 */
	private int contentWidth;

	private int elementWidth;

	private float lastX;

	private boolean dragging;

	private final int touchSlop;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		offsetX = 0;
		requestLayout();
	}

	@Override
	public void setElementWidth(int elementWidth) {
		this.elementWidth = elementWidth;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls so that the element at the position is the first one shown.
	 */
	@Override
	public void setSelection(int position) {
		// With elementWidth 120, position 3 gives offsetX 360; an elementWidth that was never set
		// is 0 and scrolls to the start.
		offsetX = Math.max(0, position * elementWidth);
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Children are discarded and the adapter is asked again with no view to reuse, so each
		// layout builds every item.
		removeAllViewsInLayout();
		if (adapter == null) {
			return;
		}
		final int height = bottom - top;
		int x = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			final View child = adapter.getView(i, null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
			// A positive width is used exactly; a wrap or match width is measured unconstrained,
			// so the child chooses its own width.
			final int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			// With offsetX 360, an item starting at x 240 lands at -120, partly or wholly off to
			// the left.
			final int childLeft = x - offsetX;
			child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		contentWidth = x;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastX = event.getX();
			dragging = false;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - lastX) > touchSlop) {
			dragging = true;
		}
		// Once true, the rest of the gesture goes to onTouchEvent instead of the children.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive dx and moves the content left; lastX is
			// updated so each move scrolls only by its own step.
			scrollByPixels((int) (lastX - event.getX()));
			lastX = event.getX();
			return true;
		default:
			dragging = false;
			return true;
		}
	}

	private void scrollByPixels(int dx) {
		// Content 1000 wide in a view 400 wide gives max 600, so an offset of 550 plus 100 stops
		// at 600.
		final int max = Math.max(0, contentWidth - getWidth());
		offsetX = Math.min(max, Math.max(0, offsetX + dx));
		requestLayout();
	}
}
