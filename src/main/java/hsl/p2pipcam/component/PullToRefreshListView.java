/*
 * Watches raw touches before the list handles them. A press while the list shows its top records a
 * start point, and a move more than 60 dp below it calls onRefresh once. isRefreshing then blocks
 * further refreshes until the owner calls onRefreshComplete. Every press also reports
 * onListViewTouch, and scroll-state changes are passed on to the same listener.
 */
package hsl.p2pipcam.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that asks its listener to refresh when it is dragged down from its top. The refresh
 * lasts until onRefreshComplete().
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();

		void onListViewTouch();

		void onScrollStateChanged(AbsListView view, int scrollState);
	}

	private OnRefreshListener refreshListener;
	private boolean isRefreshing = false;
	/**
	 * Where a drag from the top began, or -1 when the touch did not begin at the top.
	 */
	private float startY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		isRefreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With no listener the touch is ignored here, and only the list itself handles it.
		if (refreshListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				refreshListener.onListViewTouch();
				boolean atTop = getFirstVisiblePosition() == 0
						&& (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
				startY = atTop ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// Scales 60 dp to pixels: at density 1.5 a drag must exceed 90 px.
				float pull = 60 * getResources().getDisplayMetrics().density;
				if (startY >= 0 && !isRefreshing && ev.getY() - startY > pull) {
					isRefreshing = true;
					// Cleared so the rest of the same drag cannot call onRefresh again.
					startY = -1;
					refreshListener.onRefresh();
				}
				break;
			}
		}
		// Passed on in every case, so the list still scrolls normally during a pull.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (refreshListener != null) {
			refreshListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
