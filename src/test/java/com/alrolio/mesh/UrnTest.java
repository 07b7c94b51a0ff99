/*
 * Tests Urn parsing. The prefix, the namespace and any hex escapes are lower-cased, and the
 * two-argument form percent-encodes its specific string as UTF-8. Equal URNs hash alike, malformed
 * strings throw IllegalArgumentException, and main prints one line for each argument.
 */
package com.alrolio.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class UrnTest {
	
	@Test
	public void parsesAndNormalises() {
		assertEquals("urn:this:that.org", new Urn("uRn:ThIs:that.org").toString());
		// Only the escape's hex digits are lower-cased; the escaped text keeps its own case.
		assertEquals("urn:goodhex:allow%2fthese%20", new Urn("urn:goodhex:allow%2Fthese%20").toString());
		// The namespace is lower-cased and the space and slash are escaped, giving a%20b%2fc.
		assertEquals("urn:isbn:a%20b%2fc", new Urn("ISBN", "a b/c").toString());
		// Each char as its UTF-8 bytes, those above 255 too
		assertEquals("urn:x:caf%c3%a9%e2%82%ac", new Urn("x", "caf\u00e9\u20ac").toString());
		assertEquals(new Urn("URN:X:a"), new Urn("urn:x:a"));
		assertEquals(new Urn("URN:X:a").hashCode(), new Urn("urn:x:a").hashCode());
	}
	
	@Test
	public void rejectsWhatIsNoUrn() {
		// Each string breaks one rule; the last has a 33-character namespace.
		String[] bad = { "bad:stuff:here", "urn:-illegal:this", "URN::no-nid", "urn:nonss:", "urn:badhex:a%m", "urn:badhex:%zz",
			"urn:short:%2", "urn:badchar:this?mustbeencoded", "urn:spaces:no spaces", "urn:illegalnull:a%00b",
			"urn:abcdefghijklmnopqrstuvwxyz0123456:too-long-nid" };
		for (String urn : bad) {
			try {
				new Urn(urn);
				// fail names the string that was wrongly accepted.
				fail(urn);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
	
	@Test
	public void mainPrintsTheResultForEachArgumentOrItsOwnList() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in the finally block, even when an
		// assert fails.
		System.setOut(new PrintStream(printed, true));
		try {
			Urn.main(new String[] { "URN:a-b:okay", "bad:x" });
			assertEquals("1: 'URN:a-b:okay' => 'urn:a-b:okay'\n2: 'bad:x' => ERROR: Must start with urn:\n", printed.toString());
			
			printed.reset();
			Urn.main(new String[0]);
			// With no arguments main parses its own list, which prints 14 lines.
			assertEquals(14, printed.toString().split("\n").length);
		} finally {
			System.setOut(out);
		}
	}
}
