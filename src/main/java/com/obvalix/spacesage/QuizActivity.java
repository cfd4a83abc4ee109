/*
 * Runs a vocabulary quiz in which a definition is shown and the player picks the matching title
 * from six choices. The dictionary either comes from MyApplication.dictionary or is loaded by a
 * NewsFeed whose onUpdate callback stores it there and starts the first question. nextQuestion
 * fills the choices and scrambledChoices arrays, and refreshAnswers copies one of them into
 * listItems, which is AnswerAdapter's backing list. Wrong picks are recorded in answeredPositions,
 * which AnswerAdapter reads to disable and restyle those rows. The score counters are static, so
 * they survive activity recreation until refresh resets them.
 */
package com.obvalix.spacesage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class QuizActivity extends Activity implements FeedListener {

  private NewsFeed questionLoader = null;
  /**
   * Summed points over all questions: 5, 2 or 1 per question depending on how many picks it took.
   */
  private static int totalScore;
  private static int answeredCount;
  private static int firstTryCount;
  /**
   * Picks made on the current question, counting the correct one; it sets the points awarded.
   */
  private int attemptCount = 0;
  private Random random = new Random();
  private int correctIndex = 0;
  /**
   * Dictionary indexes of the five wrong answers, all distinct and all different from
   * correctIndex.
   */
  private int[] choiceIndices = new int[5];
  private String[] choices = new String[6];
  private String[] scrambledChoices = new String[6];
  private ArrayList<String> listItems = new ArrayList<String>();
  /**
   * Row positions already picked wrongly on this question; they stay disabled and struck through
   * until the next question.
   */
  private List<Integer> answeredPositions = new ArrayList<Integer>();
  private TextView scoreText = null;
  private TextView problemText = null;
  private TextView definitionText = null;
  private ListView answersList = null;
  private AnswerAdapter answerAdapter = null;
  private GestureDetector gestureDetector = null;
  private CheckBox scrambleBox = null;
  private TextView correctToastView = null;
  private Context context = null;
  private TextView wrongToastView = null;

  /**
   * Each question needs at least six dictionary entries, because the do-while below keeps drawing
   * until it finds five distinct wrong indexes.
   */
  private void nextQuestion() {
    this.attemptCount = 0;
    this.answeredPositions.clear();
    // Only the row views currently attached are reset here; rebuilding the rows through
    // refreshAnswers restyles them all.
    for (int i = 0; i < answersList.getChildCount(); i++) {
      TextView v = (TextView) answersList.getChildAt(i);
      v.setPaintFlags(v.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
      v.setEnabled(true);
    }
    this.correctIndex = Math.abs(random.nextInt(MyApplication.dictionary.length));
    // pick distinct wrong answers that differ from the correct one
    boolean exists = false;
    for (int i = 0; i < choiceIndices.length; i++) {
      do {
        exists = false;
        choiceIndices[i] = Math.abs(random.nextInt(MyApplication.dictionary.length));
        if (choiceIndices[i] != correctIndex) {
          for (int j = 0; j < i; j++) {
            if (choiceIndices[i] == choiceIndices[j]) {
              exists = true;
              break;
            }
          }
        } else {
          exists = true;
        }
      } while (exists);
    }

    // The correct title goes into a random slot, and the five wrong titles fill the other slots in
    // order. Example: with exclude = 2, slots 0,1,3,4,5 receive choiceIndices 0,1,2,3,4.
    int exclude = Math.abs(random.nextInt(choices.length));
    choices[exclude] = MyApplication.dictionary[correctIndex].title;
    scrambledChoices[exclude] = scramble(MyApplication.dictionary[correctIndex].title);
    int k = 0;
    for (int i = 0; i < choices.length; i++) {
      if (i == exclude) {
        continue;
      }
      choices[i] = MyApplication.dictionary[choiceIndices[k]].title;
      scrambledChoices[i] = scramble(MyApplication.dictionary[choiceIndices[k]].title);
      k++;
    }
    definitionText.setText(MyApplication.dictionary[correctIndex].description);

    refreshAnswers();
  }

  /**
   * Shuffles the lower-cased letters up to five times and keeps the first shuffle that differs
   * from the word. For a word with no other ordering, such as "a" or "aa", it returns the word
   * unchanged. Example: "Sun" could become "nus".
   */
  private String scramble(String word) {
    StringBuilder builder = null;

    for (int k = 0; k < 5; k++) {
      StringBuilder inputBuilder = new StringBuilder(word.toLowerCase());
      builder = new StringBuilder();
      while (inputBuilder.length() > 0) {
        int i = random.nextInt(inputBuilder.length());
        builder.append(inputBuilder.charAt(i));
        inputBuilder.deleteCharAt(i);
      }

      if (!word.toLowerCase().equals(builder.toString())) {
        break;
      }
    }
    return builder.toString();
  }

  private void updateScore() {
    scoreText.setText("" + totalScore);
    // Shows first-try answers over answered questions; answeredCount grows only when a question is
    // solved.
    problemText.setText(firstTryCount + "/" + answeredCount);
  }

  /**
   * listItems is the same list given to AnswerAdapter, so refilling it and notifying redraws every
   * row in plain or scrambled form.
   */
  private void refreshAnswers() {
    listItems.clear();
    // The scramble box's state: false shows plain titles, true scrambled ones.
    if (!MyApplication.scrambled) {
      for (int i = 0; i < choices.length; i++) {
        listItems.add(choices[i]);
      }
    } else {
      for (int i = 0; i < choices.length; i++) {
        listItems.add(scrambledChoices[i]);
      }
    }
    answerAdapter.notifyDataSetChanged();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.context = this;
    setContentView(R.layout.activity_quiz);
    gestureDetector = new GestureDetector(this, new QuizSwipeListener());

    // Separate custom views are built for the correct and wrong toasts, with the correct one in
    // larger text.
    correctToastView = new TextView(this);
    correctToastView.setBackgroundColor(Color.DKGRAY);
    correctToastView.setTextColor(Color.WHITE);
    correctToastView.setTextSize(30);
    Typeface typeface = Typeface.create("serif", Typeface.BOLD);
    correctToastView.setTypeface(typeface);
    correctToastView.setPadding(10, 10, 10, 10);

    scoreText = (TextView) findViewById(R.id.scoreView);
    problemText = (TextView) findViewById(R.id.problemView);

    definitionText = (TextView) findViewById(R.id.definition);
    answersList = (ListView) findViewById(R.id.answers);

    wrongToastView = new TextView(context);
    wrongToastView.setBackgroundColor(Color.DKGRAY);
    wrongToastView.setTextColor(Color.WHITE);
    wrongToastView.setTextSize(20);
    wrongToastView.setTypeface(typeface);
    wrongToastView.setPadding(10, 10, 10, 10);

    scrambleBox = (CheckBox) findViewById(R.id.scrambleBox);
    scrambleBox.setChecked(MyApplication.scrambled);
    scrambleBox.setOnClickListener(new View.OnClickListener() {
      // The choice is stored in MyApplication, so it carries over to later quiz screens.
      public void onClick(View v) {
        CheckBox checkBox = (CheckBox) v;
        MyApplication.scrambled = checkBox.isChecked();
        refreshAnswers();
      }
    });
    answerAdapter = new AnswerAdapter(QuizActivity.this,
      android.R.layout.simple_list_item_1, listItems);
    answersList.setAdapter(answerAdapter);

    answersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        attemptCount++;
        // choices always holds the plain titles, so matching works the same in scrambled mode. Any
        // choice whose title matches the correct title case-insensitively counts as correct.
        if (choices[position].equalsIgnoreCase(MyApplication.dictionary[correctIndex].title)) {
          // Integer division sets the points: the 1st pick earns 5, the 2nd earns 2, and the 3rd
          // through 5th each earn 1.
          totalScore += 5 / attemptCount;
          answeredCount++;
          if (attemptCount == 1) {
            firstTryCount++;
          }
          updateScore();

          final Toast toast = Toast.makeText(context, MyApplication.dictionary[correctIndex].title, Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          correctToastView.setText(MyApplication.dictionary[correctIndex].title);
          toast.setView(correctToastView);
          toast.show();
          nextQuestion();
        } else {
          TextView v = (TextView) view;
          v.setPaintFlags(v.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
          // In scrambled mode a wrong row reveals its plain title.
          if (MyApplication.scrambled) {
            listItems.set(position, choices[position]);
            answerAdapter.notifyDataSetChanged();
          }
          // Recording the position makes isEnabled refuse further clicks on this row and makes
          // getView redraw it struck through and grey.
          answeredPositions.add(position);
          view.setBackgroundColor(Color.LTGRAY);
          String definition = "";
          // The definition shown for a wrong pick is looked up among the five wrong entries by
          // title; if nothing matches, the toast shows an empty text.
          for (int i = 0; i < choiceIndices.length; i++) {
            if (MyApplication.dictionary[choiceIndices[i]].title.equalsIgnoreCase(choices[position])) {
              definition = MyApplication.dictionary[choiceIndices[i]].description;
              break;
            }
          }

          final Toast toast = Toast.makeText(context, definition, Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          wrongToastView.setText(definition);
          toast.setView(wrongToastView);
          toast.show();
        }
      }
    });
    updateScore();

    questionLoader = new NewsFeed();
    questionLoader.addListener(this);
    // Reuses a dictionary loaded earlier; otherwise loadItems runs and onUpdate is left to the
    // listener registered above.
    if (MyApplication.dictionary == null) {
      questionLoader.loadItems();
    } else {
      questionLoader.items = MyApplication.dictionary;
      onUpdate();
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    super.dispatchTouchEvent(ev);
    // The rows get the touch first, but the method returns the gesture detector's result.
    return gestureDetector.onTouchEvent(ev);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.quiz, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    Intent intent = null;
    switch (item.getItemId()) {
      case R.id.action_refresh:
        // Refresh resets only the three static counters; the current question stays as it is.
        totalScore = 0;
        answeredCount = 0;
        firstTryCount = 0;
        updateScore();
        return true;
      case R.id.action_image:
        intent = new Intent(QuizActivity.this, MainActivity.class);
        break;
      case R.id.action_terms:
        intent = new Intent(QuizActivity.this, DictionaryActivity.class);
        break;
      case R.id.action_news:
        intent = new Intent(QuizActivity.this, NewsActivity.class);
        break;
    }
    if (intent != null) {
      startActivity(intent);
    }
    return true;
  }

  @Override
  public void onUpdate() {
    // Storing the items globally lets later quiz screens skip loading.
    MyApplication.dictionary = questionLoader.items;
    nextQuestion();
  }

  /**
   * Behaves like the news screen's swipe: a mostly-horizontal rightward fling longer than 200 px
   * and faster than 50 px/s finishes the activity.
   */
  private final class QuizSwipeListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onDown(MotionEvent e) {
      return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

      try {
        float diffY = e2.getY() - e1.getY();
        float diffX = e2.getX() - e1.getX();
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
      return false;
    }
  }

  private class AnswerAdapter extends ArrayAdapter<String> {
    private List<String> items;
    private Context context;

    public AnswerAdapter(Context context, int textViewResourceId, List<String> items) {
      super(context, textViewResourceId, items);
      this.items = items;
      this.context = context;
    }

    @Override
    public boolean isEnabled(int position) {
      return !answeredPositions.contains(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater layout =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // A new row is inflated on every call and convertView is not reused, so no styling from an
      // earlier question carries over.
      View view = layout.inflate(android.R.layout.simple_list_item_1, null);
      TextView textView = (TextView) view.findViewById(android.R.id.text1);
      if (textView != null) {
        textView.setText(items.get(position));
        if (answeredPositions.contains(position)) {
          textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
          textView.setBackgroundColor(Color.LTGRAY);
          // Wrongly picked rows always show the plain title, even in scrambled mode.
          textView.setText(choices[position]);
        }
      }
      return view;
    }
  }
}
