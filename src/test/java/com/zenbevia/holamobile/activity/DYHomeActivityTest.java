/*
 * Covers how the home screen handles a session. Signing in lists the workspaces, and logging out
 * clears the adapter and shows the login button instead of the logout one. A wrong password shows
 * the authentication alert and brings the login button back only after that alert is dismissed. An
 * address typed without a scheme yields no session from the plain-HTTP test server.
 */
package com.zenbevia.holamobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.zenbevia.holamobile.AppTestCase;
import com.zenbevia.holamobile.R;
import com.zenbevia.holamobile.model.DYServer;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DYHomeActivityTest extends AppTestCase {
	
	@Test
	public void signInShowsTheWorkspacesAndLogOutEmptiesTheList() throws Exception {
		DYHomeActivity home = signIn();
		assertEquals(List.of("Projects", "Finance"), titles(home.getListView()));
		
		home.findViewById(R.id.logout_button).performClick();
		assertNull(home.getListAdapter());
		assertEquals(View.VISIBLE, home.findViewById(R.id.login_button).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.logout_button).getVisibility());
	}
	
	@Test
	public void wrongPasswordShowsTheErrorAndTheLoginButtonAgain() throws Exception {
		final DYHomeActivity home = start(DYHomeActivity.class, null);
		logIn(home, "http://127.0.0.1:" + port, "alice", "queen");
		// The login button stays hidden while the sign-in request is in flight.
		assertEquals(View.GONE, home.findViewById(R.id.login_button).getVisibility());
		waitUntil(() -> home.getString(R.string.error_authentication).equals(alertMessage()));
		
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		waitUntil(() -> home.findViewById(R.id.login_button).getVisibility() == View.VISIBLE);
		assertNull(home.getListAdapter());
	}
	
	@Test
	public void anAddressWithoutSchemeIsNotAskedOverPlainHttp() throws Exception {
		// The stand-in speaks plain HTTP only, so no session comes of it.
		final DYHomeActivity home = start(DYHomeActivity.class, null);
		logIn(home, "127.0.0.1:" + port, "alice", "wonderland");
		// No callback signals the outcome here, so the test runs the main looper and sleeps in 20
		// ms steps, 50 times (about one second), giving the background request time to end before
		// it checks that no session exists.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertNull(DYServer.getShared(home).getSession());
	}
}
