/*
 * Builds a vertical two-field form in code, prefilled with the given name and note, inside an
 * AlertDialog titled 修改. 确定 hands the fields' text to the listener unchecked and possibly empty;
 * 取消 closes without calling it.
 */
package com.example.mls.mdsliuyao.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Edits a saved reading's name and note; 确定 hands both to the listener.
 */
public class EditNameDialog {
    public void show(Activity activity, String name, String note, final OnEditNameListener listener) {
        final EditText nameInput = new EditText(activity);
        nameInput.setHint("名称");
        nameInput.setText(name);
        final EditText noteInput = new EditText(activity);
        noteInput.setHint("备注");
        noteInput.setText(note);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(nameInput);
        layout.addView(noteInput);

        new AlertDialog.Builder(activity).setTitle("修改").setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Storing the text, and deciding what counts as a failure, is left to the
                        // listener, as ShowLiuYaoForm's editName does.
                        listener.onEdited(nameInput.getText().toString(), noteInput.getText().toString());
                    }
                }).setNegativeButton("取消", null).show();
    }
}
