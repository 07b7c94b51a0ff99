/*
 * Tests the login form. It checks the values the form returns as its activity result and which
 * fields are kept in the default shared preferences and refilled on the next form, depending on
 * the remember-me box. It also checks that blank fields are marked with an error while the form
 * neither finishes nor sets a result.
 */
package com.zenbevia.holamobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbevia.holamobile.R;
import com.zenbevia.holamobile.AppTestCase;

import org.junit.Test;

public class DYLoginActivityTest extends AppTestCase {
	
	/**
	 * The address is host and port only, with no scheme; the result must return it unchanged.
	 */
	private String server() {
		return "127.0.0.1:" + port;
	}
	
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
	
	@Test
	public void filledFormComesBackAndIsRememberedOnlyWithRememberMe() {
		DYHomeActivity home = start(DYHomeActivity.class, null);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
		// A password stored before sign-in must be gone afterwards, so the form must remove a
		// saved password, not merely skip saving a new one.
		prefs.edit().putString("password", "stored before").apply();
		
		// The result code must be RESULT_OK, and the three extras carry exactly the typed server,
		// user name and password.
		DYLoginActivity login = logIn(home, server(), "alice", "secret");
		Intent result = shadowOf(login).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(server(), result.getStringExtra(DYLoginActivity.RESULT_KEY_SERVER));
		assertEquals("alice", result.getStringExtra(DYLoginActivity.RESULT_KEY_USERNAME));
		assertEquals("secret", result.getStringExtra(DYLoginActivity.RESULT_KEY_PASSWORD));
		assertEquals("1.0", text(login, R.id.version_text));
		
		// The next form shows the server and user again, but no password is kept; with
		// "remember me" off only the server stays.
		assertFalse(prefs.getAll().containsValue("secret") || prefs.contains("password"));
		home.findViewById(R.id.login_button).performClick();
		// The home screen's login button starts a new form through an intent read back from the
		// home activity; it refills server and user name but leaves the password empty.
		DYLoginActivity again = start(DYLoginActivity.class, shadowOf(home).getNextStartedActivity());
		assertEquals(server(), text(again, R.id.server_edit));
		assertEquals("alice", text(again, R.id.username_edit));
		assertEquals("", text(again, R.id.password_edit));
		((EditText) again.findViewById(R.id.password_edit)).setText("secret");
		((CheckBox) again.findViewById(R.id.remember_checkbox)).setChecked(false);
		// Remember-me is cleared on this second submit, so the third form, started from a fresh
		// intent, keeps only the server and shows the box unchecked; the box state itself is
		// therefore saved too.
		again.findViewById(R.id.login_button).performClick();
		
		DYLoginActivity third = start(DYLoginActivity.class, new Intent(home, DYLoginActivity.class));
		assertEquals(server(), text(third, R.id.server_edit));
		assertEquals("", text(third, R.id.username_edit));
		assertEquals("", text(third, R.id.password_edit));
		assertFalse(((CheckBox) third.findViewById(R.id.remember_checkbox)).isChecked());
	}
	
	@Test
	public void emptyFieldsAreMarkedAndNothingReturns() {
		DYLoginActivity login = start(DYLoginActivity.class, null);
		((EditText) login.findViewById(R.id.username_edit)).setText("alice");
		((EditText) login.findViewById(R.id.password_edit)).setText("   ");
		// A password of spaces counts as empty, like the untouched server field, while the filled
		// user name gets no error.
		login.findViewById(R.id.login_button).performClick();
		
		String cantBeEmpty = login.getString(R.string.field_cant_be_empty);
		assertEquals(cantBeEmpty, ((EditText) login.findViewById(R.id.server_edit)).getError().toString());
		assertNull(((EditText) login.findViewById(R.id.username_edit)).getError());
		assertEquals(cantBeEmpty, ((EditText) login.findViewById(R.id.password_edit)).getError().toString());
		assertFalse(login.isFinishing());
		// A null result intent shows that no result was set.
		assertTrue(shadowOf(login).getResultIntent() == null);
	}
}
