/*
 * Keeps the user's saved point lists in memory, one header per list type in a SparseArray keyed by
 * type, and mirrors them to a main and a backup database. Query methods filter a header's entries
 * by entry id and resolve them through the shared point list held by DataHolder. The setIsFavorite
 * methods edit a list, renumber its sort orders, save that type and, for types 1 and 3, start a
 * background upload. Types 1001 and 1003 act as working copies of 1 and 3: writeToTemp fills a
 * copy from the live list, and readFromTemp copies it back, saves it and uploads the whole list.
 * Most methods read mMap.get(type) without a null check, so initialize (or readFromDb plus update)
 * should fill the map first.
 */
package jp.teldenia.android.namidensetsu.data;

import android.util.SparseArray;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.DbBackupHelper;
import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.MyPointEntity;
import jp.teldenia.android.namidensetsu.db.MyPointHeaderEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;
import jp.teldenia.android.namidensetsu.net.SetMypointGmoApi;
import jp.teldenia.android.namidensetsu.process.SetMyPointGmoApiProcess;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

public class MyPointData {
    /**
     * Headers keyed by their mType; after a database read each header's mList is ordered by
     * mSortOrder.
     */
    private SparseArray<MyPointHeaderEntity> mMap = new SparseArray<MyPointHeaderEntity>();

    /**
     * Only list types 1 and 1001 are accepted; other types call the debug hook and get an empty
     * list. An entry counts when its id is 1, 81 or 90 and its mParameter, parsed as a decimal
     * pinpoint id, resolves to a point that isTideInformationPoint accepts. The point id of each
     * such point is returned. A non-numeric mParameter makes Integer.valueOf throw
     * NumberFormatException.
     */
    public List<String> getMyTideInformationList(int type) {
        if (type != 1 && type != 1001) {
            DebugDevelopment.throwException();
            return new ArrayList<String>();
        }
        List<String> result = new ArrayList<String>();
        PointListData pointListData = DataHolder.getInstance().mPointListData;

        // The list is walked in its current order; unlike getMyFavouritePoint, nothing is sorted
        // here.
        for(MyPointEntity myPointEntity : mMap.get(type).mList){
            if (myPointEntity.mId != 1 && myPointEntity.mId != 81 && myPointEntity.mId != 90){
                continue;
            }

            PointListEntity item = pointListData.getPointListEntity(Integer.valueOf(myPointEntity.mParameter));
            if (item == null){
                continue;
            }
            if (PointListData.isTideInformationPoint(item)){
                result.add(item.mPointId);
            }
        }

        return result;
    }

