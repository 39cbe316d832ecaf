package jp.teldenia.android.namidensetsu.net;

/**
 * サーバ通信したあとのコールバック
 *
 */
public interface NetCommonResponse<T> {
  /**
   * In the shown handlers a non-null responseObj comes only with SUCCEEDED. JSON_PARSE_ERROR means
   * the status check passed but the parser returned null.
   */
  public enum Result {
    // 正常に処理が終了した
    SUCCEEDED,
    // サービス提供中ではない
    OUT_OF_SERVICE,
    // バリデーションエラーが発生した
    VALIDATION_ERROR,
    // 認証エラー
    AUTHENTICATION_ERROR,
    // サーバ内部でエラーが発生した
    SERVER_INTERNAL_ERROR,
    // バージョンアップのエラーが発生した
    VERSION_UP_ERROR, JSON_PARSE_ERROR,
    // 無効なメンバートークン（もしくは期限切れ）
    INVALID_MEMBER_TOKEN,
    // status以外が不明なエラー
    UNKNOWN_ERROR,
    // 処理を実行しようとしたデータがすでに存在している
    DATA_ALREADY_EXITS,
    // 一度も使用されていないレシートIDまたはパーチェスIDである
    RECEIPT_ID_NOT_USED,
    // データが存在しない
    NO_DATA
  }

  /**
   * 接続が終了したときにコールされる
   *
   * @param result      結果ステータス
   * @param responseObj 処理結果のモデル
   */
  void onFinished(Result result, T responseObj);
}
