/*
 * Provides a small find window over a multi-line Text: each Enter or button press selects the next
 * occurrence of the typed string, starting at searchOffset, which a hit moves to the hit's end and
 * a miss resets to zero. Clicking in the target text moves searchOffset to the caret.
 * showSearchDialog runs its own event loop until the window closes and then clears the target
 * text's data, which PropertyView uses to tell whether a dialog is open.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 詳細ビューの指定文字列を検索するダイアログクラスです。
 * 
 */
public final class FindDialog extends Dialog
{
    Text targetText;

    /**
     * Index in the target text where the next search starts; written by the mouse listener, by
     * hits and by misses.
     */
    private int searchOffset;

    private Text searchField;

    private Shell searchShell;

    /**
     * FindDialogを生成する。
     * 
     * @param parent 親シェル
     * @param targetText 詳細ビューのText部
     */
    public FindDialog(final Shell parent, final Text targetText)
    {
        super(parent, SWT.DIALOG_TRIM);
        this.targetText = targetText;
        this.searchOffset = 0;

        // 詳細ビューのText部にマウスリスナーを追加する。
        this.targetText.addMouseListener(new MouseAdapter()
        {
            /**
             * マウスダウン時に検索開始位置を変更する。
             */
            public final void mouseDown(final MouseEvent e)
            {
                // Each click in the text restarts searching from wherever the caret lands.
                searchOffset = targetText.getCaretPosition();

            }
        });
    }

    /**
     * 検索ダイアログを表示します。
     */
    public final void showSearchDialog()
    {
        this.searchShell = new Shell(getParent(), getStyle());
        this.searchShell.setText("\u8a73\u7d30\u30d3\u30e5\u30fc\u306e\u691c\u7d22");
        this.searchShell.setLayout(new GridLayout(2, false));

        // 検索文字列ラベル
        new Label(this.searchShell, SWT.NONE)
                .setText("\u691c\u7d22\u6587\u5b57\u5217\uff1a");
        // 検索文字列テキストフィールド
        this.searchField = new Text(this.searchShell, SWT.BORDER | SWT.SINGLE);
        // Input is capped at 127 characters.
        this.searchField.setTextLimit(127);
        this.searchField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        this.searchField.addSelectionListener(new SelectionAdapter()
        {
            /**
             * テキストフィールドでのエンターキー押下での検索。
             */
            public final void widgetDefaultSelected(final SelectionEvent e)
            {
                findText(searchField.getText(), true);
            }
        });

        // Empty filler label takes the first of the two grid columns so the button sits in the
        // second.
        new Label(this.searchShell, SWT.NONE).setText(""); //$NON-NLS-1$

        Button button = new Button(this.searchShell, SWT.PUSH);
        button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        button.setText("\u691c\u7d22\uff08Enter\uff09");
        button.addSelectionListener(new SelectionAdapter()
        {
            /**
             * 検索ボタン押下での検索。
             */
            public final void widgetSelected(final SelectionEvent e)
            {
                findText(searchField.getText(), true);
            }
        });

        // サイズ変更
        this.searchShell.setSize(250, 80);
        this.searchShell.open();

        Display display = getParent().getDisplay();
        // Blocks the caller, dispatching events until the find window is closed.
        while (!this.searchShell.isDisposed())
        {
            if (!display.readAndDispatch())
            {
                display.sleep();
            }
        }
        // Clearing the data lets the next Ctrl+F in PropertyView build a fresh dialog.
        this.targetText.setData(null);
    }

    /**
     * With the flag true, a plain indexOf search runs from searchOffset; with false nothing
     * happens. Example: in abcabc, looking for bc from 0 selects 1 to 3 and sets the offset to 3,
     * the next search selects 4 to 6 and sets 6, and the third finds nothing, clears the selection
     * and goes back to 0.
     */
    private void findText(final String target, final boolean regexSearch)
    {
        if (regexSearch)
        {
            // 検索
            int findIndex;

            String text = this.targetText.getText();
            if ((findIndex = text.indexOf(target, this.searchOffset)) != -1)
            {
                // 見つかった場合
                int targetLength = target.length();
                this.targetText.setSelection(findIndex, findIndex + targetLength);
                // 次の検索は見つかった文字列の終わりから。
                this.searchOffset = findIndex + targetLength;
            }
            else
            {
                // 範囲選択を解除
                this.targetText.setSelection(0);
                // 見つからなかった場合
                // 次の検索はテキストの最初から。
                resetSearchOffset();
            }
        }
    }

    /**
     * ダイアログを前面に表示します。
     */
    public final void bringToFront()
    {
        // Needs showSearchDialog to have created the shell first.
        this.searchShell.forceActive();
    }

    /**
     * 検索開始位置をリセットします。
     */
    private void resetSearchOffset()
    {
        this.searchOffset = 0;
    }

}
