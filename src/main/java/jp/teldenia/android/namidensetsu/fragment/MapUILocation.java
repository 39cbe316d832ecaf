/*
 * Mutable latitude and longitude pair carried by the map sheet's location event.
 */
package jp.teldenia.android.namidensetsu.fragment;

public class MapUILocation {
    public double latitude;
    public double longitude;
}
