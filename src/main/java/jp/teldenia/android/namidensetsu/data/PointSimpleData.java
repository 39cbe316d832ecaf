package jp.teldenia.android.namidensetsu.data;

import java.io.Serializable;

/**
 * A point id with its type, passed between screens in a Bundle. Type 2 means a coast point
 * (CoastListData); other types are points of PointListData.
 */
public class PointSimpleData implements Serializable {
    private final String mPointId;
    private final int mPointType;

    public PointSimpleData(String pointId, int pointType) {
        mPointId = pointId;
        mPointType = pointType;
    }

    public String getPointId() {
        return mPointId;
    }

    public int getPointType() {
        return mPointType;
    }
}
