/*
 * An empty deprecated class with no members or behavior.
 */
package jp.teldenia.android.namidensetsu.customview;

@Deprecated
public class ViewPagerCustomViewHelper {
}
