package com.alrolio.dime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zenbevia.holamobile.utils.DYSOAP;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DimeTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	private static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			bytes[i] = (byte) values[i];
		return bytes;
	}
	
	@Test
	public void recordsAreWrittenInTheDimeFormat() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DimeGenerator generator = new DimeGenerator(out);
		generator.addRecord(new DimeRecord("abcde".getBytes(StandardCharsets.US_ASCII), DimeRecord.TypeNameFormat.URI, "http://x", "id1"), false);
		generator.addRecord(new DimeRecord(new ByteArrayInputStream(bytes(7, 8, 9, 10)), 3, DimeRecord.TypeNameFormat.MEDIA_TYPE, "a/b", ""), true);
		
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		// version 1, MB; type-name format URI; options 0, id 3, type 8, data 5 bytes
		expected.write(bytes(0x0c, 0x20, 0, 0, 0, 3, 0, 8, 0, 0, 0, 5));
		expected.write(bytes('i', 'd', '1', 0));
		expected.write("http://x".getBytes(StandardCharsets.US_ASCII));
		expected.write(bytes('a', 'b', 'c', 'd', 'e', 0, 0, 0));
		// version 1, ME; media type; no id, type 3, data 3 bytes taken from the stream
		expected.write(bytes(0x0a, 0x10, 0, 0, 0, 0, 0, 3, 0, 0, 0, 3));
		expected.write(bytes('a', '/', 'b', 0, 7, 8, 9, 0));
		assertArrayEquals(expected.toByteArray(), out.toByteArray());
		
		DimeParser parser = new DimeParser(new ByteArrayInputStream(out.toByteArray()));
		List<String> read = new ArrayList<String>();
		while (parser.hasNext()) {
			DimeRecord record = parser.nextRecord();
			read.add(record.getType() + "=" + new String(record.getPayload().readAllBytes(), StandardCharsets.ISO_8859_1) + (record.isLast() ? " last" : ""));
		}
		assertEquals(List.of("http://x=abcde", "a/b=\u0007\u0008\u0009 last"), read);
	}
	
	@Test
	public void envelopeAndFileGoThroughDimeAndComeApart() throws Exception {
		File attachment = folder.newFile("page.png");
		byte[] data = new byte[10001];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 31);
		Files.write(attachment.toPath(), data);
		String envelope = DYSOAP.envelopeFromBody("<ResultData><iStatus>0</iStatus></ResultData>");
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DYSOAP.writeDIMEStreamWithAttachments(out, envelope, attachment);
		LinkedHashMap<File, String> parts = DYSOAP.splitAttachmentsInDIMEStream(new ByteArrayInputStream(out.toByteArray()), folder.getRoot(), "a.envelope", "a.png");
		
		List<File> files = new ArrayList<File>(parts.keySet());
		assertEquals(2, files.size());
		assertEquals(envelope, new String(Files.readAllBytes(files.get(0).toPath()), StandardCharsets.UTF_8));
		assertEquals("http://schemas.xmlsoap.org/soap/envelope/", parts.get(files.get(0)));
		assertArrayEquals(data, Files.readAllBytes(files.get(1).toPath()));
		assertEquals("application/octet-stream", parts.get(files.get(1)));
	}
}
