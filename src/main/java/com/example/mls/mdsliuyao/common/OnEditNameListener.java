/*
 * Callback that receives the name and note from EditNameDialog's 确定.
 */
package com.example.mls.mdsliuyao.common;

public interface OnEditNameListener {
    void onEdited(String name, String note);
}
