/*
 * Gives the user a way to undo a scope selection: the constructor sets the localized label,
 * tooltip and expand icon, and run asks the shared MainCtrl instance to expand the whole view.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views.main_view.action;

import jp.co.ixnonia.endosnipe.arrowvision.MainCtrl;
import jp.co.ixnonia.endosnipe.arrowvision.MessageBundle;
import jp.co.ixnonia.endosnipe.arrowvision.util.FileCollector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * スコープ解除アクションクラスです。
 */
public final class ScopeReleaseAction extends Action
{
    /**
     * コンストラクタ。
     */
    public ScopeReleaseAction()
    {
        // The label and tooltip come from MessageBundle keys, so renaming a key changes what the
        // user sees.
        this.setText(MessageBundle.getMessage("ScopeReleaseAction.cancelScopeCtrl"));
        // ToolTip文言の登録
        this.setToolTipText(MessageBundle.getMessage("ScopeReleaseAction.cancelScopeToolTip"));
        this.setEnabled(true);
        ImageDescriptor imageDes = ImageDescriptor.createFromURL(FileCollector
                .findResource("image/expand.gif"));
        this.setImageDescriptor(imageDes);
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public final void run()
    {
        // Works through the MainCtrl singleton, so this action needs no reference to a canvas.
        MainCtrl.getInstance().expandFull();
    }

}
