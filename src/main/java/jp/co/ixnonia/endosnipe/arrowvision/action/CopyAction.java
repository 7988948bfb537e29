/*
 * Action that copies the selected rows of one table to the system clipboard as text, one line per
 * row with its column texts separated by tabs.
 */
package jp.co.ixnonia.endosnipe.arrowvision.action;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Copies a table's selected rows to the clipboard as text: a line per row, its columns' texts
 * separated by tabs.
 */
public class CopyAction extends Action
{
    private final Table table;

    /**
     * @param table the table
     */
    public CopyAction(final Table table)
    {
        this.table = table;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run()
    {
        final TableItem[] items = this.table.getSelection();
        // With nothing selected the clipboard is left untouched.
        if (items.length == 0)
        {
            return;
        }
        final String lineSeparator = System.getProperty("line.separator");
        final int columns = this.table.getColumnCount();
        final StringBuilder text = new StringBuilder();
        for (final TableItem item : items)
        {
            for (int column = 0; column < columns; column++)
            {
                // Tabs go only between columns, so a row whose three columns read a, b and c
                // becomes a, tab, b, tab, c.
                if (column > 0)
                {
                    text.append('\t');
                }
                text.append(item.getText(column));
            }
            // Every row, the last included, ends with the platform's line separator.
            text.append(lineSeparator);
        }
        final Clipboard clipboard = new Clipboard(this.table.getDisplay());
        try
        {
            clipboard.setContents(new Object[] {text.toString()},
                    new Transfer[] {TextTransfer.getInstance()});
        }
        finally
        {
            // The clipboard holds a native resource, so it is disposed even when setting the
            // contents fails.
            clipboard.dispose();
        }
    }
}
