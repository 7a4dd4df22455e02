/*
 * Drives the custom widgets with synthetic touches on a Robolectric activity and checks the
 * callbacks and state they leave behind. show() hosts a widget in a fresh FrameLayout and runs the
 * main looper so it is laid out; only after that do touch() coordinates land on real rows and
 * handles. Each test's listeners append to events, which every new test instance starts empty, and
 * the test checks their order at the end.
 */
package com.sellalia.view;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.view.dslv.DragSortController;
import com.sellalia.view.dslv.DragSortListView;
import com.sellalia.view.internal.PullToRefreshBase;
import com.sellalia.view.internal.PullToRefreshScrollView;
import com.sellalia.view.wheel.adapters.NumericWheelAdapter;
import com.sellalia.view.wheel.views.OnWheelChangedListener;
import com.sellalia.view.wheel.views.OnWheelScrollListener;
import com.sellalia.view.wheel.views.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the screens rely on from the custom widgets, driven by touches as a user gives them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> events = new ArrayList<>();

	private <V extends View> V show(V view, int height) {
		FrameLayout root = new FrameLayout(activity);
		root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		activity.setContentView(root);
		// Running the looper lets the new content be measured and laid out; without it, getWidth
		// and getHeight would read 0 and the touch coordinates would miss.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant; the event comes from a pool, so it is
		// recycled after dispatch.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void draggingARowByItsHandleReportsWhereItWasDropped() {
		// Resource 0 is never used because getView builds each row itself: 50 px high, with a 40
		// px view at its right end carrying the handle id.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, 0, Arrays.asList("A", "B", "C", "D")) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout row = new LinearLayout(activity);
				TextView name = new TextView(activity);
				name.setText(getItem(position));
				row.addView(name, new LinearLayout.LayoutParams(0, 50, 1f));
				View handle = new View(activity);
				handle.setId(AppResources.ViewIdResources.iv_handle);
				row.addView(handle, new LinearLayout.LayoutParams(40, 50));
				return row;
			}
		};
		DragSortListView list = new DragSortListView(activity);
		list.setAdapter(adapter);
		DragSortController controller = new DragSortController(list);
		// Drags start only from a row's view with this id; the same controller also receives the
		// list's touches.
		controller.setDragHandleId(AppResources.ViewIdResources.iv_handle);
		list.setFloatViewManager(controller);
		list.setOnTouchListener(controller);
		list.setDropListener((from, to) -> events.add(from + ">" + to));
		show(list, 400);
		// Twenty px in from the right edge is the middle of the 40 px handle.
		float handleX = list.getWidth() - 20;

		// row 0 by its handle onto row 2
		touch(list, MotionEvent.ACTION_DOWN, handleX, 25);
		// Rows are 50 px high, so y 25 falls in row 0 and y 125, where the drop lands, in row 2;
		// the text grab at y 175 is in row 3.
		touch(list, MotionEvent.ACTION_MOVE, handleX, 80);
		touch(list, MotionEvent.ACTION_UP, handleX, 125);
		// row 3 grabbed by its text is no drag
		touch(list, MotionEvent.ACTION_DOWN, 10, 175);
		touch(list, MotionEvent.ACTION_UP, 10, 25);
		assertEquals(Arrays.asList("0>2"), events);
	}

	@Test
	public void draggingTheWheelChangesTheItemStopsAtTheEndAndWrapsWhenCyclic() {
		WheelView wheel = new WheelView(activity);
		wheel.setViewAdapter(new NumericWheelAdapter(activity, AppResources.LayoutResources.ql_item_textview,
				AppResources.ViewIdResources.tvContent, 0, 20, 16, 1, 5, null));
		wheel.addChangingListener((w, oldValue, newValue) -> events.add(oldValue + ">" + newValue));
		wheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView w) {
				events.add("start");
			}

			@Override
			public void onScrollingFinished(WheelView w) {
				events.add("end");
			}
		});
		show(wheel, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A fifth of the measured height is the step the drags below treat as one item.
		int row = wheel.getHeight() / 5;
		assertTrue(row > 0);

		touch(wheel, MotionEvent.ACTION_DOWN, 10, 200);
		touch(wheel, MotionEvent.ACTION_MOVE, 10, 200 - 2 * row);
		touch(wheel, MotionEvent.ACTION_UP, 10, 200 - 2 * row);
		assertEquals(2, wheel.getCurrentItem());
		touch(wheel, MotionEvent.ACTION_DOWN, 10, 400);
		touch(wheel, MotionEvent.ACTION_MOVE, 10, 400 - 10 * row);
		touch(wheel, MotionEvent.ACTION_UP, 10, 400 - 10 * row);
		// Ten steps from item 2 would reach 12, but without cycling the wheel stops at 4, its last
		// item with this adapter.
		assertEquals(4, wheel.getCurrentItem());
		wheel.setCyclic(true);
		touch(wheel, MotionEvent.ACTION_DOWN, 10, 200);
		touch(wheel, MotionEvent.ACTION_MOVE, 10, 200 - row);
		touch(wheel, MotionEvent.ACTION_UP, 10, 200 - row);
		// Once the wheel is cyclic, one step past 4 wraps to 0.
		assertEquals(0, wheel.getCurrentItem());
		assertEquals(Arrays.asList("start", "0>2", "end", "start", "2>4", "end", "start", "4>0", "end"), events);
	}

	@Test
	public void tappingTheSwitchAsksItsListenerToTurnOnThenOff() {
		SwitchView sw = show(new SwitchView(activity), 60);
		// With no listener yet, a tap opens the switch by itself.
		touch(sw, MotionEvent.ACTION_DOWN, 10, 10);
		touch(sw, MotionEvent.ACTION_UP, 10, 10);
		assertTrue(sw.isOpened());
		sw.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void onSwitchOn(View view) {
				events.add("on");
				sw.setOpened(true);
			}

			@Override
			public void onSwitchOff(View view) {
				events.add("off");
				sw.setOpened(false);
			}
		});
		// With a listener set, a tap only calls it, and the listener sets the state: the open
		// switch reports off and closes, then reports on and opens again.
		for (int i = 0; i < 2; i++) {
			touch(sw, MotionEvent.ACTION_DOWN, 10, 10);
			touch(sw, MotionEvent.ACTION_UP, 10, 10);
		}
		assertEquals(Arrays.asList("off", "on"), events);
		assertTrue(sw.isOpened());
	}

	@Test
	public void pullingPastTheHeaderCallsRefreshAShortPullDoesNot() {
		PullToRefreshScrollView view = new PullToRefreshScrollView(activity);
		TextView content = new TextView(activity);
		content.setText("content");
		view.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
		view.setOnRefreshListener(v -> events.add("refresh " + v.getCurrentMode()));
		show(view, 400);
		// At density 1 this is 120: the first pull travels 60 px and stops short of the header,
		// while the second travels 130 px.
		float full = 60 * activity.getResources().getDisplayMetrics().density * 2; // header height before friction

		touch(view, MotionEvent.ACTION_DOWN, 50, 10);
		touch(view, MotionEvent.ACTION_MOVE, 50, 30);
		touch(view, MotionEvent.ACTION_MOVE, 50, 10 + full / 2);
		touch(view, MotionEvent.ACTION_UP, 50, 10 + full / 2);
		assertEquals(Arrays.asList(), events);
		touch(view, MotionEvent.ACTION_DOWN, 50, 10);
		touch(view, MotionEvent.ACTION_MOVE, 50, 30);
		touch(view, MotionEvent.ACTION_MOVE, 50, 20 + full);
		touch(view, MotionEvent.ACTION_UP, 50, 20 + full);
		assertEquals(Arrays.asList("refresh " + PullToRefreshBase.Mode.PULL_FROM_START), events);
		// A pull that reaches the listener leaves the view refreshing.
		assertTrue(view.isRefreshing());
	}
}
