/*
 * Base for the app's Robolectric tests. Before each test it resets the app singleton and starts a
 * StubServer on the port of the main_url string; after each test it waits for the shared HTTP
 * client's pool to go idle, drops kept connections and stops that server. Requests run on loopj
 * worker threads while their replies are posted to the main looper, so helpers such as waitUntil
 * and repliesLand pump that looper while they poll. The other helpers open activities from started
 * intents and find, read and tap views by their shown text, as a user sees them.
 */
package com.fenvero.qq51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;


import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.main.MainActivity;
import com.fenvero.qq51.main.ServiceDetailActivity;
import com.fenvero.qq51.utils.ConnectUtil;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Runs each test against a fresh server stand-in on the port main_url names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		// Reset first, since the tests assert isLogin and user from the start.
		BaseMainApp.getInstance().resetInstance();
		// The server listens on the port inside main_url, so the app's requests reach it
		// unchanged.
		server = StubServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.main_url)).getPort());
	}

	/** Lets this test's requests end on its own server and drops the connections kept to it, so none reaches the next test's. */
	@After
	public void stopServer() throws Exception {
		AsyncHttpClient client = client();
		ThreadPoolExecutor requests = (ThreadPoolExecutor) client.getThreadPool();
		// Polls every 10 ms for up to 15 s; on timeout it goes on and stops the server anyway.
		for (long end = System.currentTimeMillis() + 15000; requests.getActiveCount() > 0 && System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
		}
		// An idle kept-alive connection would still point at this server after it stops; closing
		// all of them now makes the next test open fresh ones.
		client.getHttpClient().getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
		server.stop();
	}

	/** The app's one HTTP client, which ConnectUtil keeps. */
	private static AsyncHttpClient client() throws Exception {
		// Reads ConnectUtil's private static client by reflection, so renaming that field breaks
		// every test with NoSuchFieldException.
		Field field = ConnectUtil.class.getDeclaredField("client");
		field.setAccessible(true);
		return (AsyncHttpClient) field.get(null);
	}

	/** Runs the main looper until the condition holds, as the app's replies arrive. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each turn runs the main-thread tasks queued so far, where replies are delivered, and
			// then checks the condition; the sleep gives worker threads time, and after 15 s the
			// test fails.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}

	/** Runs the main looper once the requests sent so far have ended, so that their replies land. */
	protected static void repliesLand() throws Exception {
		final ThreadPoolExecutor requests = (ThreadPoolExecutor) client().getThreadPool();
		waitUntil(() -> requests.getActiveCount() == 0);
		// A reply posted just as the last request ended still needs one more pass.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitForText(final Activity activity, final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(activity.getWindow().getDecorView()).contains(text);
			}
		});
	}

	protected static void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Every shown text under root, one a line. */
	protected static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// Hidden subtrees are skipped, so GONE tips and INVISIBLE views never count.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	protected static <T extends Activity> T open(Class<T> activity, Intent intent) {
		// setup drives the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> activity) {
		return open(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
	}

	/** The service's detail screen, opened with the id the app's lists pass, once its name shows. */
	protected static ServiceDetailActivity detail(String serverId, String name) throws Exception {
		ServiceDetailActivity detail = open(ServiceDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ServiceDetailActivity.class).putExtra("serverId", serverId));
		// Waits because the name arrives with the server reply.
		waitForText(detail, name);
		return detail;
	}

	/** Logs the buyer in the way the app does on start: from the stored LOGIN preferences. */
	protected static MainActivity loginBuyer() throws Exception {
		// commit writes synchronously, so the stored login is in place before MainActivity starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit()
				.putString("account", "buyer").putString("pwd", "123456").commit();
		MainActivity main = open(MainActivity.class);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A non-null user marks the buyer's login reply as handled.
				return BaseMainApp.getInstance().user != null;
			}
		});
		return main;
	}

	/** Taps the main screen's tab and returns the view of the fragment it shows. */
	protected static View tab(MainActivity main, int tabId) {
		main.findViewById(tabId).performClick();
		// Lets the tab's fragment change run before cacheFrag is read.
		shadowOf(Looper.getMainLooper()).idle();
		return main.cacheFrag.getView();
	}

	/** The page a ViewPager shows now. */
	protected static View shownPage(android.support.v4.view.ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Assumes the pages sit side by side at the pager's width: item 2 in a 480 px pager
			// starts at 960.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}

	/** The activity the given one started last, created and shown. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			fail("did not start " + expected.getSimpleName() + ": " + intent);
		}
		// The same intent is used, so its extras reach the new activity.
		return open(expected, intent);
	}

	// ---- Shared by the tests: the user tab's entries, finding and tapping views by shown text.

	/** Logs the buyer in, opens the user tab, taps the entry with the given id and opens what it starts. */
	protected static <T extends Activity> T fromUserTab(int entry, Class<T> expected) throws Exception {
		MainActivity main = loginBuyer();
		main.findViewById(R.id.tab_user).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// entry is an id on the user tab's view, looked up from the main window.
		main.findViewById(entry).performClick();
		return next(main, expected);
	}

	/** The first shown view under root whose text is text, or null. */
	protected static TextView find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Matches the whole text exactly, searching depth-first in child order.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the text as a user would: its nearest view that listens for taps, or its row in a list. */
	protected static void tap(View root, String text) {
		View view = find(root, text);
		assertNotNull("no " + text, view);
		while (true) {
			ViewParent parent = view.getParent();
			// Inside a list, the row takes the tap as an item click at its position.
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				return;
			}
			// Otherwise the first ancestor with a click listener is clicked; if there is none, the
			// topmost view is clicked.
			if (view.hasOnClickListeners() || !(parent instanceof View)) {
				view.performClick();
				return;
			}
			view = (View) parent;
		}
	}

	/** Drags from mid-list by dp (down if positive) and lets go. */
	protected static void pull(View layout, float dp) {
		// Example: 80 dp at density 1 moves 40 px and then 80 px from y 300, past
		// PullToRefreshLayout's 60 dp trigger, so if the list is at its top the release starts a
		// refresh; a negative dp pulls up.
		float dy = dp * layout.getResources().getDisplayMetrics().density, x = 100, y = 300;
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Asserts that from started the given activity last, and gives its intent without opening it. */
	protected static Intent started(Activity from, Class<? extends Activity> expected) {
		// Like next, this takes the intent off the queue.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
