package com.pelredex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubserver.StubServer;

/**
 * Starts the app the way the launcher does, with Robolectric as its host: creates MainActivity,
 * runs the main looper, starts each screen the app asks for and hands results back, draws every
 * screen it reaches to target/screens/NN-Name.png and prints its visible texts. The host's part
 * only: -Dsteps=back,... are the keys a user presses when the app waits. The server is the
 * stand-in of stubs/, started here unless -Dpelredex.url names one already running.
 * Run: mvn -q test -Dtest=AppHost -Dsteps=back
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Intent> started = new ArrayList<>();
	private int shots = 0;

	@Test
	public void start() throws Exception {
		if (System.getProperty("pelredex.url") == null) {
			System.setProperty("pelredex.url", StubServer.start(0).url());
		}
		System.out.println("server: " + System.getProperty("pelredex.url"));
		List<String> steps = new ArrayList<>(Arrays.asList(System.getProperty("steps", "").split(",")));
		steps.remove("");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		open(Robolectric.buildActivity(com.pelredex.ui.MainActivity.class, launch), launch);
		while (!stack.isEmpty()) {
			settle();
			Activity top = top();
			IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
			if (next != null) {
				shadowOf(top).getNextStartedActivity();
				stack.get(stack.size() - 1).pause().stop();
				open(Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent), next.intent);
			} else if (top.isFinishing()) {
				ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
				Intent request = started.remove(started.size() - 1);
				done.pause().stop().destroy();
				if (!stack.isEmpty()) {
					shadowOf(top()).receiveResult(request, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
					stack.get(stack.size() - 1).restart().resume();
					settle();
					if (!top().isFinishing()) {
						show(top());
					}
				}
			} else if (!steps.isEmpty() && steps.remove(0).equals("back")) {
				System.out.println("[back]");
				top.onBackPressed();
			} else {
				return;
			}
		}
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private void open(ActivityController<? extends Activity> controller, Intent intent) throws Exception {
		stack.add(controller.setup());
		started.add(intent);
		settle();
		show(controller.get());
	}

	/** Runs the main looper, with time for replies from the network, until nothing new comes. */
	private void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private void show(Activity a) throws Exception {
		View decor = a.getWindow().getDecorView();
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
		if (decor.getWidth() > 0 && decor.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		System.out.println("== " + a.getClass().getSimpleName() + " -> " + png);
		print(decor);
	}

	private static void print(View v) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("   " + ((TextView) v).getText().toString().replace('\n', ' '));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
