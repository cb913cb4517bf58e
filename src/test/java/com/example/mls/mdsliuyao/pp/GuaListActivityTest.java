/*
 * Drives GuaListActivity under Robolectric against rows written straight into the collection
 * database. The tests cover paging, the empty toast, the query panel's text and date filters,
 * renaming, deleting, the ShowLiuYaoForm detail screen and the more menu. Each test seeds rows
 * with addRows before starting the activity, so the first load already sees them. Helpers act on
 * the list through its adapter and on dialogs through ShadowAlertDialog, idling the main looper so
 * posted work runs before asserting. storedName and rowsInDb reopen CollectionDb to check what was
 * persisted, not just what the list shows.
 */
package com.example.mls.mdsliuyao.pp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mls.mdsliuyao.R;
import com.example.mls.mdsliuyao.common.CollectionDb;
import com.example.mls.mdsliuyao.common.LocalData;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuaListActivityTest {
    // 2026-01-01 12:00 GMT; row i is saved i days later, named 问i with the lines "0123" + i % 4 + "1".
    static final long JAN_1_NOON = 1767268800000L;
    static final long DAY = 86400000L;

    /**
     * Captured when the class loads so restoreZone can undo the Auckland zone that
     * queryFiltersByQuestionTextAndByDates sets, which would otherwise shift how later tests read
     * save times.
     */
    static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    static void addRows(int n) {
        // Constructing and closing CollectionDb first is relied on to leave the database file in
        // place, because opening with OPEN_READWRITE alone does not create a missing file.
        new CollectionDb().close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new LocalData().getExportFilePath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (int i = 0; i < n; i++) {
            ContentValues values = new ContentValues();
            // The trailing '#' separates name from note, so with an empty note each row displays
            // as just 问i, which the rowText assertions expect.
            values.put("question_for", "问" + i + "#");
            // i % 4 cycles the fifth character through 0 to 3, so row 1 holds 012311, the reading
            // checked in the detail-screen test.
            values.put("yao_data", "0123" + i % 4 + "1");
            values.put("gua_name", "乾");
            values.put("changed_gua_name", "static");
            values.put("year", 2026);
            values.put("month", 1);
            values.put("day", 1 + i);
            values.put("hour", 12);
            values.put("minute", 0);
            // Save times step one day apart, so row 24 is newest and each row falls on its own day
            // for the date filter.
            values.put("qustion_save_time", JAN_1_NOON + i * DAY);
            db.insert("collection", null, values);
        }
        db.close();
    }

    static ListView list(GuaListActivity activity) {
        return (ListView) activity.findViewById(R.id.yaolist_gualist_lv);
    }

    static String rowText(GuaListActivity activity, int position) {
        ListView lv = list(activity);
        // Builds a fresh row view from the adapter and reads its question text, so any position
        // can be checked, including ones beyond the first screen.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.gua_list_item_questionfor_iv))
                .getText().toString();
    }

    static void click(ListView lv, int position) {
        // The view argument is null, so the activity's item click handling has to work from the
        // position alone.
        lv.performItemClick(null, position, 0);
    }

    static void longPressMenu(GuaListActivity activity, int position, int entry) {
        // Calls the long-click listener directly to open the row menu; the tests pick entry 0 to
        // edit and entry 1 to delete, and idling lets the chosen action's dialog appear.
        list(activity).getOnItemLongClickListener().onItemLongClick(list(activity), null, position, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills in the open EditNameDialog and confirms it. */
    static void rename(String name, String note) {
        // The dialog's custom view is expected to hold the name field as child 0 and the note
        // field as child 1.
        ViewGroup fields = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) fields.getChildAt(0)).setText(name);
        ((EditText) fields.getChildAt(1)).setText(note);
        confirm();
    }

    static String storedName() {
        CollectionDb cdb = new CollectionDb();
        // Reads column 1 of the first row of an unfiltered page; the callers seed one row, so this
        // is the edited row's stored question.
        Cursor c = cdb.queryPage(0, 20, "");
        c.moveToFirst();
        String name = c.getString(1);
        c.close();
        cdb.close();
        return name;
    }

    static int rowsInDb() {
        CollectionDb cdb = new CollectionDb();
        // A page size of 100 exceeds every row count seeded here, so the cursor count is the whole
        // table.
        Cursor c = cdb.queryPage(0, 100, "");
        int n = c.getCount();
        c.close();
        cdb.close();
        return n;
    }

    @Test
    public void pagesOfTwentyNewestFirstAndMoreLoadsTheRest() {
        addRows(25);
        GuaListActivity activity = Robolectric.setupActivity(GuaListActivity.class);
        ListView lv = list(activity);
        // 20 rows plus the 更多 footer; row 24, saved last, comes first.
        assertEquals(21, lv.getAdapter().getCount());
        assertEquals("问24", rowText(activity, 0));
        TextView footer = (TextView) lv.getAdapter().getView(20, null, lv).findViewById(R.id.list_more_note_tv);
        assertEquals("更多", footer.getText().toString());

        // Clicking the footer at position 20 loads the remaining 5 rows, giving 25 entries with no
        // footer and the oldest, 问0, last.
        click(lv, 20);
        assertEquals(25, lv.getAdapter().getCount());
        assertEquals("问0", rowText(activity, 24));
    }

    @Test
    public void emptyCollectionShowsToast() {
        Robolectric.setupActivity(GuaListActivity.class);
        assertEquals("无收藏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void queryFiltersByQuestionTextAndByDates() {
        // In Auckland, 13 hours ahead of GMT in January, row i is saved at 1:00 on January 2 + i.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
        addRows(25);
        GuaListActivity activity = Robolectric.setupActivity(GuaListActivity.class);
        activity.findViewById(R.id.user_collection_query_note_tv).performClick();
        ((EditText) activity.findViewById(R.id.user_collection_query_name_et)).setText("问2");
        activity.findViewById(R.id.user_collection_query_go_tv).performClick();
        // 问2 and 问20 to 问24
        assertEquals(6, list(activity).getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.user_collection_query_name_et)).setText("");
        // Each pair is a date view id and a day of the month to pick: start 3, end 5; updateDate
        // takes zero-based months, so 0 is the first.
        int[][] dates = {{R.id.user_collection_query_start_t_tv, 3}, {R.id.user_collection_query_end_t_tv, 5}};
        for (int[] date : dates) {
            activity.findViewById(date[0]).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2026, 0, date[1]);
            picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            // Idling lets the date callback update the query before the next picker opens.
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.findViewById(R.id.user_collection_query_go_tv).performClick();
        // Saved on January 3, 4 and 5.
        assertEquals(3, list(activity).getAdapter().getCount());
        // Newest first, so row 3 is on top and row 1 at index 2; in Auckland rows 1 to 3 fall on
        // local days 3 to 5, whereas GMT days would have matched rows 2 to 4.
        assertEquals("问3", rowText(activity, 0));
        assertEquals("问1", rowText(activity, 2));

        // Opening the panel again drops the filter, so the list shows every row again.
        activity.findViewById(R.id.user_collection_query_note_tv).performClick();
        // The two clicks close and reopen the panel; 21 entries again means 20 rows plus the
        // footer.
        activity.findViewById(R.id.user_collection_query_note_tv).performClick();
        assertEquals(21, list(activity).getAdapter().getCount());
        click(list(activity), 20);
        assertEquals("问0", rowText(activity, 24));
    }

    @Test
    public void editStoresNameAndNoteJoined() {
        addRows(1);
        GuaListActivity activity = Robolectric.setupActivity(GuaListActivity.class);
        longPressMenu(activity, 0, 0);
        rename("新名", "备注");
        // The list shows name and note on separate lines, while storage joins them with '#'.
        assertEquals("新名\n备注", rowText(activity, 0));
        assertEquals("新名#备注", storedName());
    }

    @Test
    public void deleteAfterConfirmRemovesTheRow() {
        addRows(2);
        GuaListActivity activity = Robolectric.setupActivity(GuaListActivity.class);
        longPressMenu(activity, 0, 1);
        // Confirms the delete dialog; list position 0 is 问1, the newest row, so only 问0 remains.
        confirm();
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("问0", rowText(activity, 0));
        assertEquals(1, rowsInDb());
    }

    @Test
    public void openedReadingShowsItsLinesAndItsEditAndDeleteReachTheList() {
        addRows(2);
        // The controller is kept so that pause and resume can later stand in for returning to the
        // list from the detail screen.
        ActivityController<GuaListActivity> controller = Robolectric.buildActivity(GuaListActivity.class).setup();
        GuaListActivity activity = controller.get();
        // Position 0 is 问1, the newer row, so the started intent carries its data.
        click(list(activity), 0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        // Robolectric only records the started intent, so the form is built from it by hand.
        ShowLiuYaoForm form = Robolectric.buildActivity(ShowLiuYaoForm.class, next).setup().get();
        // Row 问1 holds "012311", first line first.
        assertEquals("六爻: 少阳\n五爻: 少阳\n四爻: 老阳\n三爻: 少阴\n二爻: 少阳\n初爻: 老阴\n",
                ((TextView) form.findViewById(R.id.show_liuyao_lines_tv)).getText().toString());
        assertEquals("问1", ((TextView) form.findViewById(R.id.show_liuyao_question_tv)).getText().toString());

        form.findViewById(R.id.show_liuyao_edit_btn).performClick();
        rename("新名", "备注");
        assertEquals("新名\n备注", ((TextView) form.findViewById(R.id.show_liuyao_question_tv)).getText().toString());
        // The list only shows the edit made in the form's dialog after pause and resume, so it is
        // expected to reload on resume.
        controller.pause().resume();
        assertEquals("新名\n备注", rowText(activity, 0));
        assertEquals("新名#备注", storedName());

        form.findViewById(R.id.show_liuyao_delete_btn).performClick();
        confirm();
        // Confirming a delete from the form finishes the form.
        assertTrue(form.isFinishing());
        controller.pause().resume();
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("问0", rowText(activity, 0));
        assertEquals(1, rowsInDb());
    }

    @Test
    public void moreMenuOpensCollectionMove() {
        addRows(1);
        GuaListActivity activity = Robolectric.setupActivity(GuaListActivity.class);
        // The more icon opens a popup window rather than a dialog, so it is fetched through the
        // application shadow.
        activity.findViewById(R.id.userlist_title_more_iv).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.collection_bottom_move_ll).performClick();
        assertEquals(CollectionMove.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
