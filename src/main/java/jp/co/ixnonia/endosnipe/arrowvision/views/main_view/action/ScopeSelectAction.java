/*
 * Keeps the MainCanvas passed to its constructor and, when run, switches that canvas into range
 * mode. The label, tooltip and collapse icon are set once at construction from MessageBundle keys
 * and a resource located by FileCollector.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views.main_view.action;

import jp.co.ixnonia.endosnipe.arrowvision.MessageBundle;
import jp.co.ixnonia.endosnipe.arrowvision.util.FileCollector;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.MainCanvas;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * スコープ選択アクションクラスです。
 */
public final class ScopeSelectAction extends Action
{
    /** ビュー */
    private final MainCanvas view;

    /**
     * コンストラクタ。
     * 
     * @param view メインキャンバス
     */
    public ScopeSelectAction(final MainCanvas view)
    {
        // The canvas is held for the action's whole life; a null view would only fail once the
        // action is triggered.
        this.view = view;
        this.setText(MessageBundle.getMessage("ScopeSelectAction.ScopeSelectCtrl"));
        // ToolTip文言の登録
        this.setToolTipText(MessageBundle.getMessage("ScopeSelectAction.ScopeSelectToolTip"));
        this.setEnabled(true);
        ImageDescriptor imageDes = ImageDescriptor.createFromURL(FileCollector
                .findResource("image/collapse.gif"));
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
        // Only turns range mode on; this class never turns it off.
        view.setRangeMode(true);
    }

}
