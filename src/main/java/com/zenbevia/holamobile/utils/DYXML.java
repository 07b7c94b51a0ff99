package com.zenbevia.holamobile.utils;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Node;
import nu.xom.NodeFactory;
import nu.xom.Nodes;

/**
 * This class provides functionality for reading/writing to XML files and
 * elements.
 * 
 */
public class DYXML {
    private static final String LOG_TAG = "DYXML";

    private static NodeFactory factory = new NodeFactory();
    private static Builder builder = new Builder(factory);

    /**
     * @param assetPath
     *            to file
     * @param replacementXPath
     *            and content pairs alternating [XPath] [Value]
     * @return XML file as a string, or null when the asset can't be read or a
     *         replacement fails
     */
    public static String fromAssetWithXPathReplacements(Context c,
            String assetPath, String... replacementXPath) {
        Document doc = null;

        try (InputStream is = c.getAssets().open(assetPath)) {
            doc = builder.build(is);

            for (int i = 0; i < replacementXPath.length; i += 2) {
                String xpath = replacementXPath[i], replacement = replacementXPath[i + 1];

                Nodes nodes = doc.query(xpath);

                // element exists? replace its first child with the new text
                if (nodes.size() != 0) {
                    Node contentText = nodes.get(0).getChild(0);
                    contentText.getParent().replaceChild(contentText,
                            factory.makeText(replacement).get(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "<< EXCEPTION PARSING XML: " + e + " >>");
            return null;
        }

        return doc.getRootElement().toXML();
    }

    /**
     * @param XML
     * @param xpath
     *            Location
     * @return all the XML node trees
     */
    public static String[] nodesAtXPathLocation(String XML, String xpath) {
        Document doc;

        try {
            doc = builder.build(XML, null);
        } catch (Exception e) {
            e.printStackTrace();
            return new String[0];
        }

        Nodes nodes = doc.query(xpath);
        int numResults = nodes.size();
        String[] values = new String[numResults];

        for (int i = 0; i < numResults; i++) {
            values[i] = nodes.get(i).toXML();
        }

        return values;
    }

    /**
     * @param XML
     * @param xpaths
     *            to extract values from
     * @return a set of string values for each xpath defined
     */
    public static String[] valuesAtXPathLocations(String XML,
            String... xpaths) {
        Document doc;
        int numXPaths = xpaths.length;
        String[] values = new String[numXPaths];

        try {
            doc = builder.build(XML, null);
        } catch (Exception e) {
            Log.e(LOG_TAG, "<< BUILDER ERROR; XML FOLLOWS >>");
            Log.e(LOG_TAG, XML);
            e.printStackTrace();
            return values;
        }

        for (int i = 0; i < numXPaths; i++) {
            String xPath = xpaths[i];
            Nodes nodes = doc.query(xPath);

            if (nodes.size() > 0) {
                values[i] = nodes.get(0).getValue();
            } else {
                values[i] = null;
            }
        }

        return values;
    }
}
