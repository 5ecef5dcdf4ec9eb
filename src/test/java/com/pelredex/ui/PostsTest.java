package com.pelredex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.pelredex.entity.Help;
import com.pelredex.entity.Share;

import org.junit.Test;

public class PostsTest extends JobTestBase {

	/** A slow finger drag on v (no fling), then the main looper is idled. */
	static void drag(View v, float fromY, float toY) {
		long t0 = SystemClock.uptimeMillis(), t = t0;
		v.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t0, t += 200, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t0, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(ListView list, int position) {
		Object item = list.getAdapter().getItem(position);
		return item instanceof Help ? ((Help) item).getTitle() : ((Share) item).getTitle();
	}

	/** Job 9: each list shows page 1, loads page 2 at the bottom, and a pull reloads page 1 with a new post. */
	@Test
	public void listsPageAtBottomAndRefreshOnPull() throws Exception {
		String me = member("pw");
		String[] paths = {"/help/saveHelp", "/share/saveShare"};
		for (String path : paths) {
			for (int i = 0; i < 11; i++) {
				post(path, "userid", me, "title", me + path + i, "content", "c");
			}
		}
		MenuContentActivity menu = SideMenuTest.menu(me, "pw");
		int[] rows = {R.id.menu_tl_help, R.id.menu_tl_share};
		int[] lists = {R.id.help_fg_lv_content, R.id.share_fg_lv_content};
		for (int k = 0; k < 2; k++) {
			click(menu, rows[k]);
			waitFor(() -> SideMenuTest.shown(menu).getView() != null);
			ListView list = (ListView) SideMenuTest.shown(menu).getView().findViewById(lists[k]);
			String path = paths[k];
			waitFor(() -> list.getCount() == 10);
			for (int i = 0; i < 10; i++) {
				assertEquals(me + path + (10 - i), title(list, i));
			}
			for (int n = 0; n < 8 && list.getCount() == 10; n++) {
				drag(list, 350, 50);
				waitFor(() -> list.getCount() > 10 || list.getLastVisiblePosition() < 9);
			}
			assertEquals(me + path + 0, title(list, 10));
			post(path, "userid", me, "title", me + path + "new", "content", "c");
			while (list.getFirstVisiblePosition() > 0) {
				drag(list, 50, 350);
			}
			drag(list, 10, 300);
			waitFor(() -> title(list, 0).equals(me + path + "new"));
			assertEquals(10, list.getCount());
		}
	}
}
