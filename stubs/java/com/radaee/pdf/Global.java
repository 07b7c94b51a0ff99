/*
 * Stand-in for the PDF SDK's Global class (the commercial SDK is not served by any registry).
 * It keeps the SDK's temporary folder; the PDF work itself is done with PDFBox.
 */
package com.radaee.pdf;

import android.content.Context;

import java.io.File;

public class Global {
    public static String tmp_path;

    /**
     * Sets tmp_path to a folder of the app's.
     */
    public static void Init(Context context) {
        File dir = new File(context.getCacheDir(), "pdf-tmp");
        dir.mkdirs();
        tmp_path = dir.getAbsolutePath();
    }

    /**
     * Empties tmp_path.
     */
    public static void RemoveTmp() {
        File[] files = tmp_path == null ? null : new File(tmp_path).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
