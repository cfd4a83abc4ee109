package com.obvalix.spacesage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

import app.imageloader.ImageRequest;

/**
 * A row per news item: title, date, description and the thumbnail, which loads in the background.
 * A null array shows an empty list, a null item an empty row.
 */
public class NewsAdapter extends BaseAdapter {
    /**
     * Kept so image callbacks can post back to the UI thread.
     */
    private Activity activity;
    private NewsItem[] items;

    public NewsAdapter(Activity activity, NewsItem[] items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * The address of the row's image.
     */
    protected String imageUrl(NewsItem item) {
        // A row shows no image when this is empty. TermsAdapter overrides it to use imageLink
        // instead.
        return item.thumbnailUrl;
    }

    @Override
    public int getCount() {
        // A null array gives zero rows. getItem and getView index items directly and rely on this.
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row each call, so an image still loading never lands in a reused row.
        View view = activity.getLayoutInflater().inflate(R.layout.news_item, parent, false);
        NewsItem item = items[position];
        // A null item keeps the freshly inflated row blank, with no text and no image request.
        if (item == null) {
            return view;
        }
        ((TextView) view.findViewById(R.id.title)).setText(item.title);
        ((TextView) view.findViewById(R.id.date)).setText(item.date);
        ((TextView) view.findViewById(R.id.description)).setText(item.description);
        // Fields default to "", so an empty address sends no request and the row keeps its
        // placeholder image.
        if (imageUrl(item).length() != 0) {
            ImageRequest request = new ImageRequest(imageUrl(item), (ImageView) view.findViewById(R.id.image)) {
                @Override
                public void onSuccess(byte[] data) {
                    // The bytes are decoded on the loader's thread. Only setting the bitmap is
                    // posted to the UI thread, since views may only change there.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }

                @Override
                public void onError(byte[] data) {
                    // A failed fetch only prints the error body, so the row keeps its placeholder.
                    String s = new String(data, StandardCharsets.UTF_8);
                    System.out.println(s);
                }
            };
            MyApplication.imageLoader.load(request);
        }
        return view;
    }
}
