/*
 * Stand-in for the PDF SDK's reader view (the commercial SDK is not served by any registry). It
 * draws no page image, only a plain page area, but keeps the SDK's annotation modes and adds real
 * annotations to the open page with PDFBox.
 */
package com.radaee.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Ink;
import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationCircle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationHighlight;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLine;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquareCircle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;
import org.apache.pdfbox.text.PDFTextStripperByArea;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PDFReader extends View {
    public static final int STA_NONE = 0;
    public static final int STA_SELECT = 1;
    public static final int STA_INK = 2;
    public static final int STA_RECT = 3;
    public static final int STA_ELLIPSE = 4;
    public static final int STA_NOTE = 5;
    public static final int STA_LINE = 6;

    public int m_status = STA_NONE;
    public int m_strokeColour = 0xFFCC0000;
    public int m_fillColour = 0xFF3C78D8;
    public float m_strokeWidth = 3;
    public Ink m_ink;

    public interface PDFReaderListener {
        void OnPageChanged(int pageno);

        void OnPageModified(int pageno);

        void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot);

        void OnSelectEnd(String text);

        /**
         * This stub never calls OnOpenURI, OnOpenMovie, OnOpenSound, OnOpenAttachment, OnOpen3D or
         * OnPageChanged. The SDK's reader calls them when a link or media annotation is tapped or
         * the page changes.
         */
        void OnOpenURI(String uri);

        void OnOpenMovie(String path);

        void OnOpenSound(int[] paras, String path);

        void OnOpenAttachment(String path);

        void OnOpen3D(String path);

        void OnPageAddedNote(Page.Annotation annot);
    }

    private Document m_doc;
    private PDFReaderListener m_listener;
    /**
     * Fixed at the first page: this stub draws, selects and annotates on page 0 only, whereas the
     * SDK's reader moves through all pages of the document.
     */
    private final int m_pageno = 0;
    /** Shapes drawn in the rectangle, ellipse or line mode, in page space: x0, y0, x1, y1. */
    private final List<float[]> m_shapes = new ArrayList<float[]>();
    private float m_downX, m_downY;
    private float[] m_selection;
    private Page.Annotation m_annot;
    private final Paint m_paint = new Paint();

    public PDFReader(Context context) {
        super(context);
    }

    public PDFReader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void PDFOpen(Document doc, boolean unused, PDFReaderListener listener) {
        m_doc = doc;
        m_listener = listener;
        invalidate();
    }

    private PDPage page() {
        return m_doc.getPDDocument().getPage(m_pageno);
    }

    /** View pixels per page unit: the page fits the view's width. */
    private float scale() {
        return getWidth() > 0 ? getWidth() / page().getMediaBox().getWidth() : 1;
    }

    private float pageX(float x) {
        return page().getMediaBox().getLowerLeftX() + x / scale();
    }

    private float pageY(float y) {
        return page().getMediaBox().getUpperRightY() - y / scale();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.GRAY);
        if (m_doc != null) {
            m_paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, getWidth(), page().getMediaBox().getHeight() * scale(), m_paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (m_doc == null || !isEnabled()) {
            return false;
        }
        float x = pageX(event.getX()), y = pageY(event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_downX = x;
                m_downY = y;
                if (m_status == STA_INK) {
                    m_ink.strokes.add(new ArrayList<Float>());
                    addInkPoint(x, y);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (m_status == STA_INK) {
                    addInkPoint(x, y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                touchUp(x, y);
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void addInkPoint(float x, float y) {
        List<Float> stroke = m_ink.strokes.get(m_ink.strokes.size() - 1);
        stroke.add(x);
        stroke.add(y);
    }

    private void touchUp(float x, float y) {
        switch (m_status) {
            case STA_INK:
                addInkPoint(x, y);
                break;
            case STA_RECT:
            case STA_ELLIPSE:
            case STA_LINE:
                m_shapes.add(new float[] { m_downX, m_downY, x, y });
                break;
            case STA_NOTE: {
                PDAnnotationText note = new PDAnnotationText();
                note.setRectangle(new PDRectangle(x, y - 20, 20, 20));
                note.setColor(colour(0xFFFFD800));
                m_annot = add(note);
                m_listener.OnPageAddedNote(m_annot);
                break;
            }
            case STA_SELECT:
                select(x, y);
                break;
            default:
                m_annot = annotationAt(x, y);
                if (m_annot != null) {
                    m_listener.OnAnnotClicked(new PDFVPage(m_pageno), m_annot);
                }
                break;
        }
    }

    /** Selects the text within the dragged rectangle and hands it to OnSelectEnd. */
    private void select(float x, float y) {
        float x0 = Math.min(m_downX, x), y0 = Math.min(m_downY, y), x1 = Math.max(m_downX, x), y1 = Math.max(m_downY, y);
        PDRectangle box = page().getMediaBox();
        m_selection = new float[] { x0, y0, x1, y1 };
        try {
            // The stripper's regions are measured from the page's top left corner.
            PDFTextStripperByArea stripper = new PDFTextStripperByArea();
            stripper.addRegion("selection", new Rectangle2D.Float(x0 - box.getLowerLeftX(), box.getUpperRightY() - y1, x1 - x0, y1 - y0));
            stripper.extractRegions(page());
            m_listener.OnSelectEnd(stripper.getTextForRegion("selection").trim());
        } catch (IOException e) {
            e.printStackTrace();
            m_selection = null;
        }
    }

    private Page.Annotation annotationAt(float x, float y) {
        try {
            List<PDAnnotation> annotations = page().getAnnotations();
            for (int i = annotations.size() - 1; i >= 0; i--) {
                PDRectangle rect = annotations.get(i).getRectangle();
                if (rect != null && rect.contains(x, y)) {
                    return new Page.Annotation(annotations.get(i), m_pageno);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static PDColor colour(int colour) {
        return new PDColor(new float[] { Color.red(colour) / 255f, Color.green(colour) / 255f, Color.blue(colour) / 255f }, PDDeviceRGB.INSTANCE);
    }

    private static PDRectangle bounds(float[] points, float margin) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < points.length; i += 2) {
            minX = Math.min(minX, points[i]);
            maxX = Math.max(maxX, points[i]);
            minY = Math.min(minY, points[i + 1]);
            maxY = Math.max(maxY, points[i + 1]);
        }
        return new PDRectangle(minX - margin, minY - margin, maxX - minX + 2 * margin, maxY - minY + 2 * margin);
    }

    private void border(PDAnnotationMarkup annotation, float width) {
        PDBorderStyleDictionary border = new PDBorderStyleDictionary();
        border.setWidth(width);
        annotation.setBorderStyle(border);
    }

    /** Adds the annotation to the page, with its appearance, and reports the change. */
    private Page.Annotation add(PDAnnotation annotation) {
        try {
            annotation.setPrinted(true);
            annotation.constructAppearances(m_doc.getPDDocument());
            page().getAnnotations().add(annotation);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        m_listener.OnPageModified(m_pageno);
        return new Page.Annotation(annotation, m_pageno);
    }

    private void commitInk() {
        List<float[]> paths = new ArrayList<float[]>();
        List<Float> all = new ArrayList<Float>();
        for (List<Float> stroke : m_ink.strokes) {
            float[] path = new float[stroke.size()];
            for (int i = 0; i < path.length; i++) {
                path[i] = stroke.get(i);
            }
            paths.add(path);
            all.addAll(stroke);
        }
        if (paths.isEmpty()) {
            return;
        }
        float[] points = new float[all.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = all.get(i);
        }
        PDAnnotationInk ink = new PDAnnotationInk();
        ink.setInkList(paths.toArray(new float[0][]));
        ink.setRectangle(bounds(points, m_ink.width));
        ink.setColor(colour(m_ink.colour));
        border(ink, m_ink.width);
        add(ink);
    }

    private void commitShapes() {
        for (float[] shape : m_shapes) {
            PDAnnotationMarkup annotation;
            if (m_status == STA_LINE) {
                PDAnnotationLine line = new PDAnnotationLine();
                line.setLine(shape);
                annotation = line;
            } else {
                PDAnnotationSquareCircle squareCircle = m_status == STA_RECT ? new PDAnnotationSquare() : new PDAnnotationCircle();
                if (Color.alpha(m_fillColour) != 0) {
                    squareCircle.setInteriorColor(colour(m_fillColour));
                }
                annotation = squareCircle;
            }
            annotation.setRectangle(bounds(shape, m_strokeWidth));
            annotation.setColor(colour(m_strokeColour));
            border(annotation, m_strokeWidth);
            add(annotation);
        }
        m_shapes.clear();
    }

    /** Enters ink mode with 0; leaves it with 1, adding what was drawn as one ink annotation. */
    public void PDFSetInk(int code) {
        if (code == 0 && m_status == STA_NONE) {
            m_ink = new Ink(m_strokeWidth, m_strokeColour);
            m_status = STA_INK;
        } else if (code == 1 && m_status == STA_INK) {
            commitInk();
            m_ink = new Ink(m_strokeWidth, m_strokeColour);
            m_status = STA_NONE;
        }
    }

    private void setShape(int code, int status) {
        if (code == 0 && m_status == STA_NONE) {
            m_shapes.clear();
            m_status = status;
        } else if (code == 1 && m_status == status) {
            commitShapes();
            m_status = STA_NONE;
        }
    }

    public void PDFSetRect(int code) {
        setShape(code, STA_RECT);
    }

    public void PDFSetEllipse(int code) {
        setShape(code, STA_ELLIPSE);
    }

    public void PDFSetLine(int code) {
        setShape(code, STA_LINE);
    }

    /** Toggles the select mode. */
    public void PDFSetSelect() {
        if (m_status == STA_SELECT) {
            m_selection = null;
            m_status = STA_NONE;
        } else if (m_status == STA_NONE) {
            m_status = STA_SELECT;
        }
    }

    /** Toggles the note mode. */
    public void PDFSetNote() {
        if (m_status == STA_NOTE) {
            m_status = STA_NONE;
        } else if (m_status == STA_NONE) {
            m_status = STA_NOTE;
        }
    }

    /** Marks up the selection; type 0 is a highlight. */
    public void PDFSetSelMarkup(int type) {
        // Any type other than 0 does nothing here, unlike the SDK's reader, which also marks up a
        // selection with other types such as underline and strikeout.
        if (m_selection == null || type != 0) {
            return;
        }
        float x0 = m_selection[0], y0 = m_selection[1], x1 = m_selection[2], y1 = m_selection[3];
        PDAnnotationHighlight highlight = new PDAnnotationHighlight();
        highlight.setRectangle(new PDRectangle(x0, y0, x1 - x0, y1 - y0));
        highlight.setQuadPoints(new float[] { x0, y1, x1, y1, x0, y0, x1, y0 });
        highlight.setColor(colour(0xFFFFEB3B));
        add(highlight);
        m_selection = null;
    }

    /** Removes the annotation last clicked. */
    public void PDFRemoveAnnot() {
        if (m_annot == null) {
            return;
        }
        try {
            page().getAnnotations().remove(m_annot.annotation);
        } catch (IOException e) {
            e.printStackTrace();
        }
        m_annot = null;
        m_listener.OnPageModified(m_pageno);
        invalidate();
    }

    /** Drops the clicked annotation and the selection. */
    public void PDFCancel() {
        m_annot = null;
        m_selection = null;
    }

    /** Ends the edit of the annotation just added or clicked. */
    public void PDFEndAnnot() {
        if (m_annot != null) {
            m_annot = null;
            m_listener.OnPageModified(m_pageno);
        }
    }

    public boolean PDFCanSave() {
        return m_doc != null;
    }

    /** Writes the document back to its file. */
    public boolean PDFSave() {
        return m_doc.Save();
    }
}
