/*
 * Carries a kylDsn plus a checkField/checkValue pair, naming which field to check and the value to
 * check for.
 */
package cn.ralvolix.kuaiyl.model.normal;

public class DeviceCheckEmailReq {
    private String kylDsn;
    /**
     * Both default to null; nothing here ties checkValue's format to checkField.
     */
    private String checkField;
    private String checkValue;

    public String getCheckField() {
        return checkField;
    }

    public void setCheckField(String checkField) {
        this.checkField = checkField;
    }

    public String getCheckValue() {
        return checkValue;
    }

    public void setCheckValue(String checkValue) {
        this.checkValue = checkValue;
    }

    public String getKylDsn() {

        return kylDsn;
    }

    public void setKylDsn(String kylDsn) {
        this.kylDsn = kylDsn;
    }
}
