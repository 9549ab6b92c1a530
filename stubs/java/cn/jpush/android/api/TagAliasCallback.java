package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the push service client's alias/tag result callback (cn.jpush.android.api).
 */
public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
