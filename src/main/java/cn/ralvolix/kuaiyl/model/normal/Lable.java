/*
 * Pairs a style label with its keyword list, which is kept as one JSON string that must be parsed
 * before use.
 */
package cn.ralvolix.kuaiyl.model.normal;

/**
 * A reader style (普通, 文艺 or 内涵) and its default keywords, a JSON array of DbTableData.
 */
public class Lable {

    private String label;

    /**
     * Entries parsed from this string without a selected field read as unselected, which is
     * DbTableData's default.
     */
    private String defKeywords;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDefKeywords() {
        return defKeywords;
    }

    public void setDefKeywords(String defKeywords) {
        this.defKeywords = defKeywords;
    }
}
