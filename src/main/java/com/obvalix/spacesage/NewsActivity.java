/*
 * Shows space news as a list built from an RSS feed and opens a chosen item's link in
 * SourceActivity. loadNews sends a Request through MyApplication.imageLoader; its onSuccess
 * callback parses each <item> into a NewsItem and then rebuilds the list adapter on the UI thread.
 * The parsed array is static, so a recreated activity reuses it instead of fetching again. A
 * horizontal right swipe closes the screen, and the menu can refresh the feed or switch to the
 * other screens.
 */
package com.obvalix.spacesage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.imageloader.Request;

/**
 * Activity that shows a list of current news items from news feed.
 */
public class NewsActivity extends Activity {

  /**
   * Static so that it outlives the activity instance: onCreate fetches only while it is null, and
   * loadNews nulls it before each request.
   */
  private static NewsItem[] newsItems;
  private ListView newsList = null;
  private NewsAdapter newsAdapter;
  private ProgressDialog progressDialog;
  private Activity activity = this;
  private GestureDetector gestureDetector = null;

  /**
   * Turns a fast rightward horizontal fling into finish(). Example: a drag of 250 px right and 40
   * px down at 300 px/s closes the screen, while a drag of 150 px right does not.
   */
  private final  class NewsSwipeListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onDown(MotionEvent e) {
      // Claiming the down event is what lets the detector go on to report the fling for the same
      // gesture.
      return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

