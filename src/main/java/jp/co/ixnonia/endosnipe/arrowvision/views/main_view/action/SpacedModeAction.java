/*
 * Check-box action that copies its checked state into MainCtrl's spaced mode each time it runs.
 * The constructor passes the label and the AS_CHECK_BOX style to the super constructor, then sets
 * the tooltip, the enabled flag and the icon.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views.main_view.action;

import jp.co.ixnonia.endosnipe.arrowvision.MainCtrl;
import jp.co.ixnonia.endosnipe.arrowvision.MessageBundle;
import jp.co.ixnonia.endosnipe.arrowvision.util.FileCollector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * スペース間モードのアクションクラス。
 */
public final class SpacedModeAction extends Action
{
    /**
     * コンストラクタ。
     */
    public SpacedModeAction()
    {
        // With AS_CHECK_BOX, JFace toggles the checked state before calling run, so run reads the
        // new state.
        super(MessageBundle.getMessage("SpacedModeAction.SpacedMode"), Action.AS_CHECK_BOX);

        // ToolTip文言の登録
        this.setToolTipText(MessageBundle.getMessage("SpacedModeAction.SpacedModeToolTip"));
        // ActionImageの登録
        this.setEnabled(true);
        ImageDescriptor imageDes =
                ImageDescriptor.createFromURL(FileCollector.findResource("image/spaced_mode.gif"));
        this.setImageDescriptor(imageDes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void run()
    {
        boolean isChecked = this.isChecked();

        // Passes the state on unchanged: checked turns spaced mode on, unchecked turns it off.
        MainCtrl.getInstance().setSpacedMode(isChecked);
    }
}
