/*
 * Hosts the node canvas view, resets the shared controller when the view's control is built, and
 * adds scope select, scope release and spaced mode actions to the toolbar. It also lets other code
 * write to the status line, get the view's shell, and enable or disable scope release.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views;

import jp.co.ixnonia.endosnipe.arrowvision.MainCtrl;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.MainCanvas;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.NodeView;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.action.ScopeReleaseAction;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.action.ScopeSelectAction;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.action.SpacedModeAction;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;

public class MainView extends BaseViewPart
{
    // ↓Canvasの表示
    private NodeView contentView;

    /** スコープ選択解除アクション */
    private ScopeReleaseAction releaseAction;

    @Override
    public Control createComposite(final Composite parent)
    {
        // The NodeView is the control handed back to the base view. fillLocalToolBar later reads
        // its canvas, so the NodeView must exist before the toolbar is filled.
        this.contentView = new NodeView(this, parent, SWT.NONE);

        MainCtrl mainCtrl = MainCtrl.getInstance();
        mainCtrl.reset();

        return this.contentView;
    }

    @Override
    public void dispose()
    {
        this.contentView.dispose();
        super.dispose();
    }

    @Override
    protected void fillLocalToolBar(final IToolBarManager manager)
    {
        MainCanvas mainCanvas = this.contentView.getCanvas();
        // The release action is kept in a field so setScopeReleaseActionEnabled can toggle it. The
        // select action gets the canvas, and the other two actions take no arguments.
        this.releaseAction = new ScopeReleaseAction();
        manager.add(new ScopeSelectAction(mainCanvas));
        manager.add(this.releaseAction);
        manager.add(new SpacedModeAction());
    }

    /**
     * ステータスラインメッセージの表示
     * 
     * @param message メッセージ文字列
     */
    public void setStatusLineMessage(final String message)
    {
        IViewSite site = getViewSite();
        IActionBars bars = site.getActionBars();
        IStatusLineManager manager = bars.getStatusLineManager();
        manager.setMessage(message);
    }

    /**
     * メインビューシェルを取得する
     * 
     * @return メインビューシェル
     */
    public Shell getMainViewShell()
    {
        return getSite().getShell();
    }

    /**
     * releaseActionの有効性を設定する
     * 
     * @param enabled 有効ならtrue
     */
    public void setScopeReleaseActionEnabled(final boolean enabled)
    {
        // releaseAction is assigned only in fillLocalToolBar, so this must be called after the
        // toolbar has been filled.
        this.releaseAction.setEnabled(enabled);
    }
}
