/*
 * Home screen that sends the user to the login form and, once a login succeeds, lists the
 * workspaces fetched from the shared server object. The login form's result arrives in
 * onActivityResult, which hides both buttons, shows a placeholder row and requests a login. A
 * successful login shows the log-out button and chains a workspace request, while any failure
 * returns the screen to its logged-out state. Tapping a workspace row opens the group screen for
 * it.
 */
package com.zenbevia.holamobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.zenbevia.holamobile.R;
import com.zenbevia.holamobile.model.DYServer;
import com.zenbevia.holamobile.model.DYSimpleListable;
import com.zenbevia.holamobile.model.DYUser;
import com.zenbevia.holamobile.model.DYWorkspace;
import com.zenbevia.holamobile.utils.DYDialogs;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DYHomeActivity extends DYAbstractListActivity {
	/**
	 * Tags label the server requests, while REQUEST_LOG_IN is an activity request code, so sharing
	 * the value 1 causes no clash.
	 */
	private static final int TAG_LOG_IN = 1;
	private static final int TAG_WORKSPACES = 2;
	private static final int REQUEST_LOG_IN = 1;
	
	private Button buttonLogIn;
	private Button buttonLogOut;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.home_activity);
		
		buttonLogIn = (Button) findViewById(R.id.login_button);
		buttonLogOut = (Button) findViewById(R.id.logout_button);
		
		buttonLogOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				loggedOut();
			}
		});
		// The screen starts logged out, with only the log-in button visible until a login
		// succeeds.
		buttonLogOut.setVisibility(View.GONE);
		
		buttonLogIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				startActivityForResult(new Intent(getContext(), DYLoginActivity.class), REQUEST_LOG_IN);
			}
		});
	}
	@Override
	protected void onActivityResult(final int request, final int result, final Intent data) {
		super.onActivityResult(request, result, data);
		
		// A cancelled login form, for example after the back button, leaves the screen unchanged.
		if (result != Activity.RESULT_OK)
			return;
		
		switch (request) {
			case REQUEST_LOG_IN: {
				// A blank password stops here with an alert, before any button is hidden, so the
				// log-in button stays usable.
				if (StringUtils.isBlank(data.getStringExtra(DYLoginActivity.RESULT_KEY_PASSWORD))) {
					DYDialogs.alert(DYHomeActivity.this, R.string.error, R.string.password_cant_be_empty).show();
					
					break;
				}
				
				// Both buttons stay hidden while the login request is pending, so neither a second
				// login nor a log-out can start mid-request.
				buttonLogIn.setVisibility(View.GONE);
				buttonLogOut.setVisibility(View.GONE);
				
				setListAdapter(new DYSimpleListable(getString(R.string.list_logging_in)));
				
				DYServer.getShared(DYHomeActivity.this).requestLogIn(
						data.getStringExtra(DYLoginActivity.RESULT_KEY_SERVER),
						data.getStringExtra(DYLoginActivity.RESULT_KEY_USERNAME),
						data.getStringExtra(DYLoginActivity.RESULT_KEY_PASSWORD),
						new DYServer.LogInListener() {
							@Override
							public void onLoggedIn(final Context context, final Object tag, final DYUser user) {
								loggedIn();
								
								setListAdapter(new DYSimpleListable(getString(R.string.list_fetching)));
								DYServer.getShared(context).requestWorkspaces(new DYServer.WorkspacesListener() {
									@Override
									public void onGotWorkspaces(Context context, Object tag, List<DYWorkspace> workspaces) {
										// An empty workspace list is shown as one placeholder row
										// rather than an empty list.
										if (workspaces.size() == 0) {
											setListAdapter(new DYSimpleListable(getString(R.string.list_no_workspaces)));
										} else {
											setListAdapter(workspaces);
										}
									}
									@Override
									public void onFailed(Object tag, int error) {
										// A failed workspace fetch counts as logged out; the error
										// dialog is best effort, and a failure to show it is only
										// printed.
										loggedOut();
										
										try {
											DYDialogs.error(DYHomeActivity.this, error).show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, TAG_WORKSPACES);
							}
							@Override
							public void onFailed(final Object tag, final int error) {
								Log.e("DYHomeActivity", "--> FAILED TO LOG IN (" + error + ")!");
								
								try {
									// loggedOut runs when the dialog is dismissed, so the buttons
									// stay hidden while the error is on screen; if the dialog
									// can't be shown, it runs at once instead.
									DYDialogs.error(DYHomeActivity.this, error, new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(final DialogInterface dialog) {
											loggedOut();
										}
									}).show();
								} catch (Exception e) {
									loggedOut();
								}
							}
						}, TAG_LOG_IN);
				
				break;
			}
			default: {
				break;
			}
		}
	}
	@Override
	protected void onListObjectClick(Object object, int index) {
		// Only workspace rows react; placeholder rows, such as the fetching or empty messages, are
		// DYSimpleListable and are ignored.
		if (object instanceof DYWorkspace)
			startActivity(new Intent(this, DYGroupActivity.class)
				.putExtra(DYGroupActivity.EXTRA_TITLE, ((DYWorkspace) object).getName())
				.putExtra(DYGroupActivity.EXTRA_CLASS_NAME, DYWorkspace.class.getName())
				.putExtra(DYGroupActivity.EXTRA_ID, ((DYWorkspace) object).getID())
			);
	}
	
	private void loggedIn() {
		buttonLogOut.setVisibility(View.VISIBLE);
	}
	private void loggedOut() {
		// Clears the list so no workspaces from the ended session remain.
		clearListAdapter();
		buttonLogOut.setVisibility(View.GONE);
		buttonLogIn.setVisibility(View.VISIBLE);
	}
}
