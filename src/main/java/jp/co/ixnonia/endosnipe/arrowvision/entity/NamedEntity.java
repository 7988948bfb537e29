package jp.co.ixnonia.endosnipe.arrowvision.entity;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A node of the chart: a class that records come from or go to. Nodes of the same name are
 * one node, whichever log they come from.
 */
public class NamedEntity extends ChartRecord
{
    /** The log files the node occurs in. */
    private final Set<String> labels = new LinkedHashSet<String>();

    /**
     * @param name the node's name
     * @param category the node's kind
     * @param label a log file the node occurs in, or ""
     */
    public NamedEntity(final String name, final String category, final String label)
    {
        super(null, name, category, label);
        if (label.length() > 0)
        {
            this.labels.add(label);
        }
    }

    /** @return the log files the node occurs in */
    public Set<String> getLabels()
    {
        return this.labels;
    }

    /** @return the class part of the name ("Class" of "Class@method") */
    public String getClassName()
    {
        final String name = getName();
        final int mark = name.indexOf('@');
        if (mark < 0)
        {
            return name;
        }
        return name.substring(0, mark);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj)
    {
        return (obj instanceof NamedEntity) && getName().equals(((NamedEntity)obj).getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return getName().hashCode();
    }
}
