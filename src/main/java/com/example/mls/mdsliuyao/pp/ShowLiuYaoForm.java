/*
 * Draws a reading from DivinationState. A fresh toss shows its question and yaoCode; a reading
 * opened from the collection list shows its stored name, note and yaoData, together with edit and
 * delete buttons. Edits and deletes go straight to CollectionDb, then raise AppState flags that
 * the collection list reads once. Both kinds of reading take their date from the same static
 * fields.
 */
package com.example.mls.mdsliuyao.pp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mls.mdsliuyao.R;
import com.example.mls.mdsliuyao.common.AppState;
import com.example.mls.mdsliuyao.common.CollectionDb;
import com.example.mls.mdsliuyao.common.EditNameDialog;
import com.example.mls.mdsliuyao.common.OnEditNameListener;

/**
 * 排盘: shows the question, the date and the six lines of a reading, top line first. A reading
 * opened from the collection list can also be renamed or deleted here.
 */
public class ShowLiuYaoForm extends Activity {
    // Indexed by the digits that DNGua records.
    static final String[] YAO_NAMES = {"老阴", "少阳", "少阴", "老阳"};
    /**
     * Label i belongs to digit i of the code, counted from the first toss, so index 0 is 初爻.
     */
    static final String[] LINE_LABELS = {"初爻", "二爻", "三爻", "四爻", "五爻", "六爻"};

    /**
     * Kept as a field so showName can redraw it after an edit.
     */
    TextView questionView = null;

    void showName() {
        String text = DivinationState.name;
        // An empty note adds no second line, so only the name shows.
        if (DivinationState.note.length() > 0) {
            text = text + "\n" + DivinationState.note;
        }
        questionView.setText(text);
    }

    void editName() {
        new EditNameDialog().show(this, DivinationState.name, DivinationState.note, new OnEditNameListener() {
            public void onEdited(String name, String note) {
                CollectionDb cdb = new CollectionDb();
                // DivinationState changes only after the row update succeeds, so a failed update
                // leaves both the screen and the state as they were.
                int effectNum = cdb.updateName(GuaListActivity.joinNameAndNote(name, note), DivinationState.id);
                cdb.close();
                if (effectNum < 1) {
                    Toast.makeText(ShowLiuYaoForm.this, "修改失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                DivinationState.name = name;
                DivinationState.note = note;
                // Flags the edit for the collection list, which clears the flag when it reads it.
                AppState.setItemEdited();
                showName();
            }
        });
    }

    void confirmDelete() {
        new AlertDialog.Builder(this).setTitle("删除").setIcon(R.drawable.mds_note)
                .setMessage("确定删除卦：" + DivinationState.name)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        CollectionDb cdb = new CollectionDb();
                        // DivinationState.id is the row key the collection list set when it opened
                        // this reading.
                        int effectNum = cdb.delete(DivinationState.id);
                        cdb.close();
                        if (effectNum < 1) {
                            Toast.makeText(ShowLiuYaoForm.this, "删除失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        AppState.setItemDeleted();
                        // Closing returns to the list, which learns of the removal through the
                        // deleted flag.
                        finish();
                    }
                }).setNegativeButton("取消", null).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_liuyao);

        ImageView backBtn = (ImageView) findViewById(R.id.show_liuyao_title_back_iv);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        questionView = (TextView) findViewById(R.id.show_liuyao_question_tv);
        TextView timeView = (TextView) findViewById(R.id.show_liuyao_time_tv);
        TextView linesView = (TextView) findViewById(R.id.show_liuyao_lines_tv);
        Button editBtn = (Button) findViewById(R.id.show_liuyao_edit_btn);
        Button deleteBtn = (Button) findViewById(R.id.show_liuyao_delete_btn);

        boolean fromCollection = DivinationState.fromCollection;
        // The flag is cleared as it is read, so the next opening from a fresh toss is not mistaken
        // for a collection entry.
        DivinationState.fromCollection = false;
        String code = DivinationState.yaoCode;
        // A collection reading takes its lines from yaoData, because yaoCode may still hold the
        // last toss.
        if (fromCollection) {
            code = DivinationState.yaoData;
            showName();
            editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editName();
                }
            });
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDelete();
                }
            });
        } else {
            questionView.setText("占问: " + DivinationState.question);
            // A fresh reading has no row yet, so edit and delete are hidden.
            editBtn.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
        }

        // Numbers are printed without padding; for example, hour 9 and minute 5 give 9时5分.
        timeView.setText("阳历" + DivinationState.year + "年" + DivinationState.month + "月"
                + DivinationState.day + "日" + DivinationState.hour + "时" + DivinationState.minute + "分");

        // The code grows from the first line upward, so the top line is its last digit.
        String lines = "";
        // Example: code "130" gives 三爻: 老阴, then 二爻: 老阳, then 初爻: 少阳, each followed by a newline.
        // A digit is mapped by subtracting '0', so only 0 to 3 index YAO_NAMES. An empty code
        // leaves the view empty.
        for (int i = code.length() - 1; i >= 0; i--) {
            lines = lines + LINE_LABELS[i] + ": " + YAO_NAMES[code.charAt(i) - '0'] + "\n";
        }
        linesView.setText(lines);
    }
}
