/*
 * A Robolectric test of the start screen. It captures the intent that 摇卦 starts, builds DNGua from
 * it, and checks that DNGua shows the typed question and today's date; then it checks that 收藏
 * starts GuaListActivity.
 */
package com.example.mls.mdsliuyao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.mls.mdsliuyao.pp.DNGua;
import com.example.mls.mdsliuyao.pp.GuaListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startOpensTossWithQuestionAndTodayOrTheCollection() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((EditText) main.findViewById(R.id.main_question_et)).setText("问财运");
        main.findViewById(R.id.main_yaogua_btn).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DNGua.class.getName(), next.getComponent().getClassName());
        // The intent carries no extras; DNGua gets the question from the DivinationState fields
        // that the click set.
        DNGua gua = Robolectric.buildActivity(DNGua.class, next).setup().get();
        Calendar now = Calendar.getInstance();
        assertEquals("占问: 问财运", ((TextView) gua.findViewById(R.id.dngua_questionfor_tv)).getText().toString());
        // The expected text is compared whole, so DNGua's time view holds only the date, with the
        // month already 1-based as MainActivity stores it.
        assertEquals("阳历" + now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月"
                        + now.get(Calendar.DAY_OF_MONTH) + "日",
                ((TextView) gua.findViewById(R.id.dngua_questiontime_tv)).getText().toString());

        // Reuses the same activity; the next started activity must now be the collection list.
        main.findViewById(R.id.main_collection_btn).performClick();
        assertEquals(GuaListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
