/*
 * Robolectric tests of DNGua's toss screen. Six 摇钱 and 投掷 rounds must each add one line, newest on
 * top, then show 排盘 and 取消 and hide 摇钱, and ShowLiuYaoForm must print the same lines. An
 * accelerometer shake must start a toss only while the screen is resumed. 取消 must reset both the
 * shown text and the recorded code.
 */
package com.example.mls.mdsliuyao.pp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.example.mls.mdsliuyao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class DNGuaTest {
    /**
     * Reads a TextView's current text by view id.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int visibility(DNGua gua, int id) {
        return gua.findViewById(id).getVisibility();
    }

    @Test
    public void sixTossesRecordSixLinesAndPaipanShowsThemTopFirst() {
        DivinationState.question = "问事";
        DNGua gua = Robolectric.setupActivity(DNGua.class);
        String[] labels = {"初爻", "二爻", "三爻", "四爻", "五爻", "六爻"};
        for (int i = 0; i < 6; i++) {
            gua.findViewById(R.id.dngua_yaoqian_btn).performClick();
            assertEquals(View.VISIBLE, visibility(gua, R.id.dngua_touzhi_btn));
            gua.findViewById(R.id.dngua_touzhi_btn).performClick();
            String[] lines = text(gua, R.id.dngua_yaoresult_tv).split("\n");
            // One more line per toss, and the first line carries the newest label; after the third
            // toss, for example, it starts with 三爻.
            assertEquals(i + 1, lines.length);
            assertEquals(labels[i], lines[0].substring(0, 2));
        }
        assertEquals(View.VISIBLE, visibility(gua, R.id.dngua_pp_btn));
        assertEquals(View.VISIBLE, visibility(gua, R.id.dngua_cancle_btn));
        assertEquals(View.GONE, visibility(gua, R.id.dngua_yaoqian_btn));

        gua.findViewById(R.id.dngua_pp_btn).performClick();
        Intent next = shadowOf(gua).getNextStartedActivity();
        ShowLiuYaoForm form = Robolectric.buildActivity(ShowLiuYaoForm.class, next).setup().get();
        assertEquals("占问: 问事", text(form, R.id.show_liuyao_question_tv));
        // Both screens print the lines top first with the same names.
        assertEquals(text(gua, R.id.dngua_yaoresult_tv), text(form, R.id.show_liuyao_lines_tv));
    }

    @Test
    public void shakeOverFourteenStartsATossOnlyWhileResumed() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        ActivityController<DNGua> controller = Robolectric.buildActivity(DNGua.class).setup();
        DNGua gua = controller.get();

        // No value here exceeds 14 in size, so no toss starts, although the three values together
        // are larger.
        shadowSensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{13, 9.8f, 0}).build());
        assertEquals(View.GONE, visibility(gua, R.id.dngua_touzhi_btn));
        shadowSensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 9.8f, -15}).build());
        // Here -15 on one axis is over 14 in size, so the toss starts and the count drops to 5.
        assertEquals(View.VISIBLE, visibility(gua, R.id.dngua_touzhi_btn));
        assertEquals("还需摇5次", text(gua, R.id.dngua_remainyaotime_tv));
        gua.findViewById(R.id.dngua_touzhi_btn).performClick();

        // After pause a shake of 20 changes nothing and the result keeps its single line, so
        // shakes count only while the screen is resumed.
        controller.pause();
        shadowSensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{20, 0, 0}).build());
        assertEquals(View.GONE, visibility(gua, R.id.dngua_touzhi_btn));
        assertEquals(1, text(gua, R.id.dngua_yaoresult_tv).split("\n").length);
    }

    @Test
    public void cancelClearsTheToss() {
        DNGua gua = Robolectric.setupActivity(DNGua.class);
        gua.findViewById(R.id.dngua_yaoqian_btn).performClick();
        gua.findViewById(R.id.dngua_touzhi_btn).performClick();
        // Cancel while the second toss still spins.
        gua.findViewById(R.id.dngua_yaoqian_btn).performClick();
        // The cancel lands mid-toss; the checks below show that both the text and the remaining
        // count return to their starting state.
        gua.findViewById(R.id.dngua_cancle_btn).performClick();
        assertEquals("请摇钱", text(gua, R.id.dngua_yaoresult_tv));
        assertEquals("还需摇6次", text(gua, R.id.dngua_remainyaotime_tv));
        assertEquals(View.GONE, visibility(gua, R.id.dngua_cancle_btn));
        assertEquals(View.GONE, visibility(gua, R.id.dngua_touzhi_btn));

        gua.findViewById(R.id.dngua_yaoqian_btn).performClick();
        gua.findViewById(R.id.dngua_touzhi_btn).performClick();
        assertEquals("初爻", text(gua, R.id.dngua_yaoresult_tv).substring(0, 2));
        // One digit after the new toss shows that no digit from before the cancel survived in
        // yaoCode.
        assertEquals(1, gua.yaoCode.length());
    }
}
