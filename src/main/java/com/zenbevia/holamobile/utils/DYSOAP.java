/*
 * Reads SOAP XML from files, cuts out the text between SOAP body tags, wraps a body in a fixed
 * SOAP envelope, and writes or reads DIME record streams. The file form of bodyFromEnvelope loads
 * text through readFile and passes it to the string form. writeDIMEStreamWithAttachments writes
 * the envelope as the first record, then one record per file. splitAttachmentsInDIMEStream does
 * the reverse, saving each record to a named file and joining chunked records. All methods are
 * static and share only constant fields.
 */
package com.zenbevia.holamobile.utils;

import com.alrolio.dime.DimeGenerator;
import com.alrolio.dime.DimeParser;
import com.alrolio.dime.DimeRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * This class handles SOAP specific functionality like reading/writing DIME
 * attachments, extracting bodies, generating SOAP envelopes, etc.
 * 
 */
public class DYSOAP {
    private static final String LOG_TAG = "DYSOAP";

    private static final Charset UTF_8 = Charset.forName("utf-8");

    /**
     * Returns just the content between the SOAP Envelope Body,
     * 
     * @param xmldoc the XML file.
     * @return XML of body contents.
     */
    public static String bodyFromEnvelope(File xmldoc) {
        // readFile returns null when the file can't be opened or read; that case becomes an empty
        // body here instead of reaching the string form.
        String XML = readFile(xmldoc, UTF_8);
        // an unreadable file has no body
        return XML == null ? "" : bodyFromEnvelope(XML);
    }

    /**
     * Reads the whole file as text in the given encoding, 8192 characters at a time. contents is
     * assigned only after the read loop completes, so any IOException yields null rather than
     * partial text, and errors are swallowed instead of thrown.
     */
    static public String readFile(File path, Charset encoding) {
        String contents = null;

        InputStream is = null;

        try {
            is = new FileInputStream(path);
            StringBuilder sb = new StringBuilder();
            Reader r = new BufferedReader(new InputStreamReader(is, encoding));
            int n;
            char[] buffer = new char[8192];
            while ((n = r.read(buffer, 0, buffer.length)) > 0) {
                sb.append(buffer, 0, n);
            }

            contents = sb.toString();

            // Closing and nulling the stream on the success path tells the cleanup block below
            // that nothing is left to close.
            is.close();
            is = null;

        } catch (IOException ioe) {
        }

        try {
            if (is != null) {
                is.close();
                is = null;
            }
        } catch (IOException ieo) {
        }
        return contents;
    }

    /**
     * Matches the tags case-insensitively, but only the literal forms <soapenv:body> and
     * </soapenv:body> with no attributes. It uses the first opening tag and the last closing tag,
     * so a nested body is kept whole. Example: for <soapenv:Body><a/></soapenv:Body> the opening
     * tag starts at 0 and the closing tag at 18, and substring(14, 18) returns <a/>.
     */
    public static String bodyFromEnvelope(String XML) {
        // get everything between body tags
        // search the tags in a lower-case copy
        String lowerXML = XML.toLowerCase();
        // Holds the index where the opening tag starts; the tag's 14 characters are skipped when
        // the substring is taken.
        int firstTagEnd = lowerXML.indexOf("<soapenv:body>");
        int lastTagStart = lowerXML.lastIndexOf("</soapenv:body>");

        // no body found: return an empty string
        if (firstTagEnd == -1 || lastTagStart == -1
                || firstTagEnd > lastTagStart)
            return "";

        // return just the body
        return XML.substring(firstTagEnd + 14, lastTagStart);
    }

