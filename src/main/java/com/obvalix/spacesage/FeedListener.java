package com.obvalix.spacesage;

/**
 * Told by a NewsFeed, on the main thread, that its items have loaded.
 */
public interface FeedListener {
    /**
     * Only NewsFeed calls this here, and only after parsing gives a non-null array.
     */
    void onUpdate();
}
