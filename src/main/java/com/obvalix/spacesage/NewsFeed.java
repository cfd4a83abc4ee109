/*
 * Fetches one document, parses it with MyApplication.parseDictionary into NewsItem objects, and
 * then tells every registered FeedListener. The new array is stored in the public items field
 * before the notification is posted to the main looper, so onUpdate runs on the main thread
 * whichever thread runs onSuccess. A failed request or a null parse leaves items as it was and
 * notifies no listener.
 */
package com.obvalix.spacesage;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.imageloader.Request;

/**
 * Fetches the dictionary from the maker's site and tells its listeners when it has loaded.
 */
public class NewsFeed {
    public NewsItem[] items = null;
    private ArrayList<FeedListener> listeners = new ArrayList<FeedListener>();

    public void addListener(FeedListener listener) {
        listeners.add(listener);
    }

    /**
     * Each call starts a new request; items changes only when that request's body parses.
     */
    public void loadItems() {
        Request request = new Request("https://www.studyapp.example/SpaceSageDictionary.xml") {
            @Override
            public void onSuccess(byte[] data) {
                NewsItem[] loadedItems = MyApplication.parseDictionary(new String(data, StandardCharsets.UTF_8));
                if (loadedItems == null) {
                    return;
                }
                // items is set before the post, so a listener reading it in onUpdate already sees
                // the new array.
                items = loadedItems;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (FeedListener listener : listeners) {
                            listener.onUpdate();
                        }
                    }
                });
            }

            @Override
            public void onError(byte[] data) {
                // The error body is only printed; no listener is told, and any earlier items stay.
                String s = new String(data, StandardCharsets.UTF_8);
                System.out.println(s);
            }
        };
        MyApplication.imageLoader.load(request);
    }
}
