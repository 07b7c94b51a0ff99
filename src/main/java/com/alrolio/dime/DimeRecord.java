package com.alrolio.dime;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * One record of a DIME message (draft-nielsen-dime-02): a type, an id and a payload. A record
 * built from a stream is read from that stream when a DimeGenerator writes it.
 */
public class DimeRecord {

    /**
     * The TYPE_T field: how the record's type is to be read.
     */
    public enum TypeNameFormat {
        UNCHANGED(0x00), MEDIA_TYPE(0x01), URI(0x02), UNKNOWN(0x03), NONE(0x04);

        final int code;

        TypeNameFormat(int code) {
            this.code = code;
        }

        static TypeNameFormat fromCode(int code) {
            for (TypeNameFormat format : values()) {
                if (format.code == code) {
                    return format;
                }
            }
            return UNKNOWN;
        }
    }

    final TypeNameFormat typeNameFormat;
    final String type;
    final String id;
    final InputStream payload;
    final long length;
    boolean last;
    boolean continued;

    public DimeRecord(byte[] data, TypeNameFormat typeNameFormat, String type, String id) {
        this(new ByteArrayInputStream(data), data.length, typeNameFormat, type, id);
    }

    public DimeRecord(InputStream payload, long length, TypeNameFormat typeNameFormat, String type, String id) {
        this.payload = payload;
        this.length = length;
        this.typeNameFormat = typeNameFormat;
        this.type = type;
        this.id = id;
    }

    public String getType() {
        return type;
    }

    /**
     * The record's data; for a parsed record it reads from the message itself, up to the data
     * length.
     */
    public InputStream getPayload() {
        return payload;
    }

    /**
     * True for the record with the ME (message end) flag.
     */
    public boolean isLast() {
        return last;
    }

    /**
     * True for a chunk whose data goes on in the next record (the CF flag).
     */
    public boolean isContinued() {
        return continued;
    }
}
