/*
 * Parses a DIME message from one InputStream into DimeRecords, handed out one at a time by
 * nextRecord. Each record's payload is a PayloadStream that reads directly from the shared input
 * and counts down its remaining bytes. Before the next header is read, nextRecord skips whatever
 * the caller left unread plus the payload padding, so callers must finish with one record's
 * payload before asking for the next. Reading stops after the record flagged ME.
 */
package com.alrolio.dime;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the records of a DIME message (draft-nielsen-dime-02) in order. A record's payload reads
 * straight from the message; what is left of it is skipped when the next record is asked for.
 */
public class DimeParser {
    private final DataInputStream in;
    private boolean done;
    /**
     * Payload stream of the record handed out last, or null before the first; its remaining count
     * tells nextRecord how far to skip.
     */
    private PayloadStream current;

    public DimeParser(InputStream in) {
        this.in = new DataInputStream(in);
    }

    /**
     * False once the record with ME has been read.
     */
    public boolean hasNext() {
        return !done;
    }

    public DimeRecord nextRecord() throws IOException {
        if (done) {
            throw new EOFException("No record after the message end");
        }
        if (current != null) {
            // Example: a data length of 10 with 4 bytes already read leaves remaining 6, plus
            // padded(10) - 10 = 2 padding bytes, so 8 bytes are skipped to reach the next header.
            skip(current.remaining + DimeGenerator.padded(current.length) - current.length);
        }
        int first = in.readUnsignedByte();
        // The version sits in the top five bits; the low three carry MB, ME and CF, in the
        // positions DimeGenerator writes them.
        int version = first >>> 3;
        if (version != DimeGenerator.VERSION) {
            throw new IOException("Unsupported DIME version " + version);
        }
        int format = in.readUnsignedByte() >>> 4;
        int optionsLength = in.readUnsignedShort();
        int idLength = in.readUnsignedShort();
        int typeLength = in.readUnsignedShort();
        // Masked to an unsigned value so lengths of 2^31 and above do not turn negative.
        long dataLength = in.readInt() & 0xffffffffL;

        // Options are not interpreted; they and their padding are discarded.
        skip(DimeGenerator.padded(optionsLength));
        String id = read(idLength);
        String type = read(typeLength);

        current = new PayloadStream(dataLength);
        DimeRecord record = new DimeRecord(current, dataLength, DimeRecord.TypeNameFormat.fromCode(format), type, id);
        record.last = (first & DimeGenerator.FLAG_ME) != 0;
        record.continued = (first & DimeGenerator.FLAG_CF) != 0;
        // Only ME is consulted to end the message; after it, hasNext returns false and nextRecord
        // throws.
        done = record.last;
        return record;
    }

    private String read(int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        // Id and type are padded like the payload, so the bytes up to the next 4-byte boundary are
        // dropped too.
        skip(DimeGenerator.padded(length) - length);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private void skip(long count) throws IOException {
        while (count > 0) {
            // readByte throws EOFException if the input ends inside a skipped region.
            in.readByte();
            count--;
        }
    }

    /**
     * The data of the current record: ends after its data length.
     */
    private class PayloadStream extends InputStream {
        final long length;
        long remaining;

        PayloadStream(long length) {
            this.length = length;
            this.remaining = length;
        }

        @Override
        public int read() throws IOException {
            if (remaining == 0) {
                return -1;
            }
            remaining--;
            // Delegates to the shared input, so every read here advances the message itself.
            return in.readUnsignedByte();
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            if (remaining == 0) {
                return -1;
            }
            // Caps the request at what is left of this record, so a reader cannot run into the
            // next record's header.
            int read = in.read(buffer, offset, (int) Math.min(count, remaining));
            if (read == -1) {
                throw new EOFException("DIME data ended early");
            }
            remaining -= read;
            return read;
        }
    }
}
