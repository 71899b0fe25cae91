// Stand-in for the HTProtect device-risk SDK (com.netease.htprotect), which no registry serves.
package com.netease.htprotect;

public class HTProtectConfig {
    String channel;

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
