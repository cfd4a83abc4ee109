/*
 * Holds app-wide state in statics: the selected URL and return target set before SourceActivity
 * opens, the dictionary array, the application context, and one ImageLoader with 20 threads. On
 * startup, onCreate stores the context and reads the bundled dictionary XML from assets. The
 * parsed terms are kept only when parsing yields at least one item.
 */
package com.obvalix.spacesage;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.Html;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.imageloader.ImageLoader;

public class MyApplication extends Application {
    public static String selectedUrl;
    public static boolean scrambled = false;
    public static Class returnTarget;
    public static NewsItem[] dictionary = null;
    public static Context context;
    /**
     * Created during class initialization, so the pool and its cache exist before any activity
     * runs.
     */
    public static ImageLoader imageLoader = ImageLoader.create(20);

    private void loadDictionary() {
        AssetManager assetManager = this.context.getAssets();
        InputStream is = null;
        String contents = null;
        try {
            is = assetManager.open("SpaceSageDictionary.xml");
            // The buffer is sized from available() and filled by a single read call.
            int len = is.available();
            byte[] bytes = new byte[len];
            is.read(bytes);
            is.close();
            contents = new String(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            // If the asset cannot be opened, dictionary stays null, so the dictionary screen
            // fetches the terms through NewsFeed.
            return;
        }
        NewsItem[] loadedItems = parseDictionary(contents);
        // A null result leaves any existing dictionary untouched.
        if (loadedItems != null) {
            this.dictionary = loadedItems;
        }
    }

    /**
     * Reads the dictionary's items (title, link, description, imageLink); null when it holds none
     * or does not parse. Also used by NewsFeed for the dictionary fetched from the site.
     */
    static NewsItem[] parseDictionary(String contents) {
        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            InputSource src = new InputSource();
            src.setCharacterStream(new StringReader(contents));
            Document doc = builder.parse(src);
            NodeList nodes = doc.getElementsByTagName("item");
            // The array is sized to the item count before filling, so slot i always holds the ith
            // item element.
            NewsItem[] loadedItems = new NewsItem[nodes.getLength()];
            for (int index = 0; index < nodes.getLength(); index++) {
                NewsItem item = new NewsItem();
                NodeList children = nodes.item(index).getChildNodes();
                for (int counter = 0; counter < children.getLength(); counter++) {
                    Node child = children.item(counter);
                    // Only element children are examined, which skips the whitespace text nodes
                    // between tags.
                    if (child instanceof Element) {
                        if (child.getNodeName().equalsIgnoreCase("title")) {
                            item.title = child.getFirstChild().getNodeValue();
                        } else if (child.getNodeName().equalsIgnoreCase("link")) {
                            // An empty link or imageLink element has no child and leaves the field
                            // at its default.
                            if (child.getFirstChild() != null) {
                                item.link = child.getFirstChild().getNodeValue();
                            }
                        } else if (child.getNodeName().equalsIgnoreCase("description")) {
                            // Description HTML becomes trimmed plain text with newlines and tabs
                            // removed, so "Dark\n\tmatter" reads "Darkmatter".
                            item.description = Html.fromHtml(child.getFirstChild().getNodeValue()).toString().trim();
                            item.description = item.description.replace("\n", "");
                            item.description = item.description.replace("\t", "");
                        } else if (child.getNodeName().equalsIgnoreCase("imageLink")) {
                            if (child.getFirstChild() != null) {
                                item.imageLink = child.getFirstChild().getNodeValue();
                            }
                        }
                    }
                }
                loadedItems[index] = item;
            }
            if (loadedItems.length > 0) {
                return loadedItems;
            }
        } catch (Exception ex) {
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is set before loadDictionary, which reads the assets through it.
        MyApplication.context = this;
        loadDictionary();
    }
}
