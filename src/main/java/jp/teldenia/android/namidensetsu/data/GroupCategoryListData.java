/*
 * Holds the category group list: a header entity whose list contains group entities, each with its
 * child categories. readFromDb rebuilds that tree from three ORMLite tables, joining children to a
 * group when their parent ID equals the group's ID. writeToDb saves it back in one transaction and
 * carries each child category's previous selection flag over to the new data.
 */
package jp.teldenia.android.namidensetsu.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import jp.teldenia.android.namidensetsu.db.CategoryListEntity;
import jp.teldenia.android.namidensetsu.db.DbHelper;
import jp.teldenia.android.namidensetsu.db.GroupCategoryListEntity;
import jp.teldenia.android.namidensetsu.db.GroupCategoryListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/**
 * グループカテゴリ一覧の保持データ
 */
public class GroupCategoryListData {

    /**
     * カテゴリ一覧のヘッダ
     */
    private GroupCategoryListHeaderEntity mHeaderEntity;

    /**
     * Returns the live header, not a copy; it is null until a read or set has happened.
     */
    public GroupCategoryListHeaderEntity getHeaderEntity() {
        return mHeaderEntity;
    }

    /**
     * カテゴリIDからカテゴリ情報を取得する
     *
     * @param pCategoryID カテゴリID
     * @return カテゴリ情報
     */
    public GroupCategoryListEntity getCategory(int pCategoryID) {
        // Linear search that returns the first group whose mPCategoryID matches, or null when none
        // does. It needs the header to be set and its list to be non-null.
        for (GroupCategoryListEntity entity : mHeaderEntity.mList) {
            if (entity.mPCategoryID == pCategoryID) {
                return entity;
            }
        }
        return null;
    }

    /**
     * DBよりデータを読み込む
     */
    public void readFromDb() {
        try {
            DbHelper helper = DbHelper.getHelper();
            Dao<GroupCategoryListHeaderEntity, Integer> headerDao = helper.getDao(GroupCategoryListHeaderEntity.class);
            Dao<GroupCategoryListEntity, Integer> categoryDao = helper.getDao(GroupCategoryListEntity.class);
            Dao<CategoryListEntity, String> categoryEntityDao = helper.getDao(CategoryListEntity.class);

            // The header is stored under ID 0; when the table has none, an empty header is created
            // so the fields below can be filled.
            mHeaderEntity = headerDao.queryForId(0);
            if (mHeaderEntity == null) {
                mHeaderEntity = new GroupCategoryListHeaderEntity();
            }
            List<GroupCategoryListEntity> groupCategoryEntityList = categoryDao.queryForAll();

            for (int i = 0; i < groupCategoryEntityList.size(); ++i) {
                GroupCategoryListEntity categoryEntity = groupCategoryEntityList.get(i);
                // For each group, this queries the child categories whose mCategoryParentID equals
                // the group's ID, sorted by mDisplayOrder ascending. For example, group 3 gets all
                // rows with parent 3, in display order.
                QueryBuilder<CategoryListEntity, String> builder = categoryEntityDao.queryBuilder();
                builder.where().eq("mCategoryParentID", categoryEntity.mPCategoryID);
                builder.orderBy("mDisplayOrder", true);
                List<CategoryListEntity> childCategoryEntityList = builder.query();
                // Groups with no matching children keep whatever their list already holds.
                if (childCategoryEntityList != null
                        && childCategoryEntityList.size() > 0) {
                    categoryEntity.mList.addAll(childCategoryEntityList);
                }
            }
            // The group list is attached to the header only after every child query has succeeded;
            // if a query throws, the header keeps its previous list.
            mHeaderEntity.mList = groupCategoryEntityList;
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }

    }

    /**
     * DBへデータを書き込む
     */
    public void writeToDb() {
        try {
            final DbHelper helper = DbHelper.getHelper();
            TransactionManager.callInTransaction(helper.getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Dao<GroupCategoryListHeaderEntity, Integer> headerDao = helper.getDao(GroupCategoryListHeaderEntity.class);

                            headerDao.createOrUpdate(mHeaderEntity);
                            // The existing rows are read before the table is cleared, because the
                            // clear would otherwise lose each category's mIsSelected flag.
                            List<CategoryListEntity> currentCategoryEntityList = helper.getDao(CategoryListEntity.class).queryForAll();
                            // Clears the category table so that categories missing from the new
                            // data do not survive; the group table is not cleared and is only
                            // upserted.
                            TableUtils.clearTable(helper.getConnectionSource(), CategoryListEntity.class);
                            Dao<GroupCategoryListEntity, Integer> groupCategoryListEntityDao = helper.getDao(GroupCategoryListEntity.class);
                            Dao<CategoryListEntity, String> categoryListEntityDao = helper.getDao(CategoryListEntity.class);
                            for (int i = 0; i < mHeaderEntity.mList.size(); ++i) {
                                GroupCategoryListEntity categoryEntity = mHeaderEntity.mList.get(i);
                                groupCategoryListEntityDao.createOrUpdate(categoryEntity);
                                for (int j = 0; j < categoryEntity.mList.size(); j++) {
                                    CategoryListEntity currentEntity = categoryEntity.mList.get(j);
                                    // 既存の選択状態を引き継ぐ
                                    int index = currentCategoryEntityList.indexOf(currentEntity);
                                    // A match found through indexOf, which uses
                                    // CategoryListEntity.equals, copies the old selection; new
                                    // categories keep the flag they arrived with.
                                    if (index != -1) {
                                        currentEntity.mIsSelected = currentCategoryEntityList.get(index).mIsSelected;
                                    }
                                    categoryListEntityDao.createOrUpdate(currentEntity);
                                }
                            }

                            return null;
                        }
                    });
        } catch (SQLException e) {
            DebugDevelopment.printStackTrace(e);
        }
    }

    /**
     * Replaces the header with a new one, for example from an API response, ahead of writeToDb.
     */
    public void setHeaderEntity(GroupCategoryListHeaderEntity headerEntity) {
        mHeaderEntity = headerEntity;
    }
}
