package jp.co.ixnonia.endosnipe.arrowvision.views;

import jp.co.ixnonia.endosnipe.arrowvision.IntervalItem;

import org.eclipse.jface.viewers.Viewer;

/**
 * リスト項目のソータ。
 */
public final class ItemComparator extends TableSorter
{
    /**
     * {@inheritDoc}
     */
    public final int compare(final Viewer viewer, final Object o1, final Object o2)
    {
        final IntervalItem i1 = (IntervalItem)o1;
        final IntervalItem i2 = (IntervalItem)o2;
        int result = 0;
        // Column index to field: 0 category, 1 name, 2 start time, 3 end time, 4 offset millis, 5
        // start entity name, 6 end entity name.
        switch (this.sortColumn)
        {
        case 0:
            result = compareByCategory(i1, i2);
            break;
        case 1:
            result = compareByName(i1, i2);
            break;
        case 2:
            result = compareByStartTime(i1, i2);
            break;
        case 3:
            result = compareByEndTime(i1, i2);
            break;
        case 4:
            result = compareByDuration(i1, i2);
            break;
        case 5:
            result = compareByStartNode(i1, i2);
            break;
        case 6:
            result = compareByEndNode(i1, i2);
            break;
        default:
            break;
        }

        // An unknown column yields 0, so every pair compares equal. The sign of sortDirection sets
        // ascending or descending.
        return result * this.sortDirection;
    }

    /**
     * @param i1 項目1
     * @param i2 項目2
     * @return 比較結果
     */
    private static int compareByCategory(final IntervalItem i1, final IntervalItem i2)
    {
        final String category1 = i1.getCategory();
        final String category2 = i2.getCategory();

        return category1.compareTo(category2);
    }

    /**
     * @param i1 項目1
     * @param i2 項目2
     * @return 比較結果
     */
    private static int compareByName(final IntervalItem i1, final IntervalItem i2)
    {
        final String name1 = i1.getName();
        final String name2 = i2.getName();

        return name1.compareTo(name2);
    }

    /**
     * @param i1 項目1
     * @param i2 項目2
     * @return 比較結果
     */
    private static int compareByDuration(final IntervalItem i1, final IntervalItem i2)
    {
        final long duration1 = i1.getOffsetMillis();
        final long duration2 = i2.getOffsetMillis();

        return Long.compare(duration1, duration2);
    }

    /**
     * @param i1 項目1
     * @param i2 項目2
     * @return 比較結果
     */
    private static int compareByStartTime(final IntervalItem i1, final IntervalItem i2)
    {
        final long start1 = i1.getStartTime();
        final long start2 = i2.getStartTime();

        return Long.compare(start1, start2);
    }

    /**
     * @param i1 項目1
     * @param i2 項目2
     * @return 比較結果
     */
    private static int compareByEndTime(final IntervalItem i1, final IntervalItem i2)
    {
        final long end1 = i1.getEndTime();
        final long end2 = i2.getEndTime();

        return Long.compare(end1, end2);
    }

    /**
     * @param i1 項目1
     * @param i2 項目2
     * @return 比較結果
     */
    private static int compareByStartNode(final IntervalItem i1, final IntervalItem i2)
    {
        // Column 5 orders by the display name of the start entity. Column 6, below, uses the end
        // entity.
        final String p1 = i1.getStartEntity().getName();
        final String p2 = i2.getStartEntity().getName();

        return p1.compareTo(p2);
    }

    /**
     * @param i1 項目1
     * @param i2 項目2
     * @return 比較結果
     */
    private static int compareByEndNode(final IntervalItem i1, final IntervalItem i2)
    {
        final String p1 = i1.getEndEntity().getName();
        final String p2 = i2.getEndEntity().getName();

        return p1.compareTo(p2);
    }
}
