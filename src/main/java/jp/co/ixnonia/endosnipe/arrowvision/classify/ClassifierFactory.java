package jp.co.ixnonia.endosnipe.arrowvision.classify;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.TableItem;

/**
 * Chooses the classifier for a group of log rows: a group of one row is kept whole; of a larger
 * group, the rows whose duration (column 4) is at least the group's average are kept.
 */
public final class ClassifierFactory
{
    /** The column of a row's duration. */
    private static final int DURATION_COLUMN = 4;

    private ClassifierFactory()
    {
    }

    /**
     * @param items the group's rows
     * @return the classifier for the group
     */
    public static Classifier getClassifier(final List<TableItem> items)
    {
        if (items.size() <= 1)
        {
            return new Classifier()
            {
                public List<TableItem> classify(final List<TableItem> group)
                {
                    return group;
                }
            };
        }
        return new Classifier()
        {
            public List<TableItem> classify(final List<TableItem> group)
            {
                double total = 0;
                for (final TableItem item : group)
                {
                    total += duration(item);
                }
                final double average = total / group.size();
                final List<TableItem> kept = new ArrayList<TableItem>();
                for (final TableItem item : group)
                {
                    if (duration(item) >= average)
                    {
                        kept.add(item);
                    }
                }
                return kept;
            }
        };
    }

    private static long duration(final TableItem item)
    {
        return Long.parseLong(item.getText(DURATION_COLUMN));
    }
}
