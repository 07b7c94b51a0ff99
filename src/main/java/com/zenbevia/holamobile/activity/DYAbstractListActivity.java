package com.zenbevia.holamobile.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenbevia.holamobile.R;
import com.zenbevia.holamobile.adapter.DYListableAdapter;
import com.zenbevia.holamobile.model.DYDocument;
import com.zenbevia.holamobile.model.DYListable;
import com.zenbevia.holamobile.model.DYServer;
import com.zenbevia.holamobile.utils.DYDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity provides functions for handling lists that contain
 * {@link DYListable} objects, like favorites, and containing workspaces, etc.
 */
public abstract class DYAbstractListActivity extends ListActivity {

	private static final String LOG_TAG =
		DYAbstractListActivity.class.getSimpleName();	
	
	// Context menu group constants
	public static final int CONTEXT_GROUP_DOCUMENT			= 1;
	public static final int CONTEXT_GROUP_DOCUMENT_DETAILS	= 2;
	
	public static final String TAG_FIRST_DOCUMENT_PAGE	=
		"DYAbstractListActivity.documentPage";
	public static final String TAG_ENTIRE_DOCUMENT	=
		"DYAbstractListActivity.entireDocument";	
	public static final String TAG_CHECK_PERMISSIONS	=
		"DYAbstractListActivity.checkPermissions";	
	
	/**
	 * Fetch the context.
	 * @return the context.
	 */
	protected Context getContext() {
		return this;
	}
	
	/**
	 * Remove the list adapter permanently.
	 */
	protected void clearListAdapter() {
		// The cast selects the framework overload, because a bare null would match the List and
		// DYListable overloads too and fail to compile.
		setListAdapter((ListAdapter)null);
	}
	
	/**
	 * Refresh the current list adapter's data set.
	 */
	protected void refreshListAdapter() {
		// A null adapter or any other adapter type is skipped, since instanceof is false for both.
		if (getListAdapter() instanceof DYListableAdapter) {
			((DYListableAdapter)getListAdapter()).notifyDataSetChanged();
		}
	}
	
	/**
	 * Create a DYListableAdapter instance from the provided list
	 * of DYListable objects and set it as the current list adapter.
	 */
	protected void setListAdapter(List<? extends DYListable> list) {
		// The items are copied into a new list, so later changes to the caller's list do not reach
		// the adapter. A null list throws here.
		ArrayList<DYListable> listables = new ArrayList<DYListable>();
		listables.addAll(list);
		setListAdapter(new DYListableAdapter(this, listables));
	}
	
	/**
	 * Create a DYListableAdapter instance from the provided single item
	 */
	protected void setListAdapter(DYListable item) {
		setListAdapter(new DYListableAdapter(this, item));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Object object = l.getItemAtPosition(position);
		// Null rows get no callback, so subclasses never receive a null object.
		if (object != null) {
			onListObjectClick(object, position);
		}
	}
	
	/**
	 * Override this to handle clicks that occur using this controller's
	 * default list click handling listener.
	 */
	protected abstract void onListObjectClick(Object object, int position);
	
	/**
	 * Start the {@link DYDocumentDetailsActivity} for the specified
	 * document.
	 */
	protected void startDocumentDetailsActivity(DYDocument document) {
		// The document travels as an Intent extra, so DYDocument must be Parcelable or
		// Serializable.
		startActivity(
			new Intent(this, DYDocumentDetailsActivity.class)
				.putExtra(DYDocumentDetailsActivity.EXTRA_DOCUMENT, document)
				.putExtra(DYDocumentDetailsActivity.EXTRA_TITLE, document.getName())
		);
	}
	
