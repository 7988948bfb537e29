/*
 * Orders SpanItem rows by the column held in the inherited sort state: level, name, entity time or
 * entity name. The result is then multiplied by the sort direction. Levels sort by severity rank
 * rather than alphabetically, using one fixed list shared by all instances.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixnonia.endosnipe.arrowvision.SpanItem;

import org.eclipse.jface.viewers.Viewer;

/**
 * レベル情報のソータ。
 */
public final class LevelComparator extends TableSorter
{
    /**
     * A category's index in this list is its rank in compareByLevel. Categories missing from the
     * list rank after all four listed ones.
     */
    private static final List<String> levelOrder = new ArrayList<String>();

    static
    {
        levelOrder.add("error");
        levelOrder.add("warn");
        levelOrder.add("throw");
        levelOrder.add("info");
    }

    /**
     * {@inheritDoc}
     */
    public final int compare(final Viewer viewer, final Object o1, final Object o2)
    {
        final SpanItem i1 = (SpanItem)o1;
        final SpanItem i2 = (SpanItem)o2;
        int result = 0;
        switch (this.sortColumn)
        {
        case 0:
            result = compareByLevel(i1, i2);
            break;
        case 1:
            result = compareByName(i1, i2);
            break;
        case 2:
            result = compareByTime(i1, i2);
            break;
        case 3:
            result = compareByNode(i1, i2);
            break;
        default:
            break;
        }

        // A negative sortDirection reverses the order. An unhandled column leaves result at 0, so
        // every pair compares equal.
        return result * this.sortDirection;
    }

    /**
     * @param i1 スパン項目1
     * @param i2 スパン項目2
     * @return 比較結果
     */
    private static int compareByLevel(final SpanItem i1, final SpanItem i2)
    {
        final String s1 = i1.getCategory();
        final String s2 = i2.getCategory();
        int index1 = levelOrder.indexOf(s1);
        int index2 = levelOrder.indexOf(s2);

        // An unknown category gets rank 4, the list size, so "debug" sorts after "info". Two
        // unknown categories tie on rank and fall through to the alphabetical comparison below.
        if (index1 == -1)
        {
            index1 = levelOrder.size();
        }
        if (index2 == -1)
        {
            index2 = levelOrder.size();
        }

        if (index1 != index2)
        {
            // Ranks lie between 0 and 4, so the subtraction cannot overflow. For example, error
            // (0) against throw (2) gives -2.
            return index1 - index2;
        }

        return s1.compareTo(s2);
    }

    /**
     * @param i1 スパン項目1
     * @param i2 スパン項目2
     * @return 比較結果
     */
    private static int compareByName(final SpanItem i1, final SpanItem i2)
    {
        final String s1 = i1.getName();
        final String s2 = i2.getName();

        return s1.compareTo(s2);
    }

    /**
     * @param i1 スパン項目1
     * @param i2 スパン項目2
     * @return 比較結果
     */
    private static int compareByTime(final SpanItem i1, final SpanItem i2)
    {
        final long time1 = i1.getEntityTime();
        final long time2 = i2.getEntityTime();

        return Long.compare(time1, time2);
    }

    /**
     * @param i1 スパン項目1
     * @param i2 スパン項目2
     * @return 比較結果
     */
    private static int compareByNode(final SpanItem i1, final SpanItem i2)
    {
        final String s1 = i1.getEntity().getName();
        final String s2 = i2.getEntity().getName();

        return s1.compareTo(s2);
    }
}
