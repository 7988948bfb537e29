package jp.co.ixnonia.endosnipe.arrowvision.action;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Table;

/**
 * Selects every row of a table.
 */
public class SelectAllAction extends Action
{
    private final Table table;

    /**
     * @param table the table
     */
    public SelectAllAction(final Table table)
    {
        this.table = table;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run()
    {
        this.table.selectAll();
    }
}
