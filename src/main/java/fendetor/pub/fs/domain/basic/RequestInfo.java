/*
 * Mutable bean that gathers the details of one file service request while it is handled: client,
 * user, operation, URL, content and start time. refresh then yields a finished copy with the end
 * time stamped. The DBTableName annotation ties the bean to the bap_fs_log table.
 */
package fendetor.pub.fs.domain.basic;

import java.io.Serializable;

import nc.vo.pub.lang.UFDateTime;

import fendetor.pub.fs.annotation.DBTableName;

/**
 * One request to the file service, as the access log records it (a row of bap_fs_log).
 */
@DBTableName("bap_fs_log")
public class RequestInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    //请求端地址
    private String client;
    private String requestUser;
    //请求方法
    private String operType;
    private String requestURL;
    //请求内容,形如 module#path
    private String content;
    /**
     * The start time is only set by the caller; refresh carries it over unchanged, so it stays
     * null if never set.
     */
    private UFDateTime startTime;
    /**
     * There is no setter for the end time; it gets a value only in the copy that refresh builds.
     */
    private UFDateTime endTime;

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getRequestUser() {
        return requestUser;
    }

    public void setRequestUser(String requestUser) {
        this.requestUser = requestUser;
    }

    public String getOperType() {
        return operType;
    }

    public void setOperType(String operType) {
        this.operType = operType;
    }

    public String getRequestURL() {
        return requestURL;
    }

    public void setRequestURL(String requestURL) {
        this.requestURL = requestURL;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public UFDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(UFDateTime startTime) {
        this.startTime = startTime;
    }

    public UFDateTime getEndTime() {
        return endTime;
    }

    /**
     * 请求结束时的快照:复制当前内容并记下结束时间
     */
    public RequestInfo refresh() {
        // A new object is built instead of stamping this one, so the live request info keeps a
        // null end time and can still change after a snapshot.
        RequestInfo info = new RequestInfo();
        info.client = client;
        info.requestUser = requestUser;
        info.operType = operType;
        info.requestURL = requestURL;
        info.content = content;
        info.startTime = startTime;
        info.endTime = new UFDateTime();
        return info;
    }

}
