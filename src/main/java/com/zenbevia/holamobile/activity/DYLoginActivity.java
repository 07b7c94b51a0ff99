/*
 * Login form that collects a server, username and password, pre-filled from saved preferences, and
 * returns them to the caller as result extras under the RESULT_KEY_ names before finishing. When
 * the log-in button is pressed, each field is checked for blank text. Only when all three are
 * filled are the server and the remember choice saved, the username saved or cleared according to
 * that choice, and the result set.
 */
package com.zenbevia.holamobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbevia.holamobile.R;
import com.zenbevia.holamobile.utils.DYPrefs;

import org.apache.commons.lang3.StringUtils;

public class DYLoginActivity extends Activity implements View.OnClickListener {
	private static final String PREF_SERVER = "server";
	private static final String PREF_USERNAME = "username";
	private static final String PREF_PASSWORD = "password";
	private static final String PREF_REMEMBER = "remember";
	
	public static final String RESULT_KEY_SERVER = "server";
	public static final String RESULT_KEY_USERNAME = "username";
	public static final String RESULT_KEY_PASSWORD = "password";
	
	private EditText editServer;
	private EditText editUsername;
	private EditText editPassword;
	private CheckBox checkRemember;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		
		// The version label is cosmetic: if the package info lookup fails, the error is printed
		// and the form still works.
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			
			((TextView) findViewById(R.id.version_text)).setText(version);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		editServer = (EditText) findViewById(R.id.server_edit);
		editUsername = (EditText) findViewById(R.id.username_edit);
		editPassword = (EditText) findViewById(R.id.password_edit);
		checkRemember = (CheckBox) findViewById(R.id.remember_checkbox);
		
		editServer.setText(DYPrefs.getString(this, PREF_SERVER, ""));
		editUsername.setText(DYPrefs.getString(this, PREF_USERNAME, ""));
		editPassword.setText(DYPrefs.getString(this, PREF_PASSWORD, ""));
		// Remember defaults to checked when no choice was saved before.
		checkRemember.setChecked(DYPrefs.getBoolean(this, PREF_REMEMBER, true));
		
		// With a saved server, focus starts on the username field.
		if (editServer.getText().length() > 0)
			editUsername.requestFocus();
		
		((Button) findViewById(R.id.login_button)).setOnClickListener(this);
	}
	@Override
	public void onClick(final View view) {
		boolean ok = true;
		
		// Every field is checked and marked, not just the first blank one: setError runs before ok
		// is combined, so a blank server and a blank username both show the error.
		for (EditText editText : new EditText[] { editServer, editUsername, editPassword }) {
			editText.setError(StringUtils.isBlank(editText.getText()) ? getString(R.string.field_cant_be_empty) : null);
			
			ok = ok && editText.getError() == null;
		}
		
		if (!ok)
			return;
		
		String server = editServer.getText().toString();
		String username = editUsername.getText().toString();
		String password = editPassword.getText().toString();
		
		// The server is saved whether or not remember is checked.
		DYPrefs.put(this, PREF_SERVER, server);
		
		boolean remember = checkRemember.isChecked();
		DYPrefs.put(this, PREF_REMEMBER, remember);
		
		// The password is never stored, and one stored before is removed
		if (remember) {
			DYPrefs.put(this, PREF_USERNAME, username);
			DYPrefs.clear(this, PREF_PASSWORD);
		} else {
			DYPrefs.clear(this, PREF_USERNAME, PREF_PASSWORD);
		}
		
		setResult(RESULT_OK, new Intent()
				.putExtra(RESULT_KEY_SERVER, server)
				.putExtra(RESULT_KEY_USERNAME, username)
				.putExtra(RESULT_KEY_PASSWORD, password)
		);
		
		finish();
	}
}
