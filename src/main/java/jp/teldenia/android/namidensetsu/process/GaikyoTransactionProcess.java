package jp.teldenia.android.namidensetsu.process;

/**
 * 概況トランザクションプロセス。
 */
@Deprecated
public class GaikyoTransactionProcess {
}
