/*
 * Maps a category id to its DbMainContentResp items and presents both as one zero-based sequence,
 * with the id at position 0 and item n at position n+1.
 */
package cn.ralvolix.kuaiyl.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.ArrayList;
import java.util.List;

@Table(name = "db_category")
public class Category {
    //下标为0 id 寄存category id
    @Column(column = "_id")
    @NoAutoIncrement
    private String id;
    @Transient
    public List<DbMainContentResp> mCategoryItem = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<DbMainContentResp> getmCategoryItem() {
        return mCategoryItem;
    }

    public void setmCategoryItem(List<DbMainContentResp> mCategoryItem) {
        this.mCategoryItem = mCategoryItem;
    }

    public Object getItem(int position) {


        // With two items the count is 3: position 2 returns mCategoryItem.get(1), and position 3
        // throws IndexOutOfBoundsException.
        return position == 0 ? id : mCategoryItem.get(position - 1);
    }

    public int getItemCount() {
        return mCategoryItem.size() + 1;
    }
}
