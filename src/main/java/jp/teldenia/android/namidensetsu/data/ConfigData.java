/*
 * Holds two public fields, the string myIp and a MapUiConfigData, with no behavior.
 */
package jp.teldenia.android.namidensetsu.data;

public class ConfigData {
    public String myIp;
    public MapUiConfigData mapUIConfig;
}
