/*
 * Shows upcoming high and low tide information for an area in an expandable panel. The header and
 * footer are inflated at construction, and the body only when the expand layout calls setBodyView.
 * initialize turns a point into its area, sets up the header for that area and opens the panel.
 * The body then builds its content for the stored area and asks the header to refresh.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * ポイント詳細　今後の干満情報カスタムビュー
 */
public class PointDetailFutureTideCustomView extends LinearLayout {

    private ExpandLayoutCustomView mRoot;

    private FutureTideHeaderCustomView mFutureTideHeader;

    /**
     * The body callback reads this value, so it has to be set before the body is built.
     */
    private int mAreaId;


    public PointDetailFutureTideCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public PointDetailFutureTideCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PointDetailFutureTideCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public PointDetailFutureTideCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.point_detail_future_tide_custom_view_layout, this);
        mRoot = ViewUtil.findViewById(linearLayout, ExpandLayoutCustomView.class, R.id.point_detail_future_tide_root);

        inflater.inflate(R.layout.point_detail_future_tide_custom_view_layout_header, mRoot.getHeaderRoot(), true);
        View footer = inflater.inflate(R.layout.point_detail_common_custom_view_layout_footer, mRoot.getFooterRoot(), true);

        {
            HelpButtonCustomView v = ViewUtil.findViewById(footer, HelpButtonCustomView.class, R.id.point_detail_common_help);
            // This panel hides the shared footer's help button.
            v.setVisibility(View.GONE);
        }

        final LayoutInflater finalInflater = inflater;
        mRoot.setExpandLayoutCustomViewCallbacks(new ExpandLayoutCustomView.OnExpandLayoutCustomViewCallbacks() {
            @Override
            public void onOpenExpand() {
            }

            @Override
            public void onCloseExpand() {
            }

            @Override
            public void setBodyView() {
                View body = finalInflater.inflate(R.layout.point_detail_future_tide_custom_view_layout_body, mRoot.getBodyRoot(), true);
                {
                    FutureTideBodyCustomView v = ViewUtil.findViewById(body, FutureTideBodyCustomView.class, R.id.point_detail_future_tide_future_tide_body);
                    v.initialize(mAreaId);
                }

                // Refreshes the header after the body is initialized; mFutureTideHeader is
                // assigned only in initialize, so building the body before then would fail here.
                mFutureTideHeader.requestUpdate();
            }
        });
    }

    public void initialize(String pointId, PointDetailTideInformationOrder.DETAIL_TYPE type) {
        // The point must exist in the point list, because the entity's area id is read without a
        // null check.
        PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(pointId);

        int areaId = pointListEntity.mAreaId;

        {
            // The edit mark is set up only in this overload; callers that pass an area id directly
            // leave it as it is.
            TideInformationEditButtonCustomView v = ViewUtil.findViewById(this, TideInformationEditButtonCustomView.class, R.id.point_detail_common_edit_mark);
            v.initialize(type);
        }

        initialize(areaId, type);
    }

    public void initialize(int areaId, PointDetailTideInformationOrder.DETAIL_TYPE type) {
        // Stored before the header setup and before the panel is opened, since the body callback
        // reads it.
        mAreaId = areaId;

        mFutureTideHeader = ViewUtil.findViewById(mRoot, FutureTideHeaderCustomView.class, R.id.point_detail_future_tide_future_tide_header);
        mFutureTideHeader.initialize(FutureTideHeaderCustomView.TYPE.POINT_DETAIL, mAreaId, type);
        mFutureTideHeader.requestUpdate();

        // The panel is opened last, after the header has been initialized and asked to update.
        mRoot.openExpand();
    }
}
