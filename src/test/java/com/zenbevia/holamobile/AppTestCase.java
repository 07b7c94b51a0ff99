package com.zenbevia.holamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zenbevia.holamobile.activity.DYBrowserActivity;
import com.zenbevia.holamobile.activity.DYGroupActivity;
import com.zenbevia.holamobile.activity.DYHomeActivity;
import com.zenbevia.holamobile.activity.DYLoginActivity;
import com.zenbevia.holamobile.model.DYServer;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.DocumentServer;

/**
 * Starts the document server stand-in on a free local port for each test, and drives the app's
 * screens the way a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected DocumentServer server;
	protected int port;
	
	@Before
	public void startServer() throws Exception {
		server = new DocumentServer(new File("stubs/data"));
		port = server.start(0);
		// DYServer is a process-wide singleton; each test is a fresh process.
		Field shared = DYServer.class.getDeclaredField("_sharedServer");
		shared.setAccessible(true);
		shared.set(null, null);
	}
	@After
	public void stopServer() {
		server.stop();
	}
	
	/**
	 * Runs the main looper until the condition holds, while the server answers on its own thread.
	 */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call())
				return;
			if (System.currentTimeMillis() > deadline)
				fail("timed out");
			Thread.sleep(20);
		}
	}
	
	/**
	 * The message of the alert dialog shown last, if any.
	 */
	protected static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}
	
	/**
	 * Presses a dialog's button; the dialog hands the press on through the main looper.
	 */
	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}
	
	/**
	 * The list's items, in order.
	 */
	protected static List<Object> items(ListView list) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			items.add(list.getAdapter().getItem(i));
		return items;
	}
	
	protected static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (Object item : items(list))
			titles.add(((com.zenbevia.holamobile.model.DYListable) item).getListTitle());
		return titles;
	}
	
	protected static void click(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
	}
	
	/**
	 * Waits for the folder picker's page that lists the title, and clicks that row.
	 */
	protected static void openPage(final DYBrowserActivity browser, final String title) throws Exception {
		final ListView[] found = new ListView[1];
		waitUntil(() -> {
			ViewGroup pager = (ViewGroup) browser.findViewById(R.id.browser_pager);
			for (int i = 0; i < pager.getChildCount(); i++)
				if (pager.getChildAt(i) instanceof ListView && titles((ListView) pager.getChildAt(i)).contains(title))
					found[0] = (ListView) pager.getChildAt(i);
			return found[0] != null;
		});
		click(found[0], titles(found[0]).indexOf(title));
	}
	
	/**
	 * Fills the login form that the home screen starts and hands its result back.
	 */
	protected static DYLoginActivity logIn(DYHomeActivity home, String server, String user, String password) {
		home.findViewById(R.id.login_button).performClick();
		Intent request = shadowOf(home).getNextStartedActivity();
		DYLoginActivity login = start(DYLoginActivity.class, request);
		((EditText) login.findViewById(R.id.server_edit)).setText(server);
		((EditText) login.findViewById(R.id.username_edit)).setText(user);
		((EditText) login.findViewById(R.id.password_edit)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		if (login.isFinishing())
			shadowOf(home).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		return login;
	}
	
	/**
	 * Clicks the row with this title once the list shows it, and returns the intent it starts.
	 */
	protected static Intent clickThrough(final ListActivity from, final String title) throws Exception {
		waitUntil(() -> titles(from.getListView()).contains(title));
		click(from.getListView(), titles(from.getListView()).indexOf(title));
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}
	
	/**
	 * Signs alice in and opens the groups along the path from her home screen.
	 */
	protected DYGroupActivity openGroups(String... path) throws Exception {
		ListActivity current = signIn();
		for (String title : path)
			current = start(DYGroupActivity.class, clickThrough(current, title));
		final ListActivity group = current;
		waitUntil(() -> !titles(group.getListView()).contains(group.getString(R.string.list_fetching)));
		return (DYGroupActivity) group;
	}
	
	/**
	 * Signs alice in from the launcher and waits for her workspaces.
	 */
	protected DYHomeActivity signIn() throws Exception {
		final DYHomeActivity home = start(DYHomeActivity.class, null);
		logIn(home, "http://127.0.0.1:" + port, "alice", "wonderland");
		waitUntil(() -> titles(home.getListView()).contains("Projects"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.logout_button).getVisibility());
		return home;
	}
}
