package jp.co.ixnonia.endosnipe.arrowvision.entity;

/**
 * A message from one node to another: a call, a return, a throw to its catch.
 */
public class IntervalRecord extends ChartRecord
{
    private final String thread;

    private final NamedEntity from;

    private final NamedEntity to;

    private final long startTime;

    private final long endTime;

    /**
     * @param location where the record stands in its log
     * @param thread the thread
     * @param type the message's kind
     * @param from the sending node
     * @param to the receiving node
     * @param startTime the time it is sent, in milliseconds
     * @param endTime the time it arrives, in milliseconds
     * @param logId the record's name
     * @param logPath the log file
     */
    public IntervalRecord(final CodeLocation location, final String thread, final String type,
            final NamedEntity from, final NamedEntity to, final long startTime,
            final long endTime, final String logId, final String logPath)
    {
        super(location, logId, type, logPath);
        this.thread = thread;
        this.from = from;
        this.to = to;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /** @return the sending node */
    public NamedEntity getStartEntity()
    {
        return this.from;
    }

    /** @return the receiving node */
    public NamedEntity getEndEntity()
    {
        return this.to;
    }

    /** @return the time it is sent */
    public long getStartTime()
    {
        return this.startTime;
    }

    /** @return the time it arrives */
    public long getEndTime()
    {
        return this.endTime;
    }

    /** @return the thread */
    public String getKey()
    {
        return this.thread;
    }
}
