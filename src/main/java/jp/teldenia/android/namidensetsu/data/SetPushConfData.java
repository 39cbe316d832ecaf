/*
 * Declares an empty class with no fields or methods.
 */
package jp.teldenia.android.namidensetsu.data;

public class SetPushConfData {
}
