package com.example.mls.mdsliuyao.pp;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.mls.mdsliuyao.R;

/**
 * The collection list's more menu, shown at the bottom of the screen. A click on an entry goes to
 * the listener and closes the menu.
 */
public class PopupMenuHelper {
    private Activity activity;
    private PopupWindow popup;

    public PopupMenuHelper(Activity activity, final View.OnClickListener listener) {
        this.activity = activity;
        View content = activity.getLayoutInflater().inflate(R.layout.collection_bottom_menu, null);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        content.findViewById(R.id.collection_bottom_move_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                listener.onClick(view);
            }
        });
    }

    public void show() {
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
