/*
 * Displays a paged document in a ViewPager, one FrameLayout per page, with previous and next
 * buttons, a page counter and a progress bar for the current page. Per-page state lives in three
 * parallel arrays indexed by page: the downloaded file path, whether a request is in flight, and
 * whether the last request failed. Selecting a page calls requestPage when nothing is known about
 * it; the server callbacks update the arrays and call showPage, which redraws the page only if the
 * pager currently holds its view. Requests are tagged per page so onDestroy can cancel them all.
 */
package com.zenbevia.holamobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbevia.holamobile.R;
import com.zenbevia.holamobile.model.DYDocument;
import com.zenbevia.holamobile.model.DYServer;
import com.zenbevia.holamobile.utils.DYView;

import java.io.File;

/**
 * Shows a document one page image at a time. The first page (or the whole image) arrives
 * downloaded; every other page is fetched when it is shown.
 */
public class DYDocumentActivity extends Activity implements ViewPager.OnPageChangeListener {
	public static final String EXTRA_DOCUMENT = "DYDocumentActivity.document";
	public static final String EXTRA_PAGE_COUNT = "DYDocumentActivity.page-count";
	public static final String EXTRA_PREDOWNLOADED_PAGE_PATHS = "DYDocumentActivity.predownloaded-page-paths";
	public static final String EXTRA_TITLE = "DYDocumentActivity.title";
	
	public static final String TAG_PAGE = "DYDocumentActivity.page";
	
	private DYDocument document;
	private String title;
	private int pageCount;
	/**
	 * File path of each downloaded page, null until it is known; pages handed in through
	 * EXTRA_PREDOWNLOADED_PAGE_PATHS start filled.
	 */
	private String[] pagePaths;
	private boolean[] pageLoading;
	private boolean[] pageFailed;
	/**
	 * Frames the pager currently holds, keyed by page; pages the pager has not instantiated are
	 * absent.
	 */
	private SparseArray<FrameLayout> pageViews;
	
