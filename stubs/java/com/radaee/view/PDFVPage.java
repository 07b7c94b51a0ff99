/*
 * Stand-in for the PDF SDK's PDFVPage class (the commercial SDK is not served by any registry):
 * the page of the viewer that an annotation is on.
 */
package com.radaee.view;

public class PDFVPage {
    public final int pageno;

    public PDFVPage(int pageno) {
        this.pageno = pageno;
    }
}
