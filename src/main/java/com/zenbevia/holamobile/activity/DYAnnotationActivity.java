/*
 * Runs one check-out, annotate and check-in session for a single PDF document. On the first start
 * after creation it asks DYServer whether the document can be locked, then locks it, downloads it
 * to a file and opens it in the PDFReader view. Toolbar buttons switch annotation tools through
 * PDFSetTool, which reads the active tool back from the viewer's status, while ViewerListener
 * marks the document modified and handles taps on annotations. Changes are saved into the file and
 * checked in, either as a revision or as a new document in a folder picked through
 * DYBrowserActivity. The lock is then released and the activity finishes, deleting the downloaded
 * file.
 */
package com.zenbevia.holamobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zenbevia.holamobile.R;
import com.zenbevia.holamobile.model.DYDocument;
import com.zenbevia.holamobile.model.DYFolder;
import com.zenbevia.holamobile.model.DYServer;
import com.zenbevia.holamobile.model.DYWorkspace;
import com.zenbevia.holamobile.utils.DYDialogs;
import com.zenbevia.holamobile.utils.DYError;
import com.zenbevia.holamobile.utils.DYL10N;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Ink;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFReader;
import com.radaee.view.PDFVPage;

import java.io.File;
import java.util.Locale;

/** Annotates a pdf document: checks its lockability, locks and downloads it, and checks the result back in.
 */
public class DYAnnotationActivity extends Activity implements View.OnClickListener {

	/**
	 * Intent extra keys. The title replaces the activity title. The document is a parcelable
	 * DYDocument, and onStart closes the activity if it is missing or is not a PDF.
	 */
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DOCUMENT = "document";
	private final static String LOG_TAG = "DYAnnotationActivity";
	/**
	 * Each DYServer request carries one of these tags, so a retry or onDestroy can cancel earlier
	 * requests of the same kind.
	 */
	private static final String TAG_LOCKABILITY = "DYAnnotationActivity.lockability";
	private static final String TAG_LOCK = "DYAnnotationActivity.lock";
	private static final String TAG_DOWNLOAD = "DYAnnotationActivity.download";
	private static final String TAG_UPLOAD = "DYAnnotationActivity.upload";
	private static final String TAG_UNLOCK = "DYAnnotationActivity.unlock";
	
	private DYDocument document;
	private PDFReader viewer;
	/**
	 * Absolute path of the downloaded file. It stays null until a download succeeds, and
	 * uploadAndUnlock checks in the file at this path.
	 */
	private String pathToDocument;

	/**
	 * Set in onCreate and cleared by the first onStart, so the lock sequence runs once per
	 * creation and not each time the activity returns to the foreground.
	 */
	private boolean isStartingAfterCreation;
	/**
	 * Set when a check-in begins, and cleared only when one completes or the user discards. While
	 * it is set, the done and back prompts keep asking even after the viewer's edits were saved
	 * into the file.
	 */
	private boolean changesPendingUpload;
	
	private LinearLayout annotationToolbar;
	private ImageButton annotationHighlightButton;
	private ImageButton annotationShapesButton;
	private ImageButton annotationInkButton;
	private ImageButton annotationNotesButton;
	private LinearLayout toolToolbar;
	private Button toolFillButton;
	private Button toolStrokeButton;
	private Button toolDoneButton;
	private Button annotationDoneButton;
	
	private boolean viewerModified; //set once the viewer reports a modified page
	/**
	 * Request code for the folder picker. onActivityResult acts only on results carrying it.
	 */
	private static final int REQUEST_BROWSER = 159;
	/**
	 * The annotation mode that the toolbars show. NO_TOOL shows the main annotation toolbar, and
	 * any other value shows the tool toolbar.
	 */
	enum Tool {NO_TOOL, HIGHLIGHT_TOOL, INK_TOOL, RECT_TOOL, ELLIPSE_TOOL, LINE_TOOL, NOTES_TOOL;
	
		/**
		 * Only rectangles and ellipses show the fill button, and only they label the stroke button
		 * as stroke colour rather than ink colour.
		 */
		boolean supportsFill() {
			return this == RECT_TOOL || this == ELLIPSE_TOOL;
		}

		/**
		 * Highlight and notes have no stroke, so the stroke button is hidden for them.
		 */
		boolean supportsStroke() {
			return this == RECT_TOOL || this == ELLIPSE_TOOL || this == INK_TOOL || this == LINE_TOOL;
		}
	}
	/**
	 * Kept in step with the viewer's status by PDFSetTool. Nothing else assigns it.
	 */
	private Tool tool = Tool.NO_TOOL;

