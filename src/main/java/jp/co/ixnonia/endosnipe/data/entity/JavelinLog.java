package jp.co.ixnonia.endosnipe.data.entity;

import java.sql.Timestamp;

/**
 * A row of the stored logs' table, without the log's text.
 */
public class JavelinLog
{
    /** The log's id. */
    public long logId;

    /** The log's file name. */
    public String logFileName;

    /** The time of its first call. */
    public Timestamp startTime;

    /** The time of that call's return. */
    public Timestamp endTime;

    /** The class its first call calls. */
    public String calleeClass;

    /** The method its first call calls. */
    public String calleeName;

    /** The first call's duration in milliseconds. */
    public long elapsedTime;

    /** The first call's thread. */
    public String threadName;
}
