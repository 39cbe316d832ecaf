/*
 * Plain holder for one integer point-gain value, set and read directly.
 */
package jp.teldenia.android.namidensetsu.data;

public class LegendPointGainData {
	public int mGainPoint;

	public LegendPointGainData() {}
}
