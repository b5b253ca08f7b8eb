/*
 * Stand-in for the JPush Android SDK's tag/alias result callback (not served).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
