/*
 * Lists the nodes of MainCtrl's element set as a check list and keeps the check marks in step with
 * node visibility in MainCtrl. User checks go to MainCtrl through checkStateChanged or check;
 * filter events with index 1 set marks for the listed nodes, view events with index 1 refresh the
 * table, and a reset clears MainCtrl's filter before re-checking every visible entity. init uses
 * the controller and viewer set in createComposite, so it needs that call first.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views;

import java.util.List;

import jp.co.ixnonia.endosnipe.arrowvision.MainCtrl;
import jp.co.ixnonia.endosnipe.arrowvision.entity.NamedEntity;
import jp.co.ixnonia.endosnipe.arrowvision.event.FilterEvent;
import jp.co.ixnonia.endosnipe.arrowvision.event.FilterListener;
import jp.co.ixnonia.endosnipe.arrowvision.event.ResetEvent;
import jp.co.ixnonia.endosnipe.arrowvision.event.ResetListener;
import jp.co.ixnonia.endosnipe.arrowvision.event.ViewEvent;
import jp.co.ixnonia.endosnipe.arrowvision.event.ViewListener;
import jp.co.ixnonia.endosnipe.arrowvision.util.ArrowImages;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * ノードの一覧を表示するテーブル。
 * 
 */
public class NodeView extends CheckableBaseView
        implements ICheckStateListener, FilterListener, ViewListener, ResetListener
{

    private MainCtrl mainCtrl;

    /**
     * Check-box table whose elements are the NamedEntity nodes from the element set.
     */
    private CheckboxTableViewer nodeViewer;


    /**
     * {@inheritDoc}
     */
    @Override
    public Control createComposite(final Composite parent)
    {
        this.mainCtrl = MainCtrl.getInstance();

        this.nodeViewer = CheckboxTableViewer.newCheckList(parent, SWT.MULTI | SWT.BORDER
                | SWT.FULL_SELECTION);

        this.nodeViewer.setLabelProvider(new NodeListLabelProvider());

        this.nodeViewer.setContentProvider(new ArrayContentProvider());

        // This view itself receives check changes and forwards each one to MainCtrl.
        this.nodeViewer.addCheckStateListener(this);

        this.nodeViewer.setInput(this.mainCtrl.getElementSet().getNodes());

        return this.nodeViewer.getControl();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void init()
    {
        this.mainCtrl.addFilterChangeListener(this);
        this.mainCtrl.addViewChangeListener(this);
        this.mainCtrl.addResetListener(this);

        // 表示中のノードにチェックを付ける。
        createContextMenu();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose()
    {
        this.mainCtrl.removeFilterChangeListener(this);
        this.mainCtrl.removeViewChangeListener(this);
        this.mainCtrl.removeResetListener(this);

        super.dispose();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFocus()
    {
    }

    /**
     * {@inheritDoc}
     */
    public void checkStateChanged(final CheckStateChangedEvent event)
    {
        boolean state = event.getChecked();

        NamedEntity node = (NamedEntity)event.getElement();

        // A single toggled node and its new state go straight to MainCtrl.
        this.mainCtrl.setNodeVisible(node, state);
    }

    /**
     * {@inheritDoc}
     */
    public void updateFilter(final FilterEvent e)
    {
        int index;
        // Only filter events with index 1 concern nodes here and all others are ignored; their
        // value must be a NamedEntity array.
        if ((index = e.getIndex()) != 1)
        {
            return;
        }

        NamedEntity[] nodes = (NamedEntity[])e.getValue();

        boolean state = e.isEnabled();

        // Only viewer marks change here; no visibility call goes to MainCtrl.
        for (int i = 0; i < nodes.length; i++)
        {
            this.nodeViewer.setChecked(nodes[i], state);
        }
    }

    /**
     * ViewChangeEventを処理します。
     * 
     * @param e 表示切替イベント
     */
    public void updateView(final ViewEvent e)
    {
        int index;
        if ((index = e.getIndex()) == 1)
        {
            this.nodeViewer.refresh();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void updateReset(final ResetEvent event)
    {
        // Clearing the filter first means the visible entity list read by createContextMenu
        // reflects the reset state.
        this.mainCtrl.clearFilter();

        this.nodeViewer.refresh();
        createContextMenu();
    }


    private void createContextMenu()
    {

        List<NamedEntity> elements = this.mainCtrl.getElementSet().getVisibleEntities();
        NamedEntity[] elementArray = elements.toArray(new NamedEntity[elements.size()]);
        // setCheckedElements replaces all marks, so nodes missing from the visible list end up
        // unchecked and the view matches MainCtrl.
        this.nodeViewer.setCheckedElements(elementArray);

    }

    /**
     * ノードの表示・非表示を切り替えます。
     * 
     * @param array 選択されたノード
     */
    @Override
    public void check(final Object[] array, final boolean isVisible)
    {
        // Example: two selected nodes with isVisible false are unchecked one by one, then passed
        // together in one setNodeVisible call. Every element must be a NamedEntity or the cast
        // fails.
        NamedEntity[] nodes = new NamedEntity[array.length];

        for (int i = 0; i < array.length; i++)
        {
            NamedEntity node = (NamedEntity)array[i];

            nodeViewer.setChecked(node, isVisible);

            nodes[i] = (NamedEntity)array[i];
        }

        this.mainCtrl.setNodeVisible(nodes, isVisible);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object[] getSelection()
    {
        // Returns the rows highlighted in the table, which may differ from the checked rows.
        StructuredSelection selection = (StructuredSelection)this.nodeViewer.getSelection();

        return selection.toArray();
    }

    /**
     * ノードをリスト表示する際のLabelProvider。
     * 
     */
    final class NodeListLabelProvider implements ITableLabelProvider
    {
        /**
         * {@inheritDoc}
         */
        public final String getColumnText(final Object element, final int columnIndex)
        {
            // Only the first column has text; any other column gets an empty string.
            if (columnIndex == 0)
            {
                NamedEntity ent = (NamedEntity)element;

                return ent.getName();
            }

            return "";
        }

        /**
         * {@inheritDoc}
         */
        public final void addListener(final ILabelProviderListener listener)
        {
        }

        /**
         * {@inheritDoc}
         */
        public final void dispose()
        {
        }

        /**
         * {@inheritDoc}
         */
        public final boolean isLabelProperty(final Object element, final String property)
        {
            return false;
        }

        /**
         * {@inheritDoc}
         */
        public final void removeListener(final ILabelProviderListener listener)
        {
        }

        /**
         * {@inheritDoc}
         */
        public final Image getColumnImage(final Object element, final int columnIndex)
        {

            // The icon is chosen by the node's category, for every column index, from the shared
            // icon registry.
            NamedEntity namedEntity = (NamedEntity)element;
            String nodeID = namedEntity.getCategory();
            ArrowImages registry = MainCtrl.getInstance().getIconRegistry();
            return registry.getNodeImage(nodeID);
        }

    }
}
