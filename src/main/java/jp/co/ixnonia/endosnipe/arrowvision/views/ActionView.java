/*
 * Shows the chart's visible spans as a four-column table of type, name, time and node, with an
 * icon in the type column. The base table view gets its rows from getInputElement, its labels from
 * ActionListLabelProvider and its ordering from the LevelComparator held in sorter, whose
 * direction is preset in initialSort. The column order set in initTableHeader fixes the indices
 * that getColumnText and getColumnImage switch on, so the two must change together.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views;

import jp.co.ixnonia.endosnipe.arrowvision.ChartModel;
import jp.co.ixnonia.endosnipe.arrowvision.MainCtrl;
import jp.co.ixnonia.endosnipe.arrowvision.MessageBundle;
import jp.co.ixnonia.endosnipe.arrowvision.SpanItem;
import jp.co.ixnonia.endosnipe.arrowvision.util.ArrowImages;
import jp.co.ixnonia.endosnipe.common.util.NormalDateFormatter;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TableColumn;

public class ActionView extends BaseTableView
{
    /**
     * getSorter returns this one instance every time, so the direction set in initialSort stays on
     * the object the base class receives.
     */
    private final LevelComparator          sorter = new LevelComparator();

    @Override
    protected Object getInputElement(final MainCtrl mainCtrl)
    {
        ChartModel elementSet = mainCtrl.getElementSet();
        // Only the spans the model reports as visible become rows, and the label provider casts
        // each row to SpanItem, so the list must hold only SpanItem objects.
        return elementSet.getVisibleSpans();
    }

    @Override
    protected void initialSort()
    {
        // The direction is set before sort(0) is called; column 0 is the type column, the first
        // one built in initTableHeader.
        this.sorter.setSortDirection(-1);
        sort(0);
    }

    @Override
    protected IBaseLabelProvider getLabelProvider()
    {
        return new ActionListLabelProvider();
    }

    @Override
    public void setFocus()
    {

    }

    @Override
    protected TableSorter getSorter()
    {
        return this.sorter;
    }

    @Override
    protected boolean isReflectSelectionToMainView()
    {
        return true;
    }

    @Override
    protected void initTableHeader(final TableViewer viewer)
    {
        // Columns take indices 0 to 3 in the order they are created below, and the label provider
        // keys on those indices. Inserting a column here shifts every case in getColumnText.
        ColumnSelectionAdapter columnSelectionAdapter = new ColumnSelectionAdapter();

        // タイプ列
        TableColumn tableColumn = new TableColumn(viewer.getTable(), SWT.LEFT);
        tableColumn.setText(MessageBundle.getMessage("ActionView.column.type"));
        tableColumn.setWidth(70);
        tableColumn.addSelectionListener(columnSelectionAdapter);

        // Action名列
        tableColumn = new TableColumn(viewer.getTable(), SWT.LEFT);
        tableColumn.setText(MessageBundle.getMessage("ActionView.column.name"));
        tableColumn.setWidth(100);
        tableColumn.addSelectionListener(columnSelectionAdapter);

        // 開始時間列
        tableColumn = new TableColumn(viewer.getTable(), SWT.LEFT);
        tableColumn.setText(MessageBundle.getMessage("ActionView.column.time"));
        tableColumn.setWidth(140);
        tableColumn.addSelectionListener(columnSelectionAdapter);

        // Nodename 列
        tableColumn = new TableColumn(viewer.getTable(), SWT.LEFT);
        tableColumn.setText(MessageBundle.getMessage("ActionView.column.node"));
        tableColumn.setWidth(100);
        tableColumn.addSelectionListener(columnSelectionAdapter);

        viewer.getTable().setHeaderVisible(true);
    }

    private final static class ActionListLabelProvider implements ITableLabelProvider
    {
        public final String getColumnText(final Object element, final int columnIndex)
        {
            // The cast matches the list of SpanItem objects that getInputElement supplies as
            // input.
            SpanItem item = (SpanItem)element;
            // what column do we need?
            String label = "";
            switch (columnIndex)
            {
            case 0: // "Type"
                label = item.getCategory();
                break;

            case 1: // "Action"
                label = item.getName();
                break;

            case 2: // "Time"
                long time = item.getEntityTime();
                label = NormalDateFormatter.format(time);
                break;

            case 3: // "Node"
                label = item.getEntity().getName();
                break;

            default:
                break;
            }
            // A null from the model, or an index with no case, ends as an empty cell instead of
            // null; for example, a span with no category shows a blank type column.
            if (label == null)
            {
                label = "";
            }
            return label;
        }

        public final Image getColumnImage(final Object element, final int columnIndex)
        {
            // Only the type column has an icon, which is looked up by the span's category in the
            // shared icon registry. Returning null for every other column leaves those cells
            // without an image.
            if (columnIndex == 0)
            {
                SpanItem item = (SpanItem)element;
                String type = item.getCategory();
                ArrowImages registry = MainCtrl.getInstance().getIconRegistry();
                return registry.getActionImage(type);
            }
            return null;
        }

        public final void removeListener(final ILabelProviderListener listener)
        {

        }

        /**
         * Returning false tells the viewer that no property change affects a label, so
         * property-based updates never relabel a row.
         */
        public final boolean isLabelProperty(final Object element, final String property)
        {
            return false;
        }

        public final void dispose()
        {

        }

        public final void addListener(final ILabelProviderListener listener)
        {

        }
    }

}
