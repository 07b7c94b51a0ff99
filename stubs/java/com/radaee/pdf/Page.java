/*
 * Stand-in for the PDF SDK's Page class (the commercial SDK is not served by any registry):
 * annotations of a PDFBox page.
 */
package com.radaee.pdf;

import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

public class Page {

    public static class Annotation {
        public final PDAnnotation annotation;
        public final int pageno;

        public Annotation(PDAnnotation annotation, int pageno) {
            this.annotation = annotation;
            this.pageno = pageno;
        }

        /**
         * The annotation type as the PDF reference numbers it: 1 text note, 4 line, 5 square,
         * 6 circle, 9 highlight, 15 ink, 0 any other.
         */
        public int GetType() {
            switch (annotation.getSubtype()) {
                case "Text": return 1;
                case "Line": return 4;
                case "Square": return 5;
                case "Circle": return 6;
                case "Highlight": return 9;
                case "Ink": return 15;
                default: return 0;
            }
        }

        public String GetPopupText() {
            return annotation.getContents();
        }

        public void SetPopupText(String text) {
            annotation.setContents(text);
        }
    }
}
