/*
 * Abstract base for table views kept in step with the shared MainCtrl. createComposite builds a
 * TableViewer, takes its label provider, headers and input from the subclass, and registers copy
 * and select-all actions through a CellEditorActionHandler. It then subscribes to MainCtrl
 * selection, reset and filter events, which dispose unsubscribes again. Selection flows both ways:
 * user picks go to MainCtrl, and MainCtrl's choice is mirrored back, with a flag that drops the
 * echo. Column clicks arrive through ColumnSelectionAdapter and reach sort.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views;

import jp.co.ixnonia.endosnipe.arrowvision.MainCtrl;
import jp.co.ixnonia.endosnipe.arrowvision.action.CopyAction;
import jp.co.ixnonia.endosnipe.arrowvision.action.SelectAllAction;
import jp.co.ixnonia.endosnipe.arrowvision.event.FilterEvent;
import jp.co.ixnonia.endosnipe.arrowvision.event.FilterListener;
import jp.co.ixnonia.endosnipe.arrowvision.event.ResetEvent;
import jp.co.ixnonia.endosnipe.arrowvision.event.ResetListener;
import jp.co.ixnonia.endosnipe.arrowvision.event.SelectionEvent2;
import jp.co.ixnonia.endosnipe.arrowvision.event.SelectionListener2;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.part.CellEditorActionHandler;

/**
 * ArrowVisionのTableView。
 * 
 */
