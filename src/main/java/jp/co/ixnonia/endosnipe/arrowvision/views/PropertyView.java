/*
 * Shows a text description of the element selected in MainCtrl and clears it on reset. Span items
 * whose third CSV field is FullScan, and interval items whose fourth argument starts with jdbc:,
 * are rewritten so the SQL part is pretty-printed on its own lines by the Blanco formatter;
 * anything else is shown as is. Ctrl+A selects all text and Ctrl+F opens or raises a FindDialog
 * tied to the text control, whose open state is kept in the control's data.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views;

import blanco.commons.sql.format.BlancoSqlFormatter;
import blanco.commons.sql.format.BlancoSqlFormatterException;
import blanco.commons.sql.format.BlancoSqlRule;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import jp.co.ixnonia.endosnipe.arrowvision.IntervalItem;
import jp.co.ixnonia.endosnipe.arrowvision.MainCtrl;
import jp.co.ixnonia.endosnipe.arrowvision.SpanItem;
import jp.co.ixnonia.endosnipe.arrowvision.event.ResetEvent;
import jp.co.ixnonia.endosnipe.arrowvision.event.ResetListener;
import jp.co.ixnonia.endosnipe.arrowvision.event.SelectionEvent2;
import jp.co.ixnonia.endosnipe.arrowvision.event.SelectionListener2;
import jp.co.ixnonia.endosnipe.arrowvision.util.Messages;
import jp.co.ixnonia.endosnipe.common.util.CSVTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * ArrowVision / Property View。
 * 
 */
public class PropertyView extends BaseViewPart implements SelectionListener2, ResetListener
{
    private Text textControl;

    /**
     * Created in createComposite from a font name read from messages, size 10; owned by this view
     * and disposed in dispose.
     */
    private Font font;

    private MainCtrl mainCtrl;

    /**
     * Platform line separator; formatter output lines are rewritten to it.
     */
    private static final String lineSeparator = System.getProperty("line.separator");

    /**
     * {@inheritDoc}
     */
    @Override
    public Control createComposite(final Composite parent)
    {
        this.textControl = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);

        String propertyName = "endosnipe.arrowvision.views.PropertyView.PropertyViewFontName";
        String fontName = Messages.getMessage(propertyName);

        this.font = new Font(Display.getCurrent(), fontName, 10, SWT.NORMAL);

        this.textControl.setFont(this.font);

        this.mainCtrl = MainCtrl.getInstance();

        // Both listeners are removed again in dispose.
        this.mainCtrl.addSelectionListener(this);
        this.mainCtrl.addResetListener(this);

        this.textControl.addKeyListener(new KeyAdapter()
        {
            /**
             * {@inheritDoc}
             */
            public final void keyPressed(final KeyEvent e)
            {
                // The mask test passes whenever Ctrl is held, whatever other modifiers are down.
                if (e.keyCode == 'a' && (e.stateMask & SWT.CTRL) > 0)
                {
                    // Ctrl + A の場合、SelectAllを実行します。
                    createContextMenu();
                }
                if (e.keyCode == 'f' && (e.stateMask & SWT.CTRL) > 0)
                {
                    // Ctrl + F の場合、Find Dialog を表示します。
                    if (!(PropertyView.this.textControl.getData() instanceof FindDialog))
                    {
                        // ダイアログを生成しShowする
                        FindDialog dialog =
                                new FindDialog(PropertyView.this.textControl.getShell(),
                                        PropertyView.this.textControl);
                        PropertyView.this.textControl.setData(dialog);
                        // Returns only after the find window is closed, since the dialog runs its
                        // own event loop.
                        dialog.showSearchDialog();
                    }
                    else if (PropertyView.this.textControl.getData() instanceof FindDialog)
                    {
                        // 既にダイアログが表示されている場合は、前面化します。
                        FindDialog dialog =
                                (FindDialog)PropertyView.this.textControl.getData();
                        dialog.bringToFront();
                    }
                }
            }
        });

        return this.textControl;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose()
    {
        this.mainCtrl.removeSelectionListener(this);
        this.mainCtrl.removeResetListener(this);

        this.textControl.dispose();
        // The font was created by this view, so it is released here along with the text control.
        this.font.dispose();

        super.dispose();
    }


