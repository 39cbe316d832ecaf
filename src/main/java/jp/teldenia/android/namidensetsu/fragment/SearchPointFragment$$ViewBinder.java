/*
 * Fills the view fields of a SearchPointFragment from its inflated layout and clears them again,
 * through ButterKnife's ViewBinder interface. bind must run before the fragment touches any of
 * these fields, and it stops at the first required view that is missing. unbind sets the same
 * fields to null so that the target keeps no reference to the views. Both methods list the same
 * fields, so a field added to one also needs a line in the other.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.view.View;

import butterknife.ButterKnife;

import jp.teldenia.android.namidensetsu.R;

public class SearchPointFragment$$ViewBinder<T extends jp.teldenia.android.namidensetsu.fragment.SearchPointFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines looks up one view by id in source and then assigns it, cast to the field's
   * declared type, to the matching target field. The quoted text names the field in the error that
   * is raised when the view is absent or has another type.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every id here is required, so a layout that lacks any of them fails during bind instead of
    // leaving a null field for later code to trip over.
    view = finder.findRequiredView(source, R.id.point_search_map_zone, "field 'mMap'");
    target.mMap = finder.castView(view, R.id.point_search_map_zone, "field 'mMap'");
    view = finder.findRequiredView(source, R.id.edt_search_point, "field 'mEdtTextLocationName'");
    target.mEdtTextLocationName = finder.castView(view, R.id.edt_search_point, "field 'mEdtTextLocationName'");
    view = finder.findRequiredView(source, R.id.imvSearchPoint, "field 'mImvSearchPoint'");
    target.mImvSearchPoint = finder.castView(view, R.id.imvSearchPoint, "field 'mImvSearchPoint'");
    view = finder.findRequiredView(source, R.id.rvListSearchResultPoint, "field 'mRvListSearchResultPoint'");
    target.mRvListSearchResultPoint = finder.castView(view, R.id.rvListSearchResultPoint, "field 'mRvListSearchResultPoint'");
    view = finder.findRequiredView(source, R.id.main_content, "field 'mMainContent'");
    target.mMainContent = finder.castView(view, R.id.main_content, "field 'mMainContent'");
    view = finder.findRequiredView(source, R.id.lnRootScroll, "field 'mLnRootScroll'");
    target.mLnRootScroll = finder.castView(view, R.id.lnRootScroll, "field 'mLnRootScroll'");
    view = finder.findRequiredView(source, R.id.lnListNearPoint, "field 'mLnListNearPoint'");
    target.mLnListNearPoint = finder.castView(view, R.id.lnListNearPoint, "field 'mLnListNearPoint'");
    view = finder.findRequiredView(source, R.id.lnConditionSearch, "field 'mLnConditionSearch'");
    target.mLnConditionSearch = finder.castView(view, R.id.lnConditionSearch, "field 'mLnConditionSearch'");
    view = finder.findRequiredView(source, R.id.lnNoSearchResult, "field 'mLnNoSearchResult'");
    target.mLnNoSearchResult = finder.castView(view, R.id.lnNoSearchResult, "field 'mLnNoSearchResult'");
    view = finder.findRequiredView(source, R.id.tvExpandable, "field 'mTvExpandable'");
    target.mTvExpandable = finder.castView(view, R.id.tvExpandable, "field 'mTvExpandable'");
    view = finder.findRequiredView(source, R.id.tvMyLocation, "field 'mTvMyLocation'");
    target.mTvMyLocation = finder.castView(view, R.id.tvMyLocation, "field 'mTvMyLocation'");
    view = finder.findRequiredView(source, R.id.tvSearchPointTitle, "field 'mTvSearchPointTitle'");
    target.mTvSearchPointTitle = finder.castView(view, R.id.tvSearchPointTitle, "field 'mTvSearchPointTitle'");
    view = finder.findRequiredView(source, R.id.svRoot, "field 'mSvRoot'");
    target.mSvRoot = finder.castView(view, R.id.svRoot, "field 'mSvRoot'");
    // stateTab is the row of area tabs and cityTab is the row of prefecture tabs; the fragment
    // fills both from its own data after binding.
    view = finder.findRequiredView(source, R.id.state_tab, "field 'stateTab'");
    target.stateTab = finder.castView(view, R.id.state_tab, "field 'stateTab'");
    view = finder.findRequiredView(source, R.id.city_tab, "field 'cityTab'");
    target.cityTab = finder.castView(view, R.id.city_tab, "field 'cityTab'");
    view = finder.findRequiredView(source, R.id.flMap, "field 'flMap'");
    target.flMap = finder.castView(view, R.id.flMap, "field 'flMap'");
    view = finder.findRequiredView(source, R.id.layoutTab, "field 'layoutTab'");
    target.layoutTab = finder.castView(view, R.id.layoutTab, "field 'layoutTab'");
    view = finder.findRequiredView(source, R.id.button_show_near_point, "field 'mBtnShowNearPoint'");
    target.mBtnShowNearPoint = finder.castView(view, R.id.button_show_near_point, "field 'mBtnShowNearPoint'");
  }

  /**
   * Resets every field that bind assigned, in the same order, so the target no longer holds the
   * views of a discarded layout.
   */
  @Override
  public void unbind(T target) {
    target.mMap = null;
    target.mEdtTextLocationName = null;
    target.mImvSearchPoint = null;
    target.mRvListSearchResultPoint = null;
    target.mMainContent = null;
    target.mLnRootScroll = null;
    target.mLnListNearPoint = null;
    target.mLnConditionSearch = null;
    target.mLnNoSearchResult = null;
    target.mTvExpandable = null;
    target.mTvMyLocation = null;
    target.mTvSearchPointTitle = null;
    target.mSvRoot = null;
    target.stateTab = null;
    target.cityTab = null;
    target.flMap = null;
    target.layoutTab = null;
    target.mBtnShowNearPoint = null;
  }
}
