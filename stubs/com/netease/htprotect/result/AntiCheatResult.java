// Stand-in for the HTProtect device-risk SDK (com.netease.htprotect), which no registry serves.
package com.netease.htprotect.result;

public class AntiCheatResult {
    public int code;
    public String codeStr;
    public String token;

    @Override
    public String toString() {
        return "AntiCheatResult{code=" + code + ", codeStr=" + codeStr + ", token=" + token + "}";
    }
}
