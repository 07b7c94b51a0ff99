/*
 * Tests the document viewer. It shows the page counter and which of previous and next are enabled,
 * and it loads pages as images in the background with a progress indicator. A page that failed to
 * load reloads on a tap once the server answers again. An image document has no Annotate button,
 * and documents without pages, or without permission, bring up error alerts.
 */
package com.zenbevia.holamobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbevia.holamobile.AppTestCase;
import com.zenbevia.holamobile.R;

import org.junit.Test;

public class DYDocumentActivityTest extends AppTestCase {
	
	private static String pageInfo(DYDocumentActivity document) {
		return ((TextView) document.findViewById(R.id.document_page_info)).getText().toString();
	}
	
	/**
	 * The number of pages in the pager that show an image.
	 */
	private static int imagesShown(DYDocumentActivity document) {
		// Counts only pager pages whose single child is an ImageView with a drawable; a page still
		// loading or showing the retry text is not counted.
		ViewGroup pager = (ViewGroup) document.findViewById(R.id.document_pager);
		int shown = 0;
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewGroup page = (ViewGroup) pager.getChildAt(i);
			if (page.getChildCount() == 1 && page.getChildAt(0) instanceof ImageView && ((ImageView) page.getChildAt(0)).getDrawable() != null)
				shown++;
		}
		return shown;
	}
	
	@Test
	public void aPdfPagesForwardAndBack() throws Exception {
		DYGroupActivity pumps = openGroups("Projects", "Engineering", "Pumps");
		DYDocumentActivity document = start(DYDocumentActivity.class, clickThrough(pumps, "Pump manual"));
		assertEquals("Pump manual", document.getTitle().toString());
		assertEquals("1 of 2", pageInfo(document));
		assertEquals(View.VISIBLE, document.findViewById(R.id.document_annotate_button).getVisibility());
		assertTrue(!document.findViewById(R.id.document_prev_button).isEnabled());
		// The first page's image arrives after the screen is up, so the test waits for it.
		waitUntil(() -> imagesShown(document) == 1);
		
		document.findViewById(R.id.document_next_button).performClick();
		assertEquals("2 of 2", pageInfo(document));
		// The progress indicator shows while page 2 loads and hides once both pages are images.
		assertEquals(View.VISIBLE, document.findViewById(R.id.document_progress).getVisibility());
		waitUntil(() -> imagesShown(document) == 2);
		assertEquals(View.GONE, document.findViewById(R.id.document_progress).getVisibility());
		assertTrue(!document.findViewById(R.id.document_next_button).isEnabled());
		
		document.findViewById(R.id.document_prev_button).performClick();
		assertEquals("1 of 2", pageInfo(document));
		
		document.findViewById(R.id.document_annotate_button).performClick();
		// Annotate starts the annotation activity for a PDF.
		assertEquals(DYAnnotationActivity.class.getName(), shadowOf(document).getNextStartedActivity().getComponent().getClassName());
	}
	
	@Test
	public void aPageThatFailsToLoadIsTriedAgainOnATap() throws Exception {
		DYGroupActivity pumps = openGroups("Projects", "Engineering", "Pumps");
		DYDocumentActivity document = start(DYDocumentActivity.class, clickThrough(pumps, "Pump manual"));
		// With the server down, loading page 2 fails.
		server.stop();
		document.findViewById(R.id.document_next_button).performClick();
		TextView[] retry = new TextView[1];
		// Looks for a page whose first child is a TextView, which is the retry message.
		waitUntil(() -> {
			ViewGroup pager = (ViewGroup) document.findViewById(R.id.document_pager);
			for (int i = 0; i < pager.getChildCount(); i++) {
				View shown = ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
				if (shown instanceof TextView)
					retry[0] = (TextView) shown;
			}
			return retry[0] != null;
		});
		assertEquals(document.getString(R.string.failed_tap_to_retry), retry[0].getText().toString());
		// After the failure the progress indicator is hidden again.
		assertEquals(View.GONE, document.findViewById(R.id.document_progress).getVisibility());
		
		// The server is restarted on the same port, since the app was signed in to that address.
		server.start(port);
		retry[0].performClick();
		waitUntil(() -> imagesShown(document) == 2);
	}
	
	@Test
	public void anImageOpensWhole() throws Exception {
		DYGroupActivity pumps = openGroups("Projects", "Engineering", "Pumps");
		DYDocumentActivity document = start(DYDocumentActivity.class, clickThrough(pumps, "Site photo"));
		assertEquals("1 of 1", pageInfo(document));
		// An image gets no Annotate button, and its single page still loads.
		assertEquals(View.GONE, document.findViewById(R.id.document_annotate_button).getVisibility());
		waitUntil(() -> imagesShown(document) == 1);
	}
	
	@Test
	public void documentsThatCannotBeShownSaySo() throws Exception {
		DYGroupActivity minutes = openGroups("Projects", "Engineering", "Pumps", "Minutes");
		
		// A text file has no pages on the server.
		click(minutes.getListView(), 0);
		// Each error comes as an alert on the group screen, so no document activity is started.
		waitUntil(() -> minutes.getString(R.string.error_pages_api).equals(alertMessage()));
		
		// The salary review is not open to alice.
		click(minutes.getListView(), 1);
		waitUntil(() -> minutes.getString(R.string.error_permissions).equals(alertMessage()));
	}
}
