/*
 * Row of db_action recording one action by a user on a data item. The string id is assigned by the
 * caller, so saving the same id again updates the row instead of adding a new one.
 */
package cn.ralvolix.kuaiyl.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One action of this user on an item (LIKE, DISLIKE, LIKE_COMMENT, COLLECT, POSITIVE, NEGATIVE), so it is done only once.
 */
@Table(name = "db_action")
public class DbActionData {

    @Column(column = "_id")
    @NoAutoIncrement
    private String id;

    private String action;

    private int actionId;

    private int dataId;

    private String dataType;

    /**
     * Ties the action to one user, so the actions of different accounts stay separate.
     */
    private long kylUid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public long getKylUid() {
        return kylUid;
    }

    public void setKylUid(long kylUid) {
        this.kylUid = kylUid;
    }
}
