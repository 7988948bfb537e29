package jp.co.ixnonia.endosnipe.arrowvision.entity;

/**
 * An action at one time on one node: a field read or write, a throw, a log event.
 */
public class AccessEntity extends ChartRecord
{
    private final String thread;

    private final long time;

    private final NamedEntity node;

    /**
     * @param location where the record stands in its log
     * @param thread the thread
     * @param type the action's kind
     * @param time the time in milliseconds
     * @param node the node the action happens on
     * @param logId the record's name
     * @param logPath the log file
     */
    public AccessEntity(final CodeLocation location, final String thread, final String type,
            final long time, final NamedEntity node, final String logId, final String logPath)
    {
        super(location, logId, type, logPath);
        this.thread = thread;
        this.time = time;
        this.node = node;
    }

    /** @return the time in milliseconds */
    public long getTime()
    {
        return this.time;
    }

    /** @return the node the action happens on */
    public NamedEntity getEntity()
    {
        return this.node;
    }

    /** @return the thread */
    public String getTagName()
    {
        return this.thread;
    }
}
