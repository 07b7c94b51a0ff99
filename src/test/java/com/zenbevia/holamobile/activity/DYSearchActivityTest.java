/*
 * Exercises the search screen against the test server. search() starts it for a workspace or
 * folder id, submits the text and waits until the searching placeholder is gone; scope() switches
 * between the everything and titles scopes and waits the same way. The tests cover a workspace
 * search that matches names and document text, and the hit counts shown in the scope labels. They
 * also cover a search confined to one folder and the alert for text of a single letter.
 */
package com.zenbevia.holamobile.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.zenbevia.holamobile.AppTestCase;
import com.zenbevia.holamobile.R;
import com.zenbevia.holamobile.model.DYAbstractServerObject;
import com.zenbevia.holamobile.model.DYCabinet;
import com.zenbevia.holamobile.model.DYServer;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DYSearchActivityTest extends AppTestCase {
	
	/**
	 * The workspace or folder id travels in the EXTRA_ID extra. Waiting for the searching
	 * placeholder to disappear, rather than for a hit, also ends when a search finds nothing or
	 * fails.
	 */
	private static DYSearchActivity search(DYHomeActivity home, String id, String text) throws Exception {
		final DYSearchActivity search = start(DYSearchActivity.class, new Intent(home, DYSearchActivity.class).putExtra(DYSearchActivity.EXTRA_ID, id));
		((EditText) search.findViewById(R.id.search_text)).setText(text);
		search.findViewById(R.id.search_search_button).performClick();
		waitUntil(() -> !titles(search.getListView()).contains(search.getString(R.string.list_searching)));
		return search;
	}
	
	/**
	 * Clicking a scope button can bring back the searching placeholder, so the same wait runs
	 * before the titles are read.
	 */
	private static List<String> scope(final DYSearchActivity search, int button) throws Exception {
		search.findViewById(button).performClick();
		waitUntil(() -> !titles(search.getListView()).contains(search.getString(R.string.list_searching)));
		return titles(search.getListView());
	}
	
	private static String label(DYSearchActivity search, int button) {
		return ((RadioButton) search.findViewById(button)).getText().toString();
	}
	
	@Test
	public void searchesAWorkspaceInBothScopes() throws Exception {
		DYHomeActivity home = signIn();
		DYSearchActivity search = search(home, "ws-projects", "pump");
		
		// The name, or the text of the meeting notes
		assertEquals(List.of("Pump manual", "Meeting notes"), titles(search.getListView()));
		assertEquals("Search in Projects", search.getTitle().toString());
		assertEquals(List.of("Pump manual"), scope(search, R.id.search_scope_title));
		// Each scope label carries its hit count: 2 for everything (one name match, one text
		// match) and 1 for titles, where only one document has the word in its name.
		assertEquals("Everything (2)", label(search, R.id.search_scope_all));
		assertEquals("Titles (1)", label(search, R.id.search_scope_title));
	}
	
	@Test
	public void searchesWithinAFolder() throws Exception {
		DYHomeActivity home = signIn();
		// The requests are chained: the cabinets listener asks for the first cabinet's objects,
		// and only that second answer fills done[0]. This loads the folder through the shared
		// server object before it is searched by id.
		final DYServer server = DYServer.getShared(home);
		final Object[] done = new Object[1];
		server.requestWorkspaceCabinets(server.getCachedWorkspace("ws-projects"), new DYServer.WorkspaceCabinetsListener() {
			public void onGotWorkspaceCabinets(Context context, Object tag, List<DYAbstractServerObject> cabinets) {
				server.requestCabinetObjects((DYCabinet) cabinets.get(0), new DYServer.CabinetObjectsListener() {
					public void onGotCabinetObjects(Context context, Object tag, List<DYAbstractServerObject> folders) {
						done[0] = folders;
					}
					public void onFailed(Object tag, int error) {
					}
				}, "folders");
			}
			public void onFailed(Object tag, int error) {
			}
		}, "cabinets");
		// The one-element array lets the anonymous listeners report back; both onFailed bodies are
		// empty, so a failed request never sets it.
		waitUntil(() -> done[0] != null);
		
		// The pump manual lies outside the folder; the notes within mention the pump station.
		DYSearchActivity search = search(home, "fld-pumps", "notes");
		assertEquals(List.of("Meeting notes"), titles(search.getListView()));
		assertEquals(List.of("Meeting notes"), scope(search, R.id.search_scope_title));
	}
	
	@Test
	public void oneLetterIsTooShort() throws Exception {
		DYHomeActivity home = signIn();
		DYSearchActivity search = start(DYSearchActivity.class, new Intent(home, DYSearchActivity.class).putExtra(DYSearchActivity.EXTRA_ID, "ws-projects"));
		((EditText) search.findViewById(R.id.search_text)).setText("p");
		// A single character is refused with the too-short alert, which is read straight after the
		// click with no wait.
		search.findViewById(R.id.search_search_button).performClick();
		
		assertEquals(search.getString(R.string.alert_search_text_too_short), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
