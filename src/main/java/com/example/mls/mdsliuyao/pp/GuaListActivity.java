/*
 * Shows saved divination cases from CollectionDb as a paged list of 20 rows. A footer row fetches
 * the next page, an optional panel filters on question text and save-date range, and a long press
 * edits or deletes a row. queryCollections is the single read path: reloadFirstPage and
 * appendNextPage call it with the shared pageIndex, pageSize and whereClause, append its rows to
 * items, and tell the adapter whether a footer is still needed. The adapter holds the same items
 * list the activity changes, so each change is followed by notifyDataSetChanged. Tapping a row
 * copies it into DivinationState before starting ShowLiuYaoForm, and onResume applies AppState
 * flags to DivinationState.index when the user returns.
 */
package com.example.mls.mdsliuyao.pp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdsliuyao.R;
import com.example.mls.mdsliuyao.common.AppState;
import com.example.mls.mdsliuyao.common.CollectionDb;
import com.example.mls.mdsliuyao.common.EditNameDialog;
import com.example.mls.mdsliuyao.common.OnEditNameListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class GuaListActivity extends Activity {
    /**
     * Backing list shared by reference with GuaListAdapter; each CollectionItem carries name and
     * note already split from the stored name#note string.
     */
    List<CollectionItem> items = new ArrayList();
    GuaListAdapter adapter = null;

    boolean suppressClick = false;
    /**
     * Guards loadMore against a second call while a page is being appended; createLoadMoreView
     * reads it to choose the footer text.
     */
    Boolean loadingMore = false;

    LinearLayout queryLayout;
    TextView queryToggle;
    TextView startDateView;
    TextView endDateView;
    EditText questionInput;
    /**
     * Tracks whether queryLayout is shown; toggleQueryPanel flips it together with the toggle
     * label.
     */
    boolean queryVisible = false;
    /**
     * Chosen filter dates with 1-based months; a year of 0 means that bound is unset.
     */
    int startYear, startMonth, startDay;
    int endYear, endMonth, endDay;
    /**
     * Initial date for the next DatePickerDialog, with a 0-based month. Both pickers share it, and
     * it is only overwritten when a picker opens on an already chosen date, so an unset picker
     * opens on today or on whichever date last seeded it.
     */
    int pickerYear, pickerMonth, pickerDay;

    /**
     * 0-based page number passed to CollectionDb.queryPage; reloadFirstPage resets it and
     * appendNextPage advances it before querying.
     */
    int pageIndex = 0;
    int pageSize = 20;
    /**
     * SQL fragment built by runQuery and passed to every page query; an empty string means no
     * filter.
     */
    String whereClause = "";
    /**
     * Row index set by showItemMenu and used by the edit and delete dialogs after the menu closes.
     */
    int selectedIndex = 0;
    /**
     * Name and note returned by the edit dialog, held here so editItem can write them.
     */
    String editName = "";
    String editNote = "";

    private PopupMenuHelper menu;

    /**
     * Handles clicks from the popup menu; only the move entry is acted on, and it opens
     * CollectionMove.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.collection_bottom_move_ll:
                    openCollectionMove();
                    break;
            }
        }
    };

    /**
     * Publishes the tapped row through DivinationState's static fields and marks it as coming from
     * the collection. It also records the row's list position so onResume can update or remove the
     * same row.
     */
    private void openDetail(int index) {
        CollectionItem item = items.get(index);
        DivinationState.index = index;
        DivinationState.id = item.id;
        DivinationState.name = item.name;
        DivinationState.note = item.note;
        DivinationState.yaoData = item.yaoData;
        DivinationState.year = item.year;
        DivinationState.month = item.month;
        DivinationState.day = item.day;
        DivinationState.hour = item.hour;
        DivinationState.minute = item.minute;
        DivinationState.dayNegated = item.dayNegated;
        DivinationState.fromCollection = true;
        Intent intent = new Intent(this, ShowLiuYaoForm.class);
        startActivity(intent);
    }

    /**
     * Splits the stored string at its first '#': "ab#cd#e" gives name "ab" and note "cd#e", and
     * text without '#' becomes the whole name with an empty note. Input shorter than two
     * characters yields two empty strings, so a one-character name without a note is read back as
     * empty.
     */
    static String[] splitNameAndNote(String targetStr) {
        int totalLen = targetStr.length();
        String[] r = {"", ""};
        if (totalLen < 2) return r;

        int index = 0;
        for (; index < totalLen; index++) {
            if (targetStr.charAt(index) == '#') {
                break;
            }
        }
        if (index == totalLen) {
            r[0] = targetStr;
            return r;
        }

        r[0] = targetStr.substring(0, index);
        index = index + 1;
        r[1] = targetStr.substring(index, totalLen);

        return r;
    }

    /**
     * Returns true only when the database opens and at least one row is deleted; the connection is
     * closed on every path.
     */
    private boolean deleteFromDb(int id) {
        CollectionDb cdb = new CollectionDb();
        if (!cdb.isValid()) {
            Log.v("test", "deleteUserFromBd db.isValid");
            cdb.close();
            return false;
        }

        int effectNum = cdb.delete(id);
        if (effectNum < 1) {
            cdb.close();
            return false;
        }

        cdb.close();
        return true;
    }

    /**
     * Appends the next page when the footer row is tapped. When appendNextPage gets no rows it has
     * already advanced pageIndex, so the counter is stepped back to request the same page next
     * time.
     */
    private void loadMore() {
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        boolean has = appendNextPage();
        if (has) {
            refreshList();
        } else {
            pageIndex --;
        }
        loadingMore = false;
    }

    /**
     * Long-press menu: choice 0 edits and choice 1 asks before deleting, and both act on
     * selectedIndex.
     */
    private void showItemMenu(int index) {
        this.selectedIndex = index;
        String[] items = {"修改", "删除"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    showEditDialog();
                }
                if (which == 1) {
                    confirmDelete();
                }
            }
        });
        builder.show();
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The row leaves the list only after the database confirms the delete, so a failed delete
     * keeps the screen in step with storage.
     */
    private void deleteItem(int index) {
        boolean suc = deleteFromDb(items.get(index).id);
        if (!suc) {
            Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
        } else {
            items.remove(index);
            adapter.notifyDataSetChanged();
            Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Footer row shown after the last item while the adapter reports more pages; tapping it
     * reaches loadMore through onItemClick.
     */
    private View createLoadMoreView() {
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.list_more_note_item, null);
        TextView textView = (TextView) layout.findViewById(R.id.list_more_note_tv);
        if (loadingMore) {
            textView.setText("加载...");
        } else {
            textView.setText("更多");
        }
        return layout;
    }

    /**
     * Writes the edited name and note back as one joined string. The in-memory item is updated
     * only if the database update touched at least one row.
     */
    private void editItem(int index) {
        CollectionDb cdb = new CollectionDb();
        if (!cdb.isValid()) {
            cdb.close();
            Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
            return;
        }

        String t = joinNameAndNote(editName, editNote);
        int effectNum = cdb.updateName(t, items.get(index).id);
        if (effectNum < 1) {
            cdb.close();
            Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
            return;
        }

        cdb.close();

        items.get(index).name = editName;
        items.get(index).note = editNote;
        adapter.notifyDataSetChanged();
    }

    /**
     * Opening the panel clears the dates, the text field and whereClause, and a list that was
     * filtered reloads unfiltered. Closing the panel keeps the current filter.
     */
    private void toggleQueryPanel() {
        if (!queryVisible) {
            queryLayout.setVisibility(View.VISIBLE);
            queryVisible = true;
            queryToggle.setText("   收起   ");

            resetQueryDates();
            clearQueryFields();
            if (whereClause.length() > 0) {
                whereClause = "";
                reloadAfterQuery();
            }
        } else {
            queryLayout.setVisibility(View.GONE);
            queryVisible = false;
            queryToggle.setText("   查询   ");
        }
    }

    /**
     * Blanks the two date labels and the question field; the stored date numbers are reset
     * separately in resetQueryDates.
     */
    private void clearQueryFields() {
        startDateView.setText("");
        endDateView.setText("");
        questionInput.setText("");
    }

    /**
     * Clears both filter dates to the unset value 0 and seeds the pickers with today's date;
     * Time.month is 0-based, like DatePickerDialog's month.
     */
    private void resetQueryDates() {
        startYear = 0;
        startMonth = 0;
        startDay = 0;
        endYear = 0;
        endMonth = 0;
        endDay = 0;
        Time t = new Time();
        t.setToNow();
        pickerYear = t.year;
        pickerMonth = t.month;
        pickerDay = t.monthDay;
    }

    /**
     * Returns 0 when no start date is picked or parsing fails, and runQuery treats 0 as unset. The
     * stored month is already 1-based. The bound is 00:00:01 on that day in the device's default
     * time zone, the zone that save times are shown in.
     */
    private long startTimeMillis() {
        long millis = 0;
        if (startYear != 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getDefault());
            String t = startYear + "-" + (startMonth) + "-" + startDay + " 0:0:01";
            try {
                millis = sdf.parse(t).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return millis;
    }
    /**
     * Same as startTimeMillis for the end date, returning 0 when no end date is set or parsing
     * fails.
     */
    private long endTimeMillis() {
        long millis = 0;
        if (endYear != 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getDefault());
            // The end bound is 23:59:59 on the end day.
            String t = endYear + "-" + (endMonth) + "-" + endDay+ " 23:59:59";
            try {
                millis = sdf.parse(t).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return millis;
    }

    /**
     * Rebuilds whereClause from scratch each time, so a search always replaces the previous
     * filter. The date range applies only when both dates are set, and a single date is ignored.
     * For example the text " abc " with both dates gives where question_for like '%abc%' and
     * qustion_save_time>=start and qustion_save_time <=end, with start and end as millisecond
     * bounds.
     */
    private void runQuery() {
        Log.v("test", "query click");
        whereClause = "";
        String name = questionInput.getEditableText().toString();
        if (name == null) {
            reloadAfterQuery();
            return;
        }

        name = name.trim();
        long start = startTimeMillis();
        long end = endTimeMillis();
        // Empty text after trim adds no text condition, leaving only the date range if both dates
        // are set.
        if (name.length() > 0) {
            // quotes are doubled so the input stays inside the SQL string literal
            whereClause = "where question_for like '%" + name.replace("'", "''") + "%'";
            if (start != 0 && end != 0) {
                whereClause = whereClause + " and qustion_save_time>=" + start + " and qustion_save_time <=" + end;
            }
        } else {
            if (start != 0 && end != 0) {
                whereClause = "where qustion_save_time>=" + start + " and qustion_save_time <=" + end;
            }
        }
        Log.v("test", "query " + whereClause);
        reloadAfterQuery();
    }

    /**
     * Reloads page 0 under the current whereClause. It hides the footer when the result is empty
     * or shorter than a full page, and shows a toast when nothing matches.
     */
    private void reloadAfterQuery() {
        boolean suc = reloadFirstPage();
        if (suc) {
            if (items.size() < 1) {
                Toast.makeText(this, "无符合条件的收藏案例", Toast.LENGTH_SHORT).show();
                adapter.setHasMore(false);
            }
        } else {
            // queryCollections returns null for zero rows as well as for a failed query, so this
            // branch also covers an empty result; items is empty here and the footer is hidden.
            if (items.size() < pageSize) {
                adapter.setHasMore(false);
            }
            if (items.size() < 1) {
                Toast.makeText(this, "无符合条件的收藏案例", Toast.LENGTH_SHORT).show();
            }
        }
        refreshList();
    }

    /**
     * Resets paging and assumes more pages until the first result shows otherwise; a page shorter
     * than pageSize, e.g. 7 rows with pageSize 20, turns the footer off. Returns false when the
     * query returned null.
     */
    private boolean reloadFirstPage() {
        pageIndex = 0;
        items.clear();
        adapter.setHasMore(true);
        List<CollectionItem> t = queryCollections();
        if (t == null) {
            return false;
        }
        items.addAll(t);
        if (t.size() < pageSize) {
            adapter.setHasMore(false);
        }
        return true;
    }

    /**
     * Advances pageIndex before querying and leaves the rollback to loadMore when no rows come
     * back.
     */
    private boolean appendNextPage() {
        pageIndex ++;
        List<CollectionItem> t = queryCollections();
        if (t == null) {
            return false;
        }
        items.addAll(t);
        if (t.size() < pageSize) {
            adapter.setHasMore(false);
        }
        return true;
    }

    /**
     * Reads one page of rows by column position 0 to 10, so the order of CollectionDb's select
     * list must match these indexes. Returns null both when the cursor is null and when it has no
     * rows, and closes the cursor and database on each path.
     */
    private ArrayList<CollectionItem> queryCollections() {
        CollectionDb cdb = new CollectionDb();
        ArrayList<CollectionItem> list = new ArrayList<>();
        Cursor c = cdb.queryPage(pageIndex, pageSize, whereClause);
        Log.v("getSavedUserList","sql");
        if (c == null) {
            Log.v("getSavedUserList","c null");
            cdb.close();
            return null;
        }

        if (c.getCount() == 0) {
            Log.v("getSavedUserList","c.getCount() 0");
            c.close();
            cdb.close();
            return null;
        }

        while (c.moveToNext()) {
            CollectionItem item = new CollectionItem();
            item.id = c.getInt(0);
            item.name = c.getString(1);
            item.yaoData = c.getString(2);
            item.guaName = c.getString(3);
            item.changedGuaName = c.getString(4);
            item.year = c.getInt(5);
            item.month = c.getInt(6);
            item.day = c.getInt(7);
            item.hour = c.getInt(8);
            item.minute = c.getInt(9);

            long ms = c.getLong(10);

            // a negative stored value carries an extra flag
            if (item.day < 0) {
                // For example a stored day of -15 becomes 15 with dayNegated set, which openDetail
                // passes on through DivinationState.
                item.day = item.day * -1;
                item.dayNegated = true;
            }

            // The save time is stored in milliseconds and formatted in the device's default time
            // zone, the same zone used by startTimeMillis and endTimeMillis.
            Date d = new Date(ms);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            item.saveTime = format.format(d);
            item.collected = true;

            // The name column holds name and note joined by '#' (see joinNameAndNote), so it is
            // split here before display.
            String[] ps = splitNameAndNote(item.name);
            item.name = ps[0];
            item.note = ps[1];
            list.add(item);
        }
        c.close();
        cdb.close();
        return list;
    }

    /**
     * Offers only an OK button, which closes the activity.
     */
    private void showEmptyDialog() {
        new AlertDialog.Builder(this).setTitle("收藏提示").setIcon(
                R.drawable.mds_note).setMessage("暂无收藏卦例！").setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        closeActivity();
                    }
                }).show();
    }

    private void showNoCollectionToast() {
        Toast.makeText(this, "无收藏", Toast.LENGTH_SHORT).show();
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Deletion runs from the positive button with selectedIndex as it is when the button is
     * pressed; the negative button only dismisses.
     */
    private void confirmDelete() {
        String msg = "确定删除卦：" + items.get(selectedIndex).name;
        new AlertDialog.Builder(this).setTitle("删除").setIcon(
                R.drawable.mds_note).setMessage(msg).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteItem(selectedIndex);
                    }
                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * Prefills the dialog with the selected row's name and note; on confirmation the values go
     * through editName and editNote into editItem.
     */
    private void showEditDialog() {
        String name = items.get(selectedIndex).name;
        String note = items.get(selectedIndex).note;
        EditNameDialog ab = new EditNameDialog();
        ab.show(this, name, note, new OnEditNameListener() {
            public void onEdited(String n, String note) {
                editName = n;
                editNote = note;
                editItem(selectedIndex);
            }
        });
    }

    private void showMoreMenu() {
        menu = new PopupMenuHelper(this, menuClickListener);
        menu.show();
    }

    private void openCollectionMove() {
        Intent s = new Intent(this, CollectionMove.class);
        this.startActivity(s);
    }

    /**
     * Replaces every '#' in both parts with 'h' so the separator stays the first '#' that
     * splitNameAndNote finds; for example name "a#b" and note "n" are stored as "ahb#n".
     */
    static String joinNameAndNote(String name, String note) {
        name = name.replace("#", "h");
        note = note.replace("#", "h");
        return name + "#" + note;
    }

    /**
     * Opens on the chosen start date when one exists, converting the stored 1-based month back to
     * DatePickerDialog's 0-based month. The listener stores the result 1-based, so January arrives
     * as 0 and is kept as 1.
     */
    void pickStartDate() {
        if (startYear != 0) {
            pickerYear = startYear;
            pickerMonth = startMonth - 1;
            pickerDay = startDay;
        }
        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int newYear, int newMonth, int newDay) {
                        startYear = newYear;
                        startMonth = newMonth + 1;
                        startDay = newDay;
                        startDateView.setText(startYear + "年" + startMonth + "月" + startDay + "日");
                    }
                },
                pickerYear
                ,pickerMonth
                ,pickerDay);
        dialog.show();
    }

    /**
     * Mirrors pickStartDate for the end bound and shares the picker fields with it.
     */
    void pickEndDate() {
        if (endYear != 0) {
            pickerYear = endYear;
            pickerMonth = endMonth - 1;
            pickerDay = endDay;
        }
        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int newYear, int newMonth, int newDay) {
                        endYear = newYear;
                        endMonth = newMonth + 1;
                        endDay = newDay;
                        endDateView.setText(endYear + "年" + endMonth + "月" + endDay + "日");
                    }
                },
                pickerYear
                ,pickerMonth
                ,pickerDay);
        dialog.show();
    }

    /**
     * Loads the first page before wiring the list. The adapter is attached only when that load
     * succeeds; otherwise a no-collection toast is shown. The query panel starts hidden, with
     * empty fields and unset dates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gua_list);
        ImageView backView = (ImageView) findViewById(R.id.gualist_title_back_iv);
        ImageView moreView = (ImageView) findViewById(R.id.userlist_title_more_iv);

        queryLayout = (LinearLayout) findViewById(R.id.user_collection_query_ll);
        queryToggle = (TextView) findViewById(R.id.user_collection_query_note_tv);
        startDateView = (TextView) findViewById(R.id.user_collection_query_start_t_tv);
        endDateView = (TextView) findViewById(R.id.user_collection_query_end_t_tv);
        queryLayout.setVisibility(View.GONE);
        questionInput = (EditText) findViewById(R.id.user_collection_query_name_et);

        TextView queryGoView = (TextView) findViewById(R.id.user_collection_query_go_tv);
        ListView listView = (ListView) findViewById(R.id.yaolist_gualist_lv);
        adapter = new GuaListAdapter(this, items);

        boolean suc = reloadFirstPage();
        if (suc) {
            listView.setAdapter(adapter);
            if (items.size() == 0) {
                showEmptyDialog();
            }
        } else {
            showNoCollectionToast();
        }

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                suppressClick = true;
                showItemMenu(position);
                suppressClick = false;
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position past the last item is the footer row, which loads the next page
                // instead of opening a case.
                if (!suppressClick) {
                    if (position < items.size()) {
                        openDetail(position);
                    } else {
                        loadMore();
                    }
                }
            }
        });

        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreMenu();
            }
        });

        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickStartDate();
            }
        });
        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickEndDate();
            }
        });

        queryToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleQueryPanel();
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });

        queryGoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runQuery();
            }
        });

        resetQueryDates();
        clearQueryFields();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies changes reported through AppState to the row opened in openDetail: an edit
        // copies the name and note back from DivinationState, and a delete removes that row. A
        // finish request resets AppState before closing.
        if (AppState.isItemEdited()) {
            items.get(DivinationState.index).name = DivinationState.name;
            items.get(DivinationState.index).note = DivinationState.note;
            adapter.notifyDataSetChanged();
        }
        if (AppState.isItemDeleted()) {
            items.remove(DivinationState.index);
            adapter.notifyDataSetChanged();
        }

        if (AppState.isFinishRequested()) {
            AppState.reset();
            finish();
        }
    }

    /**
     * Renders items with an extra footer row while hasMore is true; it shares the activity's list
     * rather than holding its own.
     */
    class GuaListAdapter extends BaseAdapter {
        Activity context = null;
        List<CollectionItem> items = null;
        private boolean hasMore = true;

        GuaListAdapter(Activity context, List<CollectionItem> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Inflates a fresh row on each call without reusing the convert view. When changedGuaName
         * is "static" only the primary name shows; otherwise both names are joined with an arrow.
         * A note longer than 10 characters is cut to 9 plus "...", so a 12-character note shows 9
         * characters, while a note of exactly 10 shows in full.
         */
        private View buildItemView(int position) {
            View v = context.getLayoutInflater().inflate(R.layout.yao_item, null);
            TextView nameTv = (TextView) v.findViewById(R.id.gua_list_item_questionfor_iv);
            TextView guaName = (TextView) v.findViewById(R.id.gua_list_item_guaname_iv);
            TextView collectTime = (TextView) v.findViewById(R.id.gua_list_item_collecttime_iv);

            CollectionItem item = items.get(position);
            String gn = item.guaName;
            String c = item.changedGuaName;
            if (!c.equals("static")) {
                gn = gn + " --> " + c;
            }
            String note = item.note;
            if (note.length() > 0) {
                if (note.length() > 10) {
                    note = note.substring(0, 9) + "...";
                }
                nameTv.setText(item.name+"\n"+note);
            } else {
                nameTv.setText(item.name);
            }
            guaName.setText(gn);
            collectTime.setText("收藏时间：" + item.saveTime);
            return v;
        }

        public void setHasMore(boolean b) {
            Log.v("test", "setMore false");
            hasMore = b;
        }

        /**
         * Adds one to the item count for the footer while more pages may exist; a null list counts
         * as zero rows.
         */
        @Override
        public int getCount() {
            if (items == null) return 0;
            int size = items.size();
            if (hasMore) {
                return size + 1;
            }
            return size;
        }

        /**
         * The listeners use the position directly against items, so getItem and getItemId return
         * fixed values.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }
        @Override
        public long getItemId(int i) {
            return 0;
        }
        /**
         * Positions below items.size() are data rows; the one remaining position is the footer.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (i < items.size()) {
                return buildItemView(i);
            }
            return createLoadMoreView();
        }
    }
}
