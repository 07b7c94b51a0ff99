/*
 * Shows the direct children of one workspace, cabinet or folder found in the current DYServer
 * session. onCreate resolves the group from the ID and class name in the intent. requestChildren
 * then issues the request that fits the group's type, under a tag unique to the group, and each of
 * the three listener callbacks passes its list to gotChildren. Tapping a child group opens another
 * DYGroupActivity with that child's title, class name and ID, so the same lookup runs again one
 * level down.
 */
package com.zenbevia.holamobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.zenbevia.holamobile.R;
import com.zenbevia.holamobile.model.DYAbstractServerGroup;
import com.zenbevia.holamobile.model.DYAbstractServerObject;
import com.zenbevia.holamobile.model.DYCabinet;
import com.zenbevia.holamobile.model.DYDocument;
import com.zenbevia.holamobile.model.DYFolder;
import com.zenbevia.holamobile.model.DYServer;
import com.zenbevia.holamobile.model.DYSession;
import com.zenbevia.holamobile.model.DYSimpleListable;
import com.zenbevia.holamobile.model.DYWorkspace;
import com.zenbevia.holamobile.utils.DYDialogs;

import java.util.List;

/**
 * Lists the children of a workspace, cabinet or folder of the session. Child groups open another
 * DYGroupActivity and documents open through startDocumentActivity.
 */
public class DYGroupActivity extends DYAbstractListActivity implements
		DYServer.WorkspaceCabinetsListener,
		DYServer.CabinetObjectsListener,
		DYServer.FolderObjectsListener {
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CLASS_NAME = "class-name";
	public static final String EXTRA_ID = "id";
	
	private DYAbstractServerGroup group;
	/**
	 * Request tag for this group, set only when the group was found; onDestroy relies on it being
	 * null otherwise.
	 */
	private String tag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.group_activity);
		
		Bundle extras = getIntent().getExtras();
		String title = extras.getString(EXTRA_TITLE);
		String ID = extras.getString(EXTRA_ID);
		
		setTitle(title);
		((TextView) findViewById(R.id.list_header)).setText(title);
		
		DYSession session = DYServer.getShared(this).getSession();
		// With no session nothing can be looked up, so result stays null and the activity closes.
		Pair<DYAbstractServerObject, DYWorkspace> result = session == null ? null : session.getWorkspacesDescendantAndContainingWorkspaceWithID(ID);
		
		// The class name tells a group from another object of the same ID.
		if (result == null || !result.first.getClass().getName().equals(extras.getString(EXTRA_CLASS_NAME))) {
			// Returns before tag is set, which is why onDestroy checks tag for null.
			finish();
			return;
		}
		group = (DYAbstractServerGroup) result.first;
		// A per-group tag keeps activities for different groups from cancelling each other's
		// requests.
		tag = "DYGroupActivity." + group.getID();
		
		findViewById(R.id.group_refresh_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestChildren();
			}
		});
		findViewById(R.id.group_search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getContext(), DYSearchActivity.class)
					.putExtra(DYSearchActivity.EXTRA_ID, group.getID()));
			}
		});
		
		registerForContextMenu(getListView());
		
		requestChildren();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (tag != null)
			DYServer.getShared(this).cancelRequest(tag);
	}
	
	private void requestChildren() {
		DYServer server = DYServer.getShared(this);
		
		setListAdapter(new DYSimpleListable(getString(R.string.list_fetching)));
		
		// Cancels any earlier fetch under the same tag, so repeated refresh taps do not stack
		// requests.
		server.cancelRequest(tag);
		
		// A group of any other type gets no request and keeps the fetching placeholder.
		if (group instanceof DYWorkspace)
			server.requestWorkspaceCabinets((DYWorkspace) group, this, tag);
		else if (group instanceof DYCabinet)
			server.requestCabinetObjects((DYCabinet) group, this, tag);
		else if (group instanceof DYFolder)
			server.requestFolderObjects((DYFolder) group, this, tag);
	}
	private void gotChildren(List<DYAbstractServerObject> children) {
		// An empty result shows the group_empty text rather than an empty list.
		if (children.size() == 0)
			setListAdapter(new DYSimpleListable(getString(R.string.group_empty)));
		else
			setListAdapter(children);
	}
	
	@Override
	public void onGotWorkspaceCabinets(Context context, Object tag, List<DYAbstractServerObject> cabinets) {
		gotChildren(cabinets);
	}
	@Override
	public void onGotCabinetObjects(Context context, Object tag, List<DYAbstractServerObject> objects) {
		gotChildren(objects);
	}
	@Override
	public void onGotFolderObjects(Context context, Object tag, List<DYAbstractServerObject> objects) {
		gotChildren(objects);
	}
	@Override
	public void onFailed(Object tag, int error) {
		// Any failure replaces the list with the failed text and shows the error dialog.
		setListAdapter(new DYSimpleListable(getString(R.string.list_failed)));
		
		DYDialogs.error(this, error).show();
	}
	
	@Override
	protected void onListObjectClick(Object object, int index) {
		// Only groups and documents react to taps; the class name is passed so the new activity
		// can check it against its lookup.
		if (object instanceof DYAbstractServerGroup)
			startActivity(new Intent(this, DYGroupActivity.class)
				.putExtra(EXTRA_TITLE, ((DYAbstractServerGroup) object).getName())
				.putExtra(EXTRA_CLASS_NAME, object.getClass().getName())
				.putExtra(EXTRA_ID, ((DYAbstractServerGroup) object).getID())
			);
		else if (object instanceof DYDocument)
			startDocumentActivity((DYDocument) object);
	}
}
