/*
 * Shows one image-of-the-day entry at a time from a static list filled by parsing an RSS feed.
 * loadFeed fetches the feed through the shared ImageLoader and parses each item element on the
 * pool thread. On the UI thread it then replaces the list and calls showItem, which rebuilds the
 * page with title, date, description and a placeholder image that is swapped for the downloaded
 * picture. The static list and index outlive the activity, so a recreated screen reuses them
 * instead of fetching again. Back and next buttons and horizontal flings move the index with
 * wraparound, and the Back key sends the user to the home screen.
 */
package com.obvalix.spacesage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MainActivity extends Activity {
    private ScrollView scrollView = null;
    /**
     * Static, so entries survive activity recreation; onCreate fetches only when this list is
     * empty.
     */
    private static ArrayList<NewsItem> items = new ArrayList<NewsItem>();
    private GestureDetector gestureDetector = null;
    private ProgressDialog progressDialog;
    /**
     * Position of the entry being shown. Every move wraps, so with 5 items "next" from 4 gives 0
     * and "back" from 0 gives 4.
     */
    private static int index = 0;

    private final class SwipeListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true here lets the detector keep tracking so that onFling is reported.
         */
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float distanceX = e2.getX() - e1.getX();
                float distanceY = e2.getY() - e1.getY();
                // Horizontal flings over 150 pixels at more than 50 pixels per second change
                // entries. A leftward swipe, with negative distance, advances; a rightward one
                // goes back.
                if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > 150
                        && Math.abs(velocityX) > 50) {
                    if (distanceX <= 0) {
                        index++;
                        if (index >= items.size()) {
                            index = 0;
                        }
                        showItem();
                    } else {
                        index--;
                        if (index < 0) {
                            index = items.size() - 1;
                        }
                        showItem();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    }


    private void showItem() {
        // With nothing loaded, the index is reset and the page is left untouched.
        if (items.size() == 0) {
            index = 0;
            return;
        }
        // Scrolls to the top so the new entry starts at its title.
        scrollView.scrollTo(0, 0);
        LinearLayout layout = (LinearLayout) findViewById(R.id.image_layout);
        // Clears the previous entry's views before inflating new ones.
        layout.removeAllViews();

        TextView titleView = (TextView) getLayoutInflater().inflate(R.layout.title, null);
        titleView.setText(items.get(index).title);

        TextView dateView = (TextView) getLayoutInflater().inflate(R.layout.date, null);
        dateView.setText(items.get(index).date);

        TextView descriptionView = (TextView) getLayoutInflater().inflate(R.layout.description, null);
        descriptionView.setText(items.get(index).description);

        layout.addView(titleView);
        layout.addView(dateView);
        layout.addView(descriptionView);
        final ImageView imageView = new ImageView(this);
        // This placeholder stays until a download succeeds, so it remains if the link is empty or
        // the download fails.
        imageView.setImageResource(R.drawable.nasa);
        imageView.setAdjustViewBounds(true);
        layout.addView(imageView);
        // Entries with an empty image link keep the placeholder.
        if (items.get(index).imageLink.length() != 0) {
            app.imageloader.ImageRequest request = new app.imageloader.ImageRequest(items.get(index).imageLink, imageView) {
                @Override
                public void onSuccess(byte[] data) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inMutable = true;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    // Scales to 1024 pixels wide while keeping the aspect ratio: a 2000x1500 image
                    // gives a ratio of 0.75 and a height of 768.
                    float ratio = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                    int newHeight = (int) (1024 * ratio);
                    final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 1024, newHeight, false);
                    // Decoding and scaling run on the pool thread; only the view update is posted
                    // to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(scaled);
                        }
                    });
                }

                @Override
                public void onError(byte[] data) {
                    // A failure only prints the error body or exception text, and the placeholder
                    // stays.
                    String s = new String(data, StandardCharsets.UTF_8);
                    System.out.println(s);
                }
            };
            // Goes through the shared loader, so a repeat visit to the same entry may be served
            // from its byte cache.
            MyApplication.imageLoader.load(request);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Child views handle every event first; the gesture detector then sees it, and its result
        // is returned.
        super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen in a new task instead of finishing, so this activity is not
        // closed by the Back key.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The dialog is created here but is only shown by loadFeed.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getText(R.string.fetching));
        gestureDetector = new GestureDetector(this, new SwipeListener());
        scrollView = (ScrollView) findViewById(R.id.scroll_layout);
        TextView website = (TextView) findViewById(R.id.website);
        website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.studyapp.example"));
                startActivity(intent);
            }
        });
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same wraparound as the back fling. With an empty list the index becomes -1, and
                // showItem then resets it to 0.
                index--;
                if (index < 0) {
                    index = items.size() - 1;
                }
                showItem();
            }
        });
        ImageButton next = (ImageButton) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index++;
                if (index >= items.size()) {
                    index = 0;
                }
                showItem();
            }
        });
        // The first launch fetches the feed; later creations redraw the stored current entry.
        if (MainActivity.items.size() == 0) {
            loadFeed();
        } else {
            showItem();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_news:
                intent = new Intent(this, NewsActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_quiz:
                intent = new Intent(this, QuizActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_refresh:
                // Refresh restarts at the first entry and clears the image cache, so both the feed
                // and the pictures are downloaded again.
                index = 0;
                MyApplication.imageLoader.resetCache();
                loadFeed();
                return true;
            case R.id.action_terms:
                intent = new Intent(this, DictionaryActivity.class);
                startActivity(intent);
                return true;

            default:
                return true;
        }
    }

    private void loadFeed() {
        // Any exception from show() is ignored, so the fetch still starts.
        if (!progressDialog.isShowing()) {
            try {
                progressDialog.show();
            } catch (Exception ex) {
            }
        }
        // The list is emptied right away, so swipes during loading only reset the index through
        // showItem.
        items.clear();
        index = 0;
        // The feed request reuses the image loader's thread pool and cache, so a later load may
        // get the cached body until a refresh resets the cache.
        app.imageloader.Request request = new app.imageloader.Request("https://www.nasa.gov/rss/dyn/image_of_the_day.rss") {
            @Override
            public void onSuccess(byte[] data) {
                // Turns the apostrophe and quote references into plain characters before the text
                // is parsed.
                String str = new String(data, StandardCharsets.UTF_8).replace("&#039;", "'").replace("&quot;", "\"");
                try {
                    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = builderFactory.newDocumentBuilder();
                    InputSource src = new InputSource();
                    src.setCharacterStream(new StringReader(str));
                    Document doc = builder.parse(src);
                    // Each item element becomes one NewsItem in feed order, and its child elements
                    // are matched by name ignoring case.
                    NodeList nodes = doc.getElementsByTagName("item");
                    final ArrayList<NewsItem> loadedItems = new ArrayList<NewsItem>();
                    for (int i = 0; i < nodes.getLength(); i++) {
                        NewsItem item = new NewsItem();
                        NodeList children = nodes.item(i).getChildNodes();
                        // This loop's index shadows the static index field, which is left
                        // unchanged.
                        for (int index = 0; index < children.getLength(); index++) {
                            Node child = children.item(index);
                            if (child != null) {
                                if (child.getNodeName().equalsIgnoreCase("title")) {
                                    item.title = child.getFirstChild().getNodeValue();
                                } else if (child.getNodeName().equalsIgnoreCase("link")) {
                                    String link = child.getFirstChild().getNodeValue();
                                } else if (child.getNodeName().equalsIgnoreCase("description")) {
                                    // A description without text keeps the NewsItem default.
                                    if (child.getFirstChild() != null) {
                                        item.description = child.getFirstChild().getNodeValue();
                                        // HTML in the description is converted to plain text, and
                                        // tabs become spaces.
                                        item.description = Html.fromHtml(item.description).toString();
                                        item.description = item.description.replace("\t", " ");
                                    }
                                } else if (child.getNodeName().equalsIgnoreCase("enclosure")) {
                                    NamedNodeMap attributes = child.getAttributes();
                                    // Enclosures whose length is 10,000,000 bytes or more are
                                    // skipped, so those entries get no image link from them.
                                    long size = Long.parseLong(attributes.getNamedItem("length").getNodeValue());
                                    if (size < 10000000) {
                                        item.imageLink = attributes.getNamedItem("url").getNodeValue();
                                    }
                                } else if (child.getNodeName().equalsIgnoreCase("pubDate")) {
                                    item.date = child.getFirstChild().getNodeValue();
                                }
                            }
                        }
                        loadedItems.add(item);
                    }
                    // The shared list is swapped on the UI thread, so the swipe and button
                    // handlers never see it half filled.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            items.clear();
                            items.addAll(loadedItems);
                            showItem();
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Parse failures go through the same path as download errors, which closes the
                    // spinner.
                    onError(ex.toString().getBytes(StandardCharsets.UTF_8));
                }
            }

            @Override
            public void onError(byte[] data) {
                String s = new String(data, StandardCharsets.UTF_8);
                System.out.println(s);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the spinner is closed; the list stays empty until a refresh.
                        progressDialog.dismiss();
                    }
                });
            }

        };
        MyApplication.imageLoader.load(request);
    }
}
