/*
 * Tests the folder picker over a cached workspace. Each folder opened moves the pager one page on,
 * Done is enabled or not according to the page reached, and back steps a page back or cancels from
 * the first page. The chosen folder comes back in the result, and the workspace switch offers the
 * cached workspaces.
 */
package com.zenbevia.holamobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.zenbevia.holamobile.AppTestCase;
import com.zenbevia.holamobile.R;
import com.zenbevia.holamobile.model.DYFolder;
import com.zenbevia.holamobile.model.DYServer;
import com.zenbevia.holamobile.view.CustomViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DYBrowserActivityTest extends AppTestCase {
	
	private static int page(DYBrowserActivity browser) {
		return ((CustomViewPager) browser.findViewById(R.id.browser_pager)).getCurrentItem();
	}
	
	/**
	 * Starts the picker titled Pick on the cached Projects workspace, which must already be cached
	 * by signIn.
	 */
	private DYBrowserActivity browser(DYHomeActivity home) {
		return start(DYBrowserActivity.class, new Intent(home, DYBrowserActivity.class)
			.putExtra(DYBrowserActivity.EXTRA_TITLE, "Pick")
			.putExtra(DYBrowserActivity.EXTRA_WORKSPACE, DYServer.getShared(home).getCachedWorkspace("ws-projects")));
	}
	
	@Test
	public void pagesToAFolderAndReturnsIt() throws Exception {
		DYBrowserActivity browser = browser(signIn());
		
		openPage(browser, "Engineering");
		assertEquals(1, page(browser));
		// On the Engineering page, Done stays disabled; on Pumps it is enabled.
		assertFalse(browser.findViewById(R.id.browse_done).isEnabled());
		openPage(browser, "Pumps");
		assertEquals(2, page(browser));
		assertTrue(browser.findViewById(R.id.browse_done).isEnabled());
		
		// Back returns to page 1 and disables Done again.
		browser.onBackPressed();
		assertEquals(1, page(browser));
		assertFalse(browser.findViewById(R.id.browse_done).isEnabled());
		openPage(browser, "Pumps");
		browser.findViewById(R.id.browse_done).performClick();
		
		assertTrue(browser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		// The result carries the chosen folder as a parcelable, here fld-pumps.
		DYFolder folder = shadowOf(browser).getResultIntent().getParcelableExtra(DYBrowserActivity.EXTRA_FOLDER);
		assertEquals("fld-pumps", folder.getID());
	}
	
	@Test
	public void backFromTheFirstPageCancels() throws Exception {
		DYBrowserActivity browser = browser(signIn());
		openPage(browser, "Archive");
		// The first back only leaves the Archive page; the second back, from the first page,
		// cancels.
		browser.onBackPressed();
		assertFalse(browser.isFinishing());
		browser.onBackPressed();
		
		assertTrue(browser.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(browser).getResultCode());
	}
	
	@Test
	public void switchWorkspaceOffersTheCachedWorkspaces() throws Exception {
		DYBrowserActivity browser = browser(signIn());
		browser.findViewById(R.id.browse_switch_workspace).performClick();
		
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		// Exactly two workspaces are offered; Finance is picked by title, so their order does not
		// matter.
		assertEquals(2, choices.getListView().getAdapter().getCount());
		int finance = titles(choices.getListView()).indexOf("Finance");
		shadowOf(choices).clickOnItem(finance);
		openPage(browser, "Accounts");
		openPage(browser, "2026");
		assertTrue(browser.findViewById(R.id.browse_done).isEnabled());
	}
}