	private ViewPager pager;
	private ImageButton prevButton;
	private ImageButton nextButton;
	private TextView pageInfo;
	private ProgressBar progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.document_activity);
		
		Bundle extras = getIntent().getExtras();
		document = (DYDocument) extras.getParcelable(EXTRA_DOCUMENT);
		title = extras.getString(EXTRA_TITLE);
		// Defaults to one page when the extra is missing, and every per-page array is sized from
		// this count.
		pageCount = extras.getInt(EXTRA_PAGE_COUNT, 1);
		pagePaths = new String[pageCount];
		pageLoading = new boolean[pageCount];
		pageFailed = new boolean[pageCount];
		pageViews = new SparseArray<FrameLayout>();
		
		String[] predownloaded = extras.getStringArray(EXTRA_PREDOWNLOADED_PAGE_PATHS);
		// Copies at most pageCount paths: with 3 pages and 5 paths the last two are dropped, and
		// with 3 pages and 1 path pages 1 and 2 stay null and are fetched when shown.
		if (predownloaded != null)
			System.arraycopy(predownloaded, 0, pagePaths, 0, Math.min(predownloaded.length, pageCount));
		
		setTitle(title);
		
		pager = (ViewPager) findViewById(R.id.document_pager);
		prevButton = (ImageButton) findViewById(R.id.document_prev_button);
		nextButton = (ImageButton) findViewById(R.id.document_next_button);
		pageInfo = (TextView) findViewById(R.id.document_page_info);
		progress = (ProgressBar) findViewById(R.id.document_progress);
		
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pager.setCurrentItem(pager.getCurrentItem() - 1, true);
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pager.setCurrentItem(pager.getCurrentItem() + 1, true);
			}
		});
		
		Button annotateButton = (Button) findViewById(R.id.document_annotate_button);
		// The annotate button appears only for documents whose extension DYDocument.extensionIsPDF
		// accepts.
		annotateButton.setVisibility(DYDocument.extensionIsPDF(document.getExtensionWithoutPeriodsNonEmpty("")) ? View.VISIBLE : View.GONE);
		annotateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(DYDocumentActivity.this, DYAnnotationActivity.class)
					.putExtra(DYAnnotationActivity.EXTRA_TITLE, title)
					.putExtra(DYAnnotationActivity.EXTRA_DOCUMENT, document));
			}
		});
		
		pager.setAdapter(new PageAdapter());
		pager.setOnPageChangeListener(this);
		// Setting the adapter shows page 0 without a selection callback, so the counter, buttons
		// and request for the first page are set up by hand.
		onPageSelected(0);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancels by the same per-page tags requestPage uses, such as "DYDocumentActivity.page3",
		// so no page callback arrives after the activity is gone.
		for (int page = 0; page < pageCount; page++)
			DYServer.getShared(this).cancelRequest(TAG_PAGE + page);
	}
	
	private void requestPage(final int page) {
		// Marks the page loading and clears any earlier failure before calling showPage, so the
		// progress bar appears and the retry text is removed at once.
		pageLoading[page] = true;
		pageFailed[page] = false;
		showPage(page);
		
		DYServer.getShared(this).requestDocumentPage(document, page, new DYServer.DocumentPageListener() {
			@Override
			public void onGotDocumentPage(Context context, Object tag, int pageTotal, File pageFile) {
				pageLoading[page] = false;
				pagePaths[page] = pageFile.getAbsolutePath();
				showPage(page);
			}
			@Override
			public void onFailed(Object tag, int error) {
				pageLoading[page] = false;
				pageFailed[page] = true;
				showPage(page);
			}
		}, TAG_PAGE + page);
	}
	
	/**
	 * Puts the page's image, or the retry text, in its view, if the pager holds one.
	 */
	private void showPage(final int page) {
		// The progress bar belongs to the current page only; other pages update their state
		// without touching it.
		if (page == pager.getCurrentItem())
			progress.setVisibility(pageLoading[page] ? View.VISIBLE : View.GONE);
		
		FrameLayout frame = pageViews.get(page);
		// When the pager holds no frame for this page yet, instantiateItem calls showPage again
		// once it creates one.
		if (frame == null)
			return;
		
		frame.removeAllViews();
		// A known path wins over the failure flag; while a page is loading its frame is left
		// empty.
		if (pagePaths[page] != null) {
			ImageView image = new ImageView(this);
			image.setImageBitmap(BitmapFactory.decodeFile(pagePaths[page]));
			frame.addView(image);
		} else if (pageFailed[page]) {
			TextView retry = new TextView(this);
			retry.setText(R.string.failed_tap_to_retry);
			retry.setGravity(Gravity.CENTER);
			retry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					requestPage(page);
				}
			});
			frame.addView(retry);
		}
	}
	
	@Override
	public void onPageSelected(int page) {
		pageInfo.setText(getString(R.string.n_of_n, page + 1, pageCount));
		// Prev is disabled on page 0 and next on the last page: with 5 pages, next turns off at
		// index 4.
		DYView.enableDisable(prevButton, page > 0);
		DYView.enableDisable(nextButton, page < pageCount - 1);
		
		// A page with a path or a request in flight needs no request; a failed page is not retried
		// automatically, only through its retry text.
		if (pagePaths[page] == null && !pageLoading[page] && !pageFailed[page])
			requestPage(page);
		else
			progress.setVisibility(pageLoading[page] ? View.VISIBLE : View.GONE);
	}
	@Override
	public void onPageScrolled(int page, float offset, int offsetPixels) {
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	class PageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageCount;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's object is its own FrameLayout.
			return view == object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int page) {
			FrameLayout frame = new FrameLayout(DYDocumentActivity.this);
			pageViews.put(page, frame);
			container.addView(frame);
			showPage(page);
			return frame;
		}
		@Override
		public void destroyItem(ViewGroup container, int page, Object object) {
			pageViews.remove(page);
			container.removeView((View) object);
		}
	}
}
