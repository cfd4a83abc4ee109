package com.obvalix.spacesage;

import android.app.Activity;

/**
 * A row per dictionary term: title, description and, where one is given, its image.
 */
public class TermsAdapter extends NewsAdapter {

    public TermsAdapter(Activity activity, NewsItem[] items) {
        super(activity, items);
    }

    @Override
    protected String imageUrl(NewsItem item) {
        // Terms use imageLink, not thumbnailUrl. An empty link shows no image.
        return item.imageLink;
    }
}
