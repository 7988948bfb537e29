package jp.co.ixnonia.endosnipe.arrowvision.entity;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixnonia.endosnipe.javelin.parser.JavelinLogElement;

/**
 * What one loaded log holds: its records, its log elements and its nodes.
 */
public class DetailInfoData
{
    private final String path;

    private final List<ChartRecord> records = new ArrayList<ChartRecord>();

    private final List<JavelinLogElement> elements = new ArrayList<JavelinLogElement>();

    private final List<NamedEntity> nodes = new ArrayList<NamedEntity>();

    /**
     * @param path the log file
     */
    public DetailInfoData(final String path)
    {
        this.path = path;
    }

    /** @return the log file */
    public String getPath()
    {
        return this.path;
    }

    /** @param record an action or message of the log */
    public void addRecord(final ChartRecord record)
    {
        this.records.add(record);
    }

    /** @param element a parsed entry of the log */
    public void addElement(final JavelinLogElement element)
    {
        this.elements.add(element);
    }

    /** @param node a node of the log; it is marked as occurring in this log */
    public void addNode(final NamedEntity node)
    {
        node.getLabels().add(this.path);
        this.nodes.add(node);
    }

    /** @return the actions and messages of the log */
    public List<ChartRecord> getRecords()
    {
        return this.records;
    }

    /** @return the nodes of the log */
    public List<NamedEntity> getNodes()
    {
        return this.nodes;
    }
}
