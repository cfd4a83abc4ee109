/*
 * Shows the dictionary terms in a list. It uses the shared static array on MyApplication when that
 * array already has entries; otherwise it asks a NewsFeed to load them and shows a spinner until
 * the onUpdate callback arrives. Tapping a term opens SourceActivity with the term's link, or with
 * an article URL built from the title when the link is empty, and records this activity as the
 * return target. A rightward horizontal fling finishes the activity, and the menu jumps to other
 * screens or refreshes the list.
 */
package com.obvalix.spacesage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class DictionaryActivity extends Activity implements FeedListener {
    private ListView termsList = null;
    private TermsAdapter adapter;
    private Activity activity = this;
    private GestureDetector gestureDetector = null;
    private ProgressDialog progressDialog;
    private NewsFeed loader = null;

    private final class SwipeListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true here lets the detector keep tracking the gesture so it can report a later
         * fling.
         */
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float distanceX = e2.getX() - e1.getX();
                float distanceY = e2.getY() - e1.getY();
                // A fling counts only when it is more horizontal than vertical, travels over 200
                // pixels and exceeds 50 pixels per second. For example, a drag of 250 right and 40
                // down finishes the screen, while 150 right does not.
                if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > 200
                        && Math.abs(velocityX) > 50) {
                    if (distanceX > 0) {
                        finish();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The view hierarchy gets every event first, but the detector's result is what gets
        // returned.
        super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getText(R.string.fetching));
        progressDialog.show();
        gestureDetector = new GestureDetector(this, new SwipeListener());
        termsList = (ListView) findViewById(R.id.termsList);
        termsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty link falls back to an article URL built from the title, so "Black hole"
                // ends in "Black_hole".
                MyApplication.selectedUrl = (MyApplication.dictionary[position].link.length() == 0) ? "https://en.m.wikipedia.org/wiki/" + MyApplication.dictionary[position].title.replace(" ", "_") : MyApplication.dictionary[position].link;
                MyApplication.returnTarget = DictionaryActivity.class;
                Intent intent = new Intent(DictionaryActivity.this, SourceActivity.class);
                startActivity(intent);
            }
        });
        loader = new NewsFeed();
        loader.addListener(this);
        // Data that is already loaded is shown at once without contacting the feed.
        if (MyApplication.dictionary != null && MyApplication.dictionary.length > 0) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            this.adapter = new TermsAdapter(activity, MyApplication.dictionary);
            termsList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            // Null means the terms were never loaded, so a fetch starts. An empty array is instead
            // passed to onUpdate through the loader's items without fetching again.
            if (MyApplication.dictionary == null) {
                if (!progressDialog.isShowing()) {
                    try {
                        // Any exception from show() is ignored, so loading still starts.
                        progressDialog.show();
                    } catch (Exception ex) {
                    }
                }
                loader.loadItems();
            } else {
                loader.items = MyApplication.dictionary;
                onUpdate();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.terms, menu);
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
            case R.id.action_image:
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_news:
                intent = new Intent(this, NewsActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_quiz:
                intent = new Intent(this, QuizActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_refresh:
                // Refresh clears the shared image cache before asking the loader for the terms
                // again.
                MyApplication.imageLoader.resetCache();
                loader.loadItems();
                return true;
            // Unknown ids are also reported as handled.
            default:
                return true;
        }
    }

    @Override
    public void onUpdate() {
        // Copies the loader's items into the shared static, so later visits reuse them without
        // another fetch.
        MyApplication.dictionary = loader.items;
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A new adapter is built on each update rather than refilling the old one.
        this.adapter = new TermsAdapter(activity, MyApplication.dictionary);
        termsList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
