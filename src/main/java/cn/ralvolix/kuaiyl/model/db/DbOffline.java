/*
 * Stores, per int id in table db_offline, three boolean flags and two time strings, each behind a
 * getter/setter pair.
 */
package cn.ralvolix.kuaiyl.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "db_offline")
public class DbOffline {
    @Column(column = "_id")
    @Id
    @NoAutoIncrement
    private int id;
    /**
     * The same three flags are also stored columns of DbMainContentResp; nothing in this class
     * keeps the two tables in step.
     */
    private boolean isOffline;
    private boolean isOfffinish;
    private boolean isshuttle;
    /**
     * Both times are free-form Strings; nothing here checks or parses them.
     */
    private String finishtime;
    private String offtime;

    public String getOfftime() {
        return offtime;
    }

    public void setOfftime(String offtime) {
        this.offtime = offtime;
    }

    public String getFinishtime() {
        return finishtime;
    }

    public void setFinishtime(String finishtime) {
        this.finishtime = finishtime;
    }

    public boolean isIsshuttle() {
        return isshuttle;
    }

    public void setIsshuttle(boolean isshuttle) {
        this.isshuttle = isshuttle;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }

    public boolean isOfffinish() {
        return isOfffinish;
    }

    public void setOfffinish(boolean isOfffinish) {
        this.isOfffinish = isOfffinish;
    }
}
