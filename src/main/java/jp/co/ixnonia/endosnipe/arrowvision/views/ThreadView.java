/*
 * Lists thread names from MainCtrl's element set as a check list and keeps the marks in step with
 * thread visibility. User checks go to MainCtrl through checkStateChanged or check; filter events
 * with index 4 set marks for the named threads, and a reset refreshes the table and checks the
 * visible threads again. Each row's text color comes from the element set's tag color for that
 * thread. init uses the controller and viewer from createComposite, so it needs that call first.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views;

import java.util.Iterator;
import java.util.List;

import jp.co.ixnonia.endosnipe.arrowvision.MainCtrl;
import jp.co.ixnonia.endosnipe.arrowvision.event.FilterEvent;
import jp.co.ixnonia.endosnipe.arrowvision.event.FilterListener;
import jp.co.ixnonia.endosnipe.arrowvision.event.ResetEvent;
import jp.co.ixnonia.endosnipe.arrowvision.event.ResetListener;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * スレッドの一覧を表示するコントロール。
 * 
 */
public class ThreadView extends CheckableBaseView
        implements ICheckStateListener, FilterListener, ResetListener
{

    private MainCtrl mainCtrl;

    /**
     * Check-box table whose elements are plain thread name strings.
     */
    private CheckboxTableViewer threadViewer;


    /**
     * {@inheritDoc}
     */
    @Override
    public Control createComposite(final Composite parent)
    {
        this.mainCtrl = MainCtrl.getInstance();

        this.threadViewer =
                CheckboxTableViewer.newCheckList(parent, SWT.MULTI | SWT.BORDER
                        | SWT.FULL_SELECTION);

        this.threadViewer.setLabelProvider(new ThreadListLabelProvider());

        this.threadViewer.setContentProvider(new ArrayContentProvider());

        this.threadViewer.addCheckStateListener(this);

        this.threadViewer.setInput(this.mainCtrl.getElementSet().getThreads());

        return this.threadViewer.getControl();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void init()
    {
        this.mainCtrl.addFilterChangeListener(this);
        this.mainCtrl.addResetListener(this);

        // 表示中のスレッドにチェックを付ける。
        createContextMenu();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose()
    {
        this.mainCtrl.removeFilterChangeListener(this);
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

        // The element is cast to String, the same type the label provider expects.
        String thread = (String)event.getElement();

        this.mainCtrl.setThreadVisible(thread, state);
    }

    /**
     * {@inheritDoc}
     */
    public void updateFilter(final FilterEvent e)
    {
        int index;
        // Only filter events with index 4 concern threads and all others are ignored; their value
        // must be a String array.
        if ((index = e.getIndex()) != 4)
        {
            return;
        }

        String[] threads = (String[])e.getValue();

        boolean state = e.isEnabled();

        for (int i = 0; i < threads.length; i++)
        {
            // Only viewer marks change here; no visibility call goes to MainCtrl.
            this.threadViewer.setChecked(threads[i], state);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void updateReset(final ResetEvent event)
    {
        // Unlike NodeView, a reset here does not clear MainCtrl's filter; it only refreshes and
        // re-checks.
        this.threadViewer.refresh();
        createContextMenu();
    }

    /**
     * Only sets marks to checked for visible threads; threads not in the list keep their current
     * mark.
     */
    private void createContextMenu()
    {
        List<String> threadNames = this.mainCtrl.getElementSet().getVisibleThreads();
        Iterator<String> iterator = threadNames.iterator();

        // 表示中のスレッドにチェックを付ける。
        while (iterator.hasNext())
        {
            String name = iterator.next();

            this.threadViewer.setChecked(name, true);
        }
    }

    /**
     * スレッドの表示・非表示を切り替えます。
     * 
     * @param array 選択されたスレッド
     */
    @Override
    public void check(final Object[] array, final boolean isVisible)
    {
        // Each element must be a thread name String; every row is marked first, then all names go
        // to MainCtrl in one call.
        String[] threads = new String[array.length];

        for (int i = 0; i < array.length; i++)
        {
            String thread = (String)array[i];

            threadViewer.setChecked(thread, isVisible);

            threads[i] = (String)array[i];
        }

        this.mainCtrl.setThreadVisible(threads, isVisible);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object[] getSelection()
    {
        StructuredSelection selection = (StructuredSelection)this.threadViewer.getSelection();

        return selection.toArray();
    }

    /**
     * スレッドをリスト表示する際のLabelProvider。
     * 
     */
    final class ThreadListLabelProvider implements ITableLabelProvider, IColorProvider
    {
        /**
         * {@inheritDoc}
         */
        public final String getColumnText(final Object element, final int columnIndex)
        {
            if (columnIndex == 0)
            {
                // The element itself is the label; other columns are blank.
                return (String)element;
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
            return null;
        }

        /**
         * {@inheritDoc}
         */
        public final Color getBackground(final Object element)
        {
            // No background color, so the table default applies.
            return null;
        }

        /**
         * {@inheritDoc}
         */
        public final Color getForeground(final Object element)
        {
            // Text color per thread comes from the element set's tag color, looked up by name on
            // each call.
            String threadName = (String)element;
            return ThreadView.this.mainCtrl.getElementSet().getTagColor(threadName);
        }
    }
}
