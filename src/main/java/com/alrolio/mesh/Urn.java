package com.alrolio.mesh;

import java.nio.charset.StandardCharsets;
import java.util.BitSet;

/**
 * Class used to parse and create Urn's.
 */
public class Urn {
    public final static String PREFIX = "urn:";
    private String nid;
    private String nss;


    public Urn(String nid, String nss) {
        this.nid = nid.toLowerCase();
        if (!isNidValid(this.nid)) {
            throw new IllegalArgumentException("Invalid nid: '" + nid + "'");
        }

        this.nss = encode(nss);
    }


    public Urn(String urn) {
        if (!urn.toLowerCase().startsWith(PREFIX)) {
            throw new IllegalArgumentException("Must start with " + PREFIX);
        }

        final int pos = urn.indexOf(":", PREFIX.length());
        if (pos < PREFIX.length()) {
            throw new IllegalArgumentException("nid missing");
        }

        // Nid
        final String nid = urn.substring(PREFIX.length(), pos);
        if (nid.length() < 1) {
            throw new IllegalArgumentException("nid missing");
        }

        // Nid must be [a-zA-Z][0-9][-]*,1..32
        this.nid = nid.toLowerCase();
        if (!isNidValid(this.nid)) {
            throw new IllegalArgumentException("Invalid nid: '" + nid + "'");
        }

        final String rawNss = urn.substring(pos + 1);
        if (rawNss.length() < 1) {
            throw new IllegalArgumentException("missing nss");
        }

        final StringBuffer nss = new StringBuffer();
        char c, prevC;
        for (int i = 0; i < rawNss.length(); i++) {
            c = rawNss.charAt(i);
            if (c == '%') {
                nss.append(c); // Append the percent
                // Test hex, must be same as java URLEncoder and lowercase
                try {
                    c = rawNss.charAt(++i);
                    if ((c >= 'a' && c <= 'f') || (c >= '0' && c <= '9')) {
                        nss.append(c);
                    } else if (c >= 'A' && c <= 'F') {
                        nss.append((char) (c + ('a' - 'A')));
                    } else {
                        throw new IllegalArgumentException("Invalid hex: '" + c + "'");
                    }
                    prevC = c;
                    c = rawNss.charAt(++i);
                    if ((c >= 'a' && c <= 'f') || (c >= '0' && c <= '9')) {
                        nss.append(c);
                    } else if (c >= 'A' && c <= 'F') {
                        nss.append((char) (c + ('a' - 'A')));
                    } else {
                        throw new IllegalArgumentException("Invalid hex: '" + c + "'");
                    }

                    // Explicitly disallow %00
                    if (c == '0' && prevC == '0') {
                        throw new IllegalArgumentException("Illegal hex null");
                    }

                } catch (StringIndexOutOfBoundsException doh) {
                    throw new IllegalArgumentException("hex too short");
                }
            } else if (safeChars.get(c)) {
                nss.append(c);
            } else {
                throw new IllegalArgumentException("Invalid char in nss: '" + c + "'");
            }
        } // for each char

        this.nss = nss.toString();
    }


    public boolean equals(Object o) {
        if (!(o instanceof Urn)) {
            return false;
        }
        return toString().equals(o.toString());
    }


    public int hashCode() {
        return toString().hashCode();
    }


    public String toString() {
        return PREFIX + nid + ":" + nss;
    }


    /**
     * urn:<nid>:<nss>
     */

    /* Begin nid seciton */

    /**
     * urn:nid:nss ---^
     */
    private final boolean isNidValid(String tmpNid) {
        if (tmpNid.length() < 1 || tmpNid.length() > 32) {
            return false;
        }

        char c = tmpNid.charAt(0);

        if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) {
            if (c < '0' || c > '9') {
                return false;
            }
        }

        for (int i = 1; i < tmpNid.length(); i++) {
            c = tmpNid.charAt(i);
            if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) {
                if (c < '0' || c > '9') {
                    if (c != '-') {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /* Begin nss section */

    /**
     * urn:nid:nss ----^...
     */
    private static BitSet safeChars = new BitSet(256);


    // Mark all of the regularly accepted character sets

    static {
        // a..z A..Z 0..9 -_.!*'();:@=+$,
        int i;
        for (i = 'a'; i <= 'z'; i++) {
            safeChars.set(i);
        }
        for (i = 'A'; i <= 'Z'; i++) {
            safeChars.set(i);
        }
        for (i = '0'; i <= '9'; i++) {
            safeChars.set(i);
        }

        safeChars.set(')');
        safeChars.set('@');
        safeChars.set('(');
        safeChars.set(';');
        safeChars.set(',');
        safeChars.set('$');
        safeChars.set('-');
        safeChars.set('_');
        safeChars.set('.');
        safeChars.set('*');
        safeChars.set('+');
        safeChars.set('!');
        safeChars.set(':');
        safeChars.set('\'');
        safeChars.set('=');
    }


    private final static String encode(String in) {
        int test;
        char c;

        final StringBuffer out = new StringBuffer();
        // Each char is escaped as its UTF-8 bytes, as java URLEncoder does
        final byte[] bytes = in.getBytes(StandardCharsets.UTF_8);

        for (int i = 0; i < bytes.length; i++) {
            test = bytes[i] & 0xff;

            // URI Reject nulls!
            if (test == 0) {
                throw new IllegalArgumentException("Illegal null character");
            }

            if (safeChars.get(test)) {
                out.append((char) test);
            } else {
                out.append('%');
                c = Character.forDigit((((byte) test) >> 4) & 0xf, 16);
                if (c >= 'A' && c <= 'Z') {
                    c += 'a' - 'A';
                }
                out.append(c);
                c = Character.forDigit(((byte) test) & 0xf, 16);
                if (c >= 'A' && c <= 'Z') {
                    c += 'a' - 'A';
                }
                out.append(c);
            }
        }
        return out.toString();
    }


    public static void main(final String args[]) {
        String testThese[] = args;

        if (args.length == 0) {
            testThese = new String[]{
                    "uRn:this:that.org",
                    "uRn:-illegal:this",
                    "URN::no NID",
                    "URn:",
                    "bad:stuff:here",
                    "urn:a-b:okay",
                    "urn:badhex:a%m",
                    "urn:nonss:",
                    "urn:badchar:this?mustbeencoded",
                    "urn:badchar:this&must be encoded",
                    "urn:spaces:no spaces allowed",
                    "urn:goodhex:allow%20these%20spaces",
                    "urn:illegalnull:not\u0000allowed",
                    "urn:illegalnull:this%00is-not-allowed"
            };
        }

        // Test all
        for (int i = 0; i < testThese.length; i++) {
            System.out.print((i + 1) + ": '" + testThese[i] + "' => ");
            try {
                System.out.println("'" + new Urn(testThese[i]).toString() + "'");
            } catch (IllegalArgumentException doh) {
                System.out.println("ERROR: " + doh.getMessage());
            } catch (Exception doh) {
                doh.printStackTrace();
            }
        }
    }
}
