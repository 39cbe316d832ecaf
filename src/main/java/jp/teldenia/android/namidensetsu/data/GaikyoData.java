/*
 * Declares an empty public class with no fields or methods.
 */
package jp.teldenia.android.namidensetsu.data;

public class GaikyoData {
}
