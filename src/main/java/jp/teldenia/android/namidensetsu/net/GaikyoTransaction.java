package jp.teldenia.android.namidensetsu.net;

/**
 * 外況情報.
 */
public class GaikyoTransaction {
}