    /**
     * {@inheritDoc}
     */
    public void updateSelection(final SelectionEvent2 e)
    {
        String text = "";

        Object value = e.getValue();

        // A null value, or a value of any other type, leaves the text empty.
        if (value == null)
        {
            text = "";
        }
        else if (value instanceof SpanItem)
        {
            SpanItem item = (SpanItem)value;

            text = item.getDescription();

            try
            {
                // Fields one and two are skipped and the third names the entry type; with fewer
                // than three fields the exception is caught and the raw description is shown.
                CSVTokenizer tokenizer = new CSVTokenizer(text);

                tokenizer.nextToken();
                tokenizer.nextToken();

                String type = tokenizer.nextToken();

                if (type.equals("FullScan"))
                {
                    text = formatFullScan(text);
                }
            }
            catch (NoSuchElementException ex)
            {
            }
        }
        else if (value instanceof IntervalItem)
        {
            IntervalItem interval = (IntervalItem)value;

            text = interval.getDescription();

            if (interval.getArguments() != null)
            {
                // The fourth argument decides whether the SQL is formatted. getArguments must hold
                // at least four entries.
                text =
                        formatJdbcSql(text, interval.getMethodName(), interval.getArguments()
                                .get(3));
            }
        }

        this.textControl.setText(text);
    }

    /**
     * Formats only when the argument starts with the five characters jdbc:, and the length check
     * keeps substring from failing on shorter input. Example: jdbc:x passes, while abc does not
     * and the text comes back unchanged. In the passing case the method name is handed to
     * formatSqlBlock as the SQL to format.
     */
    private String formatJdbcSql(final String text, final String intervalMethod,
            final String intervalArg)
    {
        String returnText = text;
        boolean isSql = false;
        if (intervalArg.length() < 5)
        {
            isSql = false;
        }
        else
        {
            String subString = intervalArg.substring(0, 5);
            if (subString.equals("jdbc:"))
            {
                isSql = true;
            }
        }
        if (isSql)
        {
            returnText = formatSqlBlock(text, intervalMethod);
        }
        return returnText;
    }

    private String formatFullScan(final String text)
    {
        return formatSqlBlock(text, null);
    }

    /**
     * Splits the text at its first CRLF, which must exist or substring fails, and tokenizes the
     * first line as CSV. Without an argument, tokens 0 and 1 stay bare, token 2 is quoted and
     * token 3 is the SQL; with one, tokens 0 and 1 stay bare and the argument is the SQL. Example:
     * tokens a, b, FullScan, Q, e give a,b,"FullScan"," then a line with formatted Q, then a line
     * starting ","e" followed by the text from the CRLF on.
     */
    private static String formatSqlBlock(final String text, final String argument)
    {
        BlancoSqlFormatter formatter = new BlancoSqlFormatter(new BlancoSqlRule());

        int eolIndex = text.indexOf("\r\n");
        String args = text.substring(0, eolIndex);
        CSVTokenizer tokenizer = new CSVTokenizer(args);

        List<String> argsList = new ArrayList<String>();
        while (tokenizer.hasMoreTokens())
        {
            argsList.add(tokenizer.nextToken());
        }

        int startIndex;
        String commaSeparatedText;
        String innerText;
        if (argument == null)
        {
            startIndex = 3;
            commaSeparatedText =
                    argsList.get(0) + "," + argsList.get(1) + ",\"" + argsList.get(2) + "\",\"";
            innerText = argsList.get(3);
        }
        else
        {
            startIndex = 2;
            commaSeparatedText = argsList.get(0) + "," + argsList.get(1) + ",\"";
            innerText = argument;
        }

        StringBuilder builder = new StringBuilder("\"");
        // Starts one past the SQL token so it is not repeated; the builder's leading quote closes
        // the quote opened before the SQL.
        for (int index = startIndex + 1; index < argsList.size(); index++)
        {
            builder.append(",\"");
            builder.append(argsList.get(index));
            builder.append("\"");
        }

        builder.append(text.substring(eolIndex));

        String formattedText;
        try
        {
            // If the formatter rejects the SQL, it is shown unformatted instead.
            formattedText = formatter.format(innerText).replace("\n", lineSeparator);
        }
        catch (BlancoSqlFormatterException ex)
        {
            formattedText = innerText;
        }
        commaSeparatedText +=
                lineSeparator + formattedText + lineSeparator + builder.toString();

        return commaSeparatedText;
    }

    /**
     * テキストを全選択します。
     */
    private void createContextMenu()
    {
        this.textControl.selectAll();
    }

    /**
     * {@inheritDoc}
     */
    public void updateReset(final ResetEvent event)
    {
        this.textControl.setText("");
    }
}
