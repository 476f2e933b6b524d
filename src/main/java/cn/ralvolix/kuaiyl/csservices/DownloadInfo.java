/*
 * Row of db_download_info that DownloadManager saves for each queued file and reads back to
 * resume. finished is set once the file has downloaded, and fileid groups the files of one content
 * so completion can be checked per content.
 */
package cn.ralvolix.kuaiyl.csservices;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One queued file download; fileid is the snap the file belongs to.
 */
@Table(name = "db_download_info")
public class DownloadInfo {

    @Column(column = "_id")
    private long id;
    private String downloadUrl;
    private String fileName;
    private String fileSavePath;
    /**
     * Passed to HttpUtils.download as its auto-resume flag.
     */
    private boolean autoResume;
    /**
     * Matched against the ids of DbMainContentResp and DbOffline when every file of a content has
     * finished.
     */
    private long fileid;
    private int contentType;
    /**
     * false when created. resumeAllDownload restarts only the rows where it is still false.
     */
    private boolean finished;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public long getFileid() {
        return fileid;
    }

    public void setFileid(long fileid) {
        this.fileid = fileid;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
