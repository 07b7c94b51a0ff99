/*
 * Runs the document details screen end to end against the local test server. It opens the context
 * menu of a document row in a group list and starts the details activity from the intent that the
 * menu click produced. It then checks the rows the screen lists and uses its copy-link and e-mail
 * menu entries. rows() turns each list entry into plain "label: title = detail" text, so the
 * assertions compare strings.
 */
package com.zenbevia.holamobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.zenbevia.holamobile.AppTestCase;
import com.zenbevia.holamobile.R;
import com.zenbevia.holamobile.model.DYListable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DYDocumentDetailsActivityTest extends AppTestCase {
	
	/**
	 * Each item is read as a DYListable. A label resource id above zero adds the localized label
	 * and ": ", and a null detail drops the " = detail" part, so a row with no label, title
	 * "Status" and detail "Final" becomes "Status = Final".
	 */
	private static List<String> rows(DYDocumentDetailsActivity details) {
		List<String> rows = new ArrayList<String>();
		for (Object item : items(details.getListView())) {
			DYListable row = (DYListable) item;
			String label = row.getListLabelResource() > 0 ? details.getString(row.getListLabelResource()) + ": " : "";
			rows.add(label + row.getListTitle() + (row.getListDetail() == null ? "" : " = " + row.getListDetail()));
		}
		return rows;
	}
	
	@Test
	public void detailsFromTheContextMenuWithTheReferenceValueAndTheLinkCopied() throws Exception {
		DYGroupActivity pumps = openGroups("Projects", "Engineering", "Pumps");
		// Measuring and laying out the list at 480 by 800 pixels gives it real child views, so
		// getChildAt(1), the second row, exists to open a context menu on.
		pumps.getListView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pumps.getListView().layout(0, 0, 480, 800);
		pumps.getListView().showContextMenuForChild(pumps.getListView().getChildAt(1));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// This picks the second entry of the context menu; the activity it starts is read back
		// from the group activity's next started intent.
		shadowOf(menu).clickOnItem(1);
		
		DYDocumentDetailsActivity details = start(DYDocumentDetailsActivity.class, shadowOf(pumps).getNextStartedActivity());
		// The rows arrive asynchronously, so waiting for the status row ensures the server's
		// answer is shown before positions are checked.
		waitUntil(() -> rows(details).contains("Status = Final"));
		List<String> rows = rows(details);
		assertEquals("Created by: Liddell, Alice", rows.get(0));
		// The server's 12:15 is a quarter past noon.
		assertTrue(rows.get(1), rows.get(1).startsWith("Created on: Mar 2, 2026") && rows.get(1).contains("12:15:00") && rows.get(1).endsWith("PM"));
		assertEquals("Updated by: Baumeister, Bob", rows.get(2));
		assertEquals("Owned by: Liddell, Alice", rows.get(4));
		String link = "http://127.0.0.1:" + port + "/documents/doc-manual";
		assertEquals("Link: " + link, rows.get(6));
		assertEquals(List.of("Status = Final", "Project = Riverside"), rows.subList(7, 9));
		
		// Menu item 2 copies the link: the clipboard's first clip item must hold exactly the
		// document link, and a toast confirms the copy.
		shadowOf(details).clickMenuItem(2);
		ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(details.getString(R.string.share_curl_copied), ShadowToast.getTextOfLatestToast());
		
		// No e-mail app is installed here.
		shadowOf(details).clickMenuItem(1);
		assertEquals(details.getString(R.string.share_no_email_configured), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
