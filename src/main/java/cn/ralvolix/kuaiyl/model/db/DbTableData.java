/*
 * Persists one keyword and its on/off state in db_table, one row per keyword id.
 */
package cn.ralvolix.kuaiyl.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One keyword, and whether the reader has it selected.
 */
@Table(name = "db_table")
public class DbTableData {

    @Column(column = "_id")
    @NoAutoIncrement
    private int id;

    private String name;

    /**
     * Starts false, so an entry parsed without this field counts as unselected.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