    /**
     * Applies the same filter as getMyTideInformationList but returns the PointListEntity objects
     * themselves.
     */
    public List<PointListEntity> getMyFavouritePoint(int type){
        if (type != 1 && type != 1001) {
            DebugDevelopment.throwException();
            return new ArrayList<PointListEntity>();
        }
        List<PointListEntity> result = new ArrayList<PointListEntity>();
        PointListData pointListData = DataHolder.getInstance().mPointListData;
        MyPointHeaderEntity headerEntity = mMap.get(type);

        // Sorts the stored list in place by mSortOrder, so this query also changes the order of
        // the header's list for later callers.
        sort(headerEntity.mList);
        for(MyPointEntity myPointEntity : headerEntity.mList){
            if (myPointEntity.mId != 1 && myPointEntity.mId != 81 && myPointEntity.mId != 90){
                continue;
            }

            PointListEntity item = pointListData.getPointListEntity(Integer.valueOf(myPointEntity.mParameter));
            if (item == null){
                continue;
            }
            if (PointListData.isTideInformationPoint(item)){
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Same filtering as getMyTideInformationList, except that the point must pass
     * isTIdeGaugeAndMoviePoint.
     */
    public List<String> getMyTideGaugeAndMovieList(int type) {
        if (type != 1 && type != 1001) {
            DebugDevelopment.throwException();
            return new ArrayList<String>();
        }
        List<String> result = new ArrayList<String>();
        PointListData pointListData = DataHolder.getInstance().mPointListData;

        for(MyPointEntity myPointEntity : mMap.get(type).mList){
            if (myPointEntity.mId != 1 && myPointEntity.mId != 81 && myPointEntity.mId != 90){
                continue;
            }

            PointListEntity item = pointListData.getPointListEntity(Integer.valueOf(myPointEntity.mParameter));
            if (item == null){
                continue;
            }
            if (PointListData.isTIdeGaugeAndMoviePoint(item)){
                result.add(item.mPointId);
            }
        }

        return result;
    }

    /**
     * Accepts types 3 and 1003 only. Each entry is turned into a Tool by Tool.createInstance, and
     * entries for which it returns null are left out.
     */
    public List<MyPointEntity.Tool> getMyToolList(int type) {
        if (type != 3 && type != 1003) {
            DebugDevelopment.throwException();
            return new ArrayList<MyPointEntity.Tool>();
        }
        List<MyPointEntity.Tool> result = new ArrayList<MyPointEntity.Tool>();
        for (MyPointEntity mpe : mMap.get(type).mList){
            MyPointEntity.Tool tool = MyPointEntity.Tool.createInstance(mpe);
            if (tool != null){
                result.add(tool);
            }
        }
        return result;
    }

    public boolean isFavoriteInMyTideInformationOrMyTideGaugeAndMovie(String pointName, int type) {
        if (type != 1 && type != 1001) {
            DebugDevelopment.throwException();
            return false;
        }
        // getPinpointId returns -1 for a name it does not know, and that case answers false.
        // Otherwise any entry whose mParameter equals the id text matches, whatever its entry id;
        // for pinpoint 42 that means any entry with parameter "42".
        int pinpointId = DataHolder.getInstance().mPointListData.getPinpointId(pointName);
        if (pinpointId == -1){
            return false;
        }
        String parameter = Integer.toString(pinpointId);
        MyPointHeaderEntity entity = mMap.get(type);
        for (MyPointEntity mpe : entity.mList){
            if (mpe.mParameter.equals(parameter)){
                return true;
            }
        }
        return false;
    }

    public boolean isFavoriteInMyTool(MyPointEntity.Tool tool, int type) {
        if (type != 3 && type != 1003) {
            DebugDevelopment.throwException();
            return false;
        }
        MyPointHeaderEntity entity = mMap.get(type);
        for (MyPointEntity mpe : entity.mList){
            // Matching is delegated to MyPointEntity.isSame, so entry id and parameter rules live
            // there.
            if (MyPointEntity.isSame(mpe, tool)){
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the point under entry id 1; fetchMode chooses the list (1 or 1001) that is edited.
     */
    public void setIsFavoriteWithTideInformation(String pointName, boolean isFavorite, int fetchMode) {
        setIsFavoriteWithMyPoint(pointName, isFavorite, 1, fetchMode);
    }

    /**
     * Same as setIsFavoriteWithTideInformation but stores the point under entry id 81.
     */
    public void setIsFavoriteWithTideGaugeAndMovie(String pointName, boolean isFavorite, int fetchMode) {
        setIsFavoriteWithMyPoint(pointName, isFavorite, 81, fetchMode);
    }

    /**
     * A single change maps to ADD or DELETE mode. For list 1 the mode later decides whether only
     * the changed entry or the whole list is uploaded.
     */
    private void setIsFavoriteWithMyPoint(String pointName, boolean isFavorite, int myPointId, int fetchMode) {
        List<String> addList = new ArrayList<String>();
        List<String> deleteList = new ArrayList<String>();
        SetMypointGmoApi.MODE mode;
        if (isFavorite){
            mode = SetMypointGmoApi.MODE.ADD;
            addList.add(pointName);
        }else{
            mode = SetMypointGmoApi.MODE.DELETE;
            deleteList.add(pointName);
        }
        setIsFavoritesWithMyPoint(addList, deleteList, myPointId, fetchMode, mode);
    }

    /**
     * Tool counterpart of setIsFavoriteWithMyPoint; fetchMode picks list 3 or 1003.
     */
    public void setIsFavoriteWithMyTool(MyPointEntity.Tool tool, boolean isFavorite, int fetchMode) {
        List<MyPointEntity.Tool> addList = new ArrayList<MyPointEntity.Tool>();
        List<MyPointEntity.Tool> deleteList = new ArrayList<MyPointEntity.Tool>();
        SetMypointGmoApi.MODE mode;
        if (isFavorite){
            mode = SetMypointGmoApi.MODE.ADD;
            addList.add(tool);
        }else{
            mode = SetMypointGmoApi.MODE.DELETE;
            deleteList.add(tool);
        }
        setIsFavoritesWithMyTool(addList, deleteList, fetchMode, mode);
    }

    /**
     * Batch edits use REFRESH, so for list 1 the full list is uploaded rather than a diff.
     */
    public void setIsFavoritesWithTideInformation(List<String> addList, List<String> deleteList, int fetchMode) {
        setIsFavoritesWithMyPoint(addList, deleteList, 1, fetchMode, SetMypointGmoApi.MODE.REFRESH);
    }

    public void setIsFavoritesWithTideGaugeAndMovie(List<String> addList, List<String> deleteList, int fetchMode) {
        setIsFavoritesWithMyPoint(addList, deleteList, 81, fetchMode, SetMypointGmoApi.MODE.REFRESH);
    }

    /**
     * Applies additions, then removals, to list fetchMode (1 or 1001). It then renumbers sort
     * orders, saves that type, and uploads only when fetchMode is 1. The lookup map built below is
     * a snapshot keyed by mParameter and taken before any edit, so removals are checked against
     * the list as it was on entry.
     */
    private void setIsFavoritesWithMyPoint(List<String> addList, List<String> deleteList, int myPointId, int fetchMode, SetMypointGmoApi.MODE mode) {
        if (fetchMode != 1 && fetchMode != 1001) {
            DebugDevelopment.throwException();
            return;
        }
        List<MyPointEntity> diffList = new ArrayList<MyPointEntity>();
        PointListData pointListData = DataHolder.getInstance().mPointListData;
        MyPointHeaderEntity entity = mMap.get(fetchMode);
        int sortOrder = 0;
        Map<String, MyPointEntity> map = new HashMap<String, MyPointEntity>();
        for (MyPointEntity mpe : entity.mList){
            map.put(mpe.mParameter, mpe);
        }

        // INSERTの処理
        for (int i = addList.size() - 1; i >= 0; i--){
            int pinpointId = pointListData.getPinpointId(addList.get(i));
            if (map.get(Integer.toString(pinpointId)) == null){
                // 同じものがない時のみ追加
                MyPointEntity item = MyPointEntity.createInstance(fetchMode, myPointId, Integer.toString(pinpointId));
                // In ADD the new entry is also kept in diffList for the upload. REFRESH needs no
                // diff because the whole list is sent, and DELETE with additions calls the debug
                // hook but still inserts.
                switch(mode){
                    case ADD:
                        diffList.add(item);
                        break;
                    case REFRESH:
                        break;
                    case DELETE:
                        DebugDevelopment.throwException();
                        break;
                }

                entity.mList.add(0, item);
            }
        }

        // DELETEの処理
        List<MyPointEntity> deletedList = new ArrayList<MyPointEntity>();

        // Names not present in the snapshot are skipped. Otherwise entries whose mParameter equals
        // the pinpoint id are removed from the live list, whatever their entry id.
        for (int i = deleteList.size() - 1; i >= 0; i--){
            int pinpointId = pointListData.getPinpointId(deleteList.get(i));
            String id = Integer.toString(pinpointId);
            if (map.get(id) == null){
                // ないものがてきてももどうしようもないのでパス
                continue;
            }

            for (int j = 0; j < entity.mList.size(); j++){
                MyPointEntity item = entity.mList.get(j);
                if (item.mParameter.equals(id)){
                    deletedList.add(item);
                    entity.mList.remove(j);
                    // Only DELETE mode records removed entries in diffList; ADD with removals
                    // calls the debug hook.
                    switch(mode){
                        case ADD:
                            DebugDevelopment.throwException();
                            break;
                        case REFRESH:
                            break;
                        case DELETE:
                            diffList.add(item);
                            break;
                    }
                }
            }
        }

        // sortOrderの振りなおし
        for(MyPointEntity item : entity.mList){
            item.mSortOrder = sortOrder++;
        }

        // DBに書き込み
        writeToDb(fetchMode);

        // WebAPIに送信
        if (fetchMode == 1){
            if (mode != SetMypointGmoApi.MODE.ADD) {
                // ADD以外の場合は一覧全体を送る
                MyPointHeaderEntity header = getNewHeader(fetchMode);
                new SetMyPointGmoApiProcess(fetchMode, mode, header.mList, "", true).start();
            }else{
                // ADDの場合は追加分のみ送る
                if (diffList.size() != 1){
                    DebugDevelopment.throwException();
                }
                new SetMyPointGmoApiProcess(fetchMode, mode, diffList, "", true).start();
            }
        }
    }

    /**
     * Tool counterpart of setIsFavoritesWithMyPoint for lists 3 and 1003. An entry is identified
     * by both its entry id and its parameter, since entries with different ids can share a
     * parameter.
     */
    private void setIsFavoritesWithMyTool(List<MyPointEntity.Tool> addList, List<MyPointEntity.Tool> deleteList, int fetchMode, SetMypointGmoApi.MODE mode) {
        if (fetchMode != 3 && fetchMode != 1003) {
            DebugDevelopment.throwException();
            return;
        }
        List<MyPointEntity> diffList = new ArrayList<MyPointEntity>();
        MyPointHeaderEntity entity = mMap.get(fetchMode);
        int sortOrder = 0;
        // Snapshot of the list taken before any edit: entry id to (parameter to entry).
        SparseArray<Map<String, MyPointEntity>> map = new SparseArray<Map<String, MyPointEntity>>();

        for (MyPointEntity mpe : entity.mList){
            Map<String, MyPointEntity> m = map.get(mpe.mId);
            if (m == null){
                m = new HashMap<String, MyPointEntity>();
                map.put(mpe.mId, m);
            }
            m.put(mpe.mParameter, mpe);
        }

        // INSERTの処理
        for (int i = addList.size() - 1; i >= 0; i--){
            MyPointEntity.Tool tool = addList.get(i);
            // MyPointEntity.getId maps the tool id to the single entry id used when adding.
            int id = MyPointEntity.getId(tool.mToolId);
            Map<String, MyPointEntity> m = map.get(id);
            // Adds only when no entry with the same id and parameter exists; new entries go to the
            // front, as in the point version.
            if (m == null || m.get(tool.mParameter) == null){
                // 同じものがない時のみ追加
                MyPointEntity item = MyPointEntity.createInstance(fetchMode, id, tool.mParameter);
                switch(mode){
                    case ADD:
                        diffList.add(item);
                        break;
                    case REFRESH:
                        break;
                    case DELETE:
                        DebugDevelopment.throwException();
                        break;
                }

                entity.mList.add(0, item);
            }
        }

        // DELETEの処理
        List<MyPointEntity> deletedList = new ArrayList<MyPointEntity>();

        for (int i = deleteList.size() - 1; i >= 0; i--){
            MyPointEntity.Tool tool = deleteList.get(i);
            // getIds can give several entry ids for one tool. Each id is tried in turn, and the
            // break below removes at most one matching entry per id.
            for (int id : MyPointEntity.getIds(tool.mToolId)){
                Map<String, MyPointEntity> m = map.get(id);
                if (m == null){
                    // ないものがてきてももどうしようもないのでパス
                    continue;
                }

                for (int j = 0; j < entity.mList.size(); j++){
                    MyPointEntity item = entity.mList.get(j);
                    if (item.mId == id && item.mParameter.equals(tool.mParameter)){
                        deletedList.add(item);
                        entity.mList.remove(j);
                        switch(mode){
                            case ADD:
                                DebugDevelopment.throwException();
                                break;
                            case REFRESH:
                                break;
                            case DELETE:
                                diffList.add(item);
                                break;
                        }
                        break;
                    }
                }
            }
        }

        // sortOrderの振りなおし
        for(MyPointEntity item : entity.mList){
            item.mSortOrder = sortOrder++;
        }

        // DBに書き込み
        writeToDb(fetchMode);

        // WebAPIに送信
        if (fetchMode == 3){
            if (mode != SetMypointGmoApi.MODE.ADD) {
                // ADD以外の場合は一覧全体を送る
                MyPointHeaderEntity header = getNewHeader(fetchMode);
                new SetMyPointGmoApiProcess(fetchMode, mode, header.mList, "", true).start();
            }else{
                // ADDの場合は追加分のみ送る
                if (diffList.size() != 1){
                    DebugDevelopment.throwException();
                }
                new SetMyPointGmoApiProcess(fetchMode, mode, diffList, "", true).start();
            }
        }
    }

    /**
     * Reorders two points in working list 1001 only; other types call the debug hook. Both entries
     * are found by mParameter, then their sort orders and list positions are exchanged, so list
     * order and mSortOrder stay in step. For example, entries at index 2 (order 2) and 5 (order 5)
     * swap, so the first moves to index 5 with order 5. Nothing is saved or uploaded here. If
     * either point is absent, nothing changes.
     */
    public void swapFavorite(String pointName1, String pointName2, int type) {
        if (type != 1001) {
            DebugDevelopment.throwException();
            return;
        }
        PointListData pointListData = DataHolder.getInstance().mPointListData;
        MyPointHeaderEntity entity = mMap.get(type);
        int pinpointId1 = pointListData.getPinpointId(pointName1);
        int pinpointId2 = pointListData.getPinpointId(pointName2);
        String param1 = Integer.toString(pinpointId1);
        String param2 = Integer.toString(pinpointId2);
        MyPointEntity e1 = null;
        MyPointEntity e2 = null;
        // The scan stops as soon as both entries have been seen.
        for(MyPointEntity item : entity.mList){
            if (item.mParameter.equals(param1)){
                e1 = item;
                if (e2 != null){
                    break;
                }
            }
            if (item.mParameter.equals(param2)){
                e2 = item;
                if (e1 != null){
                    break;
                }
            }
        }

        if (e1 != null && e2 != null){
            int index1 = entity.mList.indexOf(e1);
            int index2 = entity.mList.indexOf(e2);
            int swapSortOrder = e1.mSortOrder;
            e1.mSortOrder = e2.mSortOrder;
            e2.mSortOrder = swapSortOrder;
            Collections.swap(entity.mList, index1, index2);
        }
    }

    /**
     * Tool counterpart for list 1003; other types return silently without the debug hook. The
     * given entries are located in the list with indexOf.
     */
    public void swapFavorite(MyPointEntity e1, MyPointEntity e2, int type) {
        if (type != 1003) {
            return;
        }
        MyPointHeaderEntity entity = mMap.get(type);
        if (e1 != null && e2 != null){
            int index1 = entity.mList.indexOf(e1);
            int index2 = entity.mList.indexOf(e2);
            int swapSortOrder = e1.mSortOrder;
            e1.mSortOrder = e2.mSortOrder;
            e2.mSortOrder = swapSortOrder;
            Collections.swap(entity.mList, index1, index2);
        }
    }

    /**
     * Loads the database first, then adds an empty header for each of types 1, 3, 2, 1001 and 1003
     * that the database lacked. Each new header gets CalendarUtil.MINIMUM_CALENDAR's time as its
     * last confirm time.
     */
    public void initialize() {
        // dbから読み出す
        readFromDb();
        if (mMap.get(1) == null){
            // データがない場合はセットする
            MyPointHeaderEntity entity = new MyPointHeaderEntity();
            entity.mType = 1;
            entity.mLastConfirmTime = CalendarUtil.MINIMUM_CALENDAR.getTime();
            mMap.put(entity.mType, entity);
        }
        if (mMap.get(3) == null){
            // データがない場合はセットする
            MyPointHeaderEntity entity = new MyPointHeaderEntity();
            entity.mType = 3;
            entity.mLastConfirmTime = CalendarUtil.MINIMUM_CALENDAR.getTime();
            mMap.put(entity.mType, entity);
        }
        if (mMap.get(2) == null){
            // データがない場合はセットする
            MyPointHeaderEntity entity = new MyPointHeaderEntity();
            entity.mType = 2;
            entity.mLastConfirmTime = CalendarUtil.MINIMUM_CALENDAR.getTime();
            mMap.put(entity.mType, entity);
        }
        if (mMap.get(1001) == null){
            // データがない場合はセットする
            MyPointHeaderEntity entity = new MyPointHeaderEntity();
            entity.mType = 1001;
            entity.mLastConfirmTime = CalendarUtil.MINIMUM_CALENDAR.getTime();
            mMap.put(entity.mType, entity);
        }
        if (mMap.get(1003) == null){
            // データがない場合はセットする
            MyPointHeaderEntity entity = new MyPointHeaderEntity();
            entity.mType = 1003;
            entity.mLastConfirmTime = CalendarUtil.MINIMUM_CALENDAR.getTime();
            mMap.put(entity.mType, entity);
        }
    }

    /**
     * Replaces working copy 1001 or 1003 with a copy of live list 1 or 3. The result is kept in
     * memory only; nothing is written to the database.
     */
    public void writeToTemp(int type) {
        int tempType = 0;
        switch(type){
            case 1:
                tempType = 1001;
                break;
            case 3:
                tempType = 1003;
                break;
            default:
                DebugDevelopment.throwException();
                return;
        }
        copyHeader(tempType, type);
    }

    /**
     * Replaces live list 1 or 3 with a copy of its working list, saves it, and uploads the whole
     * list in REFRESH mode with destName passed along.
     */
    public void readFromTemp(int type, String destName) {
        int tempType = 0;
        switch(type){
            case 1:
                tempType = 1001;
                break;
            case 3:
                tempType = 1003;
                break;
            default:
                DebugDevelopment.throwException();
                return;
        }
        copyHeader(type, tempType);
        writeToDb(type);
        MyPointHeaderEntity header = getNewHeader(type);
        new SetMyPointGmoApiProcess(type, SetMypointGmoApi.MODE.REFRESH, header.mList, destName, true).start();
    }

    /**
     * Swaps the arguments when a working type comes first, so type1 is always the live list. Only
     * the pairs (1, 1001) and (3, 1003) are compared; any other pair returns false.
     */
    public boolean isDifferent(int type1, int type2) {
        if (type1 == 1001 || type1 == 1003){
            int temp = type1;
            type1 = type2;
            type2 = temp;
        }
        if ((type1 != 1 || type2 != 1001)
            && (type1 != 3 || type2 != 1003)) {
            return false;
        }

        MyPointHeaderEntity entity1 = mMap.get(type1);
        MyPointHeaderEntity entity2 = mMap.get(type2);
        // Indexes the live entries by id and parameter. Each matched working entry is removed from
        // this index, so leftovers mark live entries that are missing from the copy.
        SparseArray<Map<String, MyPointEntity>> map = new SparseArray<Map<String, MyPointEntity>>();
        for (MyPointEntity item : entity1.mList){
            Map<String, MyPointEntity> subMap = map.get(item.mId);
            if (subMap == null){
                subMap = new HashMap<String, MyPointEntity>();
                map.put(item.mId, subMap);
            }
            subMap.put(item.mParameter, item);
        }
        for (MyPointEntity item : entity2.mList){
            Map<String, MyPointEntity> subMap = map.get(item.mId);
            if (subMap == null){
                // 一致しない場合は異なる
                return true;
            }
            MyPointEntity item1 = subMap.get(item.mParameter);
            if (item1 == null){
                // 一致しない場合は異なる
                return true;
            }
            // Equal contents in another order also count as different. For example, live [A order
            // 0, B order 1] against copy [B order 0, A order 1] returns true at A.
            if (item1.mSortOrder != item.mSortOrder){
                // 一致しない場合は異なる
                return true;
            }
            subMap.remove(item.mParameter);
            if (subMap.size() == 0){
                map.remove(item.mId);
            }
        }
        return map.size() != 0;
    }

    /**
     * Replaces the header stored under type with a fresh copy of the header under copyFrom.
     */
    private void copyHeader(int type, int copyFrom){
        MyPointHeaderEntity newHeader = getNewHeader(type, copyFrom);
        mMap.put(newHeader.mType, newHeader);
    }

    private MyPointHeaderEntity getNewHeader(int type) {
        return getNewHeader(type, type);
    }
    
    /**
     * Builds a separate header of the given type. The last confirm time goes into a new Date, and
     * each entry is created with createInstance and retagged with the new mType, so
     * writeToDb(type) stores the entries under that type.
     */
    private MyPointHeaderEntity getNewHeader(int type, int copyFrom) {
        MyPointHeaderEntity fetch = mMap.get(copyFrom);
        
        MyPointHeaderEntity newHeader = new MyPointHeaderEntity();
        newHeader.mType = type;
        newHeader.mLastConfirmTime = new Date(fetch.mLastConfirmTime.getTime());
        
        for (MyPointEntity item : fetch.mList){
            MyPointEntity copyItem = MyPointEntity.createInstance(item);
            copyItem.mType = type;
            newHeader.mList.add(copyItem);
        }
        
        return newHeader;
    }

    /**
     * Loads every header and every entry, and attaches entries to the header with the same mType.
     * Entries whose type has no header are dropped. Each list is sorted by mSortOrder and the
     * header replaces the map slot; types with no stored header keep what the map already held. On
     * SQLException the trace is printed, and headers loaded before the failure stay in the map.
     */
    public void readFromDb(){
        try {
            DbHelper helper = DbHelper.getHelper();
            List<MyPointHeaderEntity> headerList = helper.getDao(MyPointHeaderEntity.class).queryForAll();
            List<MyPointEntity> mpeList = helper.getDao(MyPointEntity.class).queryForAll();
            for (MyPointHeaderEntity header : headerList){
                for (MyPointEntity mpe : mpeList){
                    if (mpe.mType == header.mType){
                        header.mList.add(mpe);
                    }
                }
                sort(header.mList);
                mMap.put(header.mType, header);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves one type inside a single transaction. It upserts the header, deletes every entry row
     * with that mType, then upserts the current entries, so entries removed from the list also
     * leave the table. If anything throws, ORMLite rolls the transaction back, and an SQLException
     * is only printed.
     */
    public void writeToDb(final int type) {
        try {
            final DbHelper helper = DbHelper.getHelper();
            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            MyPointHeaderEntity headerEntity = mMap.get(type);
                            helper.getDao(MyPointHeaderEntity.class).createOrUpdate(headerEntity);
                            Dao<MyPointEntity, Integer> mpeDao = helper.getDao(MyPointEntity.class);
                            DeleteBuilder<MyPointEntity, Integer> deleteBuilder = mpeDao.deleteBuilder();
                            deleteBuilder.where().eq("mType", type);
                            deleteBuilder.delete();
                            for (int i = 0, n = headerEntity.mList.size(); i < n; i++){
                                mpeDao.createOrUpdate(headerEntity.mList.get(i));
                            }
                            return null;
                        }
                    }
            );
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Each type is saved in its own transaction, so a failure in one leaves the others written.
     */
    public void writeToDb() {
        for (int i = 0; i < mMap.size(); i++){
            writeToDb(mMap.keyAt(i));
        }
    }

    /**
     * Adopts the other instance's headers by reference, replacing those types here and leaving the
     * remaining types untouched.
     */
    public void update(MyPointData myPointData) {
        for (int i = 0; i < myPointData.mMap.size(); i++){
            MyPointHeaderEntity entity = myPointData.mMap.valueAt(i);
            mMap.put(entity.mType, entity);
        }
    }

    public void setHeaderEntity(MyPointHeaderEntity entity) {
        mMap.put(entity.mType, entity);
    }

    /**
     * Every header gets the same Date object.
     */
    public void setAllLastConfirmTime(Date date) {
        for (int i = 0; i < mMap.size(); i++){
            MyPointHeaderEntity entity = mMap.valueAt(i);
            entity.mLastConfirmTime = date;
        }
    }
    
    /**
     * Ascending mSortOrder. Collections.sort is stable, so entries with equal orders keep their
     * relative positions.
     */
    public static void sort(List<MyPointEntity> sortList){
        Collections.sort(sortList, new Comparator<MyPointEntity>(){
            @Override
            public int compare(MyPointEntity o1, MyPointEntity o2){
                return o1.mSortOrder - o2.mSortOrder;
            }
        });
        
    }

    public void sortAll() {
        for (int i = 0; i < mMap.size(); i++){
            MyPointHeaderEntity entity = mMap.valueAt(i);
            sort(entity.mList);
        }
    }

    /**
     * Unlike the other queries, this neither checks the type nor resolves ids through the point
     * list. It returns the raw mParameter of every entry with id 1, 81 or 90, in list order.
     */
    public List<String> getFavoritePinPointList(int type) {
        List<String> result = new ArrayList<String>();
        PointListData pointListData = DataHolder.getInstance().mPointListData;
        MyPointHeaderEntity entity = mMap.get(type);
        
        for(MyPointEntity myPointEntity : entity.mList){
            if (myPointEntity.mId != 1 && myPointEntity.mId != 81 && myPointEntity.mId != 90){
                continue;
            }
            
            result.add(myPointEntity.mParameter);
        }

        return result;
    }

    /**
     * Keeps the first occurrence of each (entry id, parameter) pair in every list. For example,
     * [A, B, A, C, A] becomes [A, B, C]. Sort orders are not renumbered and nothing is saved.
     */
    public void normalize() {
        // 同じpinpointが同じフォルダ内に複数ある場合が無いか確認して消す
        for (int i = 0; i < mMap.size(); i++) {
            MyPointHeaderEntity entity = mMap.valueAt(i);
            List<MyPointEntity> removeList = entity.mList;
            int size = removeList.size();
            for (int j = 0; j < size - 1; j++) {
                MyPointEntity item1 = removeList.get(j);
                for (int k = j + 1; k < size; ) {
                    MyPointEntity item2 = removeList.get(k);
                    if (item1.mId == item2.mId && item1.mParameter.equals(item2.mParameter)) {
                        // k is not advanced after a removal, because the next element shifts into
                        // position k; size shrinks to match.
                        removeList.remove(k);
                        size--;
                        continue;
                    }
                    k++;
                }
            }
        }
    }

    /**
     * Same loading rules as readFromDb, but reads the backup database.
     */
    public void readFromDbBackup() {
        try {
            DbBackupHelper helper = DbBackupHelper.getHelper();
            List<MyPointHeaderEntity> headerList = helper.getDao(MyPointHeaderEntity.class).queryForAll();
            List<MyPointEntity> mpeList = helper.getDao(MyPointEntity.class).queryForAll();
            for (MyPointHeaderEntity header : headerList){
                for (MyPointEntity mpe : mpeList){
                    if (mpe.mType == header.mType){
                        header.mList.add(mpe);
                    }
                }
                sort(header.mList);
                mMap.put(header.mType, header);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same transaction steps as writeToDb(int), applied to the backup database.
     */
    public void writeToDbBackup(final int type){
        try {
            final DbBackupHelper helper = DbBackupHelper.getHelper();
            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            MyPointHeaderEntity headerEntity = mMap.get(type);
                            helper.getDao(MyPointHeaderEntity.class).createOrUpdate(headerEntity);
                            Dao<MyPointEntity, Integer> mpeDao = helper.getDao(MyPointEntity.class);
                            DeleteBuilder<MyPointEntity, Integer> deleteBuilder = mpeDao.deleteBuilder();
                            deleteBuilder.where().eq("mType", type);
                            deleteBuilder.delete();
                            for (int i = 0, n = headerEntity.mList.size(); i < n; i++){
                                mpeDao.createOrUpdate(headerEntity.mList.get(i));
                            }
                            return null;
                        }
                    }
            );
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void writeToDbBackup() {
        for (int i = 0; i < mMap.size(); i++){
            writeToDbBackup(mMap.keyAt(i));
        }
    }

    /**
     * Returns the parameters of list 2 in its stored order.
     */
    public List<String> getNewestPoints(){
        ArrayList<String> result = new ArrayList<String>();
        MyPointHeaderEntity header = mMap.get(2);
        for (MyPointEntity entity : header.mList){
            result.add(entity.mParameter);
        }
        return result;
    }
    
    /**
     * Returns the stored list itself, so changes the caller makes alter list 2 in memory.
     */
    public List<MyPointEntity> getNewestPointEntity() {
        return mMap.get(2).mList;
    }
}
