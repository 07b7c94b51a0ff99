package com.zenbevia.holamobile.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zenbevia.holamobile.R;
import com.zenbevia.holamobile.adapter.DYListableAdapter;
import com.zenbevia.holamobile.model.DYAbstractServerGroup;
import com.zenbevia.holamobile.model.DYAbstractServerObject;
import com.zenbevia.holamobile.model.DYCabinet;
import com.zenbevia.holamobile.model.DYFolder;
import com.zenbevia.holamobile.model.DYListable;
import com.zenbevia.holamobile.model.DYServer;
import com.zenbevia.holamobile.model.DYSimpleListable;
import com.zenbevia.holamobile.model.DYWorkspace;
import com.zenbevia.holamobile.utils.DYDialogs;
import com.zenbevia.holamobile.utils.DYView;
import com.zenbevia.holamobile.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a folder picker that pages from a workspace through cabinets and folders. Done returns
 * the chosen DYFolder under EXTRA_FOLDER; Back on the root page or Cancel returns RESULT_CANCELED.
 */
public class DYBrowserActivity extends Activity implements
						ViewPager.OnPageChangeListener,
						AdapterView.OnItemClickListener {
	
	private static final String LOG_TAG =
		DYBrowserActivity.class.getSimpleName();
	public static final String TAG_PAGE	=
		"DYBrowserActivity.page";
	
	public static final String EXTRA_WORKSPACE	=	"DYBrowserActivity.workspace";
	public static final String EXTRA_FOLDER		=	"DYBrowserActivity.folder";
	public static final String EXTRA_TITLE		=	"DYBrowserActivity.title";
		
	DYWorkspace						workspace;
	CustomViewPager							pager;
	Button									doneButton;
	Button									cancelButton;
	Button									switchWorkspaceButton;
	List<Page>								pages;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_activity);
		this.pager = (CustomViewPager)findViewById(R.id.browser_pager);
		this.doneButton = (Button)findViewById(R.id.browse_done);		
			doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fetch the current folder and, provided one is found, return the
					// data handed off by the starter of this activity with the given
					// results code
					final DYFolder folder = getCurrentFolderOrNull();
					if (folder != null) {
						// The result is the starting Intent with the folder added, so the caller
						// gets its own extras back as well.
						setResult(
							RESULT_OK,
							(getIntent().putExtra(EXTRA_FOLDER, folder))
							);
						finish();
					}
				}
			});
		this.cancelButton = (Button)findViewById(R.id.browse_cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Return with the cancel result code. Each caller of this
					// activity must check the cancel code and do something, if
					// necessary
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		this.switchWorkspaceButton = (Button)findViewById(R.id.browse_switch_workspace);
			switchWorkspaceButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// First up, we need to load the server instance and the list of workspaces
					DYServer server = DYServer.getShared(DYBrowserActivity.this);
					// Only cached workspaces are offered, so an empty cache shows an empty choice
					// list.
					final List<DYWorkspace> workspaces =
							server.getCachedWorkspaces();
					
					// Get an array of all the workspace names
					final List<String> workspaceNames = new ArrayList<String>();
					for (DYWorkspace workspace : workspaces) {
						workspaceNames.add(
								workspace.getName());
					}
	
					// Show the list of workspace names for switching purposes
					DYDialogs.choices(
							DYBrowserActivity.this,
							R.string.switch_workspace,
							0,
							workspaceNames,
							new DYDialogs.OnDismissWithChoiceListener() {
								
								@Override
								public void onDismissWithChoice(int choice) {
									// Load the selected workspace
									setWorkspace(
										workspaces.get(choice));
								}				
							}).show();
				}
			});
		
		// Grab the provided extras
		final Bundle extras = getIntent().getExtras();
		// Extras are required, because a missing Bundle throws here. Without EXTRA_WORKSPACE, no
		// page creates a view.
		final String title = extras.getString(EXTRA_TITLE);
		if (title != null) {
			setTitle(title);
		}
		setWorkspace((DYWorkspace)extras.getParcelable(EXTRA_WORKSPACE));
	}

	private void setWorkspace(DYWorkspace workspace) {
		// Assign workspace
		this.workspace = workspace;
		
		// Create the pages object, instantiated with a root-level container
		// inside, which will be the workspace itself. The workspace is always
		// assumed to be valid, because you can't switch to a non-existant
		// workspace
		this.pages = new ArrayList<DYBrowserActivity.Page>();
		// Index 0 always holds the workspace page, and onPageSelected never removes it because its
		// loop starts at 1.
		pages.add(new Page(workspace));		
		
		// Assign the pages as the pager's adapter!
		pager.setAdapter(new GroupPagerAdapter());
		pager.setOnPageChangeListener(this);
		
		// Force page change notification to take place
		// on first page. When we get here, it's the first page.
		onPageSelected(0);
	}
	
	private DYFolder getCurrentFolderOrNull() {
		final Page page = getPage(pager.getCurrentItem());
		// instanceof also rejects null. Workspace and cabinet pages yield null, which keeps Done
		// disabled.
		return ((page != null)
			// Make sure the page has a representative group
			&& (page.group != null)
			// Make sure the page is a folder
			&& (page.group instanceof DYFolder)) ? (DYFolder)page.group : null;		
	}
	
	private Page getPage(int index) {
		// Only the upper bound is checked, so a negative index would throw.
		return (index >= pages.size()) ? null : pages.get(index);
	}

	/////////////////////////////////////////////////////////////////////////////
	// METHODS -- page change notifications
	/////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onPageScrolled(int index, float offsetPercentage, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int index) {		
	}

	@Override
	public void onPageSelected(int index) {		
		// Whenever a page is selected, remove every page after it
		List<Page> removing = null;
		for (int i = 1; i < pages.size(); i++) {			
			// Pages deeper than the selected one, and pages flagged by Back, are dropped. For
			// example, with pages [workspace, cabinet, folder], Back flags the folder and scrolls
			// to 1, and selecting 1 removes index 2.
			if ((i > index) || pages.get(i).removing) {
				if (removing == null) {
					removing = new ArrayList<Page>();
				}
				removing.add(pages.get(i));
			}
		}
		
		// Drop the pages we no longer care about
		if (removing != null) {
			// Remove pages
			pages.removeAll(removing);
			// Remove views
			pager.getAdapter().notifyDataSetChanged();
		}
		
		// Whenever a page is selected, check if the selected page is a folder
		// and we may pass this folder out of the activity if the user presses
		// the Done button
		DYView.enableDisable(
			doneButton,
			(getCurrentFolderOrNull() != null));
	}

	@Override
	public void onBackPressed() {
		// Handle back presses by making sure we're not at a page zero
		if ((pager.getCurrentItem() == 0)
				|| (pages.size() < 2)) {
			// If we're at the first page as of now, or there are no pages
			// at all (they're loading) we must cancel the operation to
			// get out of the folder browser (indicate cancellation and
			// exit the activity)
			
			setResult(RESULT_CANCELED);
			super.onBackPressed();
			
		} else if (pages.size() > 1) {
			// Remove the last page that is not already being removed
			
			// Begin checking back from the last page index
			for (int i = (pages.size() - 1); i > 0; i--) {
				if (!pages.get(i).removing) {
					// Set page to remove and scroll over to the previous page!
					pages.get(i).removing = true;
					pager.setCurrentItem(i - 1, true);
					
					break;
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		final Page page = getPage(pager.getCurrentItem());
		
		// Perform a sanity check
		if ((page != null)
				&& (page.children != null)
				&& (index + 1 <= page.children.size())) {
			final DYAbstractServerObject object = page.children.get(index);
			
			// We can only navigate to group objects, so skip any non-group objects
			if (object instanceof DYAbstractServerGroup) {
				// Only groups add a page. Because deeper pages were dropped on selection, the new
				// page follows the current one.
				pages.add(new Page((DYAbstractServerGroup)object));
			}
			
			// Tell the adapter the data set changed
			pager.getAdapter().notifyDataSetChanged();
			
			// Force page forward
			pager.setCurrentItem(pages.size() - 1, true);
		}
	}	
	
	/**
	 * The state of one pager page. Its children stay cached after the view is destroyed. A failed
	 * page is not requested again while it exists, and removing is set by Back until the next
	 * selection drops the page.
	 */
	private class Page {
		ListView	view;
		DYAbstractServerGroup			group;
		List<DYAbstractServerObject>	children;
		boolean						requesting;
		boolean						failed;
		boolean						removing;
		
		Page(DYAbstractServerGroup group) {
			this.group = group;
		}
	}
	
	class GroupPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's ListView serves as its own key object.
			return (view == object);
		}
	
		private void pageRequesting(Page page) {
			// Create a single-item list for showing stuff is fetching			
			page.view.setAdapter(new DYListableAdapter(
				DYBrowserActivity.this,
				new DYSimpleListable(getString(R.string.list_fetching))));
		}
		
		private void pageFinished(Page page, List<DYAbstractServerObject> children) {
			Log.w(LOG_TAG, "[[ PAGE FINISHED: "+ page +"; "+ children +" ]]");
			
			// Output children into the cache
			page.children = children;
			// A failure is stored as null children with failed set, and instantiateItem skips
			// re-requesting pages in that state.
			page.failed = (children == null);
			page.requesting = false;
		
			// Fetch the view if it exists and apply children if it does
			if ((page.view != null) && (page.view instanceof ListView)) {
				ArrayList<DYListable> listables = new ArrayList<DYListable>();
				// Assign contents to listables
				if (children != null) {
					listables.addAll(children);
				}
				// Assign listables to adapter
				page.view.setAdapter(new DYListableAdapter(
					DYBrowserActivity.this,
					listables));
			}			
		}
		
		@Override
		public Object instantiateItem(View container, int index) {
			ListView view = null;
			
			// If the workspace is selected, then we have pages to fetch
			if (workspace != null) {
				// Fetch the page based on the index and if the page
				// exists, then we can fetch the group
				final Page page = getPage(index);
				if (page != null) {
					final DYAbstractServerGroup group = page.group;
				
					// Create a view, associate the object with the view and assign
					// the view's intial content to be the progress view
					view = new ListView(DYBrowserActivity.this);
						view.setOnItemClickListener(DYBrowserActivity.this);
						page.view = view;
									
					Log.w(LOG_TAG, "Instantiated page @ "+ index +": "+ group);
						
					// If children already exist, apply them instead of fetching
					if (page.children != null) {
						// Cached children are reused without going back to the server.
						pageFinished(page, page.children);
					} else {
						
						// Now fetch the contents of the page if necessary
						if (!page.requesting && !page.failed) {
							// Mark the page as requesting
							page.requesting = true;
		
							// Request the children based on the type of the group
							if (group instanceof DYWorkspace) {
								// All page requests share TAG_PAGE.
								DYServer.getShared(DYBrowserActivity.this).requestWorkspaceCabinets(
									(DYWorkspace)group,
									new DYServer.WorkspaceCabinetsListener(){						
										@Override
										public void onFailed(Object tag, int code) {
											pageFinished(page, null);
										}
									
										@Override
										public void onGotWorkspaceCabinets(Context context, Object tag, List<DYAbstractServerObject> objects) {
											pageFinished(page, objects);
										}
									}, TAG_PAGE);
							} else if (group instanceof DYCabinet) {
								DYServer.getShared(DYBrowserActivity.this).requestCabinetObjects(
									(DYCabinet)group,
									new DYServer.CabinetObjectsListener(){	
										@Override
										public void onFailed(Object tag, int code) {
											pageFinished(page, null);
										}													
									
										@Override
										public void onGotCabinetObjects(Context c, Object tag, List<DYAbstractServerObject> objects) {
											pageFinished(page, objects);
										}
									}, TAG_PAGE);
							} else if (group instanceof DYFolder) {
								DYServer.getShared(DYBrowserActivity.this).requestFolderObjects(
									(DYFolder)group,
									new DYServer.FolderObjectsListener(){	
										@Override
										public void onFailed(Object tag, int code) {
											pageFinished(page, null);
										}									
										
										@Override
										public void onGotFolderObjects(Context c, Object tag, List<DYAbstractServerObject> objects) {
											pageFinished(page, objects);
										}
									}, TAG_PAGE);
							}
						}
						
						// If the page is requesting, create the requesting view
						if (page.requesting) {
							pageRequesting(page);
						}
					}
					((CustomViewPager)container).addView(view, 0);
				}
			}
			// This returns null when there is no workspace or no page at this index.
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int index, Object object) {
			final Page page = getPage(index);
			if (page != null) {
				// Remove the view object from the page so
				// we do not get NPEs when children are fetched
				// and the view is missing!
				page.view = null;
			}
			
			((CustomViewPager)container).removeView((View)object);
		}
		
	}
}
