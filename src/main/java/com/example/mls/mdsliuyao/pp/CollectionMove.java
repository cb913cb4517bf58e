/*
 * Lets a logged-in user move saved cases between phones through a server: export uploads a local
 * export file, and import downloads a file, merges it locally, then posts a cleanup request. Each
 * network step runs as a numbered base-class task (0 upload, 1 download, 2 cleanup post), and
 * onTaskSuccess routes by that id. Import is therefore a chain: a successful download leads to the
 * merge, a successful merge posts the cleanup, and a successful cleanup has its r_code checked
 * before the data is applied. Both directions sit behind a confirmation dialog and a login check.
 */
package com.example.mls.mdsliuyao.pp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.mls.mdsliuyao.R;
import com.example.mls.mdsliuyao.common.AppState;
import com.example.mls.mdsliuyao.common.BaseTaskActivity;
import com.example.mls.mdsliuyao.common.CollectionDb;
import com.example.mls.mdsliuyao.common.LocalData;
import com.example.mls.mdsliuyao.common.LoginGuard;

import java.io.File;

import org.json.JSONObject;

public class CollectionMove extends BaseTaskActivity {
    /**
     * Set by moveOut to the export file path before the upload starts, and empty until then.
     */
    String dataPath ="";
    private void closePage(){
        finish();
    }
    private void showMoveOutDialog(){
        new AlertDialog.Builder(this)
                .setMessage("转出,用于将本手机案例转移到其他手机" + "\n\n" + "确定转出吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        moveOut();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
    private void showMoveInDialog(){
        new AlertDialog.Builder(this)
                .setMessage("转入, 用于获取自己已经转出的案例" + "\n\n" + "确定转入吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        moveIn();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
    /**
     * Refuses to upload when the export file is missing or larger than 5 MB (1024*1024*5 =
     * 5,242,880 bytes), so a 6,000,000-byte file stops here with a toast.
     */
    private void moveOut(){
        if(!LoginGuard.checkLogin(this)){
            return;
        }
        dataPath = new LocalData().getExportFilePath();
        Log.v("test", "moveout " + dataPath);

        File df = new File(dataPath);
        if(!df.exists()){
            Toast.makeText(this, "无本地数据", Toast.LENGTH_SHORT).show();
            return;
        }
        if(df.length() > 1024 * 1024 * 5){
            Toast.makeText(this, "本地数据太大", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = ApiParams.getMoveOutUrl();
        String key = ApiParams.getUserParams();
        // The user parameters go into the query string of the upload URL.
        url = url +"?" + key;
        Log.v("test", url + ","+key);
        startUploadTask(0, url, dataPath, "正在导出...");

    }
    private void moveIn(){
        if(!LoginGuard.checkLogin(this)){
            return;
        }

        // The download URL is built from the logged-in user's id, so the login check above must
        // pass first.
        String url = ApiParams.getMoveInUrl(LoginGuard.getUserId());
        String path = new LocalData().getImportFilePath();

        Log.v("test", url+","+path);

        startDownloadTask(1, url, path, "正在导入...");

    }
    private void cleanUp(){
        startPostTask(2, ApiParams.getCleanUrl(), ApiParams.getUserParams(), "正在清理");
    }
    /**
     * Runs after the download (task 1) succeeds. The server cleanup is posted as task 2 only when
     * mergeImportedData returns true; otherwise the chain stops here with an import-failed toast.
     */
    private void checkConnectionThenClean(){
        Toast.makeText(this, "正在对接", Toast.LENGTH_SHORT).show();
        CollectionDb cd = new CollectionDb();
        if(cd.mergeImportedData()){
            cleanUp();
        }else{
            Toast.makeText(this, "转入失败", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Parses the upload response. An r_code of 0 means success and closes the page. Any other code
     * is first offered to LoginGuard.handleErrorCode, and the generic failure toast appears only
     * when that returns false. Unparseable text or a missing r_code lands in the catch.
     */
    private void checkMoveOutResult(){
        Log.v("test", getResponseText());
        try{
            JSONObject mresult = new JSONObject(getResponseText());
            int rcode = mresult.getInt("r_code");
            if(rcode != 0){
                if(!LoginGuard.handleErrorCode(rcode, this)){
                    Toast.makeText(this,"转出失败", Toast.LENGTH_SHORT).show();
                }

            }else{
                Toast.makeText(this,"转出成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(this,"操作失败", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Runs on the cleanup (task 2) response, not the download one, so the import counts as done
     * only after the merge and the cleanup both succeed. On r_code 0 the imported data is applied,
     * the page closes and AppState.refresh is called.
     */
    private void checkMoveInResult(){
        Log.v("test", getResponseText());
        try{
            JSONObject mresult = new JSONObject(getResponseText());
            int rcode = mresult.getInt("r_code");
            if(rcode != 0){
                if(!LoginGuard.handleErrorCode(rcode, this)){
                    Toast.makeText(this,"转入失败", Toast.LENGTH_SHORT).show();
                }

            }else{
                Toast.makeText(this,"转入成功", Toast.LENGTH_SHORT).show();
                LocalData ld = new LocalData();
                ld.applyImportedData();
                finish();
                AppState.refresh();
            }
        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(this,"操作失败", Toast.LENGTH_SHORT).show();
        }
    }

    // task 0: export upload, task 1: import download, task 2: server cleanup after import
    @Override
    protected void onTaskSuccess(int i) {
        if(i == 0){
            checkMoveOutResult();
        }
        if(i ==1){
            checkConnectionThenClean();
        }
        if(i == 2){
            checkMoveInResult();
        }
    }

    /**
     * Ids 0 and 1 each show their own failure toast, and any other id falls through with no
     * message.
     */
    @Override
    protected void onTaskFailed(int i) {
        if(i==0){
            Toast.makeText(this,"转出失败", Toast.LENGTH_SHORT).show();
        }
        if(i==1){
            Toast.makeText(this,"转入失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onTaskCanceled(int i) {

    }

    @Override
    protected void onTaskTimeout(int i) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_move);
        ImageView backBtn = (ImageView)findViewById(R.id.collection_move_title_back_iv);
        LinearLayout outBtn = (LinearLayout)findViewById(R.id.collection_move_out_ll);
        LinearLayout inBtn = (LinearLayout)findViewById(R.id.collection_move_in_ll);

        outBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoveOutDialog();
            }
        });
        inBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoveInDialog();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePage();
            }
        });
        AppState.init();

    }
}
