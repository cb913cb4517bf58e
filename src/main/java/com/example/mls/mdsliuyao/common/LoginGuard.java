package com.example.mls.mdsliuyao.common;

import android.content.Context;
import android.widget.Toast;

/**
 * The signed-in user, whose id sign-in keeps in SharedPreferences.
 */
public class LoginGuard {
    // The server's r_code for a request without a signed-in user.
    public static final int NOT_LOGGED_IN = 2;
    static final String PREFS = "login";
    static final String KEY_UID = "uid";

    private static String userId = "";

    public static boolean checkLogin(Context context) {
        userId = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_UID, "");
        if (userId.length() > 0) {
            return true;
        }
        Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
        return false;
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * Returns true when the code was dealt with here: a request without a signed-in user signs the
     * stored user out.
     */
    public static boolean handleErrorCode(int code, Context context) {
        if (code != NOT_LOGGED_IN) {
            return false;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_UID).apply();
        userId = "";
        Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
        return true;
    }
}
