/*
 * Checks browsing and refreshing of group lists against the local test server. It walks from a
 * workspace through a cabinet and folder into a subfolder, then checks that the search button
 * hands the current folder's id to the search screen in EXTRA_ID. Refresh must show the fetching
 * placeholder and then the empty placeholder. With the server stopped it must show the failure
 * placeholder plus a network error alert.
 */
package com.zenbevia.holamobile.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenbevia.holamobile.AppTestCase;
import com.zenbevia.holamobile.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DYGroupActivityTest extends AppTestCase {
	
	@Test
	public void browsesWorkspaceCabinetFolderAndSubFolder() throws Exception {
		DYGroupActivity pumps = openGroups("Projects", "Engineering", "Pumps");
		assertEquals("Pumps", pumps.getTitle().toString());
		assertEquals(List.of("Minutes", "Pump manual", "Site photo", "Supply contract"), titles(pumps.getListView()));
		
		// The subfolder's list loads after the activity starts, so the test waits for one known
		// title before comparing the whole list.
		DYGroupActivity minutes = start(DYGroupActivity.class, clickThrough(pumps, "Minutes"));
		waitUntil(() -> titles(minutes.getListView()).contains("Meeting notes"));
		assertEquals(List.of("Meeting notes", "Salary review"), titles(minutes.getListView()));
		
		minutes.findViewById(R.id.group_search_button).performClick();
		Intent search = shadowOf(minutes).getNextStartedActivity();
		assertEquals(DYSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("fld-minutes", search.getStringExtra(DYSearchActivity.EXTRA_ID));
	}
	
	@Test
	public void refreshAsksAgainAndAFailureSaysSo() throws Exception {
		DYGroupActivity archive = openGroups("Projects", "Archive");
		assertEquals(List.of(archive.getString(R.string.group_empty)), titles(archive.getListView()));
		
		archive.findViewById(R.id.group_refresh_button).performClick();
		// This runs before the request's answer is processed, so the list holds only the fetching
		// placeholder.
		assertEquals(List.of(archive.getString(R.string.list_fetching)), titles(archive.getListView()));
		waitUntil(() -> titles(archive.getListView()).contains(archive.getString(R.string.group_empty)));
		
		// Stopping the server makes the next refresh fail; it is started again on the same port,
		// so the address the app holds stays valid.
		server.stop();
		archive.findViewById(R.id.group_refresh_button).performClick();
		waitUntil(() -> titles(archive.getListView()).contains(archive.getString(R.string.list_failed)));
		assertEquals(archive.getString(R.string.error_network), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		server.start(port);
	}
}
