/*
 * Opens the start screen. 摇卦 stores the trimmed question and the current local date and time in
 * DivinationState's static fields, then starts DNGua, which reads them from there. 收藏 only starts
 * GuaListActivity.
 */
package com.example.mls.mdsliuyao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.mls.mdsliuyao.pp.DNGua;
import com.example.mls.mdsliuyao.pp.DivinationState;
import com.example.mls.mdsliuyao.pp.GuaListActivity;

import java.util.Calendar;

/**
 * The start: a question, then 摇卦 tosses the coins for it now; 收藏 opens the saved readings.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final EditText questionInput = (EditText) findViewById(R.id.main_question_et);
        Button yaoguaBtn = (Button) findViewById(R.id.main_yaogua_btn);
        Button collectionBtn = (Button) findViewById(R.id.main_collection_btn);

        yaoguaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time is read at the tap, not when the screen opened, so a reading carries
                // the moment its toss began.
                Calendar now = Calendar.getInstance();
                // The fields are set before startActivity so the next screen finds them in its
                // onCreate; an empty question is stored as an empty string, not refused.
                DivinationState.question = questionInput.getText().toString().trim();
                DivinationState.year = now.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, so January (0) is stored as 1 and December (11) as
                // 12; ShowLiuYaoForm prints this value unchanged.
                DivinationState.month = now.get(Calendar.MONTH) + 1;
                DivinationState.day = now.get(Calendar.DAY_OF_MONTH);
                DivinationState.hour = now.get(Calendar.HOUR_OF_DAY);
                DivinationState.minute = now.get(Calendar.MINUTE);
                startActivity(new Intent(MainActivity.this, DNGua.class));
            }
        });
        collectionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, GuaListActivity.class));
            }
        });
    }
}
