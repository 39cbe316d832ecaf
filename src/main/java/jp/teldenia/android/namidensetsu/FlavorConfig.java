/*
 * Gives FlavorConfig everything ProductionReleaseConfig defines and adds nothing of its own.
 */
package jp.teldenia.android.namidensetsu;

import jp.teldenia.android.namidensetsu.config.ProductionReleaseConfig;

public class FlavorConfig extends ProductionReleaseConfig {
}
