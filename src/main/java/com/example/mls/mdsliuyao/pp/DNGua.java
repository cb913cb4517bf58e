/*
 * Runs a three-coin toss screen that builds a six-digit result code and hands it to
 * ShowLiuYaoForm. Each toss takes two steps. First, startToss, triggered by the shake button or an
 * accelerometer shake, starts three coin animations and advances the counters. Then endToss,
 * triggered by the throw button, stops the coins, picks each face at random and passes the number
 * of yang faces to recordResult, which appends a digit to yaoCode and a labelled line to the
 * display. The tossing flag and count keep a shake from starting a toss mid-toss or past the
 * sixth. The question and date shown are read from DivinationState in onCreate.
 */
package com.example.mls.mdsliuyao.pp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mls.mdsliuyao.R;

import java.util.Random;

public class DNGua extends Activity{

    Drawable yinDrawable = null;
    Drawable yangDrawable = null;
    ImageView coin1View = null;
    ImageView coin2View = null;
    ImageView coin3View =null;

    /**
     * Number of tosses started, from 0 to 6. It is raised in startToss before endToss records the
     * toss, so recordResult sees the number of the toss being settled.
     */
    int count = 0;
    Button coinButton = null;
    Button throwButton = null;
    Button paipanButton = null;
    Button cancelButton = null;
    TextView resultView = null;
    TextView questionTimeView = null;
    TextView questionForView = null;
    TextView remainView = null;

    /**
     * Shake trigger per axis, in m/s². Gravity alone is about 9.8, so a device at rest does not
     * start a toss.
     */
    int shakeThreshold = 14;
    /**
     * True between startToss and endToss, and blocks shake-started tosses while the coins spin.
     */
    boolean tossing = false;
    /**
     * Tracks the same toss number as count, but is raised in animateCoins and only drives the
     * remaining-toss text.
     */
    int tossCount = 0;
    /**
     * Holds one digit, 0 to 3, per toss in toss order, so the first toss is the first character.
     */
    String yaoCode = "";

    /**
     * Display lines, newest first, since each result is prepended.
     */
    String resultText = "";


    private AnimationDrawable animCoin1;
    private AnimationDrawable animCoin2;
    private AnimationDrawable animCoin3;

