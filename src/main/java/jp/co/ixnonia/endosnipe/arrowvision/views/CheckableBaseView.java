/*
 * Base for views whose rows carry check boxes: it holds one check-all and one uncheck-all action,
 * built with this view and true or false, and offers both in the local toolbar and the context
 * menu. Subclasses supply check and getSelection.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ICheckStateListener;

/**
 * ノードないしスレッドをチェックしてフィルタするViewでの共通実装。
 * 
 */
public abstract class CheckableBaseView extends BaseViewPart implements ICheckStateListener
{
    /** 全て選択するためのアクション。 */
    private final CheckStateChangeAction checkAllAction = new CheckStateChangeAction(this, true);

    /** 全て非選択にするためのアクション。 */
    private final CheckStateChangeAction uncheckAllAction = new CheckStateChangeAction(this, false);

    /**
     * 指定された要素を選択状態にします。
     * 
     * @param array 選択された要素
     * @param isVisible 表示する場合はtrue
     */
    public abstract void check(final Object[] array, final boolean isVisible);

    /**
     * 現在の選択状態を表すObject配列を返します。
     * 
     * @return 現在の選択状態を表すObject配列
     */
    public abstract Object[] getSelection();

    /**
     * {@inheritDoc}
     */
    @Override
    protected void fillLocalToolBar(final IToolBarManager manager)
    {
        super.fillLocalToolBar(manager);

        // The parent's entries come first, so the two actions are appended after them; the same
        // two instances appear in both the toolbar and the menu.
        manager.add(this.checkAllAction);
        manager.add(this.uncheckAllAction);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void fillContextMenu(final IMenuManager manager)
    {
        super.fillContextMenu(manager);

        manager.add(this.checkAllAction);
        manager.add(this.uncheckAllAction);
    }
}
