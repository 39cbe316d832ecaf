/*
 * Maps a moon-phase index from 0 to 29 to one of 30 image resource ids, replacing any index
 * outside that range with 0.
 */
package jp.teldenia.android.namidensetsu.table;

import jp.teldenia.android.namidensetsu.R;

/**
 * 月齢の画像テーブル.
 */
public final class MoonPhaseTable {
	/**
	 * 月齢の画像リソースId
	 */
    private static final int[] IMAGE_RESIDS = new int[]{R.mipmap.moon_phase_00, R.mipmap.moon_phase_01, 
    	R.mipmap.moon_phase_02, R.mipmap.moon_phase_03, R.mipmap.moon_phase_04, R.mipmap.moon_phase_05,
    	R.mipmap.moon_phase_06, R.mipmap.moon_phase_07, R.mipmap.moon_phase_08, R.mipmap.moon_phase_09,
    	R.mipmap.moon_phase_10, R.mipmap.moon_phase_11, R.mipmap.moon_phase_12, R.mipmap.moon_phase_13,
    	R.mipmap.moon_phase_14, R.mipmap.moon_phase_15, R.mipmap.moon_phase_16, R.mipmap.moon_phase_17,
    	R.mipmap.moon_phase_18, R.mipmap.moon_phase_19, R.mipmap.moon_phase_20, R.mipmap.moon_phase_21,
    	R.mipmap.moon_phase_22, R.mipmap.moon_phase_23, R.mipmap.moon_phase_24, R.mipmap.moon_phase_25,
    	R.mipmap.moon_phase_26, R.mipmap.moon_phase_27, R.mipmap.moon_phase_28, R.mipmap.moon_phase_29};

    /**
     * ムーンフェーズ画像のリソースIdを返す.
     * @param moonPhase ムーンフェーズを表すインデックス値
     * @return ムーンフェーズのリソースId
     */
    public static int getImageResId(final int moonPhase) {
        int tmpMoonPhase = moonPhase;
        // The upper bound is IMAGE_RESIDS.length - 1, which is 29. So 29 returns moon_phase_29,
        // while 30 or -1 return moon_phase_00, the same image as a real index 0.
        if (tmpMoonPhase < 0 || IMAGE_RESIDS.length - 1 < tmpMoonPhase) {
            tmpMoonPhase = 0;
        }
        return IMAGE_RESIDS[tmpMoonPhase];
    }
}
