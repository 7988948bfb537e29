/*
 * Shows a checkbox tree of three fixed groups (actions, messages and files), whose leaves are
 * rebuilt from the chart model's labels each time the viewer asks for children. Checking a group
 * calls the MainCtrl setter for the whole group, and checking a leaf calls the setter for that one
 * name. On init and on every reset event, the check marks are read back from the filter condition
 * inside a progress dialog. Its work runs on a worker thread, and each mark is applied on the UI
 * thread. Leaves are identified by name and parent name, so fresh instances match earlier ones.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixnonia.endosnipe.arrowvision.ArrowVisionPluginProvider;
import jp.co.ixnonia.endosnipe.arrowvision.ChartModel;
import jp.co.ixnonia.endosnipe.arrowvision.FilterCondition;
import jp.co.ixnonia.endosnipe.arrowvision.MainCtrl;
import jp.co.ixnonia.endosnipe.arrowvision.MessageBundle;
import jp.co.ixnonia.endosnipe.arrowvision.event.ResetEvent;
import jp.co.ixnonia.endosnipe.arrowvision.event.ResetListener;
import jp.co.ixnonia.endosnipe.arrowvision.util.ArrowImages;
import jp.co.ixnonia.endosnipe.common.logger.ENdoSnipeLogger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class FilterView extends BaseViewPart implements ICheckStateListener, ResetListener
{
    private static final ENdoSnipeLogger logger =
                                                ENdoSnipeLogger.getLogger(FilterView.class,
                                                                          ArrowVisionPluginProvider.PROVIDER);

    /**
     * This field is set in createComposite and read by init, dispose, the check handler and the
     * content provider, so createComposite must run before any of them.
     */
    private MainCtrl mainCtrl;

    private CheckboxTreeViewer treeViewer;

    /**
     * The three roots are static and shared by every FilterView instance. The check handler,
     * content provider and label provider tell the groups apart by comparing elements against
     * these roots.
     */
    private static final FilterElement actionRoot = new FilterElement(MessageBundle.getMessage("FilterView.filterViewAction"), null);

    private static final FilterElement messageRoot = new FilterElement(MessageBundle.getMessage("FilterView.filterViewMessage"), null);

    private static final FilterElement fileRoot = new FilterElement(MessageBundle.getMessage("FilterView.filterViewFile"), null);

    @Override
    public Control createComposite(final Composite parent)
    {
        this.mainCtrl = MainCtrl.getInstance();

        this.treeViewer = new CheckboxTreeViewer(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        this.treeViewer.setContentProvider(new TreeContentProvider());
        this.treeViewer.setLabelProvider(new TreeListLabelProvider());
        // The view itself receives check events and turns each toggle into a MainCtrl visibility
        // call.
        this.treeViewer.addCheckStateListener(this);

        setRootInput();

        return this.treeViewer.getControl();
    }

    private void setRootInput()
    {
        String input = "root";
        // getElements ignores this value; setting an input makes the viewer fetch the three roots
        // and build the tree.
        this.treeViewer.setInput(input);
    }

    @Override
    protected void init()
    {
        // Registration is undone in dispose, and each later reset reruns the sync through
        // updateReset.
        this.mainCtrl.addResetListener(this);
        runSyncCheckBoxState();
        // The dialog's run returns only after the sync ends, so every root is expanded with its
        // check marks already applied.
        this.treeViewer.expandAll();
    }

    @Override
    public void dispose()
    {
        this.mainCtrl.removeResetListener(this);
        super.dispose();
    }

    // フィルターチェック時のイベント
    public void checkStateChanged(final CheckStateChangedEvent event)
    {
        boolean checked = event.getChecked();

        FilterElement element = (FilterElement)event.getElement();

        // Roots must be handled before getParent is called: a root has a null parent, and the
        // parent tests below would fail on it.
        if (element.equals(actionRoot))
        {
            this.mainCtrl.setAllActionVisible(checked);
            return;
        }
        if (element.equals(messageRoot))
        {
            this.mainCtrl.setAllMessageVisible(checked);
            return;
        }
        if (element.equals(fileRoot))
        {
            this.mainCtrl.setAllFileVisible(checked);
            return;

        }

        // Only non-root elements reach this point, so parent is set. For example, a leaf named X
        // under the message root calls setMessageTypeVisible(X, checked).
        FilterElement parent = element.getParent();

        if (parent.equals(actionRoot))
        {
            this.mainCtrl.setActionTypeVisible(element.getName(), checked);
            return;
        }
        if (parent.equals(messageRoot))
        {
            this.mainCtrl.setMessageTypeVisible(element.getName(), checked);
            return;
        }
        if (parent.equals(fileRoot))
        {
            this.mainCtrl.setFileVisible(element.getName(), checked);
            return;
        }
    }

    // リセットイベント発行時
    public void updateReset(final ResetEvent event)
    {
        // The refresh comes first so the viewer rebuilds the leaves from the reset model; the sync
        // then checks the rebuilt leaves, which it finds by equality.
        this.treeViewer.refresh();
        runSyncCheckBoxState();
    }

    /**
     * チェックボックスの状態を同期するメソッド.<br />
     */
    private void runSyncCheckBoxState()
    {
        // With fork set to true, the runnable runs off the UI thread while the dialog shows
        // progress, and the cancel flag lets the user stop it.
        Shell shell = getViewSite().getShell();
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
        final IRunnableWithProgress runnable = new SyncCheckBoxStateRunnableWithProgress();
        try
        {
            dialog.run(true, true, runnable);
        }
        catch (InvocationTargetException ex)
        {
            // Both failures are only logged, and the tree keeps whatever marks were applied before
            // the error.
            logger.error("ファイル読込中に例外が発生", ex);
        }
        catch (InterruptedException ex)
        {
            logger.error("ファイル読込中に例外が発生", ex);
        }
    }
    
    /**
     * チェックボックスの状態を同期するメソッド.<br />
     * 
     * @param monitor 進捗インジケータ
     */
    private void updateCheckStates(final IProgressMonitor monitor)
    {
        // Root marks come straight from the filter's three enable flags. Each leaf is then checked
        // only when the filter does not exclude its name; an excluded leaf is not touched and
        // keeps its current mark.
        FilterCondition fcond = this.mainCtrl.getFilterMgr();

        setElementChecked(actionRoot, fcond.isSpanCheckEnabled());
        setElementChecked(messageRoot, fcond.isIntervalCheckEnabled());
        setElementChecked(fileRoot, fcond.isEntityFilterEnabled());

        // The content provider rebuilds these arrays from the model on every call, so they reflect
        // the labels at the time of this call.
        ITreeContentProvider contentProvider =
                                               (ITreeContentProvider)this.treeViewer.getContentProvider();
        Object[] children = contentProvider.getChildren(actionRoot);
        for (int i = 0; i < children.length; i++)
        {
            // A cancel returns at once and leaves the remaining leaves as they were, including
            // whole later groups.
            if (monitor.isCanceled())
            {
                return;
            }

            FilterElement item = (FilterElement)children[i];
            String type = item.toString();
            // Action leaves are tested with isTagExcluded, message leaves with isCategoryExcluded
            // and file leaves with isLabelExcluded, each on the leaf's name.
            boolean excluded = fcond.isTagExcluded(type);
            if (!excluded)
            {
                setElementChecked(item, true);
            }
            monitor.worked(1);
        }

        // メッセージ
        children = contentProvider.getChildren(messageRoot);
        for (int i = 0; i < children.length; i++)
        {
            if (monitor.isCanceled())
            {
                return;
            }

            FilterElement item = (FilterElement)children[i];
            String type = item.toString();
            boolean excluded = fcond.isCategoryExcluded(type);
            if (!excluded)
            {
                setElementChecked(item, true);
            }
            monitor.worked(1);
        }

        // ファイル
        children = contentProvider.getChildren(fileRoot);
        for (int i = 0; i < children.length; i++)
        {
            if (monitor.isCanceled())
            {
                return;
            }

            FilterElement item = (FilterElement)children[i];
            String type = item.toString();
            boolean excluded = fcond.isLabelExcluded(type);
            if (!excluded)
            {
                setElementChecked(item, true);
            }
            monitor.worked(1);
        }
    }

    private void setElementChecked(final FilterElement elem, final boolean checked)
    {
        // This is called from the progress dialog's worker thread, but SWT widgets may be touched
        // only on their display thread. syncExec runs the update there and blocks until it
        // finishes.
        this.treeViewer.getTree().getDisplay().syncExec(new Runnable()
        {
            public final void run()
            {
                FilterView.this.treeViewer.setChecked(elem, checked);
            }
        });
    }

    // ツリー要素
    final static class FilterElement
    {
        private final String        name;

        /**
         * This flag is true exactly when the element was built with a null parent, and it decides
         * how equals compares parents.
         */
        private boolean             root;

        private final FilterElement parent;

        public FilterElement(final String name, final FilterElement parent)
        {
            super();
            this.name = name;
            if (parent == null)
            {
                this.root = true;
            }
            else
            {
                this.root = false;
            }
            this.parent = parent;
        }

        public final boolean isRoot()
        {
            return this.root;
        }

        public final FilterElement getParent()
        {
            return this.parent;
        }

        public final String getName()
        {
            return this.name;
        }

        @Override
        public final String toString()
        {
            return this.name;
        }

        /**
         * Two elements are equal when their names match and either both are roots or both are
         * leaves whose parents have the same name. A leaf never equals a root, even with the same
         * name. Leaf X under the action root differs from leaf X under the message root because
         * the parent names differ. Rebuilt leaves therefore equal the earlier ones, which lets
         * setChecked and the check handler find them.
         */
        @Override
        public final boolean equals(final Object tree)
        {
            if (tree instanceof FilterElement)
            {
                FilterElement treeElement = (FilterElement)tree;

                boolean nameFlg = this.name.equals(treeElement.getName());
                boolean parentFlg = false;
                if (isRoot() && treeElement.isRoot())
                {
                    parentFlg = true;
                }
                else if ((!isRoot()) && (!(treeElement.isRoot())))
                {
                    String treeParent = treeElement.getParent().getName();
                    String thisParent = this.parent.getName();
                    parentFlg = thisParent.equals(treeParent);
                }
                else
                {
                    parentFlg = false;
                }

                return (nameFlg && parentFlg);
            }
            else
            {
                return false;
            }
        }

        @Override
        public final int hashCode()
        {
            // Equal elements share a name, so the viewer finds a rebuilt child by its hash.
            return this.name.hashCode();
        }
    }

    // ツリーコンテントプロバイダ
    final class TreeContentProvider implements ITreeContentProvider
    {
        // actionリスト
        private final List<FilterElement> actionChildren  = new ArrayList<FilterElement>();
        // messageリスト
        private final List<FilterElement> messageChildren = new ArrayList<FilterElement>();
        // fileリスト
        private final List<FilterElement> fileChildren    = new ArrayList<FilterElement>();

        public TreeContentProvider() {
        }

        public final synchronized Object[] getChildren(final Object parentElement)
        {
            // Non-FilterElement objects and leaves have no children; only the three roots expand.
            if (!(parentElement instanceof FilterElement))
            {
                return null;
            }

            FilterElement element = (FilterElement)parentElement;
            if (!element.root)
            {
                return null;
            }

            // All three lists are cleared on every call, so each result is a new snapshot, and
            // arrays returned earlier do not change. Calls are serialised, because the check-state
            // sync calls this off the UI thread while the viewer calls it on it.
            this.actionChildren.clear();
            this.messageChildren.clear();
            this.fileChildren.clear();
            ChartModel elemSet = FilterView.this.mainCtrl.getElementSet();

            // Roots are matched by equals, and each new leaf is built with the matching static
            // root as its parent.
            if (element.equals(actionRoot))
            {
                for (String actionStr : elemSet.getSpanLabels())
                {
                    FilterElement item = new FilterElement(actionStr, actionRoot);
                    this.actionChildren.add(item);
                }
                return this.actionChildren.toArray();
            }
            else if (element.equals(messageRoot))
            {
                for (String messageStr : elemSet.getIntervalLabels())
                {
                    FilterElement item = new FilterElement(messageStr, messageRoot);
                    this.messageChildren.add(item);
                }
                return this.messageChildren.toArray();
            }
            else if (element.equals(fileRoot))
            {
                // The file leaves come from getAllItems, with each entry read as a String name.
                List<String> labelStrList = (List<String>)elemSet.getAllItems();

                for (String labelStr : labelStrList)
                {
                    FilterElement item =
                                         new FilterElement(labelStr, fileRoot);
                    this.fileChildren.add(item);
                }
                return this.fileChildren.toArray();
            }

            return null;
        }

        public final Object getParent(final Object element)
        {
            // Roots and non-FilterElement objects report no parent; a leaf reports the static root
            // it was built with.
            Object parent = null;
            if (element instanceof FilterElement)
            {
                FilterElement treeElement = (FilterElement)element;
                if (treeElement.isRoot())
                {
                    parent = null;
                }
                else
                {
                    parent = treeElement.getParent();
                }
            }
            return parent;
        }

        public final boolean hasChildren(final Object element)
        {
            // Roots are matched here by identity, so only the three static instances count. Each
            // test calls getChildren, which rebuilds that root's list, so a root with no labels
            // gets no expand arrow. Leaves and other objects return false.
            if (element instanceof FilterElement)
            {
                FilterElement treeElement = (FilterElement)element;
                if (treeElement == actionRoot)
                {
                    Object[] children = getChildren(actionRoot);
                    if (children.length > 0)
                    {
                        return true;
                    }
                }
                else if (treeElement == messageRoot)
                {
                    Object[] children = getChildren(messageRoot);
                    if (children.length > 0)
                    {
                        return true;
                    }
                }
                else if (treeElement == fileRoot)
                {
                    Object[] children = getChildren(fileRoot);
                    if (children.length > 0)
                    {
                        return true;
                    }
                }
                else
                {
                    return false;
                }
            }
            return false;
        }

        public final Object[] getElements(final Object inputElement)
        {
            // The input is ignored, and the roots always appear in the order action, message,
            // file.
            FilterElement[] ret = new FilterElement[3];
            ret[0] = actionRoot;
            ret[1] = messageRoot;
            ret[2] = fileRoot;

            return ret;
        }

        public final void dispose()
        {
        }

        public final void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput)
        {
        }
    }

    // ツリーラベルプロバイダ
    final static class TreeListLabelProvider extends LabelProvider
    {

        @Override
        public final Image getImage(final Object element)
        {
            // The text comes from LabelProvider's default, which uses toString, that is, the
            // element name. Roots and file leaves get no icon. Action and message leaves get the
            // registry's icon for their name, the same lookups the two tables use for their type
            // columns.
            if (!(element instanceof FilterElement))
            {
                return null;
            }

            FilterElement treeElement = (FilterElement)element;

            // ルートノードの場合はnull
            if (treeElement.isRoot())
            {
                return null;
            }

            ArrowImages registry = MainCtrl.getInstance().getIconRegistry();

            FilterElement parentNode = treeElement.getParent();
            if (parentNode.equals(actionRoot))
            {
                return registry.getActionImage(treeElement.getName());
            }
            else if (parentNode.equals(messageRoot))
            {
                return registry.getMessageImage(treeElement.getName());
            }
            return null;
        }
    }

    /**
     * チェックボックスの状態を同期(固定長プログレスバー)するためのクラス.<br />
     * 
     */
    private final class SyncCheckBoxStateRunnableWithProgress
        implements IRunnableWithProgress
    {
        public SyncCheckBoxStateRunnableWithProgress()
        {
        }

        /**
         * {@inheritDoc}
         */
        public final void run(final IProgressMonitor monitor)
        {
            ITreeContentProvider conProvider =
                                               (ITreeContentProvider)FilterView.this.treeViewer.getContentProvider();
            // 全体タスク数を取得
            int actionsize = conProvider.getChildren(actionRoot).length;
            int msgsize = conProvider.getChildren(messageRoot).length;
            int fileSize = conProvider.getChildren(fileRoot).length;
            int totalTask = actionsize + msgsize + fileSize;

            monitor.beginTask(MessageBundle.getMessage("FilterView.beginTask.drawing"), totalTask);
            monitor.subTask(MessageBundle.getMessage("FilterView.subTask.stateChanging"));

            // This runs on the dialog's worker thread, and every mark it changes goes through
            // setElementChecked to the UI thread.
            updateCheckStates(monitor);

            monitor.done();
        }
    }

}