      try {
        float diffY = e2.getY() - e1.getY();
        float diffX = e2.getX() - e1.getX();
        // Only mostly-horizontal moves count, so vertical scrolling of the list never closes the
        // screen.
        if (Math.abs(diffX) > Math.abs(diffY)) {
          if (Math.abs(diffX) > 200 && Math.abs(velocityX) > 50) {
            if (diffX > 0) {
              finish();

            }
          }
        }
      } catch (Exception exception) {
        exception.printStackTrace();
      }
      // Returning false leaves the event to be treated as not consumed by the detector.
      return false;
    }
  }

  /**
   * Turns off external entity resolution where the parser supports it.
   */
  private static void disableExternalEntities(DocumentBuilderFactory factory) {
    try {
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    } catch (ParserConfigurationException ex) {
    }
    try {
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (ParserConfigurationException ex) {
    }
  }

  /**
   * Load news items from rss feed
   */
  private void loadNews() {
    if (!progressDialog.isShowing()) {
      try {
        progressDialog.show();
      } catch (Exception ex) {
      }
    }
    newsItems = null;
    // onError and onSuccess both touch the dialog and the list only inside runOnUiThread, whatever
    // thread delivers the response.
    Request newsRequest = new Request("https://phys.org/rss-feed/space-news/") {

      @Override
      public void onError(byte[] errorData) {
        // Error bodies are printed and the progress dialog closes; the list is not updated on this
        // path.
        String response = new String(errorData, StandardCharsets.UTF_8);
        System.out.println(response);
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            progressDialog.dismiss();
          }
        });
      }

      @Override
      public void onSuccess(byte[] responseData) {
        String response = new String(responseData, StandardCharsets.UTF_8);

        try {
          DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
          disableExternalEntities(factory);
          DocumentBuilder documentBuilder = factory.newDocumentBuilder();
          InputSource inputSource = new InputSource();
          inputSource.setCharacterStream(new StringReader(response));
          // Every <item> element in the document is collected, wherever it sits in the tree, and
          // each one becomes one slot of newsItems in document order.
          NodeList nodes = documentBuilder.parse(inputSource).getElementsByTagName("item");

          newsItems = new NewsItem[nodes.getLength()];
          for (int i = 0; i < nodes.getLength(); i++) {
            NewsItem newsItem = new NewsItem();
            NodeList itemData = nodes.item(i).getChildNodes();
            for (int j = 0; j < itemData.getLength(); j++) {
              Node data = itemData.item(j);
              // Only element children are read; whitespace text between them is skipped. Tag names
              // are compared without regard to case, and an unknown tag leaves its field unset.
              if (data instanceof Element) {
                Element element = (Element) data;
                String elementText = readElementText(element);
                if (data.getNodeName().equalsIgnoreCase("title")) {
                  newsItem.title = elementText;
                } else if (data.getNodeName().equalsIgnoreCase("link")) {
                  newsItem.link = elementText;
                } else if (data.getNodeName().equalsIgnoreCase("pubDate")) {
                  newsItem.date = elementText;
                } else if (data.getNodeName().equalsIgnoreCase("description")) {
                  // fromHtml strips markup and decodes entities. Removing the newlines afterwards
                  // joins lines without inserting a space.
                  newsItem.description = Html.fromHtml(elementText).toString().trim();
                  newsItem.description = newsItem.description.replace("\n", "");
                  newsItem.description = newsItem.description.replace("\t", "");

                  // drop a leading object replacement character (U+FFFC)
                  if (newsItem.description.length() > 0) {
                    if (newsItem.description.charAt(0) == 65532) {
                      newsItem.description = newsItem.description.substring(1);
                    }
                  }
                } else if (data.getNodeName().equalsIgnoreCase("media:thumbnail")) {
                  // A thumbnail without a url attribute leaves the item without a picture.
                  Node url = data.getAttributes().getNamedItem("url");
                  if (url != null) {
                    newsItem.thumbnailUrl = url.getNodeValue();
                  }
                }
              }
            }
            newsItems[i] = newsItem;
          }
        } catch (Exception ex) {
        }

        // The adapter is rebuilt from whatever newsItems holds once parsing stops, and the dialog
        // closes only if it is still open.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            newsAdapter = new NewsAdapter(activity, newsItems);
            newsList.setAdapter(newsAdapter);
            newsAdapter.notifyDataSetChanged();

            if (progressDialog.isShowing()) {
              progressDialog.dismiss();
            }
          }
        });
      }
    };

    MyApplication.imageLoader.load(newsRequest);
  }

  /**
   * Returns the first character-data child (text, CDATA or comment) that is not blank, trimmed;
   * returns "" if there is none. Example: "<title>\n  <![CDATA[ Mars ]]></title>" skips the
   * whitespace text node and yields "Mars".
   */
  private String readElementText(Element element) {
    String result = "";
    NodeList list = element.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
      Node data = list.item(i);
      if (data instanceof CharacterData) {
        String val = ((CharacterData) data).getData();
        if (val != null && val.trim().length() > 0) {
          result = val.trim();
          break;
        }
      }
    }
    return result;
  }

  @Override
  public boolean dispatchTouchEvent(final MotionEvent ev) {
    // The views get the event first, but the method reports the gesture detector's result rather
    // than the views' result.
    super.dispatchTouchEvent(ev);
    return gestureDetector.onTouchEvent(ev);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_news);

    progressDialog = new ProgressDialog(this);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.setMessage(getResources().getText(R.string.fetching));

    gestureDetector = new GestureDetector(this, new NewsSwipeListener());
    newsList = (ListView) findViewById(R.id.newsList);
    newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's own item, so a click while a reload has set newsItems to null still opens it.
        MyApplication.selectedUrl = ((NewsItem) parent.getItemAtPosition(position)).link;
        MyApplication.returnTarget = NewsActivity.class;
        Intent intent = new Intent(NewsActivity.this, SourceActivity.class);
        startActivity(intent);
      }
    });
    // A non-null static array means an earlier instance already parsed the feed, so the list is
    // filled without a network request.
    if (newsItems == null) {
      loadNews();
    } else {
      newsAdapter = new NewsAdapter(activity, newsItems);
      newsList.setAdapter(newsAdapter);
      newsAdapter.notifyDataSetChanged();
    }

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.news, menu);
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Closing the dialog here keeps it from outliving the activity's window.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.cancel();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    Intent intent = null;
    switch (item.getItemId()) {
      case R.id.action_refresh:
        // Refresh clears the loader's cache before fetching again. loadNews shows the dialog only
        // if it is not already showing, so the show call just above does not cause a second show.
        MyApplication.imageLoader.resetCache();
        progressDialog.show();
        loadNews();
        return true;
      case R.id.action_image:
        intent = new Intent(NewsActivity.this, MainActivity.class);
        break;
      case R.id.action_terms:
        intent = new Intent(NewsActivity.this, DictionaryActivity.class);
        break;
      case R.id.action_quiz:
        intent = new Intent(NewsActivity.this, QuizActivity.class);
        break;
    }
    if (intent != null) {
      startActivity(intent);
    }
    // Unknown menu ids start nothing but are still reported as handled.
    return true;
  }
}
