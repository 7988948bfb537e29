/*
 * Builds an Eclipse view in a fixed order. createPartControl asks the subclass for its content
 * control through createComposite, and attaches a context menu to it when one was returned. It
 * then fills the view's pull-down menu and toolbar, and calls init last. Subclasses add items only
 * through the fill hooks, which do nothing by default, and the context menu is refilled through
 * fillContextMenu each time it is about to show. The content control is the one piece of shared
 * state, used both for the menu and to receive focus.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;

/**
 * コンテキストメニューとアクションバーを備えたビューの基底クラス。
 */
public abstract class BaseViewPart extends ViewPart
{
    /**
     * Null when createComposite returned null. In that case no context menu is made and setFocus
     * does nothing.
     */
    private Control contentControl;

    /**
     * {@inheritDoc}
     */
    @Override
    public void createPartControl(final Composite parent)
    {
        this.contentControl = this.createComposite(parent);

        if (this.contentControl != null)
        {
            this.createContextMenu();
        }

        this.fillActionBars();
        // init runs last, so an override can rely on the content control, its menu and the action
        // bars already being in place.
        this.init();
    }

    /**
     * 初期化処理を行う。
     */
    protected void init()
    {
        // 初期化するなら、サブクラスで実装する
    }

    /**
     * @param parent 親となる{@link Composite}。
     * @return 生成したコントロール。
     */
    public abstract Control createComposite(Composite parent);

    /**
     * コンテキストメニューを生成する。
     */
    private void createContextMenu()
    {
        // ポップアップメニューを設定する
        final MenuManager menuMgr = new MenuManager("#PopupMenu");
        // Clearing all items before each showing, together with the listener below, rebuilds the
        // menu from fillContextMenu every time. Its items can therefore depend on the state at
        // that moment.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public final void menuAboutToShow(final IMenuManager manager)
            {
                fillContextMenu(manager);
            }
        });

        // The menu is created for the content control and set on that control alone.
        final Menu menu = menuMgr.createContextMenu(this.contentControl);
        this.contentControl.setMenu(menu);
    }

    /**
     * アクションバーにメニューとツールバーの項目を設定する。
     */
    private void fillActionBars()
    {
        final IActionBars bars = this.getViewSite().getActionBars();

        this.fillLocalPullDown(bars.getMenuManager());
        this.fillLocalToolBar(bars.getToolBarManager());
    }

    /**
     * @param manager
     */
    protected void fillLocalPullDown(final IMenuManager manager)
    {
        // 子クラスで実装する
    }

    /**
     * @param manager
     */
    protected void fillContextMenu(final IMenuManager manager)
    {
        // 子クラスで実装する
    }

    /**
     * @param manager
     */
    protected void fillLocalToolBar(final IToolBarManager manager)
    {
        // 子クラスで実装する
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setFocus()
    {
        // Covers the case where createComposite returned null, and the case where focus is
        // requested before createPartControl has run.
        if (this.contentControl != null)
        {
            this.contentControl.setFocus();
        }
    }

}
