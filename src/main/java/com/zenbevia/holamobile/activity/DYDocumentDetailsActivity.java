/*
 * Shows a document's metadata as a list. requestDetails asks the server for the details, and
 * onGotDocumentDetails builds labelled rows for the fields present, followed by every base
 * property. Base properties whose display value is not yet known get their own request, tagged
 * with the property ID and kept in pendingProperties so any refresh or onDestroy can cancel them;
 * each answer refreshes the list. The options menu shares the document's CURL by e-mail or copies
 * it to the clipboard.
 */
package com.zenbevia.holamobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevia.holamobile.R;
import com.zenbevia.holamobile.model.DYDocument;
import com.zenbevia.holamobile.model.DYDocumentBaseProperty;
import com.zenbevia.holamobile.model.DYListable;
import com.zenbevia.holamobile.model.DYServer;
import com.zenbevia.holamobile.model.DYSimpleListable;
import com.zenbevia.holamobile.utils.ClipboardManager;
import com.zenbevia.holamobile.utils.DYDialogs;
import com.zenbevia.holamobile.utils.DYL10N;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists a document's details as labelled rows, then its base properties, and shares its CURL.
 */
public class DYDocumentDetailsActivity extends DYAbstractListActivity implements
		DYServer.DocumentDetailsListener,
		DYServer.DocumentBasePropertyDisplayValueListener {
	public static final String EXTRA_DOCUMENT = "document";
	public static final String EXTRA_TITLE = "title";
	
	public static final String TAG_DETAILS = "DYDocumentDetailsActivity.details";
	public static final String TAG_PROPERTY = "DYDocumentDetailsActivity.property.";
	
	private static final int MENU_SHARE_EMAIL = 1;
	private static final int MENU_SHARE_COPY = 2;
	
	private DYDocument document;
	/**
	 * Properties whose display-value request is outstanding; cancelRequests cancels them and
	 * clears the list.
	 */
	private List<DYDocumentBaseProperty> pendingProperties = new ArrayList<DYDocumentBaseProperty>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.document_details_activity);
		
		Bundle extras = getIntent().getExtras();
		document = (DYDocument) extras.getParcelable(EXTRA_DOCUMENT);
		String title = extras.getString(EXTRA_TITLE);
		
		setTitle(title);
		((TextView) findViewById(R.id.list_header)).setText(title);
		
		findViewById(R.id.details_refresh_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestDetails();
			}
		});
		
		requestDetails();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		cancelRequests();
	}
	
	private void cancelRequests() {
		DYServer server = DYServer.getShared(this);
		
		server.cancelRequest(TAG_DETAILS);
		for (DYDocumentBaseProperty property : pendingProperties)
			server.cancelRequest(TAG_PROPERTY + property.getID());
		pendingProperties.clear();
	}
	
	private void requestDetails() {
		// Cancels the old details and property requests first, so a late answer from an earlier
		// fetch cannot replace the new list.
		cancelRequests();
		
		setListAdapter(new DYSimpleListable(getString(R.string.list_fetching)));
		
		DYServer.getShared(this).requestDocumentDetails(document, this, TAG_DETAILS);
	}
	
	private static void addRow(List<DYListable> rows, int label, Object value) {
		// Null values produce no row; a Date is formatted with the default locale's date-time
		// format and anything else through toString.
		if (value != null)
			rows.add(new DYSimpleListable(value instanceof Date ? DateFormat.getDateTimeInstance().format((Date) value) : value.toString(), label));
	}
	
	@Override
	public void onGotDocumentDetails(Context context, Object tag, DYDocument details) {
		List<DYListable> rows = new ArrayList<DYListable>();
		
		addRow(rows, R.string.label_created_by, details.getCreatedBy() == null ? null : details.getCreatedBy().getName());
		addRow(rows, R.string.label_created_on, details.getCreatedOn());
		addRow(rows, R.string.label_updated_by, details.getUpdatedBy() == null ? null : details.getUpdatedBy().getName());
		addRow(rows, R.string.label_updated_on, details.getUpdatedOn());
		addRow(rows, R.string.label_owned_by, details.getOwnedBy() == null ? null : details.getOwnedBy().getName());
		addRow(rows, R.string.label_size, DYL10N.humanReadableByteCount(details.getByteSize(), false));
		addRow(rows, R.string.label_curl, details.getCURL());
		
		// Base properties follow the fixed rows and are added as rows themselves, whether or not
		// their display value is known yet.
		for (DYDocumentBaseProperty property : details.getBaseProperties()) {
			rows.add(property);
			
			if (property.isReferenceDataTypeWithUnknownDisplayValue()) {
				pendingProperties.add(property);
				DYServer.getShared(this).requestDocumentBasePropertyDisplayValue(property, this, TAG_PROPERTY + property.getID());
			}
		}
		
		// Only an empty result shows the placeholder; otherwise the list holds the rows built
		// above.
		if (rows.size() == 0)
			setListAdapter(new DYSimpleListable(getString(R.string.details_empty)));
		else
			setListAdapter(rows);
	}
	@Override
	public void onGotDocumentBasePropertyDisplayValue(Context context, Object tag, DYDocumentBaseProperty property) {
		// The property leaves the pending list, so it is not cancelled later, and the list is
		// redrawn.
		pendingProperties.remove(property);
		
		refreshListAdapter();
	}
	@Override
	public void onFailed(Object tag, int error) {
		// Only a failed details request clears the list and shows the error; a failed property
		// request leaves its row unchanged and its entry in pendingProperties.
		if (TAG_DETAILS.equals(tag)) {
			setListAdapter(new DYSimpleListable(getString(R.string.list_failed)));
			
			DYDialogs.error(this, error).show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_SHARE_EMAIL, 0, R.string.share_menu);
		menu.add(Menu.NONE, MENU_SHARE_COPY, 1, android.R.string.copyUrl);
		
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The CURL comes from the document passed in the intent, not from the fetched details.
		String curl = document.getCURL();
		
		switch (item.getItemId()) {
			case MENU_SHARE_EMAIL: {
				// The message/rfc822 type limits the chooser to apps that handle e-mail; when none
				// resolves, an alert is shown instead.
				Intent email = new Intent(Intent.ACTION_SEND)
					.setType("message/rfc822")
					.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_email_subject, document.getName()))
					.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_email_body, curl));
				
				if (email.resolveActivity(getPackageManager()) == null)
					DYDialogs.alert(this, R.string.error, R.string.share_no_email_configured).show();
				else
					startActivity(Intent.createChooser(email, getString(R.string.share_menu)));
				
				return true;
			}
			case MENU_SHARE_COPY: {
				ClipboardManager.newInstance(getApplication()).setText(curl);
				
				Toast.makeText(this, R.string.share_curl_copied, Toast.LENGTH_SHORT).show();
				
				return true;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}
	}
	
	/**
	 * Rows do nothing when tapped.
	 */
	@Override
	protected void onListObjectClick(Object object, int index) {
	}
}
