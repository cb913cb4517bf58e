/*
 * Robolectric tests of moving the collection between phones through a stub TransferServer on a
 * free port. Each test points ApiParams.serverUrl at the server, taps CollectionMove's 转出 or 转入,
 * confirms, and waits for the toast that ends the run. They cover a full round trip, a merge
 * without duplicates, refusals before any request, and a server reply that signs the user out.
 */
package com.example.mls.mdsliuyao.pp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import com.example.mls.mdsliuyao.R;
import com.example.mls.mdsliuyao.common.AppState;
import com.example.mls.mdsliuyao.common.CollectionDb;
import com.example.mls.mdsliuyao.common.LocalData;
import com.example.mls.mdsliuyao.common.LoginGuard;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import stubs.SignIn;
import stubs.TransferServer;

@RunWith(RobolectricTestRunner.class)
public class CollectionMoveTest {
    TransferServer server;
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new TransferServer(0);
        // Port 0 lets the system pick a port; the static serverUrl must be set before any activity
        // builds a request.
        ApiParams.serverUrl = "http://localhost:" + server.http.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.http.stop(0);
    }

    /** Opens 案例转移, taps 转出 or 转入, confirms, and waits for the toast that ends it. */
    static CollectionMove move(int buttonId, String lastToast) throws Exception {
        // The transfer runs on a real background thread and posts its result to the main looper.
        // The loop therefore idles that looper until the expected toast appears or ten seconds
        // pass, and the assert then reports the last toast seen.
        CollectionMove activity = Robolectric.setupActivity(CollectionMove.class);
        activity.findViewById(buttonId).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        long deadline = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!lastToast.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < deadline);
        assertEquals(lastToast, ShadowToast.getTextOfLatestToast());
        return activity;
    }

    @Test
    public void moveOutThenMoveInOnAnEmptyPhoneBringsTheRowsBack() throws Exception {
        SignIn.signIn(app, "u1");
        GuaListActivityTest.addRows(3);
        assertTrue(move(R.id.collection_move_out_ll, "转出成功").isFinishing());

        // Deleting the local file makes this an empty phone, so every row after 转入 has to come
        // from the server.
        new File(new LocalData().getExportFilePath()).delete();
        assertTrue(move(R.id.collection_move_in_ll, "转入成功").isFinishing());
        // Three rows and no import file show that the merge ran and the download was removed
        // afterwards.
        assertEquals(3, GuaListActivityTest.rowsInDb());
        assertFalse(new File(new LocalData().getImportFilePath()).exists());
        // The finish request is left for the collection list after a successful import.
        assertTrue(AppState.isFinishRequested());
        HttpURLConnection conn = (HttpURLConnection) new URL(ApiParams.getMoveInUrl("u1")).openConnection();
        // A 404 for u1 on a fresh movein request shows the server no longer holds that upload once
        // the import has finished.
        assertEquals(404, conn.getResponseCode());
    }

    @Test
    public void moveInAddsOnlyTheRowsThisPhoneLacks() throws Exception {
        SignIn.signIn(app, "u1");
        GuaListActivityTest.addRows(3);
        move(R.id.collection_move_out_ll, "转出成功");
        CollectionDb cdb = new CollectionDb();
        // Two local rows are left. 转入 adds only the missing one, because the other two match on
        // lines and save time, so the count returns to 3 rather than 5.
        cdb.delete(1);
        cdb.close();
        move(R.id.collection_move_in_ll, "转入成功");
        assertEquals(3, GuaListActivityTest.rowsInDb());
    }

    @Test
    public void transfersStopWithoutSignInLocalDataOrUpload() throws Exception {
        // No ProgressDialog appears, so the refusal happens before any request is made.
        move(R.id.collection_move_out_ll, "请先登录");
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        SignIn.signIn(app, "u1");
        move(R.id.collection_move_out_ll, "无本地数据");
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        RandomAccessFile tooLarge = new RandomAccessFile(new LocalData().getExportFilePath(), "rw");
        // One byte over 5 MiB triggers 本地数据太大; 转入 then fails because nothing reached this fresh
        // server for u1.
        tooLarge.setLength(5 * 1024 * 1024 + 1);
        tooLarge.close();
        move(R.id.collection_move_out_ll, "本地数据太大");
        move(R.id.collection_move_in_ll, "转入失败");
    }

    @Test
    public void notSignedInCodeFromTheServerSignsTheUserOut() throws Exception {
        HttpServer expired = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        expired.createContext("/", exchange -> {
            // Every path answers 200 with r_code set to NOT_LOGGED_IN, so the HTTP exchange
            // succeeds and only the body's code signs the user out.
            byte[] reply = ("{\"r_code\":" + LoginGuard.NOT_LOGGED_IN + "}").getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        expired.start();
        ApiParams.serverUrl = "http://localhost:" + expired.getAddress().getPort() + "/";
        SignIn.signIn(app, "u1");
        GuaListActivityTest.addRows(1);
        try {
            move(R.id.collection_move_out_ll, "请重新登录");
        } finally {
            // Stopped in finally so the port is freed even when the toast never comes.
            expired.stop(0);
        }
        // checkLogin rereads the preferences, so false proves that the stored uid was removed and
        // not just the static field.
        assertFalse(LoginGuard.checkLogin(app));
    }
}
