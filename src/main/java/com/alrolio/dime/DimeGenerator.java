/*
 * Serialises DimeRecords one after another onto a single OutputStream, and remembers across calls
 * whether the message-begin flag has been used. Each addRecord call writes the fixed header from
 * the record's fields, then the UTF-8 id and type, then streams exactly record.length payload
 * bytes, padding every section to a 4-byte boundary. Records must be added in message order, and
 * the caller marks the final one.
 */
package com.alrolio.dime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes DIME records (draft-nielsen-dime-02) to a stream: a 12-byte header, then the options,
 * id, type and data, each padded with zero bytes to a multiple of 4.
 */
public class DimeGenerator {
    static final int VERSION = 1;
    static final int FLAG_MB = 0x04;
    static final int FLAG_ME = 0x02;
    static final int FLAG_CF = 0x01;

    private final OutputStream out;
    /**
     * Cleared by the first addRecord, so only the first record written through this generator
     * carries MB.
     */
    private boolean first = true;

    public DimeGenerator(OutputStream out) {
        this.out = out;
    }

    /**
     * Writes the record; the first record gets MB, and the one added with last = true gets ME.
     */
    public void addRecord(DimeRecord record, boolean last) throws IOException {
        byte[] id = bytes(record.id);
        byte[] type = bytes(record.type);
        // For example, a single-record message added with last = true gets MB|ME = 0x06; with
        // version 1 the first byte is then (1 << 3) | 0x06 = 0x0E.
        int flags = (first ? FLAG_MB : 0) | (last ? FLAG_ME : 0) | (record.continued ? FLAG_CF : 0);
        first = false;

        out.write((VERSION << 3) | flags);
        out.write(record.typeNameFormat.code << 4);
        writeShort(0); // no options
        writeShort(id.length);
        writeShort(type.length);
        // The data length goes out big-endian as four bytes, and only its low 32 bits are written.
        out.write((int) (record.length >>> 24) & 0xff);
        out.write((int) (record.length >>> 16) & 0xff);
        out.write((int) (record.length >>> 8) & 0xff);
        out.write((int) record.length & 0xff);

        out.write(id);
        pad(id.length);
        out.write(type);
        pad(type.length);

        byte[] buffer = new byte[8192];
        long remaining = record.length;
        InputStream in = record.payload;
        while (remaining > 0) {
            // Asks for no more than the bytes still owed, so a longer payload stream is read only
            // up to record.length.
            int read = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
            if (read == -1) {
                throw new IOException("Payload ended " + remaining + " bytes early");
            }
            out.write(buffer, 0, read);
            remaining -= read;
        }
        // Pads by the declared length, which equals the bytes written because the loop either
        // completes or throws.
        pad(record.length);
        if (last) {
            out.flush();
        }
    }

    private static byte[] bytes(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    private void writeShort(int value) throws IOException {
        out.write((value >>> 8) & 0xff);
        out.write(value & 0xff);
    }

    private void pad(long length) throws IOException {
        // Writes (4 - length % 4) % 4 zeros: a length of 5 gets 3, and 8 gets none.
        for (long i = length; i % 4 != 0; i++) {
            out.write(0);
        }
    }

    static long padded(long length) {
        // Rounds up to a multiple of 4 by adding 3 and clearing the low two bits: 5 becomes 8, 8
        // stays 8, and 0 stays 0.
        return (length + 3) & ~3L;
    }
}
