package com.pelredex.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelredex.repository.LoginRepository;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * What the job tests share: the server stand-in, started once and named to the app by the
 * pelredex.url setting before Config is read; a bounded wait for the network; following the
 * screens an activity starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	protected static final StubServer server = startServer();
	private static long phones = System.currentTimeMillis() % 100000000L;

	private static StubServer startServer() {
		try {
			StubServer s = StubServer.start(0);
			System.setProperty("pelredex.url", s.url());
			return s;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Waits until no other thread is running the app's code (requests, uploads, pictures; a thread
	 * that waits in its own looper is not running) and every reply
	 * is handled on the main thread: for replies that change nothing a test can see, and after each
	 * test, so that no reply reaches the next one.
	 */
	protected static void settle() {
		for (int quiet = 0; quiet < 3; quiet++) {
			waitFor(JobTestBase::appIdle);
			if (!appIdle()) {
				quiet = -1;
			}
		}
	}

	@After
	public void settleAfterTest() {
		settle();
	}

	private static boolean appIdle() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement e : t.getValue()) {
				if (t.getKey() != Thread.currentThread() && t.getKey().getState() == Thread.State.RUNNABLE
						&& e.getClassName().startsWith("com.pelredex.")) {
					return false;
				}
			}
		}
		return shadowOf(Looper.getMainLooper()).isIdle();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the screen that from asked for last, with the intent it sent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen started", intent != null);
		assertTrue(intent.getComponent().getClassName(), type.getName().equals(intent.getComponent().getClassName()));
		return start(type, intent);
	}

	/** Hands the result of a finished screen to the one that started it. */
	protected static void returnTo(Activity parent, Activity child, Intent started) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/**
	 * The menu screen as MainActivity opens it for a stored member (or the guest: password null),
	 * after tapping the given menu rows in turn; the window is in touch mode, as on a device.
	 */
	protected static MenuContentActivity menu(String userid, String password, int... rows) {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		if (password != null) {
			LoginRepository.catchUser(RuntimeEnvironment.getApplication(), userid, password);
		}
		MenuContentActivity menu = start(MenuContentActivity.class, new Intent().putExtra("userid", userid));
		settle();
		for (int row : rows) {
			click(menu, row);
			settle();
		}
		return menu;
	}

	/** The texts of the views shown under v, one a line. */
	protected static String texts(View v) {
		if (v instanceof TextView) {
			return v.isShown() ? ((TextView) v).getText() + "\n" : "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The texts the screen shows once it has drawn its next frame. */
	protected static String screen(Activity a) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return texts(a.getWindow().getDecorView());
	}

	protected static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A new 11-digit phone number per call. */
	protected static synchronized String newPhone() {
		return "139" + String.format("%08d", phones++ % 100000000L);
	}

	/** Posts a form to the stand-in as another client would, and returns its JSON answer. */
	protected static JSONObject post(String path, String... pairs) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "utf-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("utf-8"));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(bytes);
		}
		return new JSONObject(bytes.toString("utf-8"));
	}

	/** The SMS code that /user/sendMsg sent to this phone, as the phone would show it. */
	protected static String code(String phone) {
		synchronized (server.store) {
			return server.store.smsCodes.get(phone);
		}
	}

	/** Registers a member through the stand-in (code by /user/sendMsg) and returns the userid. */
	protected static String member(String password) throws Exception {
		String phone = newPhone();
		post("/user/sendMsg", "mobile", phone);
		assertTrue(post("/user/addUser", "userid", phone, "password", password, "code", code(phone)).getInt("result") == 1);
		return phone;
	}
}
