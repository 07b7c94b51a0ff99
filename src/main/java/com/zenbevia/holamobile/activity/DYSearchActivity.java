/*
 * Searches the documents under one group, found in the current session by the ID extra, and lists
 * the matches; a screen opened without a matching group closes itself in onStart. Results come
 * back through the SearchResultsListener callbacks and are cached per scope for the current search
 * text. Switching the scope radio between title and all then reuses an earlier result instead of
 * asking the server again. Each request carries TAG_SEARCH, which is used to cancel the pending
 * one before a new search and when the screen is destroyed.
 */
package com.zenbevia.holamobile.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenbevia.holamobile.R;
import com.zenbevia.holamobile.model.DYAbstractServerGroup;
import com.zenbevia.holamobile.model.DYAbstractServerObject;
import com.zenbevia.holamobile.model.DYDocument;
import com.zenbevia.holamobile.model.DYServer;
import com.zenbevia.holamobile.model.DYSimpleListable;
import com.zenbevia.holamobile.model.DYWorkspace;
import com.zenbevia.holamobile.utils.DYDialogs;

import java.util.HashMap;
import java.util.List;

public class DYSearchActivity extends DYAbstractListActivity implements DYServer.SearchResultsListener {
	public static final String EXTRA_ID = "id";
	
	public static final String TAG_SEARCH = "DYSearchActivity.search";
	
	public static final String SEARCH_SCOPE_TITLE = "title";
	public static final String SEARCH_SCOPE_ALL = "content|file name|title|description";
	
	private DYAbstractServerGroup group;
	private DYWorkspace workspace;
	
	private EditText searchField;
	private RadioGroup scopeGroup;
	private ImageButton searchButton;
	private RadioButton scopeAllButton;
	private RadioButton scopeTitleButton;
	
	private String previousSearchText;
	/**
	 * Holds results for previousSearchText, keyed by scope string, and is emptied whenever the
	 * search text changes.
	 */
	private HashMap<String, List<DYDocument>> previousSearchResultsByScope;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		previousSearchText = null;
		previousSearchResultsByScope = new HashMap<String, List<DYDocument>>();
		
		setContentView(R.layout.search_activity);
		
		searchField = (EditText) findViewById(R.id.search_text);
		scopeGroup = (RadioGroup) findViewById(R.id.search_scope_group);
		
		for (View view : new View[] {
			searchButton = (ImageButton) findViewById(R.id.search_search_button),
			scopeAllButton = (RadioButton) findViewById(R.id.search_scope_all),
			scopeTitleButton = (RadioButton) findViewById(R.id.search_scope_title)
		}) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The search button always searches; a scope radio re-runs the search only
					// after a search has succeeded, since previousSearchText is null until then.
					if (view == searchButton || previousSearchText != null)
						updateSearch();
				}
			});
		}
		
		Bundle extras = getIntent().getExtras();
		
		if (extras == null) {
			group = null;
		} else {
			String ID = extras.getString(EXTRA_ID);
			
			Pair<DYAbstractServerObject, DYWorkspace> result = DYServer.getShared(this).getSession().getWorkspacesDescendantAndContainingWorkspaceWithID(ID);
			
			// An unknown ID, or an object that isn't a group, leaves group null, which onStart
			// handles.
			if (result != null && result.first instanceof DYAbstractServerGroup) {
				group = (DYAbstractServerGroup) result.first;
				workspace = result.second;
				
				setTitle(getString(R.string.title_search, group.getName()));
				
				registerForContextMenu(getListView());
			} else {
				group = null;
			}
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		
		// no group to search in: use a placeholder and close the screen
		if (group == null) {
			group = new DYWorkspace(null, null);
			
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		DYServer.getShared(this).cancelRequest(TAG_SEARCH);
	}
	
	public static boolean containsChinese(String s) {
		// True when s holds at least one character from either of the two CJK ideograph ranges,
		// anywhere in the string.
		return s.matches(".*[\u3400-\u4DBF\u4E00-\u9FAF].*");
	}
	
	private void updateSearch() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		
		String searchText = searchField.getText().toString().trim();
		// Any checked button other than the title radio, including none, searches the all scope.
		String scope = scopeGroup.getCheckedRadioButtonId() == R.id.search_scope_title ? SEARCH_SCOPE_TITLE : SEARCH_SCOPE_ALL;
		
		// Example: a search for "ab" in the all scope that returns 5 results caches {all: 5
		// results}. Picking title then sends a new request, and picking all again shows the cached
		// 5 without a request. New text drops the cache and resets the count labels.
		if (!searchText.equals(previousSearchText)) {
			previousSearchResultsByScope.clear();
			
			scopeAllButton.setText(R.string.search_scope_all);
			scopeTitleButton.setText(R.string.search_scope_title);
		} else {
			List<DYDocument> previousResults = previousSearchResultsByScope.get(scope);
			
			if (previousResults != null) {
				setListAdapter(previousResults);
				
				return;
			}
		}
		
		// Text shorter than two characters is refused unless it contains a Chinese character, so
		// "a" brings up the alert but a single ideograph is searched.
		if (searchText.length() < 2 && !DYSearchActivity.containsChinese(searchText)) {
			DYDialogs.alert(this, R.string.error, R.string.alert_search_text_too_short).show();
		} else {
			setListAdapter(new DYSimpleListable(getString(R.string.list_searching)));
			
			DYServer.getShared(this).cancelRequest(TAG_SEARCH);
			DYServer.getShared(this).requestSearchResults(searchText, scope, workspace, group, this, TAG_SEARCH);
		}
	}
	@Override
	public void onFailed(Object tag, int error) {
		// Clearing previousSearchText makes the next search count as new text, so the cache is
		// dropped and the scope radios stop re-searching until a search succeeds.
		previousSearchText = null;
		
		DYDialogs.error(this, error).show();
	}
	@Override
	public void onGotSearchResults(Context context, Object tag, String text, String scope, List<DYDocument> results) {
		// The cache is keyed by the text reported back with the results, and the matching scope
		// radio's label shows the result count.
		setListAdapter(results);
		
		previousSearchText = text;
		previousSearchResultsByScope.put(scope, results);
		
		if (SEARCH_SCOPE_TITLE.equals(scope))
			scopeTitleButton.setText(getString(R.string.search_scope_title_format, results.size()));
		else
			scopeAllButton.setText(getString(R.string.search_scope_all_format, results.size()));
	}
	@Override
	protected void onListObjectClick(Object object, int index) {
		if (object instanceof DYDocument)
			startDocumentActivity((DYDocument) object);
	}
}
