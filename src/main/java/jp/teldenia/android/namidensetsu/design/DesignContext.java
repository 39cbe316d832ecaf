package jp.teldenia.android.namidensetsu.design;

import java.util.Date;

/**
 * デザインコンテキスト
 */
public class DesignContext {
    /**
     * デザインID
     */
    public String mDesignId;
    /**
     * 開始日
     */
    public Date mStartDate;
    /**
     * 終了日
     */
    public Date mEndDate;
    /**
     * ソート基準
     */
    public int mSortOrder;
    /**
     * デザイン名
     */
    public String mName;
    /**
     * デザインの解説文
     */
    public String mExplanation;
    /**
     * ヘッダのテキスト色
     */
    public int mHeaderTextColor;
    /**
     * ヘッダのバックグランド色
     */
    public int mHeaderBgColor;
    /**
     * 待受画像フルパス
     */
    public String mWallpaerFullPath;
    /**
     * 見本画像フルパスセット
     */
    public String[] mSamplePictureFullPaths = new String[3];
    /**
     * ヘッダー背景画像フルパス
     */
    public String mHeaderBackgroundFullPath;
    /**
     * デフォルトデザイン判定
     */
    public boolean mIsDefaultDesign;
}
