/*
 * Shows a to-do list of flower care tasks for today and the next four days. On every resume it
 * reloads all flowers and rebuilds one flat list of ready-made views: a gray date header, then one
 * row for each flower with a task due that day. A small adapter hands those same views to the
 * ListView. A task is due when the day number is a whole number of intervals on from the task's
 * start day. Tapping a flower row reads its id from a hidden text view and opens that flower for
 * viewing; the back key asks for confirmation before the activity closes.
 */
package com.caldavik.uflowers;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldavik.uflowers.db.DatabaseManager;
import com.caldavik.uflowers.db.flowers.FlowersPojo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ToDoAvtivity extends ListActivity implements LocalBasedActivity {
  /**
   * Set in onCreate, so it holds the most recently created instance and is null until the first
   * onCreate.
   */
  private static ToDoAvtivity instance = null;
  /**
   * Shared by the list builders, which append to it, and ListAdapter, which reads this same list
   * object; onResume clears it before each rebuild.
   */
  private ArrayList<View> listItem = new ArrayList<View>();
  
  /**
   * Used as the view id of the hidden id text in every flower row; headers never carry it, which
   * is how onListItemClick tells the two apart.
   */
  protected static final int FLOWER_ID = 0;
  
  public static ToDoAvtivity getInstance() {
    return instance;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs before setContentView so the layout is inflated with strings for the chosen language.
    Utility.getInstance().setLocaleForApplication(getBaseContext());
    setContentView(R.layout.todo);
    instance = this;
    this.findViewById(R.id.todo_content).setBackgroundResource(SettingsManager.getInstance(this).getThemeBackgroundResource());
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // Without this, each return to the activity would append a second copy of every header and
    // row.
    listItem.clear();
    Collection<FlowersPojo> flowers = getDataForToDoView();

    // 5 days means today plus the next four.
    setFlowersWithHeaders(getListView(), flowers, 5);

    BaseAdapter adapter = new ListAdapter(this, listItem);

    this.setListAdapter(adapter);
  }

  protected void setFlowersWithHeaders(
      ListView listView, Collection<FlowersPojo> flowers, int numberOfDays) {
    // Day count since the epoch, the same scale used for each task's start day.
    int currentDay = getIntDateForLongMillis(System.currentTimeMillis());
    HashMap<Integer, String> stringDays = new HashMap<Integer, String>();
    
    // With no flowers, no headers are added and the list stays empty.
    if (flowers == null || flowers.isEmpty()) {
      return;
    }
    
    String[] stringDates = getStringDates(numberOfDays);
    
    for (int i = 0; i < numberOfDays; i++) {
      int headerDay = currentDay + i;
      // stringDates[i] is the label for day currentDay + i, since both step one day per index.
      stringDays.put(headerDay, stringDates[i]);
      
      setHeaderWithFlowers(headerDay, stringDays, flowers, listView);
    }
  }

  protected String[] getStringDates(int numberOfDays) {
    Long currentTime = System.currentTimeMillis();
    Long oneDay = 1000l * 60l * 60l * 24l;
    
    String[] dates = new String[numberOfDays];
    
    for (int i = 0; i < numberOfDays; i++) {
      Date date = new Date(currentTime + (oneDay * i));
      dates[i] = new SimpleDateFormat("dd.MM.yyyy").format(date);
    }

    return dates;
  }
  
  /**
   * Set header's and items for selected day
   * @param currentDay - current day for which flowers with tasks will be get
   * @param stringDays - days headers
   * @param flowers - collection of all flowers 
   * @param listView 
   */
  protected void setHeaderWithFlowers(Integer currentDay,
      HashMap<Integer, String> stringDays, Collection<FlowersPojo> flowers,
      ListView listView) {
    
    boolean isFlowerForHeader = false;

    // The header is added first and removed again below if no flower row follows it, so it must
    // still be the last element when the loop ends.
    listItem.add(createListDateHeader(listView.getContext(), stringDays
        .get(currentDay)));

    for (FlowersPojo flowersPojo : flowers) {
      String tasks = "";

      // Watering must run first: it appends without a separator, while spraying and fertilizer add
      // ", " and a lowercase word whenever tasks is already non-empty.
      tasks = setWateringTask(currentDay, flowersPojo, tasks);
      tasks = setSprayingTask(currentDay, flowersPojo, tasks);
      tasks = setFertilizerTask(currentDay, flowersPojo, tasks);

      if (!tasks.equals("")) {
        listItem.add(createListItem(listView.getContext(), flowersPojo, tasks));
        isFlowerForHeader = true;
      }
    }

    /**
     * if for selected day no flowers task, then clear header from
     * listItem of todo list
     */
    if (!isFlowerForHeader && !listItem.isEmpty()) {
      // The last element is the header just added, because no flower row was appended after it.
      listItem.remove(listItem.size() - 1);
    }
  }
  
  private String setFertilizerTask(Integer currentDay,
      FlowersPojo flowersPojo, String tasks) {
    int fertilizerInterval = flowersPojo.getFertilizerInt().getFieldValue();

    // An interval of zero or less means this flower has no fertilizer task.
    if (fertilizerInterval <= 0) {
      return tasks;
    }

    Long fertilizerDate = flowersPojo.getFertilizerStartDate().getFieldValue();

    // -1 marks a fertilizer task with no start date.
    if (fertilizerDate == -1) {
      return tasks;
    }
    
    int date = getIntDateForLongMillis(fertilizerDate);

    // The task is due when the day distance is a multiple of the interval. For example, start day
    // 100 with interval 3 is due on 100, 103 and 106, and not on 97 before the start.
    if (currentDay >= date && (currentDay - date) % fertilizerInterval == 0) {
      // The first task keeps its capitalized resource text; later tasks follow a comma in
      // lowercase, so watering plus fertilizer reads as the watering text, ", ", then the
      // fertilizer text in lowercase.
      if (tasks.equals("")) {
        tasks = tasks + getResources().getString(R.string.fertilizer);
      } else {
        tasks = tasks + ", "
            + getResources().getString(R.string.fertilizer).toLowerCase();
      }
    }
    
    return tasks;
  }

  private String setSprayingTask(Integer currentDay,
      FlowersPojo flowersPojo, String tasks) {
    int sprayingInterval = flowersPojo.getSprayingInt().getFieldValue();
    
    if (sprayingInterval <= 0) {
      return tasks;
    }

    Long sprayingDate = flowersPojo.getSprayingStartDate().getFieldValue();
    
    if (sprayingDate == -1) {
      return tasks;
    }
    
    int date = getIntDateForLongMillis(sprayingDate);
    
    // Same due rule as fertilizer: start day 100 with interval 2 is due on days 100, 102 and 104.
    if (currentDay >= date && (currentDay - date) % sprayingInterval == 0) {
      if (tasks.equals("")) {
        tasks = tasks + getResources().getString(R.string.spraying);
      } else {
        tasks = tasks + ", "
            + getResources().getString(R.string.spraying).toLowerCase();
      }
    }

    return tasks;
  }

  private String setWateringTask(Integer currentDay,
      FlowersPojo flowersPojo, String tasks) {
    int wateringInterval = flowersPojo.getWateringInt().getFieldValue();
    
    if (wateringInterval <= 0) {
      return tasks;
    }
    
    Long wateringDate = flowersPojo.getWateringStartDate().getFieldValue();
    
    if (wateringDate == -1) {
      return tasks;
    }
    
    int date = getIntDateForLongMillis(wateringDate);

    if (currentDay >= date && (currentDay - date) % wateringInterval == 0) {
      // Appended with no separator, which is only correct because this task is checked first,
      // while tasks is still empty.
      tasks = tasks + getResources().getText(R.string.watering);
    }
    
    return tasks;
  }

  /**
   * 
   * @param dateInMlliseconds
   * @return int date for millisecond. Date calculated since epoch
   */
  protected int getIntDateForLongMillis(Long dateInMlliseconds) {
    // Divides by 86,400,000 ms per day and drops the fraction, so any time in a day gives the same
    // number; for example 172,800,000 ms gives day 2.
    return (int) (dateInMlliseconds / 1000 / 60 / 60 / 24);
  }

  protected View createListItem(Context context, FlowersPojo flowersPojo,
      String tasks) {
    // The row is a 48dp image on the left, then a vertical column holding the hidden id, the bold
    // name and the italic task text.
    LinearLayout itemLayout = new LinearLayout(context);
    itemLayout.setLayoutParams(new AbsListView.LayoutParams(
      LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    itemLayout.setGravity(Gravity.CENTER_VERTICAL);
    itemLayout.setOrientation(LinearLayout.HORIZONTAL);
    
    ImageView imageFlower = new ImageView(itemLayout.getContext());
    // applyDimension turns dp into pixels for the screen's density; the int cast drops the
    // fraction.
    float heightRes = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        48f, getResources().getDisplayMetrics());
    float widthRes = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        48f, getResources().getDisplayMetrics());
    int heightInt = (int) heightRes;
    int widthInt = (int) widthRes;
    imageFlower.setLayoutParams(new AbsListView.LayoutParams(widthInt,
        heightInt));
    imageFlower.setImageDrawable(flowersPojo.getImage(itemLayout.getContext()).getFieldValue());

    LinearLayout nameAndTasksFlowerLayout = new LinearLayout(itemLayout.getContext());
    nameAndTasksFlowerLayout.setLayoutParams(new AbsListView.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    nameAndTasksFlowerLayout.setGravity(Gravity.CENTER_VERTICAL);
    nameAndTasksFlowerLayout.setOrientation(LinearLayout.VERTICAL);
    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f,
        getResources().getDisplayMetrics());
    nameAndTasksFlowerLayout.setPadding(px, 0, 0, 0);

    itemLayout.addView(imageFlower);
    itemLayout.addView(nameAndTasksFlowerLayout);
    
    TextView idFlower = new TextView(nameAndTasksFlowerLayout.getContext());
    // Zero size keeps the id out of sight while it stays in the row for onListItemClick to read.
    idFlower.setWidth(0);
    idFlower.setHeight(0);
    
    TextView nameFlower = new TextView(nameAndTasksFlowerLayout.getContext());
    nameFlower.setLayoutParams(new ViewGroup.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    
    TextView tasksFlower = new TextView(nameAndTasksFlowerLayout.getContext());
    tasksFlower.setLayoutParams(new AbsListView.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    idFlower.setId(FLOWER_ID);
    idFlower.setText(flowersPojo.getId().getFieldValue().toString());
    nameFlower.setText(flowersPojo.getName().getFieldValue());
    tasksFlower.setText(tasks);
    
    nameFlower.setTypeface(Typeface.DEFAULT_BOLD);
    nameFlower.setTextColor(Color.BLACK);
    
    tasksFlower.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
    tasksFlower.setTextColor(Color.BLACK);

    nameAndTasksFlowerLayout.addView(idFlower);
    nameAndTasksFlowerLayout.addView(nameFlower);
    nameAndTasksFlowerLayout.addView(tasksFlower);
    
    return itemLayout;
  }

  protected View createListDateHeader(Context context, String date) {
    TextView dateHeader = new TextView(context);
    
    dateHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    
    dateHeader.setTextColor(Color.WHITE);
    dateHeader.setHighlightColor(Color.WHITE);
    dateHeader.setBackgroundColor(Color.GRAY);
    
    // The empty listener makes the header handle its own taps, so tapping a date does nothing.
    dateHeader.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // doNothing
      }
    });
    
    dateHeader.setText(date);
    
    return dateHeader;
  }

  /**
   * Returns the stored views as they are and ignores convertView, so each position always shows
   * the same view instance.
   */
  private class ListAdapter extends BaseAdapter {
    private List<View> list = null;

    public ListAdapter(Context context, List<View> list) {
      this.list = list;
    }

    public int getCount() {
      return list.size();
    }

    public Object getItem(int position) {
      // Positions outside the list give null.
      return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      // No bounds check; it relies on the ListView asking only for positions below getCount.
      return list.get(position);
    }
  }

  protected Collection<FlowersPojo> getDataForToDoView() {
    // Loads every flower again on each resume, so edits made in FlowerActivity show when the user
    // returns.
    return DatabaseManager.getInstance(this).getFlowersDAO().getAllFlowers(null);
  }
  
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    // Date headers have no FLOWER_ID child, so taps on them are ignored.
    View flowerIdView = v.findViewById(FLOWER_ID);
    if (flowerIdView != null) {
      super.onListItemClick(l, v, position, id);
      
      Intent intent = new Intent(v.getContext(), FlowerActivity.class);
      
      // FlowerActivity receives the string keys "Action", "Type" and "flowerId", the last as a
      // long.
      intent.putExtra("Action", "View");
      intent.putExtra("Type", "Flower");
      
      // Parses the hidden id text that createListItem wrote from the flower's id.
      long flowerId = Long.parseLong(((TextView)flowerIdView).getText().toString());
      intent.putExtra("flowerId", flowerId);
  
      startActivityForResult(intent, 0);
    }
  }

  @Override
  public void forseChangeLabels() {
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = false;
    // Only the first back event of a press shows the exit dialog and is consumed; repeat events
    // while the key is held, and all other keys, go to the default handling.
    if ((keyCode == KeyEvent.KEYCODE_BACK)
        && (event.getRepeatCount() == 0)) {
       Utility.getInstance().showDialogBeforeAppExit(this);
       result = true;
    } else {
       result = super.onKeyDown(keyCode, event);
    }
    
    return result;
  }

}
