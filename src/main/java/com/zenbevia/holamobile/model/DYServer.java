/*
 * A single shared object builds SOAP requests from XML asset templates, sends them through
 * DYSOAPTask and turns each reply into model objects passed to typed listener callbacks.
 * requestLogIn has to succeed before any other request, because it stores the DYSession whose ID,
 * user ID and server address all other requests read. Every request goes through addRequest, which
 * keys the task by the caller's tag and wraps the listener so the tag is dropped once the task
 * finishes or fails. Reply bodies are read with XPath queries. Downloads land as DIME files in a
 * private directory and are then split into an envelope file and attachment files.
 */
package com.zenbevia.holamobile.model;

import android.content.Context;
import android.util.Log;

import com.zenbevia.holamobile.utils.DYError;
import com.zenbevia.holamobile.utils.DYSOAP;
import com.zenbevia.holamobile.utils.DYSOAPTask;
import com.zenbevia.holamobile.utils.DYXML;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class DYServer {
    private static final String LOG_TAG = "DYServer";
    /**
     * Appended to the user-supplied server address after it has gained a scheme and a trailing
     * slash, giving the single endpoint that every later request is posted to.
     */
    private static final String API_PATH = "webservices/QuetzacoWebServices";
    /**
     * Matched by exact string equality, so entries are lower case and have no leading period.
     */
    private static final String[] EXTENSIONS_SUPPORTED_BY_PAGE_VIEWER = {"pdf", "doc", "docx", "xls", "xlsx", "dot", "ppt", "pptx", "txt"};
    /**
     * Created lazily by getShared; the Context from the first call is the one kept for the life of
     * the process.
     */
    private static DYServer _sharedServer = null;
    private final Context context;
    /**
     * In-flight tasks keyed by the caller's tag. A second request with an equal tag replaces the
     * stored entry, so cancelling by tag reaches only the latest task for that tag.
     */
    private HashMap<Object, DYSOAPTask> tasks;
    /**
     * Filled only by requestWorkspaces and keyed by workspace ID; each successful reply rebuilds
     * it from scratch.
     */
    private HashMap<String, DYWorkspace> cachedWorkspaces;
    /**
     * Holds the DIME files streamed from the server and the envelope and attachment files split
     * out of them.
     */
    private File downloadDir;
    /**
     * Null until a login reply carries a user ID. Every request except login reads its ID, its
     * user's ID or its address, so those requests expect a prior successful login.
     */
    private DYSession session;

    private DYServer(Context context) {
        this.context = context;
        tasks = new HashMap<>();
        cachedWorkspaces = new HashMap<>();
        // Context.getDir creates the directory if it does not exist yet, so later writes can
        // assume it is there.
        downloadDir = context.getDir("downloaded", Context.MODE_PRIVATE);
        session = null;
    }

    /**
     * Not synchronized; later calls return the same instance and ignore the Context they pass.
     */
    public static DYServer getShared(Context context) {
        if (_sharedServer == null) {
            _sharedServer = new DYServer(context);
        }
        return _sharedServer;
    }

    public DYSession getSession() {
        return session;
    }

    /**
     * Returns null while no login has succeeded, rather than failing.
     */
    public DYUser getUser() {
        return session == null ? null : session.user;
    }

    public DYWorkspace getCachedWorkspace(String workspaceID) {
        return cachedWorkspaces.get(workspaceID);
    }

    /**
     * Returns a fresh list, so callers can change it without touching the cache. Its order follows
     * HashMap iteration, not the server's order.
     */
    public List<DYWorkspace> getCachedWorkspaces() {
        return new ArrayList<>(cachedWorkspaces.values());
    }

    /**
     * If any of the three inputs is blank, the listener gets ERROR_INPUT and nothing is sent.
     * Otherwise the address is normalised and the login template is filled with the user name and
     * password.
     */
    public final void requestLogIn(String baseServerAddress, String username, String password, final LogInListener listener, final Object tag) {
        if (!StringUtils.isBlank(baseServerAddress) && !StringUtils.isBlank(username) && !StringUtils.isBlank(password)) {
            // The prefix check accepts both http and https as given; anything else is treated as a
            // bare host and gets https.
            if (!baseServerAddress.startsWith("http")) {
                baseServerAddress = "https://" + baseServerAddress;
            }
            baseServerAddress = !baseServerAddress.endsWith("/") ? baseServerAddress + "/" : baseServerAddress;
            baseServerAddress += API_PATH;
            // The anonymous listener can only capture an effectively final local, and
            // baseServerAddress has been reassigned above, so a final copy is made.
            final String finalBaseServerAddress = baseServerAddress;
            // Uses the overload that takes an explicit address, because no session exists yet to
            // supply one.
            addRequest(baseServerAddress, new DYSOAPTask.Listener() {
                @Override
                public void onFailed(DYSOAPTask task, int reason) {
                    listener.onFailed(tag, reason);
                }

                @Override
                public void onFinishWithFile(DYSOAPTask task, File downloadedFile) {

                }

                @Override
                public void onFinishWithBody(DYSOAPTask task, String SOAPBody) {
                    // Reads four values in order: user ID, last name, first name and session ID.
                    // Only a missing user ID is treated as a failed login.
                    String[] values = DYXML.valuesAtXPathLocations(SOAPBody, "/ResultData/models/User[1]/strObjectId", "/ResultData//strLastName[1]", "/ResultData//strFirstName[1]", "/ResultData/userSession[1]/Session/objectId");
                    if (values[0] == null) {
                        // A failed login also discards any session from an earlier login, and the
                        // raw reply body is logged.
                        session = null;
                        Log.w(LOG_TAG, SOAPBody);
                        listener.onFailed(tag, DYError.ERROR_SERVER);
                    } else {
                        // The display name is built as "Last, First"; a missing part shows as the
                        // text "null" through string concatenation.
                        DYUser user = new DYUser(values[0], values[1] + ", " + values[2]);
                        // The session keeps the full endpoint address so the shorter addRequest
                        // overload can reuse it for all later calls.
                        session = new DYSession(values[3], finalBaseServerAddress, user);
                        listener.onLoggedIn(context, tag, user);
                    }
                }
            }, tag, DYSOAP.envelopeFromBody(DYXML.fromAssetWithXPathReplacements(context, "login.xml", "//strLoginName", username, "//strPassword", password)), false, null);
        } else {
            listener.onFailed(tag, DYError.ERROR_INPUT);
        }
    }

    /**
     * Expects a logged-in session, since the envelope below reads the session ID and user ID.
     */
    public final void requestWorkspaces(final WorkspacesListener listener, final Object tag) {

        addRequest(new DYSOAPTask.Listener() {
            @Override
            public void onFailed(DYSOAPTask task, int reason) {
                listener.onFailed(tag, reason);
            }

            @Override
            public void onFinishWithFile(DYSOAPTask task, File downloadedFile) {
            }

            @Override
            public void onFinishWithBody(DYSOAPTask task, String SOAPBody) {
                DYWorkspace workspace;
                // Each space node is parsed on its own, so the per-node XPath queries below start
                // at /space.
                String[] workspaceNodes = DYXML.nodesAtXPathLocation(SOAPBody, "/ResultData/models/space");
                String[] values;
                // The cache is cleared only once a reply body has arrived; a failed request leaves
                // the previous cache in place.
                cachedWorkspaces.clear();
                List<DYWorkspace> workspaces = new ArrayList<>();
                for (String workspaceNode : workspaceNodes) {
                    values = DYXML.valuesAtXPathLocations(workspaceNode, "/space/strObjectId", "/space/strObjectName");
                    workspace = new DYWorkspace(values[0], values[1]);
                    workspaces.add(workspace);
                    // If two nodes share an ID, the cache keeps the later one while the returned
                    // list keeps both.
                    cachedWorkspaces.put(workspace.ID, workspace);
                }
                // The same list is stored on the session and handed to the listener.
                session.setWorkspaces(workspaces);
                listener.onGotWorkspaces(context, tag, workspaces);
            }
        }, tag, DYSOAP.envelopeFromBody(DYXML.fromAssetWithXPathReplacements(context, "get_spaces_for_user.xml", "//objectId", session.ID, "//strObjectId", session.user.ID)), false, null);
    }

    public final void requestWorkspaceWorkflowsActive(final DYWorkspace workspace, final WorkspaceWorkflowsListener listener, final Object tag) {

    }

    public final void requestWorkspaceWorkflowsArchived(final DYWorkspace workspace, final WorkspaceWorkflowsListener listener, final Object tag) {

    }

    /**
     * Unlike the cabinet and folder requests, which call setChildren, this one calls addChildren
     * on the workspace before sorting.
     */
    public final void requestWorkspaceCabinets(final DYWorkspace workspace, final WorkspaceCabinetsListener listener, final Object tag) {

        addRequest(new DYSOAPTask.Listener() {
            @Override
            public void onFailed(DYSOAPTask task, int reason) {
                listener.onFailed(tag, reason);
            }

            @Override
            public void onFinishWithFile(DYSOAPTask task, File downloadedFile) {

            }

            @Override
            public void onFinishWithBody(DYSOAPTask task, String SOAPBody) {
                String[] values;
                String[] cabinetNodes = DYXML.nodesAtXPathLocation(SOAPBody, "/ResultData/models/Cabinet");
                List<DYAbstractServerObject> cabinets = new ArrayList<>();
                for (String cabinetNode : cabinetNodes) {
                    values = DYXML.valuesAtXPathLocations(cabinetNode, "/Cabinet/strObjectId", "/Cabinet/strObjectName");
                    // Each cabinet is tagged with the requesting workspace's ID, because the reply
                    // nodes are parsed without it.
                    cabinets.add(new DYCabinet(values[0], workspace.ID, values[1]));
                }
                workspace.addChildren(cabinets);
                workspace.sortChildren();
                listener.onGotWorkspaceCabinets(context, tag, cabinets);
            }
        }, tag, DYSOAP.envelopeFromBody(DYXML.fromAssetWithXPathReplacements(context, "list_cabinets.xml", "//objectId[1]", session.ID, "//attribute[1]/attributeValues[1]/strObjectId", session.user.ID, "//attribute[2]/attributeValues[1]/strObjectId", workspace.ID)), false, null);
    }

    /**
     * Only Folder nodes are read from the reply, under models/list, which differs from the path
     * requestFolderObjects uses.
     */
    public final void requestCabinetObjects(final DYCabinet cabinet, final CabinetObjectsListener listener, final Object tag) {

        addRequest(new DYSOAPTask.Listener() {
            @Override
            public void onFailed(DYSOAPTask task, int reason) {
                listener.onFailed(tag, reason);
            }

            @Override
            public void onFinishWithFile(DYSOAPTask task, File downloadedFile) {

            }

            @Override
            public void onFinishWithBody(DYSOAPTask task, String SOAPBody) {
                String[] values;
                String[] objectNodes = DYXML.nodesAtXPathLocation(SOAPBody, "/ResultData/models/list/Folder");
                List<DYAbstractServerObject> objects = new ArrayList<>();
                for (String objectNode : objectNodes) {
                    values = DYXML.valuesAtXPathLocations(objectNode, "/Folder/strObjectId", "/Folder/strObjectName");
                    // Folders inherit the cabinet's workspace ID, since the reply nodes carry only
                    // ID and name.
                    objects.add(new DYFolder(values[0], cabinet.workspaceID, values[1]));
                }
                // The cabinet's children are replaced, so a repeat request does not pile up
                // duplicates.
                cabinet.setChildren(objects);
                cabinet.sortChildren();
                listener.onGotCabinetObjects(context, tag, objects);
            }
        }, tag, DYSOAP.envelopeFromBody(DYXML.fromAssetWithXPathReplacements(context, "get_folders_in_cabinet.xml", "//objectId[1]", session.ID, "//attribute[1]/attributeValues[1]/strObjectId", session.user.ID, "//attribute[2]/attributeValues[1]/Cabinet[1]/strObjectId", cabinet.ID)), false, null);
    }

    /**
     * A folder reply can hold both sub-folders and documents. Folders are collected first, then
     * documents, into one list that the folder then sorts.
     */
    public final void requestFolderObjects(final DYFolder folder, final FolderObjectsListener listener, final Object tag) {

        addRequest(new DYSOAPTask.Listener() {
            @Override
            public void onFailed(DYSOAPTask task, int reason) {
                listener.onFailed(tag, reason);
            }

            @Override
            public void onFinishWithFile(DYSOAPTask task, File downloadedFile) {

            }

            @Override
            public void onFinishWithBody(DYSOAPTask task, String SOAPBody) {
                List<DYAbstractServerObject> objects = new ArrayList<>();
                String[] values;
                String[] objectNodes = DYXML.nodesAtXPathLocation(SOAPBody, "/ResultData/models/Folder");
                for (String objectNode : objectNodes) {
                    values = DYXML.valuesAtXPathLocations(objectNode, "/Folder/strObjectId", "/Folder/strObjectName");
                    objects.add(new DYFolder(values[0], folder.workspaceID, values[1]));
                }
                objectNodes = DYXML.nodesAtXPathLocation(SOAPBody, "/ResultData/models/Document");
                for (String objectNode : objectNodes) {
                    // Six values per document: ID, name, file name, extension, lock status and
                    // size.
                    values = DYXML.valuesAtXPathLocations(objectNode, "/Document/strObjectId", "/Document/strObjectName", "/Document/currentRevision/strFileName", "/Document/currentRevision/strExtension", "/Document/iLockStatus", "/Document/currentRevision/iSize");
                    // A missing lock status makes Integer.parseInt throw, while a missing size
                    // becomes 0. The size is used as given, whereas search results multiply theirs
                    // by 1024.
                    objects.add(new DYDocument(values[0], folder.workspaceID, folder.ID, values[1], values[2], values[3], Integer.parseInt(values[4]), values[5] == null ? 0 : Long.parseLong(values[5])));
                }
                folder.setChildren(objects);
                folder.sortChildren();
                listener.onGotFolderObjects(context, tag, objects);
            }
        }, tag, DYSOAP.envelopeFromBody(DYXML.fromAssetWithXPathReplacements(context, "get_folder_items.xml", "//objectId[1]", session.ID, "//attribute[1]/attributeValues[1]/strObjectId", session.user.ID, "//attribute[2]/attributeValues[1]/strObjectId", folder.ID)), false, null);
    }

    /**
     * The reply's lock status is reduced to a boolean: the document counts as lockable unless the
     * status equals LOCK_STATUS_LOCKED_BY_UNKNOWN, so a lock held by the current user still
     * reports true.
     */
    public final void requestDocumentLockability(final DYDocument document, final DocumentLockabilityListener listener, final Object tag) {

        addRequest(new DYSOAPTask.Listener() {
            @Override
            public void onFailed(DYSOAPTask task, int reason) {
                listener.onFailed(tag, reason);
            }

            @Override
            public void onFinishWithFile(DYSOAPTask task, File downloadedFile) {

            }

            @Override
            public void onFinishWithBody(DYSOAPTask task, String SOAPBody) {
                // Only the first value is read; if it is absent, Integer.parseInt throws inside
                // the callback.
                int lockStatus = Integer.parseInt(DYXML.valuesAtXPathLocations(SOAPBody, "/ResultData/models/Document/iLockStatus")[0]);
                listener.onGotDocumentLockability(tag, lockStatus != DYDocument.LOCK_STATUS_LOCKED_BY_UNKNOWN);
            }
        }, tag, DYSOAP.envelopeFromBody(DYXML.fromAssetWithXPathReplacements(context, "is_document_locked.xml", "//objectId[1]", session.ID, "//attribute[1]/attributeValues[1]/strObjectId", session.user.ID, "//attribute[2]/attributeValues[1]/Document/strObjectId", document.ID, "//attribute[2]/attributeValues[1]/Document/strSpaceId", document.workspaceID)), false, null);
    }

    /**
     * Without a session and user, ERROR_INPUT is reported first; only with a session does an
     * unsupported status reach the switch and throw before anything is sent.
     */
    public final void requestChangeDocumentLockStatus(final DYDocument document, final int lockStatus, final ChangeDocumentLockStatusListener listener, final Object tag) {
        if (session != null && session.user != null) {
            String template;
            // The requested status picks the template: LOCK_STATUS_LOCKED_BY_USER sends the lock
            // template and LOCK_STATUS_UNLOCKED sends the unlock template.
            switch (lockStatus) {
                case DYDocument.LOCK_STATUS_LOCKED_BY_USER:
                    template = "lock_document.xml";
                    break;
                case DYDocument.LOCK_STATUS_UNLOCKED:
                    template = "unlock_document.xml";
                    break;
                default:
                    throw new RuntimeException("Only locking for user and unlocking are supported by requestChangeDocumentLockStatus");
            }
            addRequest(new DYSOAPTask.Listener() {
                @Override
                public void onFailed(DYSOAPTask task, int reason) {
                    listener.onFailed(tag, reason);
                }

                @Override
                public void onFinishWithFile(DYSOAPTask task, File downloadedFile) {

                }

                @Override
                public void onFinishWithBody(DYSOAPTask task, String SOAPBody) {
                    // The local document's status is updated as soon as any reply body arrives;
                    // the body's content is not checked.
                    document.setLockStatus(lockStatus);
                    listener.onGotChangedDocumentLockStatus(context, tag, lockStatus);
                }
            }, tag, DYSOAP.envelopeFromBody(DYXML.fromAssetWithXPathReplacements(context, template, "//objectId[1]", session.ID, "//attribute[1]/attributeValues[1]/strObjectId", session.user.ID, "//attribute[2]/attributeValues[1]/Document/strObjectId", document.ID)), false, null);
        } else {
            listener.onFailed(tag, DYError.ERROR_INPUT);
        }
    }

    /**
     * Builds a check-in envelope, writes it together with the local file into a DIME file beside
     * the document, and then sends that file. The request string is its path and
     * requestIsPathToFile is true.
     */
    public void requestCheckIn(String pathToDocument, String ID, String name, String filename, String workspaceID, String folderID, final CheckInListener listener, final Object tag) {
        // For a document at p, the DIME file is p + ".dime" in the same directory.
        final File dimeFile = new File(pathToDocument + ".dime");
        FileOutputStream outputStream = null;
        String envelope;

        // Removes any DIME file left behind by an earlier attempt, so the new stream starts from
        // an empty file.
        if (dimeFile.exists()) {
            dimeFile.delete();
        }
        Log.w(LOG_TAG, "[[ WRITING DIME FILE AT: " + dimeFile.getAbsolutePath() + " ]]");

        // The file name fills both the object name and short name fields; the folder and workspace
        // IDs fill the third attribute.
        envelope = DYSOAP.envelopeFromBody(DYXML.fromAssetWithXPathReplacements(context, "check_in_document.xml", "//objectId[1]", session.ID, "//attribute[1]/attributeValues[1]/strObjectId", session.user.ID, "//attribute[2]/attributeValues[1]/Document/strObjectId", ID, "//attribute[2]/attributeValues[1]/Document/strObjectName", filename, "//attribute[2]/attributeValues[1]/Document/strShortName", filename, "//attribute[3]/attributeValues[1]/strObjectId", folderID, "//attribute[3]/attributeValues[1]/strSpaceId", workspaceID));
        try {
            outputStream = new FileOutputStream(dimeFile);
            // A false return is turned into an IOException so that the single catch below handles
            // every write failure the same way.
            if (!DYSOAP.writeDIMEStreamWithAttachments(outputStream, envelope, new File(pathToDocument))) {
                throw new IOException();
            }
            try {
                outputStream.flush();
            } catch (IOException ioE) {
                ioE.printStackTrace();
            }
            outputStream.close();
        } catch (Exception e) {
            try {
                if (outputStream != null) outputStream.close();
            } catch (IOException ioE) {
                ioE.printStackTrace();
            }
            listener.onFailed(tag, DYError.ERROR_INPUT);
            return;
        }

        // Passing a ListenerWithProgress makes addRequest keep the progress callback, which is
        // forwarded here together with the caller's tag.
        addRequest(new DYSOAPTask.ListenerWithProgress() {
            @Override
            public void onProgress(int percentageProgress) {
                listener.onProgress(tag, percentageProgress);
            }

            @Override
            public void onFinishWithFile(DYSOAPTask task, File downloadedFile) {

            }

            @Override
            public void onFinishWithBody(DYSOAPTask task, String SOAPBody) {
                // The DIME file is removed only on success; after a failure it stays until the
                // next check-in of the same path deletes it.
                dimeFile.delete();
                listener.onCheckInComplete(context, tag);
            }

            @Override
            public void onFailed(DYSOAPTask task, int reason) {
                listener.onFailed(tag, reason);
            }
        }, tag, dimeFile.getAbsolutePath(), true, null);
    }

    /**
     * forEditing chooses between the check-out and plain download templates. The reply is streamed
     * to a DIME file named after the document ID and then split into an envelope and the document
     * file.
     */
    public final void requestDocument(final DYDocument document, final String extensionPartIncludingPeriod, boolean forEditing, final DocumentListener listener, final Object tag) {
        // For document ID d this is d.dime in downloadDir; the split below writes d.envelope and d
        // plus the given extension, such as d.pdf for ".pdf".
        final File DIMEFile = new File(downloadDir, document.ID + ".dime");

        addRequest(new DYSOAPTask.ListenerWithProgress() {
            @Override
            public void onProgress(int percentageProgress) {
                listener.onProgress(tag, percentageProgress);
            }

            @Override
            public void onFinishWithFile(DYSOAPTask task, File DIMEFile) {
                HashMap<File, String> attachments;
                try {
                    // Only a missing DIME file is caught here, and it is reported as
                    // ERROR_UNKNOWN.
                    attachments = DYSOAP.splitAttachmentsInDIMEStream(new FileInputStream(DIMEFile), downloadDir, document.ID + ".envelope", document.ID + extensionPartIncludingPeriod);
                } catch (FileNotFoundException exception) {
                    listener.onFailed(tag, DYError.ERROR_UNKNOWN);
                    return;
                }
                File[] files = attachments.keySet().toArray(new File[attachments.size()]);
                // Exactly two split files (envelope and document) count as success. The file at
                // index 1 is passed on, with its map value as the MIME type; any other count
                // reports ERROR_CORRUPT_DOCUMENT.
                if (files.length == 2) {
                    File documentFile = files[1];
                    listener.onGotDocument(context, tag, documentFile, attachments.get(documentFile));
                } else {
                    listener.onFailed(tag, DYError.ERROR_CORRUPT_DOCUMENT);
                }
            }

            @Override
            public void onFinishWithBody(DYSOAPTask task, String SOAPBody) {

            }

            @Override
            public void onFailed(DYSOAPTask task, int reason) {
                listener.onFailed(tag, reason);
            }
        }, tag, DYSOAP.envelopeFromBody(DYXML.fromAssetWithXPathReplacements(context, forEditing ? "check_out_document.xml" : "download_document.xml", "//objectId[1]", session.ID, "//attribute[1]/attributeValues[1]/strObjectId", session.user.ID, "//attribute[2]/attributeValues[1]/Document/strObjectId", document.ID)), false, DIMEFile);
    }

    /**
     * forEditing is sent as iStatus "0" and viewing as "1". Any reply body counts as permission
     * granted, and the document is handed back unchanged.
     */
    public final void requestDocumentPermission(final DYDocument document, boolean forEditing, final DocumentPermissionListener listener, final Object tag) {

        addRequest(new DYSOAPTask.Listener() {
            @Override
            public void onFailed(DYSOAPTask task, int reason) {
                listener.onFailed(tag, reason);
            }

            @Override
            public void onFinishWithFile(DYSOAPTask task, File downloadedFile) {

            }

            @Override
            public void onFinishWithBody(DYSOAPTask task, String SOAPBody) {
                listener.onGotDocumentPermission(context, tag, document);
            }
        }, tag, DYSOAP.envelopeFromBody(DYXML.fromAssetWithXPathReplacements(context, "check_document_permission.xml", "//objectId[1]", session.ID, "//attribute[1]/attributeValues[1]/strObjectId", session.user.ID, "//attribute[2]/attributeValues[1]/Document/strObjectId", document.ID, "//attribute[2]/attributeValues[1]/Document/iStatus", forEditing ? "0" : "1")), false, null);
    }

    /**
     * Reads updater, creator, owner, CURL, dates and base properties from the first Document node
     * into the given document, then hands that same document to the listener.
     */
    public final void requestDocumentDetails(final DYDocument document, final DocumentDetailsListener listener, final Object tag) {

        addRequest(new DYSOAPTask.Listener() {
            @Override
            public void onFailed(DYSOAPTask task, int reason) {
                listener.onFailed(tag, reason);
            }

            @Override
            public void onFinishWithFile(DYSOAPTask task, File downloadedFile) {

            }

            @Override
            public void onFinishWithBody(DYSOAPTask task, String SOAPBody) {
                String[] detailNodes = DYXML.nodesAtXPathLocation(SOAPBody, "/ResultData/models/Document");
                // A reply without a Document node reports ERROR_UNKNOWN, and the document is left
                // untouched.
                if (detailNodes.length == 0) {
                    listener.onFailed(tag, DYError.ERROR_UNKNOWN);
                } else {
                    String details = detailNodes[0];
                    String[] values;

                    values = DYXML.valuesAtXPathLocations(details, "/Document/updatedBy/strFirstName", "/Document/updatedBy/strLastName", "/Document/updatedBy/strObjectId", "/Document/updatedBy/strFlavorType");
                    // The queries return first name, last name, ID and flavor type, so the user is
                    // built from index 2 and "index 1, index 0", giving "Last, First".
                    document.setUpdatedBy(new DYUser(values[2], values[1] + ", " + values[0]));

                    values = DYXML.valuesAtXPathLocations(details, "/Document/createdBy/strFirstName", "/Document/createdBy/strLastName", "/Document/createdBy/strObjectId", "/Document/createdBy/strFlavorType");
                    document.setCreatedBy(new DYUser(values[2], values[1] + ", " + values[0]));

                    values = DYXML.valuesAtXPathLocations(details, "/Document/owner/strFirstName", "/Document/owner/strLastName", "/Document/owner/strObjectId", "/Document/owner/strFlavorType");
                    document.setOwnedBy(new DYUser(values[2], values[1] + ", " + values[0]));

                    values = DYXML.valuesAtXPathLocations(details, "/Document/strCurl");
                    document.setCURL(values[0]);

                    values = DYXML.valuesAtXPathLocations(details, "/Document/dtCreateDate", "/Document/dtUpdateDate");
                    // Parsed as "yyyy-MM-dd HH:mm:ss" with an English locale, so "2001-02-03
                    // 04:05:06" becomes that local date and time.
                    SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    try {
                        // Each date is parsed separately, so an unparseable create date does not
                        // stop the update date from being set.
                        document.setCreatedOn(dtFormat.parse(values[0]));
                    } catch (ParseException pE) {
                        document.setCreatedOn(null);
                    }
                    try {
                        document.setUpdatedOn(dtFormat.parse(values[1]));
                    } catch (ParseException pE) {
                        document.setUpdatedOn(null);
                    }

                    // Existing base properties are cleared first, so repeating the request
                    // replaces them instead of appending.
                    document.clearBaseProperties();
                    String[] baseProperties = DYXML.nodesAtXPathLocation(details, "/Document/baseType/docProps/BaseProperty");
                    for (String baseProperty : baseProperties) {
                        values = DYXML.valuesAtXPathLocations(baseProperty, "/BaseProperty/strObjectId", "/BaseProperty/strObjectName", "/BaseProperty/value", "/BaseProperty/dataType", "/BaseProperty/refDataGuid");
                        // Each property's data type is parsed as an integer; a missing value makes
                        // Integer.parseInt throw.
                        document.addBaseProperty(new DYDocumentBaseProperty(values[0], values[1], values[2], Integer.parseInt(values[3]), values[4]));
                    }
                    listener.onGotDocumentDetails(context, tag, document);
                }
            }
        }, tag, DYSOAP.envelopeFromBody(DYXML.fromAssetWithXPathReplacements(context, "view_document_details.xml", "//objectId[1]", session.ID, "//attribute[1]/attributeValues[1]/strObjectId", session.user.ID, "//attribute[2]/attributeValues[1]/Document/strObjectId", document.ID)), false, null);
    }

    /**
     * Asks the server for the reference data behind the property's reference data ID, then looks
     * for the item whose ID equals the property's current value and takes its description as the
     * display value.
     */
    public final void requestDocumentBasePropertyDisplayValue(final DYDocumentBaseProperty property, final DocumentBasePropertyDisplayValueListener listener, final Object tag) {
        addRequest(new DYSOAPTask.Listener() {
            @Override
            public void onFinishWithFile(DYSOAPTask task, File downloadedFile) {
            }

            @Override
            public void onFinishWithBody(DYSOAPTask task, String SOAPBody) {
                String[] queriesForID = new String[]{"/ReferenceDataItem/strObjectId"};
                String[] queriesForDescription = new String[]{"/ReferenceDataItem/strDescription"};
                String[] itemValues;
                String[] dataItemNodes = DYXML.nodesAtXPathLocation(SOAPBody, "/ResultData/models/ReferenceDataItem");
                for (String dataItemNode : dataItemNodes) {
                    itemValues = DYXML.valuesAtXPathLocations(dataItemNode, queriesForID);
                    // getValue() is called on the property, so its value must be non-null for the
                    // comparison to run.
                    if (itemValues.length != 0 && property.getValue().equals(itemValues[0])) {
                        itemValues = DYXML.valuesAtXPathLocations(dataItemNode, queriesForDescription);
                        if (itemValues.length != 0) {
                            property.setDisplayValue(itemValues[0]);
                            listener.onGotDocumentBasePropertyDisplayValue(context, tag, property);
                            return;
                        }
                        // A matching item with no description ends the scan instead of trying
                        // later items, and the method falls through to ERROR_SERVER.
                        break;
                    }
                }
                // Reached when no item ID matches the property value, or when the matching item
                // has no description.
                listener.onFailed(tag, DYError.ERROR_SERVER);
            }

            @Override
            public void onFailed(DYSOAPTask task, int reason) {
                listener.onFailed(tag, reason);
            }
        }, tag, DYSOAP.envelopeFromBody(DYXML.fromAssetWithXPathReplacements(context, "get_reference_data_item.xml", "//objectId[1]", session.ID, "//attribute[1]/attributeValues[1]/strObjectId", session.user.ID, "//attribute[2]/attributeValues[1]/strObjectId", property.getReferenceDataID())), false, null);
    }

    /**
     * Each page gets its own DIME file, d-pageN.dime, so downloads of different pages of one
     * document do not overwrite each other. The page image is split out as d-N.png.
     */
    public final void requestDocumentPage(final DYDocument document, final int page, final DocumentPageListener listener, final Object tag) {
        final File DIMEFile = new File(downloadDir, document.ID + "-page" + page + ".dime");

        addRequest(new DYSOAPTask.Listener() {
            @Override
            public void onFailed(DYSOAPTask task, int reason) {
                listener.onFailed(tag, reason);
            }

            @Override
            public void onFinishWithFile(DYSOAPTask task, File DIMEFile) {
                HashMap<File, String> attachments;
                try {
                    attachments = DYSOAP.splitAttachmentsInDIMEStream(new FileInputStream(DIMEFile), downloadDir, document.ID + ".envelope", document.ID + "-" + page + ".png");
                } catch (FileNotFoundException exception) {
                    listener.onFailed(tag, DYError.ERROR_UNKNOWN);
                    return;
                }
                File[] files = attachments.keySet().toArray(new File[attachments.size()]);

                // Zero split files means not even an envelope arrived, which is reported as
                // ERROR_SERVER.
                if (files.length == 0) {
                    listener.onFailed(tag, DYError.ERROR_SERVER);
                } else {
                    String envelope = DYSOAP.bodyFromEnvelope(files[0]);
                    // Reads the status, any error code and the integer model, which is passed on
                    // as the page count.
                    String[] values = DYXML.valuesAtXPathLocations(envelope, "/ResultData[1]/iStatus[1]", "/ResultData/models[1]//iErrorCode", "/ResultData/models[1]/int[1]");
                    // With only the envelope present, a status of "0" reports
                    // ERROR_CORRUPT_DOCUMENT, an error code of "1100" reports ERROR_SERVER_API,
                    // and anything else reports ERROR_SERVER.
                    if (files.length == 1) {
                        if ("0".equals(values[0])) {
                            listener.onFailed(tag, DYError.ERROR_CORRUPT_DOCUMENT);
                        } else if ("1100".equals(values[1])) {
                            listener.onFailed(tag, DYError.ERROR_SERVER_API);
                        } else {
                            listener.onFailed(tag, DYError.ERROR_SERVER);
                        }
                    } else if (!"0".equals(values[0])) {
                        listener.onFailed(tag, DYError.ERROR_SERVER);
                    } else {
                        listener.onGotDocumentPage(context, tag, Integer.parseInt(values[2]), files[1]);
                    }
                }
            }

            @Override
            public void onFinishWithBody(DYSOAPTask task, String SOAPBody) {

            }
        }, tag, DYSOAP.envelopeFromBody(DYXML.fromAssetWithXPathReplacements(context, "get_document_page.xml", "//objectId[1]", session.ID, "//attribute[1]/attributeValues[1]/strObjectId", session.user.ID, "//attribute[2]/attributeValues[1]/Document/strObjectId", document.ID, "//attribute[3]/attributeValues[1]", "" + page)), false, DIMEFile);
    }

    public final void requestSearchResults(final String searchText, final String searchScope, final DYWorkspace workspace, final DYAbstractServerGroup groupOrNull, final SearchResultsListener listener, final Object tag) {
        // A null group, or a workspace passed as the group, leaves parentID null, so the search
        // covers the workspace only. A cabinet or folder narrows it to that object's ID.
        String parentID = groupOrNull == null || (groupOrNull instanceof DYWorkspace) ? null : groupOrNull.ID;

        addRequest(new DYSOAPTask.Listener() {
            @Override
            public void onFailed(DYSOAPTask task, int reason) {
                listener.onFailed(tag, reason);
            }

            @Override
            public void onFinishWithFile(DYSOAPTask task, File downloadedFile) {

            }

            @Override
            public void onFinishWithBody(DYSOAPTask task, String SOAPBody) {
                String[] values;
                String[] documentNodes = DYXML.nodesAtXPathLocation(SOAPBody, "/ResultData/models/Document");
                List<DYDocument> documents = new ArrayList<>();
                for (String documentNode : documentNodes) {
                    // Seven values per result; index 5, the parent model ID, becomes the
                    // document's folder ID, since results can come from any folder.
                    values = DYXML.valuesAtXPathLocations(documentNode, "/Document/strObjectId", "/Document/strObjectName", "/Document/currentRevision/strFileName", "/Document/currentRevision/strExtension", "/Document/iLockStatus", "/Document/parentModel/strObjectId", "/Document/currentRevision/iSize");
                    // search results report the size in kilobytes
                    documents.add(new DYDocument(values[0], workspace.ID, values[5], values[1], values[2], values[3], Integer.parseInt(values[4]), values[6] == null ? 0 : Long.parseLong(values[6]) * 1024L));
                }
                listener.onGotSearchResults(context, tag, searchText, searchScope, documents);
            }
        }, tag, DYSOAP.envelopeFromBody(DYXML.fromAssetWithXPathReplacements(context, "search_dms.xml", "//objectId[1]", session.ID, "//attribute[1]/attributeValues[1]/strObjectId", session.user.ID, "//attribute[2]/attributeValues[1]/LookFor", searchText, "//attribute[2]/attributeValues[1]/SpaceScopeIds", workspace.ID, "//attribute[2]/attributeValues[1]/Within", searchScope, "//attribute[2]/attributeValues[1]/strParentId", parentID)), false, null);
    }

    /**
     * Sends to the address stored at login, so this overload must only be used once a session
     * exists.
     */
    private DYSOAPTask addRequest(final DYSOAPTask.Listener listener, final Object tag, String request, boolean requestIsPathToFile, File destination) {
        return addRequest(session.getAddress(), listener, tag, request, requestIsPathToFile, destination);
    }

    /**
     * Wraps the caller's listener so that every completion path removes the tag from tasks,
     * registers the task and starts it.
     */
    private DYSOAPTask addRequest(String address, final DYSOAPTask.Listener listener, final Object tag, String request, boolean requestIsPathToFile, File destination) {
        DYSOAPTask.Listener managedListener;
        // A separate wrapper type is used so that a progress-capable listener stays a
        // ListenerWithProgress after wrapping and still receives onProgress.
        if (listener instanceof DYSOAPTask.ListenerWithProgress) {
            managedListener = new DYSOAPTask.ListenerWithProgress() {
                @Override
                public void onProgress(int percentageProgress) {
                    ((DYSOAPTask.ListenerWithProgress) listener).onProgress(percentageProgress);
                }

                @Override
                public void onFinishWithFile(DYSOAPTask task, File downloadedFile) {
                    // The caller's callback runs first and the tag is removed afterwards, so
                    // during the callback the task is still listed under its tag.
                    listener.onFinishWithFile(task, downloadedFile);
                    tasks.remove(tag);
                }

                @Override
                public void onFinishWithBody(DYSOAPTask task, String SOAPBody) {
                    listener.onFinishWithBody(task, SOAPBody);
                    tasks.remove(tag);
                }

                @Override
                public void onFailed(DYSOAPTask task, int reason) {
                    listener.onFailed(task, reason);
                    tasks.remove(tag);
                }
            };
        } else {
            managedListener = new DYSOAPTask.Listener() {

                @Override
                public void onFinishWithFile(DYSOAPTask task, File downloadedFile) {
                    listener.onFinishWithFile(task, downloadedFile);
                    tasks.remove(tag);
                }

                @Override
                public void onFinishWithBody(DYSOAPTask task, String SOAPBody) {
                    listener.onFinishWithBody(task, SOAPBody);
                    tasks.remove(tag);
                }

                @Override
                public void onFailed(DYSOAPTask task, int reason) {
                    listener.onFailed(task, reason);
                    tasks.remove(tag);
                }
            };
        }

        // Only file-based requests get a content type: "application/dime; charset=utf-8;
        // action=\"<address>\"", with the endpoint address quoted as the action. Other requests
        // pass null.
        DYSOAPTask task = new DYSOAPTask(address, requestIsPathToFile ? String.format("application/dime; charset=utf-8; action=\"%s\"", address) : null, request, requestIsPathToFile, destination, managedListener, tag);
        // The task is registered before execute so that it is in the map before any of its
        // callbacks can remove it.
        tasks.put(tag, task);
        task.execute();
        return task;
    }

    public void cancelAllRequests() {
        // Iterates over a copy of the keys, because cancelRequest removes entries from tasks while
        // the loop runs.
        for (Object tag : new ArrayList<>(tasks.keySet())) {
            cancelRequest(tag);
        }
    }

    /**
     * An unknown tag does nothing. The method returns this so calls can be chained.
     */
    public DYServer cancelRequest(Object tag) {
        DYSOAPTask task = tasks.get(tag);
        if (task != null) {
            Log.w(LOG_TAG, "[[ CANCELLING TASK: " + tag + " ]]");
            task.cancel(true);
            tasks.remove(tag);
        }
        return this;
    }

    /**
     * The match is case-sensitive, so "pdf" passes and "PDF" does not.
     */
    public static boolean extensionSupportedByPageViewer(String extension) {
        return ArrayUtils.contains(EXTENSIONS_SUPPORTED_BY_PAGE_VIEWER, extension);
    }

    /**
     * If the name has a backslash, everything after the last one is kept; otherwise everything
     * after the last slash. "a/b\\c.txt" gives "c.txt", and a name with neither separator comes
     * back whole, because lastIndexOf returns -1 and -1 + 1 is 0.
     */
    public static String sanitiseFilename(String filename) {
        return filename.contains("\\") ? filename.substring(filename.lastIndexOf("\\") + 1) : filename.substring(filename.lastIndexOf("/") + 1);
    }

    @SuppressWarnings({"unused"})
    private static boolean copyFile(String inPath, String outPath) {
        try {

            FileInputStream inStream = new FileInputStream(inPath);
            FileOutputStream outStream = new FileOutputStream(outPath);
            byte[] buffer = new byte[1024];
            int length;

            while ((length = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, length);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The common failure callback: reason carries a DYError code or the reason supplied by
     * DYSOAPTask, and tag is the caller's tag, so one listener can tell concurrent requests apart.
     */
    private interface Listener {
        void onFailed(Object tag, int reason);
    }

    public interface LogInListener extends Listener {
        void onLoggedIn(Context context, Object tag, DYUser user);
    }

    public interface WorkspacesListener extends Listener {
        void onGotWorkspaces(Context context, Object tag, List<DYWorkspace> workspaces);
    }

    /**
     * Declares nothing beyond the inherited onFailed.
     */
    public interface WorkspaceWorkflowsListener extends Listener {

    }

    public interface WorkspaceCabinetsListener extends Listener {
        void onGotWorkspaceCabinets(Context context, Object tag, List<DYAbstractServerObject> cabinets);
    }

    public interface CabinetObjectsListener extends Listener {
        void onGotCabinetObjects(Context context, Object tag, List<DYAbstractServerObject> objects);
    }

    public interface FolderObjectsListener extends Listener {
        void onGotFolderObjects(Context context, Object tag, List<DYAbstractServerObject> objects);
    }

    public interface DocumentLockabilityListener extends Listener {
        void onGotDocumentLockability(Object tag, boolean isLockable);
    }

    public interface ChangeDocumentLockStatusListener extends Listener {
        void onGotChangedDocumentLockStatus(Context context, Object tag, int newStatus);
    }

    public interface CheckInListener extends Listener {
        void onCheckInComplete(Context context, Object tag);

        /**
         * Receives the percentage forwarded from the upload task, with the tag of the check-in
         * that produced it.
         */
        void onProgress(Object tag, int percentageProgress);
    }

    public interface DocumentListener extends Listener {
        void onGotDocument(Context context, Object tag, File documentFile, String mimeType);

        /**
         * Receives the download percentage for the DIME stream before it is split, so 100 percent
         * can come before onGotDocument.
         */
        void onProgress(Object tag, int percentageProgress);
    }

    public interface DocumentPermissionListener extends Listener {
        void onGotDocumentPermission(Context context, Object tag, DYDocument document);
    }

    public interface DocumentDetailsListener extends Listener {
        void onGotDocumentDetails(Context context, Object tag, DYDocument document);
    }

    public interface DocumentBasePropertyDisplayValueListener extends Listener {
        void onGotDocumentBasePropertyDisplayValue(Context context, Object tag, DYDocumentBaseProperty property);
    }

    public interface DocumentPageListener extends Listener {
        /**
         * pageCount comes from the reply's integer model, and pageFile is the PNG split out for
         * the requested page.
         */
        void onGotDocumentPage(Context context, Object tag, int pageCount, File pageFile);
    }

    public interface SearchResultsListener extends Listener {
        void onGotSearchResults(Context context, Object tag, String searchText, String searchScope, List<DYDocument> documents);
    }

}