	/**
	 * Check the document permission, download the first page (or the entire
	 * document if it is an image) and open the document.
	 */	
	protected void startDocumentActivity(final DYDocument document) {
		final DYServer server = DYServer.getShared(this);
		final ProgressDialog dialog = DYDialogs.progress(this, R.string.one_moment, true);
			// The dialog cannot be cancelled during the permission check, because no cancel
			// listener exists yet and cancelling would leave the check running.
			dialog.setCancelable(false);
			dialog.show();
		
		// Request the document permissions first. If we fail to obtain these
		// permissions, we do not want to fetch any of the pages
		server.cancelRequest(TAG_CHECK_PERMISSIONS);
		server.requestDocumentPermission(document, false, new DYServer.DocumentPermissionListener(){		
			
			@Override
			public void onFailed(Object tag, int code) {
				dialog.dismiss();
				DYDialogs.alert(
					DYAbstractListActivity.this, R.string.error, R.string.error_permissions).show();
			}
			
			@Override
			public void onGotDocumentPermission(Context context, Object tag, final DYDocument document) {
				// Select between downloading just the first page of a document, or the entire
				// document (if it is an image)
				final boolean willRequestEntireDocument =
					DYDocument.extensionIsImage(document.getExtension());
				
				// Cancelling becomes possible only now, and it cancels the tag of the download
				// chosen just above.
				dialog.setCancelable(true);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
					
					@Override
					public void onCancel(DialogInterface dialog) {
						DYServer.getShared(DYAbstractListActivity.this).cancelRequest(
							(willRequestEntireDocument ? TAG_ENTIRE_DOCUMENT : TAG_FIRST_DOCUMENT_PAGE)
							);
					}
				});
				
				// Begin making requests
				if (willRequestEntireDocument) {
					// Each new download first cancels a pending one under the same tag, so a
					// second tap does not open two documents.
					server.cancelRequest(TAG_ENTIRE_DOCUMENT);
					server.requestDocument(
						document, "." + document.getExtensionWithoutPeriodsNonEmpty("jpg"), false, new DYServer.DocumentListener() {
							
							@Override
							public void onProgress(Object tag, int percentageProgress) {
							}
							
							@Override
							public void onGotDocument(Context context, Object tag, File documentFile, String mimeType) {
								dialog.dismiss();
								// A whole image counts as a single page.
								startDocumentActivity(
									document,
									1,
									new String[]{ documentFile.getAbsolutePath() });
							}
							
							@Override
							public void onFailed(Object tag, int code) {
								dialog.dismiss();
								Log.e(LOG_TAG, "--> FAILED TO DOWNLOAD ENTIRE DOCUMENT ("+ code +")");
								DYDialogs.error(DYAbstractListActivity.this, code).show();
							}
						}, TAG_ENTIRE_DOCUMENT);
				} else {
					server.cancelRequest(TAG_FIRST_DOCUMENT_PAGE);
					server.requestDocumentPage(
						document,
						0, // Zero is the first page
						new DYServer.DocumentPageListener(){
							
							@Override
							public void onGotDocumentPage(Context context, Object tag, int tot, File pageFile) {
								dialog.dismiss();
								// The total page count comes from the server, but only the first
								// page's path is handed over.
								startDocumentActivity(
									document,
									tot,
									new String[]{ pageFile.getAbsolutePath() });
							}
							
							@Override
							public void onFailed(Object tag, int code) {
								dialog.dismiss();
								Log.e(LOG_TAG, "--> FAILED TO DOWNLOAD PAGE ("+ code +")");
								DYDialogs.error(DYAbstractListActivity.this, code).show();
							}
						}, TAG_FIRST_DOCUMENT_PAGE);
				}
				
			}		
		}, TAG_CHECK_PERMISSIONS);
		
	}
	private void startDocumentActivity(
			DYDocument document,
			int documentTotalPages,
			String[] preDownloadedPagePaths) {
		startActivity(
			new Intent(this, DYDocumentActivity.class)
				.putExtra(DYDocumentActivity.EXTRA_DOCUMENT, document)
				.putExtra(DYDocumentActivity.EXTRA_PAGE_COUNT, documentTotalPages)
				.putExtra(DYDocumentActivity.EXTRA_PREDOWNLOADED_PAGE_PATHS, preDownloadedPagePaths)
				.putExtra(DYDocumentActivity.EXTRA_TITLE, document.getName())
		);		
	}
	
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			final AdapterView.AdapterContextMenuInfo menuItemInfo =
				(AdapterView.AdapterContextMenuInfo)menuInfo;
			// This assumes every adapter item is a DYListable; any other item throws
			// ClassCastException.
			final DYListable listItem = (DYListable)getListAdapter().getItem(menuItemInfo.position);
			
			// Add documents-specific items
			if (listItem instanceof DYDocument) {
				// The item id carries the list position and the group picks the action, so
				// onContextItemSelected needs both.
				menu.add(CONTEXT_GROUP_DOCUMENT, menuItemInfo.position, 0, R.string.context_document);
				menu.add(CONTEXT_GROUP_DOCUMENT_DETAILS, menuItemInfo.position, 0, R.string.context_document_details);
			}
		}
	}	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean performed = false;
		final ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			final AdapterView.AdapterContextMenuInfo menuItemInfo =
				(AdapterView.AdapterContextMenuInfo)menuInfo;
			final DYListable listItem = (DYListable)getListAdapter().getItem(menuItemInfo.position);
					
			switch (item.getGroupId()) {
				case CONTEXT_GROUP_DOCUMENT:					
					if (listItem instanceof DYDocument) {
						startDocumentActivity((DYDocument)listItem);
					}
					// This returns true for these groups even when the item is no longer a
					// document. Other groups return false.
					performed = true;
					break;
				case CONTEXT_GROUP_DOCUMENT_DETAILS:					
					if (listItem instanceof DYDocument) {
						startDocumentDetailsActivity((DYDocument)listItem);
					}
					performed = true;
					break;
			}
		}
		
		return performed;
	}
}
