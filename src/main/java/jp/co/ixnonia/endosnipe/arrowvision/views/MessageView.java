/*
 * Shows the chart's visible intervals as a seven-column table: type, name, start time, end time,
 * duration, start node and end node, with a message icon in the type column. The base table view
 * gets its rows from getInputElement, its labels from MessageListLabelProvider and its ordering
 * from the ItemComparator held in sorter. Column indices follow the creation order in
 * initTableHeader and must match the cases in getColumnText.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views;

import jp.co.ixnonia.endosnipe.arrowvision.ChartModel;
import jp.co.ixnonia.endosnipe.arrowvision.IntervalItem;
import jp.co.ixnonia.endosnipe.arrowvision.MainCtrl;
import jp.co.ixnonia.endosnipe.arrowvision.MessageBundle;
import jp.co.ixnonia.endosnipe.arrowvision.entity.NamedEntity;
import jp.co.ixnonia.endosnipe.arrowvision.util.ArrowImages;
import jp.co.ixnonia.endosnipe.common.util.NormalDateFormatter;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TableColumn;

public class MessageView extends BaseTableView
{
    /**
     * getSorter returns this same instance every time, so the base class always works with one
     * comparator object.
     */
    private final ItemComparator  sorter = new ItemComparator();

    @Override
    protected Object getInputElement(final MainCtrl mainCtrl)
    {
        ChartModel elementSet = mainCtrl.getElementSet();
        // The label provider casts every row to IntervalItem, so the model's list of visible
        // intervals must hold only those.
        return elementSet.getVisibleIntervals();
    }

    @Override
    protected IBaseLabelProvider getLabelProvider()
    {
        return new MessageListLabelProvider();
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
        // Indices 0 to 6 follow this creation order. For example, the duration column is created
        // fifth, so it is index 4 in getColumnText.
        ColumnSelectionAdapter columnSelectionAdapter = new ColumnSelectionAdapter();

        // メッセージタイプ
        TableColumn tableColumn = new TableColumn(viewer.getTable(), SWT.LEFT);
        tableColumn.setText(MessageBundle.getMessage("MessageView.column.type"));
        tableColumn.setWidth(70);
        tableColumn.addSelectionListener(columnSelectionAdapter);

        // メッセージ名
        tableColumn = new TableColumn(viewer.getTable(), SWT.LEFT);
        tableColumn.setText(MessageBundle.getMessage("MessageView.column.name"));
        tableColumn.setWidth(100);
        tableColumn.addSelectionListener(columnSelectionAdapter);

        // 開始時間
        tableColumn = new TableColumn(viewer.getTable(), SWT.LEFT);
        tableColumn.setText(MessageBundle.getMessage("MessageView.column.startTime"));
        tableColumn.setWidth(140);
        tableColumn.addSelectionListener(columnSelectionAdapter);

        // 終了時間
        tableColumn = new TableColumn(viewer.getTable(), SWT.LEFT);
        tableColumn.setText(MessageBundle.getMessage("MessageView.column.endTime"));
        tableColumn.setWidth(140);
        tableColumn.addSelectionListener(columnSelectionAdapter);

        // Duration
        tableColumn = new TableColumn(viewer.getTable(), SWT.LEFT);
        tableColumn.setText(MessageBundle.getMessage("MessageView.column.duration"));
        tableColumn.setWidth(70);
        tableColumn.addSelectionListener(columnSelectionAdapter);

        // 開始ノード
        tableColumn = new TableColumn(viewer.getTable(), SWT.LEFT);
        tableColumn.setText(MessageBundle.getMessage("MessageView.column.startNode"));
        tableColumn.setWidth(100);
        tableColumn.addSelectionListener(columnSelectionAdapter);

        // 終了ノード
        tableColumn = new TableColumn(viewer.getTable(), SWT.LEFT);
        tableColumn.setText(MessageBundle.getMessage("MessageView.column.endNode"));
        tableColumn.setWidth(100);
        tableColumn.addSelectionListener(columnSelectionAdapter);

        viewer.getTable().setHeaderVisible(true);
    }

    private static final class MessageListLabelProvider implements ITableLabelProvider
    {
        public final String getColumnText(final Object element, final int columnIndex)
        {
            IntervalItem item = (IntervalItem)element;
            // what column do we need?
            String label = "";
            switch (columnIndex)
            {
            case 0: // "Type"
                label = item.getCategory();
                break;

            case 1: // "Name"
                label = item.getName();
                break;

            case 2: // "startTime"
                // Start and end times are separate longs, each formatted by NormalDateFormatter;
                // the end time is read from the item, not computed from the start time and
                // duration.
                long startTime = item.getStartTime();
                label = NormalDateFormatter.format(startTime);
                break;

            case 3: // "endTime"
                long endTime = item.getEndTime();
                label = NormalDateFormatter.format(endTime);
                break;

            case 4: // "duration"
                // The duration cell shows the item's own display label, not a value worked out
                // here from the two times.
                label = item.getDisplayLabel();
                break;

            case 5: // "StartNode"
                NamedEntity startEntity = item.getStartEntity();
                // A missing start or end entity gives an empty cell, and a null entity name is
                // turned into an empty string by the check after the switch.
                if (startEntity == null)
                {
                    label = "";
                }
                else
                {
                    label = startEntity.getName();
                }
                break;

            case 6:// "EndNode"
                NamedEntity endEntity = item.getEndEntity();
                if (endEntity == null)
                {
                    label = "";
                }
                else
                {
                    label = endEntity.getName();
                }
                break;
            default:
                break;
            }
            // This check means no cell receives null; for example, an interval with a null
            // category shows an empty string in column 0.
            if (label == null)
            {
                label = "";
            }
            return label;
        }

        public final Image getColumnImage(final Object element, final int columnIndex)
        {
            // Only column 0 gets an icon, chosen by the interval's category from the message
            // images. The other columns return null and show only text.
            if (columnIndex == 0)
            {
                IntervalItem item = (IntervalItem)element;
                String type = item.getCategory();
                ArrowImages registry = MainCtrl.getInstance().getIconRegistry();
                return registry.getMessageImage(type);
            }
            return null;
        }

        public final void removeListener(final ILabelProviderListener listener)
        {

        }

        /**
         * Returning false means the viewer treats no property change as affecting a label.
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
