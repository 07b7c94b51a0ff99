/*
 * A server document holding file metadata (folder, filename, extension, lock status and size),
 * plus users, dates, a CURL string and a list of base properties. Its list row takes the icon from
 * the extension, the detail from the byte size and a lock badge from the lock status. Through a
 * parcel travel only the inherited strings and folderID, filename, extension, lockStatus and
 * byteSize, read back in the order they are written. The users, dates, CURL and base properties
 * are not written, so a parceled document comes back with them null and an empty property list.
 */
package com.zenbevia.holamobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbevia.holamobile.R;
import com.zenbevia.holamobile.utils.DYL10N;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class DYDocument extends DYAbstractServerObject implements Parcelable
{
    // Constants
    private static final String[] IMAGE_EXTENSIONS = { "png", "gif", "jpg", "jpeg", "tga", "bmp", "ico", "cur", "pcx", "psd", "ai", "svg", "xps", "tiff", "tif", "bmpf", "xbm" };
    private static final String[] TEXT_EXTENSIONS = { "txt" };
    private static final String[] DOCUMENT_EXTENSIONS = { "doc", "dot", "docx", "odt", "ott", "oth", "odm", "rtf", "wpd", "wps"};
    private static final String[] PDF_EXTENSIONS = { "pdf" };
    private static final String[] SPREADSHEET_EXTENSIONS = { "xls", "xlsx", "xlw", "xlt"};
    private static final String[] PRESENTATION_EXTENSIONS = { "ppt", "pps", "pot", "odp", "odg", "otp"};
    private static final String[] MAIL_EXTENSIONS = { "eml"};
    
	// Instance variables
	private String folderID, filename, extension;
	private DYUser createdBy = null, updatedBy = null, ownedBy = null;
	private String CURL = null;
	private Date createdOn = null, updatedOn = null;
	private int lockStatus;
	private long byteSize;
	private List<DYDocumentBaseProperty> baseProperties;
	
	/**
	 * Of these LOCK_STATUS values, only UNLOCKED and UNKNOWN leave the list row without a lock
	 * badge.
	 */
	public final static int LOCK_STATUS_UNKNOWN = -1;
	public final static int LOCK_STATUS_UNLOCKED = 0;
	public final static int LOCK_STATUS_LOCKED_BY_UNKNOWN = 1;
	public final static int LOCK_STATUS_LOCKED_BY_ANOTHER_USER = 2;
	public final static int LOCK_STATUS_LOCKED_BY_USER = 3;
	
    // ==============
    // Parcelable
    // ==============
    private DYDocument(Parcel in)
    {
	    super(in);
	    // Reads must follow the order writeToParcel writes in, after the base fields.
	    folderID = in.readString();
	    filename = in.readString();
	    extension = in.readString();
	    lockStatus = in.readInt();
	    byteSize = in.readLong();
	    baseProperties = new ArrayList<DYDocumentBaseProperty>();
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        out.writeString(folderID);
        out.writeString(filename);
        out.writeString(extension);
        out.writeInt(lockStatus);
        out.writeLong(byteSize);
    }
    
    public static final Parcelable.Creator<DYDocument> CREATOR = new Parcelable.Creator<DYDocument>() {
        public DYDocument createFromParcel(Parcel in) {
            return new DYDocument(in);
        }
        
        public DYDocument[] newArray(int size) {
            return new DYDocument[size];
        }
    };
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    // ==============
    // Initialization
    // ==============
	
	public DYDocument(String ID, String workspaceID, String folderID, String name, String filename, String extension, int lockStatus, long byteSize)
	{
		super(ID, workspaceID, name);
		this.folderID = folderID;
		this.filename = filename;
		// Stored lowercase so it matches the lowercase tables; null stays null.
		this.extension = extension != null ? extension.toLowerCase() : extension;
		this.lockStatus = lockStatus;
		this.byteSize = byteSize;
		this.baseProperties = new ArrayList<DYDocumentBaseProperty>();
	}
	
	// ============
    // Accessors 
    // ============
	public String getFolderID() {
		return folderID;
	}

	public String getFilename() {
		return filename;
	}

	public String getExtension() {
		return extension;
	}
	
	/**
	 * Trims the stored extension and removes every period, falling back to the argument when the
	 * extension is null or nothing remains. For example, " .pdf " gives "pdf", while "." leaves ""
	 * and returns the fallback.
	 */
	public String getExtensionWithoutPeriodsNonEmpty(String extensionToUseIfEmpty) {
	    String ext = extensionToUseIfEmpty;
	    
	    if(this.extension!=null) {
            ext = this.extension.trim().replace(".", "");
            if(ext.length() <= 0) {
                ext = extensionToUseIfEmpty;
            }
        }
        
        return ext;
    }

	public DYUser getCreatedBy()
	{
		return createdBy;
	}
	public void setCreatedBy(DYUser createdBy)
	{
		this.createdBy = createdBy;
	}

	public DYUser getUpdatedBy()
	{
		return updatedBy;
	}

	public void setUpdatedBy(DYUser updatedBy)
	{
		this.updatedBy = updatedBy;
	}

	public DYUser getOwnedBy()
	{
		return ownedBy;
	}

	public void setOwnedBy(DYUser ownedBy)
	{
		this.ownedBy = ownedBy;
	}

	public String getCURL()
	{
		return CURL;
	}

	public void setCURL(String cURL)
	{
		CURL = cURL;
	}

	public int getLockStatus()
	{
		return lockStatus;
	}

	public void setLockStatus(int lockStatus)
	{
		this.lockStatus = lockStatus;
	}

	public long getByteSize()
	{
		return byteSize;
	}

	public Date getCreatedOn()
	{
		return createdOn;
	}

	public void setCreatedOn(Date createdOn)
	{
		this.createdOn = createdOn;
	}

	public Date getUpdatedOn()
	{
		return updatedOn;
	}

	public void setUpdatedOn(Date updatedOn)
	{
		this.updatedOn = updatedOn;
	}
	
	public List<DYDocumentBaseProperty> getBaseProperties()
    {
        return baseProperties;
    }
	
	public void clearBaseProperties() {
	    baseProperties.clear();
    }

    public void addBaseProperty(DYDocumentBaseProperty baseProperty) {
        this.baseProperties.add(baseProperty);
    }
    
    // =================
    // DYListable methods
    // =================
	@Override
	public String getListTitle()
	{
		return name;
	}

	@Override
	public CharSequence getListDetail()
	{
		return DYL10N.humanReadableByteCount(byteSize, false);
	}

	@Override
	public int getListDrawableResource()
	{
		int drawableID = 0;
		
		// The stored extension is compared as is, with no period stripping. The tables are checked
		// in the order below and the first one containing it decides the icon; a null, empty or
		// unlisted extension returns 0.
		if(extension!=null && extension.length()!=0)
		{
		    if(ArrayUtils.contains(DOCUMENT_EXTENSIONS, extension))
	        {
	            drawableID = R.drawable.document;
	        }
	        else if(ArrayUtils.contains(IMAGE_EXTENSIONS, extension))
	        {
	            drawableID = R.drawable.image;
	        }
	        else if(ArrayUtils.contains(TEXT_EXTENSIONS, extension))
	        {
	            drawableID = R.drawable.applix;
	        }
	        else if(ArrayUtils.contains(PDF_EXTENSIONS, extension))
	        {
	            drawableID = R.drawable.pdf;
	        }
	        else if(ArrayUtils.contains(SPREADSHEET_EXTENSIONS, extension))
	        {
	            drawableID = R.drawable.spreadsheet_document;
	        }
	        else if(ArrayUtils.contains(PRESENTATION_EXTENSIONS, extension))
	        {
	            drawableID = R.drawable.kpresenter_kpr;
	        }
	        else if(ArrayUtils.contains(MAIL_EXTENSIONS, extension))
	        {
	            drawableID = R.drawable.xfmail;
	        }
		}
		
		return drawableID;
	}
	
	public static boolean extensionIsImage(String extension) {
	    // All periods are removed but case is kept, so matching against the lowercase table needs
	    // a lowercase argument: ".jpg" matches, "JPG" does not.
	    extension = extension.replace(".", "");
	    
	    return ArrayUtils.contains(IMAGE_EXTENSIONS, extension);
	}
	
	public static boolean extensionIsPDF(String extension) {
        extension = extension.replace(".", "");
        
        return ArrayUtils.contains(PDF_EXTENSIONS, extension);
    }

	@Override
	public int getListBadgeDrawableResource()
	{
		int badgeDrawableResource = 0;
		
		// Any status other than UNLOCKED (0) or UNKNOWN (-1) shows the lock: LOCKED_BY_UNKNOWN
		// (1), LOCKED_BY_ANOTHER_USER (2) and LOCKED_BY_USER (3) alike.
		if(lockStatus != DYDocument.LOCK_STATUS_UNLOCKED && lockStatus != DYDocument.LOCK_STATUS_UNKNOWN)
		{
			badgeDrawableResource = R.drawable.lock;
		}
		
		return badgeDrawableResource;
	}
}