    /**
     * Inserts the given text unchanged, without escaping, between a fixed SOAP-ENV envelope header
     * and its closing tags, with one space on each side.
     */
    public static String envelopeFromBody(String XML) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?><SOAP-ENV:Envelope SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/1999/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/1999/XMLSchema\"> <SOAP-ENV:Body>"
                + XML + " </SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    /**
     * Returns true once every record has been handed to the generator. It returns false, with the
     * stack trace printed, if anything throws, and records written before the failure stay in the
     * stream. Output order is the envelope first, then the files in argument order.
     */
    public static boolean writeDIMEStreamWithAttachments(
            OutputStream outputStream, String envelopeXML,
            File... attachmentFiles) {
        try {
            DimeGenerator dimeWriter = new DimeGenerator(outputStream);
            // The second argument to addRecord marks the closing record: the envelope when no
            // files are given, otherwise the record for the final array element, compared by
            // reference.
            File lastFile = (attachmentFiles.length == 0) ? null
                    : attachmentFiles[attachmentFiles.length - 1];

            // write out envelope
            UUID id = new UUID(envelopeXML.hashCode(), envelopeXML.length());
            DimeRecord r = new DimeRecord(envelopeXML.getBytes("utf-8"),
                    DimeRecord.TypeNameFormat.URI,
                    "http://schemas.xmlsoap.org/soap/envelope/", id.toString());
            dimeWriter.addRecord(r, lastFile == null);

            // write out attachments
            int index = 0;
            for (File attachmentFile : attachmentFiles) {
                // Combining the path hash with the running position keeps ids distinct even when
                // the same path appears twice.
                id = new UUID(attachmentFile.getAbsolutePath().hashCode(),
                        index++);
                try (FileInputStream inputStream = new FileInputStream(
                        attachmentFile)) {
                    r = new DimeRecord(inputStream, inputStream.available(),
                            DimeRecord.TypeNameFormat.MEDIA_TYPE,
                            "application/octet-stream", id.toString());
                    dimeWriter.addRecord(r, (attachmentFile == lastFile));
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns each saved file mapped to the type of the record that started it, in stream order.
     * Files are named from attachmentNames in order. A record continued from the previous one is
     * appended to the same file instead of starting a new entry. Only IOException is caught.
     */
    public static LinkedHashMap<File, String> splitAttachmentsInDIMEStream(
            InputStream inputStream, File dirToSaveAttachments,
            String... attachmentNames) {
        DimeParser dimeParser = new DimeParser(inputStream);
        int nameIndex = 0, numNames = attachmentNames.length;
        byte[] buffer = new byte[8192];
        boolean currentRecordHadContinuation = false;
        FileOutputStream fileOutputStream = null;
        LinkedHashMap<File, String> results = new LinkedHashMap<File, String>();

        while (dimeParser.hasNext()) {
            try {

                DimeRecord r = dimeParser.nextRecord();

                if (!currentRecordHadContinuation) {

                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException ie) {
                        }
                    }

                    String attachmentName;

                    // more records than names: reuse the last name with a
                    // numeric prefix
                    if (nameIndex >= numNames) {
                        // Example: with names a and b and four separate records, the files are a,
                        // b, 0_b and 1_b.
                        attachmentName = (nameIndex - numNames) + "_"
                                + attachmentNames[numNames - 1];
                    } else {

                        attachmentName = attachmentNames[nameIndex];
                    }

                    File fileToSaveAttachment = new File(dirToSaveAttachments,
                            attachmentName);
                    results.put(fileToSaveAttachment, r.getType());
                    fileOutputStream = new FileOutputStream(
                            fileToSaveAttachment);
                    nameIndex++;
                }

                // Read the stream in chunks of buffer length until -1 is
                // returned indicating all data has been read
                InputStream dimeInputStream = r.getPayload();
                int length;
                while ((length = dimeInputStream.read(buffer, 0,
                        buffer.length)) != -1) {
                    if (fileOutputStream != null) {
                        fileOutputStream.write(buffer, 0, length);
                    }
                }

                // keep reading records until the last one; a chunked record
                // continues writing into the same file
                if (!r.isLast()) {
                    currentRecordHadContinuation = r.isContinued();
                } else {
                    break;
                }

            } catch (IOException e) {
                e.printStackTrace();

                // Stop processing but return attachments already saved
                // to disk, once the current file is closed below
                break;
            }
        }

        // Closes the file left open by the loop, whether the loop ended on the last record, an
        // exhausted parser or an IOException.
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException ie) {
            }
        }

        return results;
    }
}