    // 定义传感器管理器
    private SensorManager sensorManager;
    // 定义监听器
    private ShakeListener shakeListener;
    private class ShakeListener implements SensorEventListener{
        // 传感器精度改变时触发此函数
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
        @Override
        public void onSensorChanged(SensorEvent event) {
            int sensorType = event.sensor.getType();
            float[] values = event.values;
            // Any single axis above the threshold counts as a shake. The tossing and count checks
            // keep a continued shake from starting a second toss or a seventh one. A shake never
            // ends a toss; that still needs the throw button.
            if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                if ((Math.abs(values[0]) > shakeThreshold || Math.abs(values[1]) > shakeThreshold||
                                Math.abs(values[2]) > shakeThreshold)
                        && !tossing && count < 6)
                {
                    startToss();
                }
            }
        }
    }

    /**
     * Swaps the shake button for the throw button, so the only way forward is endToss.
     */
    void startToss(){
        tossing = true;
        animateCoins();
        count += 1;
        coinButton.setVisibility(View.GONE);
        throwButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows how many tosses remain, 6 minus tossTime; for example, after the third toss it shows
     * 3, and after the sixth it clears the text. Values outside 1 to 6 leave the text unchanged.
     */
    void showRemaining(int tossTime){
        if(tossTime == 1){
            remainView.setText("还需摇5次");
        }

        if(tossTime == 2){
            remainView.setText("还需摇4次");
        }
        if(tossTime == 3){
            remainView.setText("还需摇3次");
        }
        if(tossTime == 4){
            remainView.setText("还需摇2次");
        }
        if(tossTime == 5){
            remainView.setText("还需摇1次");
        }
        if(tossTime == 6){
            remainView.setText("");
        }

    }

    /**
     * Sleeps the calling thread. From settleCoins this is the UI thread, so the screen is held for
     * 100 or 200 ms per coin.
     */
    void pauseMillis(long millis){
        try {
            Thread.sleep(millis);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Settles and records the toss first, then shows the shake button again only while fewer than
     * six tosses are done.
     */
    void endToss(){
        settleCoins();
        if(count < 6) {
            coinButton.setVisibility(View.VISIBLE);
        }
        throwButton.setVisibility(View.GONE);
        tossing = false;
    }

    /**
     * The count picks the line label. The first result also reveals the cancel button, and the
     * sixth switches to the result buttons. Example: results 1 then 3 give yaoCode "13", with the
     * second-line entry shown above the first-line entry.
     */
    void recordResult(int result){
        String resultLabel = "";
        if(count == 1){
            resultLabel = "初爻: ";
            cancelButton.setVisibility(View.VISIBLE);
        }
        if(count == 2){
            resultLabel= "二爻: ";
        }
        if(count ==  3){
            resultLabel= "三爻: ";
        }
        if(count == 4){
            resultLabel= "四爻: ";
        }
        if(count == 5){
            resultLabel= "五爻: ";
        }
        if(count == 6){
            resultLabel= "六爻: ";
            showPaipanButtons();
        }

        // The result is the yang-face count from settleCoins, so only 0 to 3 arrive, and each maps
        // to one digit and one label.
        if(result == 0){
            yaoCode = yaoCode + "0";
            resultText = resultLabel + "老阴\n" + resultText;
        }
        if(result ==  1){
            yaoCode = yaoCode + "1";
            resultText = resultLabel + "少阳\n" + resultText;
        }
        if(result ==  2){
            yaoCode = yaoCode + "2";
            resultText = resultLabel + "少阴\n" + resultText;
        }
        if(result ==  3){
            yaoCode = yaoCode + "3";
            resultText = resultLabel + "老阳\n" + resultText;
        }
        resultView.setText(resultText);
    }

    /**
     * Loads the animation drawable into each coin view and starts it, then advances tossCount and
     * refreshes the remaining-toss text.
     */
    void animateCoins(){
        Random ran = new Random();

        coin1View.setImageResource(R.drawable.yao_dh1);
        animCoin1 =(AnimationDrawable) coin1View.getDrawable();
        animCoin1.start();
        int ri = ran.nextInt(4) + 1;
        Log.v("test","ri " + ri);


        coin2View.setImageResource(R.drawable.yao_dh1);
        animCoin2 =(AnimationDrawable) coin2View.getDrawable();
        animCoin2.start();
        ri = ran.nextInt(4) + 1;
        Log.v("test","ri " + ri);


        coin3View.setImageResource(R.drawable.yao_dh1);
        animCoin3 =(AnimationDrawable) coin3View.getDrawable();
        animCoin3.start();
        tossCount = tossCount + 1;
        showRemaining(tossCount);
    }

    /**
     * Each coin is an independent 50/50 draw: 0 shows yin, and 1 shows yang and adds one to sum.
     * Example: yang, yin, yang gives sum 2, recorded as "2".
     */
    void settleCoins(){
        int sum = 0;
        int ri = new Random().nextInt(2);

        animCoin1 =(AnimationDrawable) coin1View.getDrawable();
        animCoin1.stop();
        if(ri == 0){
            coin1View.setImageDrawable(yinDrawable);
        }else{
            coin1View.setImageDrawable(yangDrawable);
            sum = sum + 1;
        }

        // For coins two and three, the draw also sets the pause before they stop, 100 ms for yin
        // and 200 ms for yang, so the coins stop one after another.
        ri = new Random().nextInt(2);
        pauseMillis((ri + 1) * 100 );
        animCoin2 =(AnimationDrawable) coin2View.getDrawable();
        animCoin2.stop();
        if(ri == 0){
            coin2View.setImageDrawable(yinDrawable);
        }else{
            coin2View.setImageDrawable(yangDrawable);
            sum = sum + 1;
        }
        ri = new Random().nextInt(2);
        pauseMillis((ri + 1) * 100 );
        animCoin3 =(AnimationDrawable) coin3View.getDrawable();
        animCoin3.stop();
        if(ri == 0){
            coin3View.setImageDrawable(yinDrawable);
        }else{
            coin3View.setImageDrawable(yangDrawable);
            sum = sum + 1;
        }

        recordResult(sum);

    }

    void showPaipanButtons(){
        coinButton.setVisibility(View.GONE);
        throwButton.setVisibility(View.GONE);
        paipanButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to the state onCreate leaves: all counters and text cleared, and only the shake
     * button visible.
     */
    void reset(){
        resultText = "";
        count = 0;
        tossCount = 0;
        yaoCode = "";
        tossing = false;
        resultView.setText("请摇钱");
        remainView.setText("还需摇6次");

        coinButton.setVisibility(View.VISIBLE);
        throwButton.setVisibility(View.GONE);
        paipanButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * Does nothing before six tosses. Otherwise it marks the input as not manual and hands yaoCode
     * to ShowLiuYaoForm through DivinationState.
     */
    void openPaipan(){
        if(count<6){
            return;
        }
        DivinationState.manualInput = false;
        DivinationState.yaoCode = this.yaoCode;
        Intent intent = new Intent(this, ShowLiuYaoForm.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dngua);

        ImageView backBtn = (ImageView)findViewById(R.id.dngua_title_back_iv);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        yinDrawable = getResources().getDrawable(R.drawable.qian_ying);
        yangDrawable = getResources().getDrawable(R.drawable.qian_yang);
        coin1View = (ImageView)findViewById(R.id.dngua_qian1_iv);
        coin2View = (ImageView)findViewById(R.id.dngua_qian2_iv);
        coin3View = (ImageView)findViewById(R.id.dngua_qian3_iv);

        coinButton = (Button)findViewById(R.id.dngua_yaoqian_btn);
        throwButton = (Button)findViewById(R.id.dngua_touzhi_btn);
        paipanButton = (Button)findViewById(R.id.dngua_pp_btn);
        cancelButton = (Button)findViewById(R.id.dngua_cancle_btn);

        resultView= (TextView)findViewById(R.id.dngua_yaoresult_tv);
        questionTimeView = (TextView)findViewById(R.id.dngua_questiontime_tv);
        questionForView = (TextView)findViewById(R.id.dngua_questionfor_tv);
        remainView = (TextView)findViewById(R.id.dngua_remainyaotime_tv);

        questionForView.setText("占问: " + DivinationState.question);
        String timeString = "阳历" + DivinationState.year + "年";
        timeString = timeString + DivinationState.month + "月";
        timeString = timeString + DivinationState.day + "日";
        questionTimeView.setText(timeString);

        remainView.setText("还需摇6次");

        throwButton.setVisibility(View.GONE);
        paipanButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);

        coinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startToss();
            }
        });
        throwButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endToss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset();
            }
        });
        paipanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPaipan();
            }
        });

        // 获取传感器管理器的实例
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // 实例化重力感应监听器
        shakeListener = new ShakeListener();
    }
    /**
     * The listener is unregistered in both onPause and onStop, so shakes cannot start tosses while
     * the screen is not in front.
     */
    @Override
    protected void onPause() {
        // 程序暂停时，取消监听
        sensorManager.unregisterListener(shakeListener);
        super.onPause();
    }
    /**
     * Registers the accelerometer listener at normal delay each time the screen returns to the
     * front.
     */
    @Override
    protected void onResume() {
        // 程序启动时，监听重力感应
        sensorManager.registerListener(
                shakeListener,
                sensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();

    }
    @Override
    protected void onStop() {
        sensorManager.unregisterListener(shakeListener);
        super.onStop();
    }

}
