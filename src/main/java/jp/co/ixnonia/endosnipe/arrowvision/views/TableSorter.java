/*
 * Holds the column and direction state that table sorters share; BaseTableView.sort sets the
 * column and flips the direction on each column click. Subclasses read the protected fields.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views;

import org.eclipse.jface.viewers.ViewerSorter;

/**
 * ArrowVisionで使うViewSorterの実装で継承する。
 * 
 */
public abstract class TableSorter extends ViewerSorter
{
    /**
     * ソート対象のカラムインデックス。
     */
    protected int sortColumn = 0;

    /**
     * ソート順序。
     */
    protected int sortDirection = 1;


    /**
     * ソートするカラムインデックスをセットします。
     * 
     * @param columnIndex ソートするカラムインデックス
     */
    public final void setSortColumn(final int columnIndex)
    {
        this.sortColumn = columnIndex;
    }

    /**
     * ソート順序をセットします。
     * 
     * @param sortDirection ソート順序
     */
    public final void setSortDirection(final int sortDirection)
    {
        this.sortDirection = sortDirection;
    }

    /**
     * ソート順序を反転します。
     */
    public final void reverseSortDirection()
    {
        // 1 becomes -1 and -1 becomes 1; any other value only changes sign.
        this.sortDirection *= -1;
    }
}
