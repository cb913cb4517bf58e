package com.example.mls.mdsliuyao.pp;

import com.example.mls.mdsliuyao.common.LoginGuard;

/**
 * Addresses of the transfer server.
 */
public class ApiParams {
    // The transfer server; by default the stub server of stubs/ on this machine.
    public static String serverUrl = "http://localhost:8765/";

    public static String getMoveOutUrl() {
        return serverUrl + "moveout";
    }

    public static String getMoveInUrl(String userId) {
        return serverUrl + "movein?uid=" + userId;
    }

    public static String getCleanUrl() {
        return serverUrl + "clean";
    }

    public static String getUserParams() {
        return "uid=" + LoginGuard.getUserId();
    }
}
