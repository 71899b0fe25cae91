// Stand-in for the HTProtect device-risk SDK (com.netease.htprotect), which no registry serves. It
// is a plain stand-in for a remote security service, which is not rebuilt here: init keeps the
// product number and the channel, and each token is a new random one.
package com.netease.htprotect;

import android.content.Context;

import com.netease.htprotect.callback.HTPCallback;
import com.netease.htprotect.result.AntiCheatResult;

import java.util.UUID;

public final class HTProtect {
    public static final int CODE_OK = 200;
    public static final int CODE_NOT_INITIALISED = -1;
    private static String productNumber;
    private static String channel;
    private static boolean initialised;

    private HTProtect() {
    }

    public static void init(Context context, String productNumber, HTPCallback callback, HTProtectConfig config) {
        HTProtect.productNumber = productNumber;
        HTProtect.channel = config.channel;
        initialised = true;
        callback.onReceive(CODE_OK, "initialised product " + productNumber + " on channel " + channel);
    }

    public static AntiCheatResult getToken(int timeout, String businessId) {
        AntiCheatResult result = new AntiCheatResult();
        if (initialised) {
            result.code = CODE_OK;
            result.codeStr = "token for " + businessId + " of product " + productNumber;
            result.token = UUID.randomUUID().toString();
        } else {
            result.code = CODE_NOT_INITIALISED;
            result.codeStr = "HTProtect.init has not been called";
            result.token = "";
        }
        return result;
    }
}
