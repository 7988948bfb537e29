/*
 * A menu or toolbar action that either enables or disables the items selected in a
 * CheckableBaseView. The constructor's flag fixes which of the two it does, along with its label,
 * tooltip and icon. run then passes the view's current selection and that flag back to the view's
 * check method.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views;

import jp.co.ixnonia.endosnipe.arrowvision.util.FileCollector;
import jp.co.ixnonia.endosnipe.arrowvision.util.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * リストアイテムの有効無効を切替。
 */
public final class CheckStateChangeAction extends Action
{
    private final CheckableBaseView target;
    private final boolean checked;

    /**
     * @param target 対象。
     * @param checked true:有効 false:無効
     */
    public CheckStateChangeAction(final CheckableBaseView target, final boolean checked)
    {
        super();
        this.target = target;
        this.checked = checked;

        // Both branches use the message as text and tooltip and leave the action enabled. They
        // differ only in the message key and the image file.
        if (checked == true)
        {
            final String label = Messages
                    .getMessage("endosnipe.arrowvision.views.CheckStateChangeAction.EnabledLabel");
            this.setText(label);
            this.setToolTipText(label);
            this.setEnabled(true);
            this.setImageDescriptor(ImageDescriptor.createFromURL(FileCollector
                    .findResource("image/enabled.gif")));

        }
        else
        {
            final String label = Messages
                    .getMessage("endosnipe.arrowvision.views.CheckStateChangeAction.DisabledLabel");
            this.setText(label);
            this.setToolTipText(label);
            this.setEnabled(true);
            this.setImageDescriptor(ImageDescriptor.createFromURL(FileCollector
                    .findResource("image/disabled.gif")));
        }
    }

    /**
     * {@inheritDoc}
     */
    public final void run()
    {
        // The selection is read when the action runs, not when it is built, so one instance serves
        // every later selection.
        final Object[] selectedItems = this.target.getSelection();
        this.target.check(selectedItems, this.checked);
    }
}
