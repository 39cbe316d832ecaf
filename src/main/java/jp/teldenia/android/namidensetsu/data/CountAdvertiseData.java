/*
 * Declares a class with no fields or methods, so it holds no state.
 */
package jp.teldenia.android.namidensetsu.data;

public class CountAdvertiseData {
}