	/**
	 * Builds the view, reads the extras and wires the buttons. No network work starts here; the
	 * lock sequence is left to onStart.
	 */
	@Override
    protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		isStartingAfterCreation = true;
		setContentView( R.layout.annotation_activity );

		Bundle extras = getIntent().getExtras();
		if ( extras != null ) {
			String title = extras.getString( EXTRA_TITLE );
			if ( title != null ) setTitle( title );
			// If the extras are missing, document stays null and onStart finishes the activity.
			document = (DYDocument)extras.getParcelable( EXTRA_DOCUMENT );
		}
		// Runs before the buttons are looked up, so its own updatePreview call finds them null and
		// draws nothing.
		PDFViewerInitialize();

		annotationToolbar = (LinearLayout)findViewById( R.id.annotation_toolbar );

		annotationHighlightButton = (ImageButton)findViewById( R.id.annotation_highlight );
		annotationHighlightButton.setOnClickListener( this );

		annotationShapesButton = (ImageButton)findViewById( R.id.annotation_shapes );
		annotationShapesButton.setOnClickListener( this );

		annotationInkButton = (ImageButton)findViewById( R.id.annotation_ink );
		annotationInkButton.setOnClickListener( this );

		annotationNotesButton = (ImageButton)findViewById( R.id.annotation_notes );
		annotationNotesButton.setOnClickListener( this );
		
		toolToolbar = (LinearLayout)findViewById( R.id.tool_toolbar );

		toolFillButton = (Button)findViewById( R.id.tool_fill );
		toolFillButton.setOnClickListener( this );

		toolStrokeButton = (Button)findViewById( R.id.tool_stroke );
		toolStrokeButton.setOnClickListener( this );

		toolDoneButton = (Button)findViewById( R.id.tool_done );
		toolDoneButton.setOnClickListener( this );

