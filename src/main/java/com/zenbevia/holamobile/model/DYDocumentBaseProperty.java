/*
 * A named property value of a document. Its display text either equals its value or, for reference
 * data, is left null until it is set from outside.
 */
package com.zenbevia.holamobile.model;

public class DYDocumentBaseProperty extends DYAbstractServerObject
{
    private int dataType;
    private String value, referenceDataID, displayValue;
    
    public DYDocumentBaseProperty(String ID, String name, String value, int dataType, String referenceDataID) {
        super(ID, null, name);
        
        this.value = value;
        this.dataType = dataType;
        this.referenceDataID = referenceDataID;
        // For dataType 4 the raw value is not shown, and displayValue stays null until
        // setDisplayValue is called. isReferenceDataTypeWithUnknownDisplayValue reports that
        // pending state.
        this.displayValue = isReferenceDataType() ? null : value;
    }
    
    public String getDisplayValue()
    {
        return displayValue;
    }

    public void setDisplayValue(String displayValue)
    {
        this.displayValue = displayValue;
    }

    public String getValue()
    {
        return value;
    }

    // ================
    // DYListable methods
    // ================
    
    @Override
    public String getListTitle()
    {
        return name;
    }
    
    public String getReferenceDataID() {
        return referenceDataID;
    }

    @Override
    public CharSequence getListDetail()
    {
        // Shows "..." while displayValue is null, so the row's detail line is never hidden.
        return displayValue == null ? "..." : displayValue;
    }
    
    @Override
    public int getListDrawableResource()
    {
        return 0;
    }
    
    // ================
    // Other
    // ================
    
    public boolean isReferenceDataType() {
        return dataType == 4; 
    }
    
    public boolean isReferenceDataTypeWithUnknownDisplayValue() {
        return isReferenceDataType() && this.displayValue == null;
    }
}