public abstract class BaseTableView extends BaseViewPart
        implements FilterListener, SelectionListener2, ResetListener
{
    /**
     * Shared controller obtained in createComposite; dispose relies on it being set, so dispose
     * must only follow createComposite.
     */
    private MainCtrl mainCtrl;

    private TableViewer tableViewer;

    /**
     * Echo guard: updateSelection sets it false just before pushing a selection into the viewer,
     * and handleSelectionChange, seeing false, resets it to true and swallows that one event
     * instead of sending it back to MainCtrl.
     */
    private boolean skipNextSelection = true;

    /** ActionHandler（コピーとか選択だとかが入ってる）*/
    private CellEditorActionHandler actionHandler;

    /**
     * {@inheritDoc}
     */
    @Override
    public Control createComposite(final Composite parent)
    {
        this.mainCtrl = MainCtrl.getInstance();

        // MULTI allows several rows to be selected and FULL_SELECTION highlights whole rows;
        // handleSelectionChange still forwards only the first selected element.
        this.tableViewer = new TableViewer(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        this.tableViewer.setContentProvider(new ArrayContentProvider());

        this.tableViewer.setLabelProvider(getLabelProvider());

        // Headers are built before the editor array below, whose length comes from the column
        // count they create.
        initTableHeader(this.tableViewer);

        Object inputElement = getInputElement(this.mainCtrl);

        this.tableViewer.setInput(inputElement);
        // A subclass returning false gets no listener, so picks in this table never reach
        // MainCtrl, though updateSelection still mirrors MainCtrl's selection into it.
        if (isReflectSelectionToMainView())
        {
            this.tableViewer.addSelectionChangedListener(new ISelectionChangedListener()
            {
                /**
                 * {@inheritDoc}
                 */
                public final void selectionChanged(final SelectionChangedEvent event)
                {
                    handleSelectionChange(event);
                }
            });
        }

        // セルエディタとアクションを登録

        Table table = this.tableViewer.getTable();
        // One slot per column, all left null.
        CellEditor[] editors = new CellEditor[table.getColumnCount()];
        // セルエディタを設定
        this.tableViewer.setCellEditors(editors);

        // ActionHandlerでアクションを登録
        this.actionHandler = new CellEditorActionHandler(getViewSite().getActionBars());
        // Copy アクションを登録
        CopyAction copyAction = new CopyAction(table);
        // The copy and select-all actions act on the table widget and are exposed through the
        // view's action bars.
        this.actionHandler.setCopyAction(copyAction);
        // Select All アクションを登録
        SelectAllAction selectAllAction = new SelectAllAction(table);
        this.actionHandler.setSelectAllAction(selectAllAction);

        // Registered only after the viewer has its input, so callbacks from MainCtrl find a ready
        // table; dispose removes these three listeners.
        this.mainCtrl.addSelectionListener(this);
        this.mainCtrl.addResetListener(this);

        this.mainCtrl.addFilterChangeListener(this);

        // Runs last so a subclass sort applies to the fully built viewer; the base version does
        // nothing.
        initialSort();

        return this.tableViewer.getControl();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose()
    {
        this.mainCtrl.removeSelectionListener(this);
        this.mainCtrl.removeResetListener(this);

        this.mainCtrl.removeFilterChangeListener(this);

        // Releases the handler built in createComposite before the part itself is disposed.
        this.actionHandler.dispose();

        super.dispose();
    }

    /**
     * テーブルの入力値になる、Elementを取得します。
     * 
     * @param mainCtrl MainCtrlのインスタンス
     * @return サブクラスが実装する
     */
    protected abstract Object getInputElement(final MainCtrl mainCtrl);

    /**
     * 初期ソートします。
     * 
     */
    protected void initialSort()
    {
        // デフォルトは何もしません。
    }

    /**
     * ラベルプロバイダを取得します。
     * 
     * @return サブクラスが実装する
     */
    protected abstract IBaseLabelProvider getLabelProvider();

    /**
     * ConcreteSorterを返す。
     * 
     * @return サブクラスが実装する
     */
    protected TableSorter getSorter()
    {
        // Subclasses whose columns use ColumnSelectionAdapter must override this, since sort calls
        // methods on the returned sorter directly.
        return null;
    }

    /**
     * 指定されたTableViewerにヘッダを設定します。
     * 
     * @param viewer TableViewer
     */
    protected abstract void initTableHeader(final TableViewer viewer);

    /**
     * このViewでの選択をMainCtrlに反映するかどうか。
     * 
     * このメソッドがfalseを返す場合、選択変更リスナを追加しません。
     * 
     * @return サブクラスが実装する
     */
    protected abstract boolean isReflectSelectionToMainView();


    /**
     * Sends a user selection to MainCtrl as this view's choice, after passing the first selected
     * element through convertSelectionObjectToElement; an empty selection sends null as that
     * element.
     */
    private void handleSelectionChange(final SelectionChangedEvent event)
    {
        // setSelection経由で呼び出されるときにもこのメッセージは呼ばれるので、
        // 無限キューイングを避けるため。
        if (!this.skipNextSelection)
        {
            this.skipNextSelection = true;
            return;
        }

        IStructuredSelection selection = (IStructuredSelection)event.getSelection();
        Object element = selection.getFirstElement();

        Object selectedElement = convertSelectionObjectToElement(element);

        this.mainCtrl.setSelected(this, selectedElement);
    }


    /**
     * {@inheritDoc}
     */
    public void updateSelection(final SelectionEvent2 e)
    {
        Object value = e.getValue();

        // Must be cleared before setSelection below, since that call fires handleSelectionChange
        // synchronously.
        this.skipNextSelection = false;

        Object keyToSelect;

        // A null value means nothing is selected; StructuredSelection.EMPTY is used as the key in
        // that case and then wrapped like any other key.
        if (value == null)
        {
            keyToSelect = StructuredSelection.EMPTY;
        }
        else
        {
            keyToSelect = convertElementToSelectionObject(value);
        }

        StructuredSelection selection = new StructuredSelection(keyToSelect);

        this.tableViewer.setSelection(selection);
    }

    /**
     * Viewer上の選択オブジェクトを、MainCtrl上で保持する要素に変換します。
     * 
     * @param object Viewer上の選択オブジェクト
     * @return コンバートしたアイテム
     */
    protected Object convertSelectionObjectToElement(final Object object)
    {
        return object;
    }

    /**
     * MainCtrl上で保持している要素を、Viewer上の選択オブジェクトに変換します。
     * 
     * @param value MainCtrl上のSelectedElement
     * @return コンバートしたアイテム
     */
    protected Object convertElementToSelectionObject(final Object value)
    {
        return value;
    }

    /**
     * {@inheritDoc}
     */
    public void updateReset(final ResetEvent event)
    {
        // Dropping the sorter restores input order before initialSort lets a subclass apply its
        // default again, and the refresh redraws the table.
        this.tableViewer.setSorter(null);
        initialSort();
        createContextMenu();
    }

    /**
     * {@inheritDoc}
     */
    public void updateFilter(final FilterEvent e)
    {
        // Filter changes are handled here only by refreshing the viewer.
        createContextMenu();
    }

    /**
     * The direction of whatever sorter getSorter returns is flipped on every call, even when the
     * column changes; for example, a sorter at direction 1 holds -1 after one click and 1 after a
     * second.
     */
    protected void sort(final int columnIndex)
    {
        TableSorter sorter = getSorter();

        sorter.setSortColumn(columnIndex);
        sorter.reverseSortDirection();

        this.tableViewer.setSorter(sorter);

        createContextMenu();
    }

    /**
     * Only refreshes the viewer so content, filter and sort changes become visible.
     */
    private void createContextMenu()
    {

        this.tableViewer.refresh();

    }

    /**
     * テーブルのカラム選択時の振舞いを定義する、{@link SelectionAdapter} です。
     * 
     */
    public final class ColumnSelectionAdapter extends SelectionAdapter
    {
        /**
         * {@inheritDoc}
         */
        public final void widgetSelected(final SelectionEvent e)
        {
            TableColumn column = (TableColumn)e.getSource();
            // The clicked column is turned into its index in the table, which sort passes to the
            // sorter as the sort column.
            int columnIndex = BaseTableView.this.tableViewer.getTable().indexOf(column);

            sort(columnIndex);
        }
    }
}
