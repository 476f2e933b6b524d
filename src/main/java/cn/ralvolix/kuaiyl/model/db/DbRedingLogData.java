package cn.ralvolix.kuaiyl.model.db;

/**
 * One reading log entry of DeviceReadingLogReq.
 */
public class DbRedingLogData {
}
