/*
 * Menu action that lets the user choose logs in a database dialog and hands MainCtrl one accessor
 * per chosen log for parsing.
 */
package jp.co.ixnonia.endosnipe.arrowvision.action;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixnonia.endosnipe.arrowvision.MainCtrl;
import jp.co.ixnonia.endosnipe.arrowvision.data.JavelinLogDatabaseAccessor;
import jp.co.ixnonia.endosnipe.arrowvision.dialogs.OpenDbDialog;
import jp.co.ixnonia.endosnipe.common.parser.JavelinLogAccessor;
import jp.co.ixnonia.endosnipe.data.util.DataAccessorConfigUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * File &gt; Open from database...: opens the database dialog and loads the logs chosen there.
 */
public class OpenDbAction extends Action
{
    private final Shell shell;

    /**
     * @param shell the parent of the dialog
     */
    public OpenDbAction(final Shell shell)
    {
        super("Open from &database...");
        this.shell = shell;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run()
    {
        final OpenDbDialog dialog = new OpenDbDialog(this.shell);
        // Cancelling or closing the dialog loads nothing.
        if (dialog.open() != Window.OK)
        {
            return;
        }
        final List<JavelinLogAccessor> accessors = new ArrayList<JavelinLogAccessor>();
        for (final OpenDbDialog.JavelinLogEntry entry : dialog.getSelectedEntries())
        {
            // Each accessor reads one log file of the chosen database in the configured database
            // directory; all of them share the same database name.
            accessors.add(new JavelinLogDatabaseAccessor(DataAccessorConfigUtil.getDatabaseDirectory(),
                    dialog.getDatabaseName(), entry.getLogFileName()));
        }
        // All selected logs go to the controller in a single call, in the order the dialog returns
        // them; an empty selection passes an empty list.
        MainCtrl.getInstance().parseLogFacade(accessors);
    }
}
