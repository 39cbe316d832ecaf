/*
 * Gson-mapped UI config with separate private and public targets, each holding an enable flag and
 * a list of IP strings.
 */
package jp.teldenia.android.namidensetsu.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MapUiConfigData {
	@SerializedName("target_private")
	public Target privateTarget;

	@SerializedName("target_public")
	public Target publicTarget;

	public class Target {
		@SerializedName("is_enable")
		public boolean isEnable;

		@SerializedName("target_ips")
		public ArrayList<String> targetIps;
	}
}
