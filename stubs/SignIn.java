/*
 * Stand-in for sign-in, which is not rebuilt here: it stores the user's id where LoginGuard reads
 * it, as the real sign-in would. Only tests and tries call it.
 */
package stubs;

import android.content.Context;

public class SignIn {
    public static void signIn(Context context, String uid) {
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("uid", uid).commit();
    }
}