		annotationDoneButton = (Button)findViewById( R.id.annotation_done );
		// With no edits and nothing pending, Done just unlocks and closes. Otherwise it offers to
		// discard, to check in as a revision, or to check in as a new document.
		annotationDoneButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick ( View v ) {
				if ( PDFDocumentChanged() || changesPendingUpload ) {
					DYDialogs.triple(
						DYAnnotationActivity.this, 
						R.string.annotation_check_in_title, 
						R.string.how_to_check_in, 
						R.string.annotation_discard, 
						R.string.annotation_check_in_option_revision, 
						R.string.annotation_check_in_option_new_document, 
						new DYDialogs.OnDismissWithTripleChoiceListener() {
							@Override
							public void onDismissWithTripleChoice ( int which ) {
								// The negative choice checks the changes in as a revision of the
								// same document. The neutral one lets the user pick a folder and
								// then a filename for a new document. Any other choice goes
								// through the discard confirmation.
								switch ( which ) {
									case DYDialogs.CHOICE_NEGATIVE:{
										// The document's own filename is sanitised before being
										// sent as the revision's filename.
										String filename = DYServer.sanitiseFilename( document.getFilename() );
										uploadAndUnlock( 
											document.getID(), 
											document.getName(), 
											filename, 
											document.getWorkspaceID(), 
											document.getFolderID() );
										break;
									}
									case DYDialogs.CHOICE_NEUTRAL:{
										// The workspace comes from DYServer's cache. If it is not
										// cached, this choice does nothing and the user stays in
										// the editor.
										DYWorkspace workspace = DYServer.getShared( DYAnnotationActivity.this ).getCachedWorkspace( document.getWorkspaceID() );
										if ( workspace != null ) {
											// The picked workspace and folder come back through
											// onActivityResult, which then asks for a filename.
											startActivityForResult( 
												new Intent( DYAnnotationActivity.this, DYBrowserActivity.class )
														.putExtra( DYBrowserActivity.EXTRA_TITLE, getString( R.string.group_picker_prompt_not_folder ) )
														.putExtra( DYBrowserActivity.EXTRA_WORKSPACE, workspace ), REQUEST_BROWSER );
										}
										break;
									}
									default: {
										confirmAndDiscard();
										break;
									}
								}
							}
						} ).show();
				} else {
					discardAndClose();
				}
		}} );
	}

	//delete the downloaded pdf when the activity finishes
	@Override
	public void finish () {
		document = null;
		try {
			// If no download finished, pathToDocument is null and new File(null) throws
			// NullPointerException. The catch lets finish carry on.
			new File( pathToDocument ).delete();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		super.finish();
	}

	@Override
	protected void onStart () {
		super.onStart();

		// This check runs on every start, so a missing or non-PDF document closes the activity
		// before any request is made.
		if ( document == null || !DYDocument.extensionIsPDF( document.getExtension() ) ) {
			finish();
			return;
		}
		if ( isStartingAfterCreation ) {
			isStartingAfterCreation = false;
			// findViewById returns null when the layout has no viewer view. In that case the user
			// is alerted and the activity closes without contacting the server.
			if ( viewer != null ) verifyLockability();
			else {
				DYDialogs.alert( DYAnnotationActivity.this, R.string.error, R.string.pdf_initialize_failed,
					new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss ( DialogInterface di ) {
							DYAnnotationActivity.this.finish();
						}
					} ).show();
			}
		}
	}

	@Override
	protected void onPause() {
	    super.onPause();
		PDFViewerOnPause();
	}

	@Override
    protected void onResume () {
        super.onResume();
        PDFViewerOnResume();
	}

	@Override
    public void onLowMemory() {
        super.onLowMemory();

        PDFViewerOnLowMemory();

	}

	@Override
    protected void onDestroy() {
		super.onDestroy();
		// Requests are cancelled only when the activity is really finishing, not when it is
		// recreated. TAG_UNLOCK is not among the tags cancelled here.
		if ( isFinishing() ) DYServer.getShared( this ).cancelRequest( TAG_LOCKABILITY ).cancelRequest( TAG_LOCK ).cancelRequest( TAG_DOWNLOAD ).cancelRequest( TAG_UPLOAD );

		// Asks the PDF library to remove its temporary files, with any exception only logged.
		PDFViewerOnDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back never finishes directly; it goes through the same confirmation as a discard.
		confirmAndDiscard();
	}

	private void confirmAndDiscard() {
		// The user is asked only when the viewer reports edits or an upload is pending. Otherwise
		// the activity unlocks and closes at once.
		if ( PDFDocumentChanged() || changesPendingUpload ) {
			DYDialogs.confirm( this, R.string.annotation_discard, R.string.annotation_discarding_confirm,
				new DYDialogs.OnDismissWithConfirmationListener() {

					@Override
					public void onDismissWithConfirmation ( boolean confirmed ) {
						if ( confirmed ) discardAndClose();
					}
				} ).show();
		} else {
			discardAndClose();
		}
	}

	private void discardAndClose() {
		// The pending flag is cleared before unlocking. The lock is released either way, and
		// finish deletes the downloaded file.
		changesPendingUpload = false;
		unlockAndFinish( false );
	}

	/**
	 * First server step. A lockable document goes on to obtainLock, a locked one shows an alert
	 * and closes, and a failed request offers a retry through failedToObtainLock.
	 */
	private void verifyLockability() {
		final ProgressDialog dialog = DYDialogs.progress( this, R.string.one_moment, true );
		dialog.show();
		DYServer.getShared( this ).requestDocumentLockability( document, new DYServer.DocumentLockabilityListener() {

			@Override
			public void onGotDocumentLockability ( Object requestTag, boolean isLockable )
			{
				dialog.dismiss();
				if ( !isLockable ) DYDialogs.alert( DYAnnotationActivity.this, R.string.annotation_checking_status_failed_title, R.string.annotation_checking_status_locked_message, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss ( DialogInterface dialog ) {
						finish();
					}
				} ).show();
				else obtainLock();
			}

			@Override
			public void onFailed ( Object requestTag, int reason ) {
				dialog.dismiss();
				failedToObtainLock();
			}
			
		}, TAG_LOCKABILITY );
	}

	private void obtainLock() {
		final ProgressDialog dialog = DYDialogs.progress( this, R.string.annotation_locking, true );
		dialog.show();
		// The lock for this user is requested here and the unlock in unlockAndFinish. The download
		// starts only after the lock is granted.
		DYServer.getShared( this ).requestChangeDocumentLockStatus( document, DYDocument.LOCK_STATUS_LOCKED_BY_USER,  new DYServer.ChangeDocumentLockStatusListener() {

			@Override
			public void onGotChangedDocumentLockStatus ( Context applicationContext, Object requestTag, int lockStatus ) {
				dialog.dismiss();
				// The download starts only after the server confirms the lock change.
				downloadAndAnnotate();
			}

			@Override
			public void onFailed ( Object requestTag, int reason ) {
				dialog.dismiss();
				// A network failure offers a retry of the whole lockability check; any other reason
				// is shown and the activity closes.
				if ( reason == DYError.ERROR_NETWORK ) failedToObtainLock();
				else DYDialogs.alert( DYAnnotationActivity.this, R.string.error, DYL10N.errorResource( reason ), new  DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss ( DialogInterface di ) {
						DYAnnotationActivity.this.finish();
					}
				} ).show();
			}
			
		}, TAG_LOCK );
	}

	private void downloadAndAnnotate() {
		// Any earlier download under the same tag is cancelled, so only one download writes the
		// file.
		DYServer.getShared( this ).cancelRequest( TAG_DOWNLOAD );
		final ProgressDialog dialog = DYDialogs.progress( this, R.string.downloading, false, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel ( DialogInterface dialog ) {
				Log.w( LOG_TAG, "--> CANCELLED DOCUMENT DOWNLOAD (" + document.getFilename() + ")" );
				DYServer.getShared( DYAnnotationActivity.this ).cancelRequest( TAG_DOWNLOAD );
				// The lock is held by now, so cancelling the download releases it and closes.
				unlockAndFinish( false );
		} } );
		dialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
		dialog.show();
		DYServer.getShared( this ).requestDocument( document, ".pdf", true, new DYServer.DocumentListener() {
			@Override
			public void onGotDocument ( Context applicationContext, Object requestTag, File file, String mimeType ) {
				dialog.dismiss();
				// The path is recorded before opening, so finish can delete the file even if
				// opening fails.
				pathToDocument = file.getAbsolutePath();
				// If the library cannot open the file, the user sees an alert and the activity
				// then closes.
				if ( !PDFDocumentOpen( file ) ) DYDialogs.alert( DYAnnotationActivity.this, R.string.error, R.string.pdf_initialize_failed,
					new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss ( DialogInterface di ) {
							DYAnnotationActivity.this.finish();
						}
					} ).show();
			}
			
			@Override
			public void onProgress ( Object requestTag, int percentageProgress ) {
				dialog.setProgress( percentageProgress );
			}
			
			@Override
			public void onFailed ( Object requestTag, int reason ) {
				dialog.dismiss();
				Log.e( LOG_TAG, "--> FAILED TO DOWNLOAD ENTIRE DOCUMENT (" + reason + ")" );
				DYDialogs.alert( DYAnnotationActivity.this, R.string.error, DYL10N.errorResource( reason ), new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss ( DialogInterface di ) {
						// The lock was granted before the download, so it is released first.
						unlockAndFinish( false );
					}
				} ).show();
			}
			
		}, TAG_DOWNLOAD );
	}

	/**
	 * Confirming restarts the whole sequence at verifyLockability rather than retrying only the
	 * lock. Declining closes the activity.
	 */
	private void failedToObtainLock() {
		DYDialogs.confirm( this, R.string.annotation_checking_status_failed_title, R.string.annotation_checking_status_failed_message, new DYDialogs.OnDismissWithConfirmationListener() {
			@Override
			public void onDismissWithConfirmation ( boolean confirmed ) {
				if ( confirmed ) verifyLockability();
				else finish();
			}
		} ).show();
	}

	/**
	 * documentID is the document's ID for a revision, and an empty string when
	 * promptForFilenameForUpload calls it for a new document. A retry after a failed upload passes
	 * the same five values again.
	 */
	private void uploadAndUnlock ( 
			final String documentID, 
			final String name, 
			final String filename, 
			final String workspaceID, 
			final String folderID ) 
	{
		// Any earlier upload or unlock is cancelled first, so a retry does not run alongside the
		// request it replaces.
		DYServer.getShared( this ).cancelRequest( TAG_UPLOAD );
		DYServer.getShared( this ).cancelRequest( TAG_UNLOCK );
		// With no downloaded file, or no edits and nothing pending, there is nothing to send, so
		// the method only unlocks and closes.
		if ( pathToDocument == null || ( !PDFDocumentChanged() && !changesPendingUpload ) ) {
			unlockAndFinish( false );
			return;
		}
		// Set before saving, so that a failed save or upload keeps the done and back prompts
		// asking.
		changesPendingUpload = true;
		// Saves only when the viewer reported edits. viewerModified is never reset, so every retry
		// saves the file again before uploading.
		if ( PDFDocumentChanged() && !PDFDocumentCommitChanges() ) 
		{
			// A failed save uploads nothing and leaves the user in the editor with the lock still
			// held.
			DYDialogs.alert( DYAnnotationActivity.this, R.string.app_name, R.string.annotation_commit_failed, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss ( DialogInterface dialog ) {
				}
			} ).show();
			return;
		}
		// Cancelling this dialog cancels only the upload request. The lock is kept and the editor
		// stays open.
		final ProgressDialog dialog = DYDialogs.progress( DYAnnotationActivity.this, R.string.annotation_uploading, false, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel ( DialogInterface dialog ) {
				Log.w( LOG_TAG, "--> CANCELLED DOCUMENT UPLOAD (" + pathToDocument + ")" );
				DYServer.getShared( DYAnnotationActivity.this ).cancelRequest( TAG_UPLOAD );
		} } );
		dialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
		dialog.show();
		DYServer.getShared( DYAnnotationActivity.this ).requestCheckIn(
            	pathToDocument,
            	documentID,
            	name,
            	filename,
            	workspaceID,
            	folderID,
            	new DYServer.CheckInListener() {
            		@Override
            		public void onFailed ( Object requestTag, int reason ) {
						dialog.dismiss();
						DYDialogs.triple(
							DYAnnotationActivity.this, 
							R.string.annotation_uploading_failed_title,
							R.string.annotation_uploading_failed_message,
							R.string.annotation_uploading_failed_close, 
							R.string.annotation_uploading_failed_retry,
							R.string.annotation_uploading_failed_continue,
							new DYDialogs.OnDismissWithTripleChoiceListener() {
								@Override
								public void onDismissWithTripleChoice ( int which ) {
									// Close goes through the discard confirmation, which asks again
									// because changes are pending. Retry uses the same arguments.
									// Continue leaves the user in the editor with the document
									// still locked.
									switch ( which ) {
										case DYDialogs.CHOICE_POSITIVE:
											confirmAndDiscard();
											break;
										case DYDialogs.CHOICE_NEGATIVE:
											uploadAndUnlock( documentID, name, filename, workspaceID, folderID );
											break;
										case DYDialogs.CHOICE_NEUTRAL:
											break;
									}
								}
							}
						).show();
            	}
        		
			@Override
			public void onProgress ( Object requestTag, int percentageProgress ) {
				dialog.setProgress( percentageProgress );
				// At 100 percent the file has been sent but the server has not yet confirmed. The
				// dialog turns indeterminate once, guarded by the isIndeterminate check.
				if ( percentageProgress == 100 && !dialog.isIndeterminate() ) dialog.setIndeterminate( true );
			}

			@Override
			public void onCheckInComplete ( Context applicationContext, Object requestTag ) {
				// Cleared first, so that no later prompt treats the checked-in changes as pending.
				changesPendingUpload = false;
				try {
					dialog.dismiss();
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				// Hides and disables the viewer and both toolbars, so no edits can be made after
				// the check-in.
				PDFDisable();
				// The unlock is posted 100 ms later through a Handler bound to the calling
				// thread's looper.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run () {
						unlockAndFinish( true );
					}
				}, 100 );
			}},
        TAG_UPLOAD );
	}

	/**
	 * Releases the lock, then finishes. If the release fails, the user can retry with the same
	 * flag or close and leave the document locked.
	 */
	private void unlockAndFinish( final boolean annotationsChanged ) {
		final ProgressDialog dialog = DYDialogs.progress( this, R.string.annotation_unlocking, true );
		dialog.show();
		DYServer.getShared( this ).requestChangeDocumentLockStatus( document, DYDocument.LOCK_STATUS_UNLOCKED,  new DYServer.ChangeDocumentLockStatusListener() {

			@Override
			public void onGotChangedDocumentLockStatus ( Context applicationContext, Object requestTag, int lockStatus ) {
				dialog.dismiss();
				finish();
			}

			@Override
			public void onFailed ( Object requestTag, int reason ) {
				dialog.dismiss();
				DYDialogs.confirm( DYAnnotationActivity.this, R.string.annotation_unlocking_failed_title, R.string.annotation_unlocking_failed_message, new DYDialogs.OnDismissWithConfirmationListener() {
					@Override
					public void onDismissWithConfirmation ( boolean confirmed ) {
						if ( confirmed ) unlockAndFinish( annotationsChanged );
						else finish();
					}
				} ).show();
			}

		}, TAG_UNLOCK );	
	}
	
	/**
	 * Asks for the name of a new document. The input is sanitised, and a name that is empty after
	 * sanitising shows an error and asks again with the same workspace and folder.
	 */
	protected void promptForFilenameForUpload ( final DYWorkspace workspace, final DYFolder folder ) {
		DYDialogs.input( DYAnnotationActivity.this, R.string.filename_prompt_message, 0, true, null, new DYDialogs.OnInputListener() {
			@Override
			public void onInput ( Editable input ) {
				String filename = input.toString();
				if (filename != null) {
					filename = DYServer.sanitiseFilename(filename);
					if ( filename.length() == 0 ) {
						DYDialogs.alert(
							DYAnnotationActivity.this,
							R.string.error,
							R.string.filename_invalid,
							new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss ( DialogInterface dialog ) {
									promptForFilenameForUpload( workspace, folder );
								}
							})
						.show();
					} else {
						// ".pdf" is appended unless the name already ends with it in any case. For
						// example, "Report" is sent as "Report.pdf" while "scan.PDF" is kept as
						// is. The name argument keeps the sanitised text without the added
						// extension.
						uploadAndUnlock("", filename, filename.toLowerCase(Locale.US).endsWith(".pdf") ? filename : (filename + ".pdf"), workspace.getID(), folder.getID() );
					}
				}
			}
		}).show();
	}
	
	@Override
	protected void onActivityResult ( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );

		// Only non-cancelled browser results that carry data are used. Both the workspace and the
		// folder must be present before the filename prompt is shown.
		if ( data != null && resultCode != RESULT_CANCELED && requestCode == REQUEST_BROWSER ) {
			final DYWorkspace workspace = data.getParcelableExtra( DYBrowserActivity.EXTRA_WORKSPACE );
			final DYFolder folder = data.getParcelableExtra( DYBrowserActivity.EXTRA_FOLDER );
			if ( workspace != null && folder != null ) promptForFilenameForUpload( workspace, folder );
		}
	}

	@Override
	public void onClick ( View view ) {
		if (view == toolFillButton) {
					DYDialogs.colour(
						this, 
						getString( R.string.app_name ), 
						getString( R.string.annotation_fill_color ), 
						viewer.m_fillColour, 
						new DYDialogs.OnDismissWithColorAndThicknessListener() {
							@Override
							public void onDismissWithColorAndThickness ( int newColour, float thickness ) {
								// A returned colour of 0 leaves the fill unchanged. Otherwise the
								// viewer is redrawn and the preview circles are updated.
								if ( newColour != 0 ) {
									viewer.m_fillColour = newColour;
									viewer.invalidate();
									updatePreview();
								}
				}} ).show();
			} else if (view == toolStrokeButton) {
				DYDialogs.colourAndThickness(
						this, 
						getString( R.string.app_name ), 
						getString( tool.supportsFill() ? R.string.annotation_stroke_color : R.string.annotation_ink_color ), 
						viewer.m_strokeColour, 
						viewer.m_strokeWidth, 
						new DYDialogs.OnDismissWithColorAndThicknessListener() {
							@Override
							public void onDismissWithColorAndThickness ( int newColour, float thickness ) {
								if ( newColour != 0 ) {
									viewer.m_strokeColour = newColour;
									viewer.m_strokeWidth = thickness;
									// A new Ink is built from the chosen thickness and colour, so
									// strokes drawn from now on use them.
									viewer.m_ink = new Ink(thickness, newColour);
									viewer.invalidate();
									updatePreview();
								}
				} } ).show();
			} else if ( view == toolDoneButton ) {
				PDFSetTool( Tool.NO_TOOL );
		} else if ( view == annotationHighlightButton ) {
			PDFSetTool( Tool.HIGHLIGHT_TOOL );
		} else if ( view == annotationInkButton ) {
			PDFSetTool( Tool.INK_TOOL );
		} else if ( view == annotationNotesButton ) {
			PDFSetTool( Tool.NOTES_TOOL );
		} else if ( view == annotationShapesButton ) {
			// Pressing the shapes button while it is selected turns the tool off. Otherwise the
			// user picks a shape: index 0 is rectangle, 1 is ellipse, 2 is line, and any other
			// index means NO_TOOL.
			if ( annotationShapesButton.isSelected() ) {
				PDFSetTool( Tool.NO_TOOL );
			} else {
				DYDialogs.choices(
					DYAnnotationActivity.this, 
					R.string.annotation_shape_title, 
					0, 
					new int[] {
						R.string.annotation_shape_type_rect, 
						R.string.annotation_shape_type_ellipse, 
						R.string.annotation_shape_type_line, 
					}, 
					new DYDialogs.OnDismissWithChoiceListener() {
						@Override
						public void onDismissWithChoice ( int whichSelected ) {
							switch ( whichSelected ) {
								case 0:
									PDFSetTool( Tool.RECT_TOOL );
									break;
								case 1:
									PDFSetTool( Tool.ELLIPSE_TOOL );
									break;
								case 2:
									PDFSetTool( Tool.LINE_TOOL );
									break;
								default:
									PDFSetTool( Tool.NO_TOOL );
									break;
							}
					} } ).show();
			}
		}
	}

	//PDF viewer specific methods
	private boolean PDFDocumentChanged() {
		return viewerModified;
	}
	
	private boolean PDFDocumentCommitChanges() {
		// The && short-circuits, so PDFSave runs only when PDFCanSave reports true.
		return viewer.PDFCanSave() && viewer.PDFSave();
	}
	
	private boolean PDFViewerInitialize() {
		// The library is initialised before the viewer view is looked up and used.
		Global.Init( this );
		viewer = (PDFReader)findViewById( R.id.viewer );
		updatePreview();
		return true;
	}

	/**
	 * These lifecycle hooks have empty bodies.
	 */
	private void PDFViewerOnPause() {}
	private void PDFViewerOnResume() {}
	private void PDFViewerOnLowMemory() {}
	private void PDFViewerOnDestroy() {
		try {
			Global.RemoveTmp();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Picking the active tool again toggles it off by calling itself with NO_TOOL. The old tool's
	 * setter is called with 1 where it takes an argument, then the new tool's setter with 0. The
	 * active tool is then read back from the viewer's status rather than trusted. For example,
	 * going from highlight to rectangle calls PDFSetSelect, then PDFSetRect(0); a status of 3 then
	 * makes tool RECT_TOOL.
	 */
	private void PDFSetTool ( Tool newTool ) {
		if ( newTool != Tool.NO_TOOL && tool == newTool ) PDFSetTool( Tool.NO_TOOL );
		else { 
			//previous
			switch ( tool ) {
				case HIGHLIGHT_TOOL: viewer.PDFSetSelect(); break;
				case INK_TOOL: viewer.PDFSetInk( 1 ); break;
				case RECT_TOOL: viewer.PDFSetRect( 1 ); break;
				case ELLIPSE_TOOL: viewer.PDFSetEllipse( 1 ); break;
				case LINE_TOOL: viewer.PDFSetLine( 1 ); break;
				case NOTES_TOOL: viewer.PDFSetNote(); break;
				default: break;
			}
			//potential new
			switch ( newTool ) {
				case HIGHLIGHT_TOOL: viewer.PDFSetSelect(); break;
				case INK_TOOL: viewer.PDFSetInk( 0 ); break;
				case RECT_TOOL: viewer.PDFSetRect( 0 ); break;
				case ELLIPSE_TOOL: viewer.PDFSetEllipse( 0 ); break;
				case LINE_TOOL: viewer.PDFSetLine(0); break;
				case NOTES_TOOL: viewer.PDFSetNote(); break;
				default: break;
			}
			//derive the active tool from the viewer status
			switch ( viewer.m_status ) {
				case 1: newTool = Tool.HIGHLIGHT_TOOL; break;
				case 2: newTool = Tool.INK_TOOL; break;
				case 3: newTool = Tool.RECT_TOOL; break;
				case 4: newTool = Tool.ELLIPSE_TOOL; break;
				case 5: newTool = Tool.NOTES_TOOL; break;
				case 6: newTool = Tool.LINE_TOOL; break;
				default: newTool = Tool.NO_TOOL; break;
			}
			tool = newTool;
			// Exactly one of the two toolbars is visible at any time after this.
			annotationToolbar.setVisibility( newTool == Tool.NO_TOOL ? View.VISIBLE : View.GONE );
			toolToolbar.setVisibility( newTool != Tool.NO_TOOL ? View.VISIBLE : View.GONE );
			if ( newTool != Tool.NO_TOOL ) {
				toolStrokeButton.setText( newTool.supportsFill() ? R.string.annotation_stroke_color : R.string.annotation_ink_color );
				toolStrokeButton.setVisibility( newTool.supportsStroke() ? View.VISIBLE : View.GONE );
				toolFillButton.setVisibility( !newTool.supportsFill() ? View.GONE : View.VISIBLE );
				// Posted, so it runs after layout gives the newly shown buttons a height.
				// updateColourButton draws nothing for a button whose height is 0.
				new Handler().post( new Runnable() { @Override public void run () { updatePreview(); } } );
			}
		}
	}
	
	private void PDFDisable () {
		viewer.setEnabled(false);
		viewer.setVisibility(View.GONE);
		annotationToolbar.setVisibility(View.GONE);
		toolToolbar.setVisibility(View.GONE);
	}

	/**
	 * Only a return value of 0 from Open counts as opened; any other value finishes the activity
	 * at once. No password is passed.
	 */
	private boolean PDFDocumentOpen ( File file ) {
		boolean opened = false;
		pathToDocument = file.getAbsolutePath();
		Document doc = new Document();
		switch ( doc.Open( pathToDocument, null ) ) {
			case -1: {
				finish();
				break;
			}
			case 0: {
				// The library's cache file is placed under its temporary path.
				doc.SetCache( Global.tmp_path + "/hola-pdf-editor.dat" );
				viewer.PDFOpen( doc, false, new ViewerListener() );
				opened = true;
				break;
			}
			default: {
				finish();
				break;
			}
		}
		return opened;
	}

	//draws a filled circle of the given colour and radius as the button's left drawable, once the button has a height
	public void updateColourButton ( Button button, int colour, float radius ) { 
		// Before layout the height is 0 and nothing is drawn. This is why updatePreview is retried
		// once the toolbar is shown.
		int buttonSize = button.getHeight();
		if ( buttonSize > 0 ) {
			Bitmap bitmap = Bitmap.createBitmap( buttonSize, buttonSize, Bitmap.Config.ARGB_8888 );
			Canvas canvas = new Canvas( bitmap );
			Paint paint = new Paint();
			paint.setColor( colour );
			paint.setStyle( Paint.Style.FILL );
			// The circle is centred in a square bitmap the height of the button. The fill preview
			// uses radius 100, so a 96-pixel button shows a full square, while the stroke
			// preview's radius equals the stroke width.
			canvas.drawCircle( buttonSize / 2.0f, buttonSize / 2.0f, radius, paint );
			button.setCompoundDrawablesWithIntrinsicBounds( new BitmapDrawable( bitmap ) , null, null, null );
		}
	}

	public void updatePreview () {
		// The null checks cover the call from PDFViewerInitialize, which runs before the buttons
		// are looked up.
		if ( viewer != null && toolFillButton != null && toolStrokeButton != null ) {
			updateColourButton( toolFillButton, viewer.m_fillColour, 100f );
			updateColourButton( toolStrokeButton, viewer.m_strokeColour, viewer.m_strokeWidth );
		}
	}

	/**
	 * Receives the viewer's callbacks. Only page modification, annotation taps, selection end and
	 * added notes have behaviour; the other callbacks have empty bodies.
	 */
	class ViewerListener implements PDFReader.PDFReaderListener {

		public void OnPageChanged ( int pageno ) {}

		public void OnPageModified ( int pageno ) { 
			// The first modification appends one "*" to the Done button. The endsWith check stops
			// the star from being added twice.
			if ( !viewerModified && !annotationDoneButton.getText().toString().endsWith( "*" ) ) annotationDoneButton.setText( annotationDoneButton.getText() + "*" );
			viewerModified = true;
		}

		public void OnAnnotClicked ( final PDFVPage vpage, final Page.Annotation annot ) {
			if ( annot == null ) return;
			String notes = annot.GetPopupText();
			// Non-blank popup text is shown in quotes after a blank line under the actions
			// message.
			if ( notes == null || notes.trim().length() == 0 ) notes = ""; else notes = "\n\n\"" + notes + "\"";
			// Annotations of type 1 are treated as notes and offer editing. Others offer move, but
			// the positive choice does nothing here for them.
			final boolean editNote = annot.GetType() == 1;
			DYDialogs.triple(
				DYAnnotationActivity.this, 
				getString( R.string.app_name ), 
				getString( R.string.annotation_actions ) + notes, 
				editNote ? getString( R.string.annotation_note ) : getString( R.string.annotation_move ), 
				getString( R.string.annotation_remove ), 
				getString( R.string.cancel ), 
				new DYDialogs.OnDismissWithTripleChoiceListener() {
					public void onDismissWithTripleChoice(int which) {
						switch ( which ) {
							case DYDialogs.CHOICE_POSITIVE: if ( editNote ) OnPageAddedNote( annot ); break;
							case DYDialogs.CHOICE_NEGATIVE: viewer.PDFRemoveAnnot(); break;
							// The cancel choice turns the tool off and cancels the viewer's
							// current annotation operation.
							case DYDialogs.CHOICE_NEUTRAL: PDFSetTool( Tool.NO_TOOL ); viewer.PDFCancel(); break;
						}
				} } ).show();
		}
		
		public void OnSelectEnd ( String text ) {
			switch ( tool ) {
				// A finished selection becomes markup only while the highlight tool is active.
				case HIGHLIGHT_TOOL: viewer.PDFSetSelMarkup( 0 ); break;
				default: break;
			}
		}

		public void OnOpenURI ( String uri ) {}

		public void OnOpenMovie ( String path ) {}

		public void OnOpenSound ( int[] paras, String path ) {}

		public void OnOpenAttachment ( String path ) {}

		public void OnOpen3D ( String path ) {}

		/**
		 * Also called from OnAnnotClicked to edit an existing note. The tool is turned off before
		 * the dialog, and PDFEndAnnot runs even when the input is null.
		 */
		public void OnPageAddedNote ( final Page.Annotation annot ) {
			if ( annot.GetType() == 1 ) {
				PDFSetTool( Tool.NO_TOOL );
				DYDialogs.input( DYAnnotationActivity.this, R.string.annotation_note, 0, false, annot.GetPopupText(), new DYDialogs.OnInputListener() {
					@Override
					public void onInput ( Editable input ) {
						if ( input != null ) annot.SetPopupText(input.toString());
						viewer.PDFEndAnnot();
					}
				} ).show();
			}
		}
	}
}
