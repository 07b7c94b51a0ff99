/*
 * Stand-in for the PDF SDK's Document class (the commercial SDK is not served by any registry),
 * backed by a PDFBox PDDocument.
 */
package com.radaee.pdf;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Document {
    PDDocument doc;
    private String path;
    private String cachePath;

    /**
     * Opens the PDF at path: 0 when it opens, -1 for a wrong password, -2 when it can't be read as
     * a PDF. The file is read into memory, so it can be saved over.
     */
    public int Open(String path, String password) {
        try {
            doc = Loader.loadPDF(Files.readAllBytes(new File(path).toPath()), password);
            this.path = path;
            return 0;
        } catch (InvalidPasswordException e) {
            return -1;
        } catch (IOException e) {
            return -2;
        }
    }

    /**
     * The file that a save is written to before it replaces the document's own file.
     */
    public void SetCache(String path) {
        cachePath = path;
    }

    public PDDocument getPDDocument() {
        return doc;
    }

    /**
     * Writes the document to its file, through the cache file when one is set.
     */
    public boolean Save() {
        try {
            File target = new File(path);
            File written = cachePath == null ? target : new File(cachePath);
            doc.save(written);
            if (written != target) {
                Files.move(written.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
