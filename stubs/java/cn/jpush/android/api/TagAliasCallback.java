package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush SDK's alias/tag callback (see JPushInterface.setAlias).
 */
public interface TagAliasCallback {

	/** responseCode 0 means success */
	void gotResult(int responseCode, String alias, Set<String> tags);
}
