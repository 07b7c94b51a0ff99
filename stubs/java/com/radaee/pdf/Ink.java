/*
 * Stand-in for the PDF SDK's Ink class (the commercial SDK is not served by any registry): the
 * width, colour and strokes of an ink annotation being drawn.
 */
package com.radaee.pdf;

import java.util.ArrayList;
import java.util.List;

public class Ink {
    public final float width;
    public final int colour;
    /**
     * Each stroke is a list of points x0, y0, x1, y1, ... in page space.
     */
    public final List<List<Float>> strokes = new ArrayList<List<Float>>();

    public Ink(float width, int colour) {
        this.width = width;
        this.colour = colour;
    }
}
