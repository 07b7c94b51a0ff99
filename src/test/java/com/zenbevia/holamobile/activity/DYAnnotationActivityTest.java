/*
 * Drives the annotation screen against a stub document server. It opens a document from the Pumps
 * group and waits until the viewer can save. It then draws with the ink, shape, highlight and note
 * tools and checks the annotations the server stores, which are read back with PDFBox. It also
 * checks the lock status the folder listing reports, and what happens on a failed download, a
 * document locked by someone else, a file name that sanitises to nothing, and back with unsaved
 * changes.
 */
package com.zenbevia.holamobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import com.radaee.reader.PDFReader;
import com.zenbevia.holamobile.AppTestCase;
import com.zenbevia.holamobile.R;
import com.zenbevia.holamobile.model.DYAbstractServerObject;
import com.zenbevia.holamobile.model.DYDocument;
import com.zenbevia.holamobile.model.DYFolder;
import com.zenbevia.holamobile.model.DYServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class DYAnnotationActivityTest extends AppTestCase {
	
	/**
	 * Walks Projects, Engineering and Pumps, opens the titled document, presses Annotate and
	 * starts the annotation activity from the intent that press launched.
	 */
	private DYAnnotationActivity annotate(String title) throws Exception {
		DYGroupActivity pumps = openGroups("Projects", "Engineering", "Pumps");
		DYDocumentActivity document = start(DYDocumentActivity.class, clickThrough(pumps, title));
		document.findViewById(R.id.document_annotate_button).performClick();
		return start(DYAnnotationActivity.class, shadowOf(document).getNextStartedActivity());
	}
	
	/**
	 * Annotates the pump manual once it is locked and checked out.
	 */
	private DYAnnotationActivity opened() throws Exception {
		DYAnnotationActivity annotation = annotate("Pump manual");
		waitUntil(() -> viewer(annotation).PDFCanSave());
		return annotation;
	}
	
	private static PDFReader viewer(Activity annotation) {
		return (PDFReader) annotation.findViewById(R.id.viewer);
	}
	
	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}
	
	private static void touch(PDFReader viewer, int action, float pageX, float pageY) {
		// The viewer fits the letter-sized page to its width.
		float scale = viewer.getWidth() > 0 ? viewer.getWidth() / 612f : 1;
		long now = SystemClock.uptimeMillis();
		viewer.dispatchTouchEvent(MotionEvent.obtain(now, now, action, pageX * scale, (792 - pageY) * scale, 0));
	}
	
	private static void drag(PDFReader viewer, float x0, float y0, float x1, float y1) {
		touch(viewer, MotionEvent.ACTION_DOWN, x0, y0);
		// The single move passes 10 page units above the midpoint, so a drag whose ends coincide
		// still carries one move.
		touch(viewer, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2 + 10);
		touch(viewer, MotionEvent.ACTION_UP, x1, y1);
	}
	
	/**
	 * Picks the colour at this place of the colour dialog, and a thickness when it has a slider.
	 */
	private static void chooseColour(int position, int thickness) {
		AlertDialog dialog = latest();
		ViewGroup layout = (ViewGroup) shadowOf(dialog).getView();
		// The dialog's layout holds the colour grid as its first child; when there is a thickness
		// slider, it is the second child of the second child.
		GridView grid = (GridView) layout.getChildAt(0);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		if (thickness > 0)
			((SeekBar) ((ViewGroup) layout.getChildAt(1)).getChildAt(1)).setProgress(thickness - 1);
		press(dialog, AlertDialog.BUTTON_NEUTRAL);
	}
	
	private static void type(String text) {
		AlertDialog dialog = latest();
		((EditText) shadowOf(dialog).getView()).setText(text);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
	}
	
	/**
	 * Draws one finished ink stroke, leaving the document with an unsaved change.
	 */
	private static void ink(DYAnnotationActivity annotation) {
		annotation.findViewById(R.id.annotation_ink).performClick();
		drag(viewer(annotation), 100, 600, 200, 650);
		annotation.findViewById(R.id.tool_done).performClick();
	}
	
	private static Map<String, PDAnnotation> annotations(File pdf) throws Exception {
		// Only the first page is read, keyed by subtype, so a later annotation of the same subtype
		// replaces an earlier one.
		Map<String, PDAnnotation> bySubtype = new HashMap<String, PDAnnotation>();
		// Read into memory and left open, so the annotations can still be read.
		PDDocument document = Loader.loadPDF(Files.readAllBytes(pdf.toPath()));
		for (PDAnnotation annotation : document.getPage(0).getAnnotations())
			bySubtype.put(annotation.getSubtype(), annotation);
		return bySubtype;
	}
	
	/**
	 * The lock status that the folder's listing gives the pump manual.
	 */
	private int lockStatus(Context context) throws Exception {
		final DYServer server = DYServer.getShared(context);
		// -2 means no answer yet; onFailed leaves it unchanged, so a failed request ends in
		// waitUntil's timeout.
		final int[] status = { -2 };
		server.requestFolderObjects((DYFolder) server.getSession().getWorkspacesDescendantWithID("fld-pumps"), new DYServer.FolderObjectsListener() {
			public void onGotFolderObjects(Context context, Object tag, List<DYAbstractServerObject> objects) {
				// Finds the manual among the listed objects by comparing with the session's cached
				// object of that ID.
				status[0] = ((DYDocument) objects.get(objects.indexOf(server.getSession().getWorkspacesDescendantWithID("doc-manual")))).getLockStatus();
			}
			public void onFailed(Object tag, int error) {
			}
		}, "lock status");
		waitUntil(() -> status[0] != -2);
		return status[0];
	}
	
	@Test
	public void annotatesAndChecksInARevision() throws Exception {
		DYAnnotationActivity annotation = opened();
		PDFReader viewer = viewer(annotation);
		// Before any drawing, the server already reports the manual as locked by this user.
		assertEquals(DYDocument.LOCK_STATUS_LOCKED_BY_USER, lockStatus(annotation));
		
		annotation.findViewById(R.id.annotation_ink).performClick();
		assertEquals(PDFReader.STA_INK, viewer.m_status);
		// A colour tapped in a dialog that is then cancelled is no choice
		int colour = viewer.m_strokeColour;
		annotation.findViewById(R.id.tool_stroke).performClick();
		GridView grid = (GridView) ((ViewGroup) shadowOf(latest()).getView()).getChildAt(0);
		grid.performItemClick(grid.getAdapter().getView(20, null, grid), 20, 20);
		latest().cancel();
		// Idling the main looper lets the cancel be handled before the colour is compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(colour, viewer.m_strokeColour);
		annotation.findViewById(R.id.tool_stroke).performClick();
		// Grid position 2 with thickness 6 must give the stroke colour #CC3A21 and a stored border
		// width of 6.
		chooseColour(2, 6);
		assertEquals(Color.parseColor("#CC3A21"), viewer.m_strokeColour);
		drag(viewer, 100, 600, 200, 650);
		annotation.findViewById(R.id.tool_done).performClick();
		assertEquals(PDFReader.STA_NONE, viewer.m_status);
		
		annotation.findViewById(R.id.annotation_shapes).performClick();
		// The first entry of the shapes list picks the rectangle tool.
		shadowOf(latest()).clickOnItem(0);
		assertEquals(PDFReader.STA_RECT, viewer.m_status);
		annotation.findViewById(R.id.tool_fill).performClick();
		// Fill position 14 has no thickness slider; its colour is checked below against #149E60.
		chooseColour(14, 0);
		drag(viewer, 300, 300, 400, 380);
		annotation.findViewById(R.id.tool_done).performClick();
		
		// The title line of the first page
		annotation.findViewById(R.id.annotation_highlight).performClick();
		drag(viewer, 60, 735, 300, 712);
		annotation.findViewById(R.id.tool_done).performClick();
		
		annotation.findViewById(R.id.annotation_notes).performClick();
		// A drag that starts and ends on one point places a note there and brings up its text
		// prompt.
		drag(viewer, 500, 500, 500, 500);
		type("Check the seal");
		// While changes are unsaved, the Done button's label ends with an asterisk.
		assertTrue(((Button) annotation.findViewById(R.id.annotation_done)).getText().toString().endsWith("*"));
		
		annotation.findViewById(R.id.annotation_done).performClick();
		// The negative button checks the changes into the same document, as the stored annotations
		// and the unlocked status below show.
		press(latest(), AlertDialog.BUTTON_NEGATIVE);
		waitUntil(annotation::isFinishing);
		
		Map<String, PDAnnotation> stored = annotations(server.documentFile("doc-manual"));
		// PDF colour components run from 0 to 1, so the red byte is divided by 255 and compared
		// within 0.01.
		assertEquals(Color.red(Color.parseColor("#CC3A21")) / 255f, stored.get("Ink").getColor().getComponents()[0], 0.01);
		assertEquals(6f, ((PDAnnotationMarkup) stored.get("Ink")).getBorderStyle().getWidth(), 0.01);
		assertEquals(Color.green(Color.parseColor("#149E60")) / 255f, ((PDAnnotationSquare) stored.get("Square")).getInteriorColor().getComponents()[1], 0.01);
		assertTrue(stored.get("Highlight").getRectangle().contains(100, 722));
		assertEquals("Check the seal", stored.get("Text").getContents());
		assertEquals(DYDocument.LOCK_STATUS_UNLOCKED, lockStatus(annotation));
	}
	
	@Test
	public void aTappedNoteShowsItsTextAndCanBeRemoved() throws Exception {
		DYAnnotationActivity annotation = opened();
		annotation.findViewById(R.id.annotation_notes).performClick();
		drag(viewer(annotation), 500, 500, 500, 500);
		type("Obsolete");
		ink(annotation);
		
		// A tap 10 units off the note's spot still hits it and shows its text in quotes; the
		// negative button then removes it, so only the ink is stored.
		drag(viewer(annotation), 510, 490, 510, 490);
		assertTrue(alertMessage().endsWith("\"Obsolete\""));
		press(latest(), AlertDialog.BUTTON_NEGATIVE);
		annotation.findViewById(R.id.annotation_done).performClick();
		press(latest(), AlertDialog.BUTTON_NEGATIVE);
		waitUntil(annotation::isFinishing);
		
		assertEquals(List.of("Ink"), List.copyOf(annotations(server.documentFile("doc-manual")).keySet()));
	}
	
	/**
	 * Done, as a new document, in the Pumps folder: up to the file name prompt.
	 */
	private DYAnnotationActivity promptForName() throws Exception {
		DYAnnotationActivity annotation = opened();
		ink(annotation);
		annotation.findViewById(R.id.annotation_done).performClick();
		// The neutral button takes the new-document path, which first asks for a folder.
		press(latest(), AlertDialog.BUTTON_NEUTRAL);
		
		Intent pick = shadowOf(annotation).getNextStartedActivity();
		DYBrowserActivity browser = start(DYBrowserActivity.class, pick);
		openPage(browser, "Engineering");
		openPage(browser, "Pumps");
		browser.findViewById(R.id.browse_done).performClick();
		// The picker's result is handed back to the annotation screen by hand, which then asks for
		// a file name.
		shadowOf(annotation).receiveResult(pick, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
		return annotation;
	}
	
	@Test
	public void checksInANewDocumentInTheChosenFolder() throws Exception {
		DYAnnotationActivity annotation = promptForName();
		type("Annotated manual");
		waitUntil(annotation::isFinishing);
		
		// Exactly one document of that name, with .pdf appended, must appear in Pumps, and the
		// manual itself must stay without annotations.
		List<String> added = server.documentsNamed("fld-pumps", "Annotated manual.pdf");
		assertEquals(1, added.size());
		assertTrue(annotations(server.documentFile(added.get(0))).containsKey("Ink"));
		assertTrue(annotations(server.documentFile("doc-manual")).isEmpty());
	}
	
	@Test
	public void aNameThatSanitisesToNothingIsAskedAgain() throws Exception {
		DYAnnotationActivity annotation = promptForName();
		AlertDialog prompt = latest();
		// The trailing slash leaves nothing of the name, so an error alert replaces the prompt.
		type("drafts/");
		assertEquals(annotation.getString(R.string.filename_invalid), alertMessage());
		
		press(latest(), AlertDialog.BUTTON_NEUTRAL);
		// Dismissing the error brings up a fresh prompt, and the screen stays open.
		assertTrue(latest() != prompt && latest().isShowing());
		assertFalse(annotation.isFinishing());
	}
	
	@Test
	public void aFailedDownloadUnlocksAndCloses() throws Exception {
		// The checked-out file can't be written where it goes.
		new File(RuntimeEnvironment.getApplication().getDir("downloaded", Context.MODE_PRIVATE), "doc-manual.dime").mkdir();
		DYAnnotationActivity annotation = annotate("Pump manual");
		waitUntil(() -> annotation.getString(R.string.error_network).equals(alertMessage()));
		press(latest(), AlertDialog.BUTTON_NEUTRAL);
		waitUntil(annotation::isFinishing);
		// Even though the download failed, the lock taken for the checkout must be released.
		assertEquals(DYDocument.LOCK_STATUS_UNLOCKED, lockStatus(annotation));
	}
	
	@Test
	public void aDocumentLockedByAnotherUserCloses() throws Exception {
		// The supply contract is locked by another user, so the screen only tells the user and
		// closes.
		DYAnnotationActivity annotation = annotate("Supply contract");
		waitUntil(() -> annotation.getString(R.string.annotation_checking_status_locked_message).equals(alertMessage()));
		press(latest(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(annotation.isFinishing());
	}
	
	@Test
	public void backWithChangesAsksThenUnlocks() throws Exception {
		DYAnnotationActivity annotation = opened();
		ink(annotation);
		annotation.onBackPressed();
		assertEquals(annotation.getString(R.string.annotation_discarding_confirm), alertMessage());
		
		// Confirming the discard closes the screen and releases the lock, and nothing reaches the
		// stored file.
		press(latest(), AlertDialog.BUTTON_POSITIVE);
		waitUntil(annotation::isFinishing);
		assertEquals(DYDocument.LOCK_STATUS_UNLOCKED, lockStatus(annotation));
		assertTrue(annotations(server.documentFile("doc-manual")).isEmpty());
	}
}
