// Stand-in for the HTProtect device-risk SDK (com.netease.htprotect), which no registry serves.
package com.netease.htprotect.callback;

public interface HTPCallback {
    void onReceive(int code, String msg);
}
