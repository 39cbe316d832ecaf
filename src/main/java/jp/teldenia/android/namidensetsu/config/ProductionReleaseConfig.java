package jp.teldenia.android.namidensetsu.config;

/**
 * Settings of the production release flavour. FlavorConfig extends this class; no setting of it
 * is read by the present code, so it declares none.
 */
public class ProductionReleaseConfig {
}
