/*
 * Lets the user pick a database, list its Javelin logs in a table, narrow them by time range or by
 * a classifier, and choose rows to open. Choosing a database in the combo sets databaseName,
 * copies the database's log period into the date-time widgets, and enables the Filter and Show All
 * buttons. Those two buttons clear the table and refill it from JavelinLogDao. Each row carries a
 * JavelinLogEntry under the data key "JAVELIN_LOG_ENTRY". okPressed gathers the entries of the
 * selected rows into selectedEntries, which callers read through getSelectedEntries after the
 * dialog closes. Check-box, Show All and table events go through the inner controller.
 */
package jp.co.ixnonia.endosnipe.arrowvision.dialogs;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.ixnonia.endosnipe.arrowvision.EventFlowViewer;
import jp.co.ixnonia.endosnipe.arrowvision.MessageBundle;
import jp.co.ixnonia.endosnipe.arrowvision.classify.Classifier;
import jp.co.ixnonia.endosnipe.arrowvision.classify.ClassifierFactory;
import jp.co.ixnonia.endosnipe.arrowvision.classify.LogTableItem;
import jp.co.ixnonia.endosnipe.arrowvision.util.PreferenceUtil;
import jp.co.ixnonia.endosnipe.data.dao.JavelinLogDao;
import jp.co.ixnonia.endosnipe.data.db.ConnectionManager;
import jp.co.ixnonia.endosnipe.data.entity.JavelinLog;
import jp.co.ixnonia.endosnipe.data.preference.DBPreferenceUtil;
import jp.co.ixnonia.endosnipe.data.preference.DatabaseItem;
import jp.co.ixnonia.endosnipe.data.util.DataAccessorConfigUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * データベース接続用のダイアログを提供します。
 * 
 */
public final class OpenDbDialog extends TitleAreaDialog
{
    /** データベース選択のためのコンボボックス */
    private Combo databaseCombo;

    /** 時間帯検索ボタン Start */
    private Button startTimeButton;

    /** 時間帯検索ボタン End */
    private Button endTimeButton;

    /** 開始日付 */
    private DateTime startDate;

    /** 開始時刻 */
    private DateTime startTime;

    /** 終了日付 */
    private DateTime endDate;

    /** 終了時刻 */
    private DateTime endTime;

    /** フィルタボタン */
    private Button filterButton;

    /** 全てを表示ボタン */
    private Button showAllButton;

    /** ログのフィルタ */
    private Button logFilterButton;

    /** 結果表示テーブル */
    private Table logTable;

    /** 分類済みアイテムリスト */
    private List<LogTableItem> classifiedItems;

    /** このダイアログのコントローラ */
    private final OpenDbDialogController controller;

    /** 接続DB名 */
    private String databaseName;

    /** 選択されたエントリ一覧 */
    private List<JavelinLogEntry> selectedEntries;

    /**
     * コンストラクタ。
     * 
     * @param parentShell parentShell
     */
    public OpenDbDialog(final Shell parentShell)
    {
        super(parentShell);
        // Adds SWT.RESIZE to the default style so the user can enlarge the table beyond the
        // 800x600 starting size.
        this.setShellStyle(getShellStyle() | SWT.RESIZE);

        // Created here because createDialogArea registers this single listener on the three check
        // boxes, the Show All button and the table.
        this.controller = new OpenDbDialogController();
    }

    /**
     * 選択されたエントリ一覧を取得します。
     * 
     * @return selectedEntries
     */
    public final List<JavelinLogEntry> getSelectedEntries()
    {
        // Null until OK is pressed with at least one row selected, and set back to null by
        // cancelPressed.
        return selectedEntries;
    }

    /**
     * 接続DB名を取得します。
     * 
     * @return databaseName
     */
    public final String getDatabaseName()
    {
        // Null until the user picks an entry in the database combo.
        return databaseName;
    }

    /**
     * ウィンドウの初期表示サイズを取得します。
     * {@inheritDoc}
     */
    @Override
    protected final Point getInitialSize()
    {
        return new Point(800, 600);
    }

    /**
     * タイトルバーに表示される文字列を設定します。
     * {@inheritDoc}
     */
    @Override
    protected final void configureShell(final Shell newShell)
    {
        super.configureShell(newShell);

        newShell.setText(EventFlowViewer.TITLE);
    }

    /**
     * ダイアログ部分を作成します。
     * {@inheritDoc}
     */
    @Override
    protected final Control createDialogArea(final Composite parent)
    {
        // Points the shared ConnectionManager at the configured database directory before initDb
        // runs and before the database list is read for the combo.
        ConnectionManager connectionManager = ConnectionManager.getInstance();
        connectionManager.setBaseDir(DataAccessorConfigUtil.getDatabaseDirectory());
        DBPreferenceUtil.initDb();

        this.setTitle(MessageBundle.getMessage("OpenDbDialog.title"));
        this.setMessage(MessageBundle.getMessage("OpenDbDialog.message.init"));

        Composite dialogArea = (Composite)super.createDialogArea(parent);

        Composite composite = new Composite(dialogArea, SWT.NONE);
        // Six columns in total: the database label plus the combo spanning five fill the first
        // row, and the table later spans all six.
        composite.setLayout(new GridLayout(6, false));

        GridData composite_data = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(composite_data);

        Label databaseLabel = new Label(composite, SWT.NONE);
        databaseLabel.setText(MessageBundle.getMessage("OpenDbDialog.widget.db"));

        // READ_ONLY limits the text to one of the names added below, so databaseName always
        // matches a listed database.
        this.databaseCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 5;
        this.databaseCombo.setLayoutData(gd);
        List<DatabaseItem> databaseList = DataAccessorConfigUtil.getDatabaseList();
        for (DatabaseItem item : databaseList)
        {
            this.databaseCombo.add(item.getDatabaseName());
        }
        this.databaseCombo.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(final SelectionEvent e)
            {
                // This is the only place databaseName is set. syncDateTimesWithTerm then queries
                // with it, and updateButtonStates enables Filter and Show All now that it is
                // non-null.
                OpenDbDialog.this.databaseName = OpenDbDialog.this.databaseCombo.getText();
                OpenDbDialog.this.syncDateTimesWithTerm();
                OpenDbDialog.this.updateButtonStates();
            }
        });

        this.startTimeButton = new Button(composite, SWT.CHECK);
        this.startTimeButton.setText(MessageBundle.getMessage("OpenDbDialog.widget.setStartTime"));
        this.startTimeButton.addSelectionListener(this.controller);

        this.endTimeButton = new Button(composite, SWT.CHECK);
        this.endTimeButton.setText(MessageBundle.getMessage("OpenDbDialog.widget.setEndTime"));
        this.endTimeButton.addSelectionListener(this.controller);

        this.logFilterButton = new Button(composite, SWT.CHECK);
        this.logFilterButton.setText(MessageBundle.getMessage("OpenDbDialog.widget.logFilter"));
        this.logFilterButton.addSelectionListener(this.controller);
        // Each check button spans 2 cells, so together they fill the 6-column row. A GridData
        // caches its control's size, so each button gets its own.
        GridData spanData = new GridData();
        spanData.horizontalSpan = 2;
        this.startTimeButton.setLayoutData(spanData);
        this.endTimeButton.setLayoutData(GridDataFactory.copyData(spanData));
        this.logFilterButton.setLayoutData(GridDataFactory.copyData(spanData));
        // The four date and time widgets plus the Filter and Show All buttons created below make
        // up the third row of six cells.
        createDateTimeWidgets(composite);

        this.filterButton = new Button(composite, SWT.PUSH);
        this.filterButton.setText(MessageBundle.getMessage("OpenDbDialog.widget.filter"));
        this.filterButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(final SelectionEvent e)
            {
                // Filter has its own listener because the controller has no branch for this
                // button.
                filterByTerm();
            }
        });

        this.showAllButton = new Button(composite, SWT.PUSH);
        this.showAllButton.setText(MessageBundle.getMessage("OpenDbDialog.widget.showAll"));
        this.showAllButton.addSelectionListener(this.controller);

        this.logTable = new Table(composite, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER);
        this.logTable.setHeaderVisible(true);
        // The table has two selection listeners: the controller updates the message and the OK
        // state, and the one added below updates the OK state again.
        this.logTable.addSelectionListener(this.controller);
        createColumns();
        GridData data = new GridData(GridData.FILL_BOTH);
        this.logTable.setLayoutData(data);

        // Spans all six columns and grabs spare space in both directions, so resizing the dialog
        // resizes the table.
        GridData fillData = new GridData();
        fillData.horizontalSpan = 6;
        fillData.horizontalAlignment = GridData.FILL;
        fillData.grabExcessHorizontalSpace = true;
        fillData.verticalAlignment = GridData.FILL;
        fillData.grabExcessVerticalSpace = true;
        this.logTable.setLayoutData(fillData);

        this.logTable.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(final SelectionEvent e)
            {
                updateOkButton();
            }
        });

        // Filter and Show All start disabled because no database has been chosen yet.
        this.updateButtonStates();

        return dialogArea;
    }

    /**
     * 時間帯指定用の日付・時刻ウィジットを作成します。
     * 
     * @param parent 親コンポジット
     */
    private void createDateTimeWidgets(final Composite parent)
    {
        // Created in this order so they fill the row left to right: start date, start time, end
        // date, end time.
        this.startDate = new DateTime(parent, SWT.DATE);
        this.startTime = new DateTime(parent, SWT.TIME);
        this.endDate = new DateTime(parent, SWT.DATE);
        this.endTime = new DateTime(parent, SWT.TIME);
        // They stay disabled until the matching check box is ticked; the controller handles that.
        disableDateTimeWidgets();
    }

    /**
     * 指定の時間帯要素ウィジットを使用不能にします。
     */
    private void disableDateTimeWidgets()
    {
        this.startDate.setEnabled(false);
        this.startTime.setEnabled(false);
        this.endDate.setEnabled(false);
        this.endTime.setEnabled(false);
    }

    /**
     * ダイアログのコントロール状況を踏まえた上で、条件に当てはまる要素を検索し、表示します。
     */
    private void filterByTerm()
    {
        // Nothing is queried before a database has been chosen.
        if (this.databaseName == null)
        {
            return;
        }
        ConnectionManager connectionManager = ConnectionManager.getInstance();

        // Cleared before the query, so a failed or empty query leaves an empty table instead of
        // the previous result.
        clearTable();

        java.sql.Timestamp startTimestamp = null;
        java.sql.Timestamp endTimestamp = null;
        String message = null;

        if (this.startTimeButton.getSelection())
        {
            // Milliseconds are forced to 0, so the start bound is the first instant of the chosen
            // second.
            long startMillis = startMillis(this.startDate, this.startTime);
            startTimestamp = new java.sql.Timestamp(startMillis);
        }
        // An unchecked box leaves its bound null when it is passed to selectByTerm.
        if (this.endTimeButton.getSelection())
        {
            long endMillis = endMillis(this.endDate, this.endTime);
            endTimestamp = new java.sql.Timestamp(endMillis);
        }
        try
        {
            java.util.List<JavelinLog> list =
                    JavelinLogDao.selectByTerm(this.databaseName, startTimestamp, endTimestamp);
            // An empty result is reported as an error rather than shown as an empty table with the
            // normal prompt.
            if (list.size() > 0)
            {
                populateTable(list);
            }
            else
            {
                message = "OpenDbDialog.error.empty";
            }
        }
        catch (SQLException ex)
        {
            // Every SQLException is shown with the invalidUrl message; the exception's own text is
            // not displayed.
            message = "OpenDbDialog.error.invalidUrl";
        }

        if (message != null)
        {
            this.setErrorMessage(MessageBundle.getMessage(message));
        }
        else
        {
            this.setErrorMessage(null);
            this.setMessage(MessageBundle.getMessage("OpenDbDialog.message.selectItem"));
        }

        // If the classifier box is still ticked, the filter is reapplied to the fresh rows, which
        // also replaces classifiedItems with the new unfiltered rows.
        if (this.logFilterButton.getSelection() == true)
        {
            applyClassifyFilter();
        }

        // Clearing the table dropped any selection, so this normally disables OK again.
        this.updateOkButton();
    }

    /**
     * 全てのログを検索し、表示します。
     */
    private void loadAllLogs()
    {
        if (this.databaseName == null)
        {
            return;
        }
        ConnectionManager connectionManager = ConnectionManager.getInstance();

        clearTable();

        String message = null;
        try
        {
            // Same flow as filterByTerm, except there are no time bounds and selectAll is used.
            java.util.List<JavelinLog> list = JavelinLogDao.selectAll(this.databaseName);
            if (list.size() > 0)
            {
                populateTable(list);
            }
            else
            {
                message = "OpenDbDialog.error.empty";
            }
        }
        catch (SQLException ex)
        {
            message = "OpenDbDialog.error.invalidUrl";
        }

        if (message != null)
        {
            this.setErrorMessage(MessageBundle.getMessage(message));
        }
        else
        {
            this.setErrorMessage(null);
            this.setMessage(MessageBundle.getMessage("OpenDbDialog.message.selectItem"));
        }

        if (this.logFilterButton.getSelection() == true)
        {
            applyClassifyFilter();
        }

        this.updateOkButton();
    }

    /**
     * テーブルの内容を分類し、分類器が残したエントリのみを表示します。
     */
    private void applyClassifyFilter()
    {
        TableItem[] currentItems = this.logTable.getItems();
        List<TableItem> filteredItems = new ArrayList<TableItem>();
        // Rebuilt as a copy of every row currently shown, taken before filtering, so that
        // unticking the filter box can restore them through showClassifiedItems.
        this.classifiedItems = new ArrayList<LogTableItem>();
        for (TableItem item : currentItems)
        {
            filteredItems.add(item);
            LogTableItem logTableItem = new LogTableItem(item);
            this.classifiedItems.add(logTableItem);
            logTableItem.setData("JAVELIN_LOG_ENTRY", item.getData("JAVELIN_LOG_ENTRY"));
        }

        // 同じ呼び出し先クラス・メソッド名のエントリをグループ化するためのマップ
        Map<String, List<TableItem>> groupedItems = new HashMap<String, List<TableItem>>();
        // Groups rows by callee class and callee name. Two rows with class com.Foo and method bar
        // share the key com.Foo#bar, and rows with both cells empty share the key #.
        for (TableItem item : currentItems)
        {
            String key = buildGroupKey(item);
            List<TableItem> list = groupedItems.get(key);
            if (list == null)
            {
                list = new ArrayList<TableItem>();
                groupedItems.put(key, list);
            }
            list.add(item);
        }

        List<TableItem> outItems = new ArrayList<TableItem>();
        for (List<TableItem> list : groupedItems.values())
        {
            // Each group gets its own classifier, chosen by ClassifierFactory from that group's
            // rows, and the rows it returns are kept.
            Classifier classifier = ClassifierFactory.getClassifier(list);
            outItems.addAll(classifier.classify(list));
        }
        // retainAll keeps filteredItems in table order and drops every row that no classifier
        // returned.
        filteredItems.retainAll(outItems);

        // The surviving rows are wrapped before showClassifiedItems calls removeAll, which
        // disposes every TableItem in the table.
        List<LogTableItem> items = new ArrayList<LogTableItem>();
        for (TableItem item : filteredItems)
        {
            LogTableItem logTableItem = new LogTableItem(item);
            logTableItem.setData("JAVELIN_LOG_ENTRY", item.getData("JAVELIN_LOG_ENTRY"));
            items.add(logTableItem);
        }
        showClassifiedItems(items);
    }

    /**
     * Builds the grouping key from the callee class (column 2) and the callee name (column 3),
     * joined by #.
     */
    private static String buildGroupKey(final TableItem item)
    {
        StringBuffer key = new StringBuffer();
        key.append(item.getText(2));
        key.append("#");
        key.append(item.getText(3));
        return key.toString();
    }

    /**
     * テーブルをクリアします。
     */
    private void clearTable()
    {
        // removeAll disposes the rows, so TableItem references taken earlier can no longer be
        // read.
        this.logTable.removeAll();
    }

    /**
     * 指定のDateTimeから、1/1000秒単位の経過時間を取得します。
     * 
     * @param date 日付型ウィジット
     * @param time 時刻型ウィジット
     * @return ミリ秒単位の時刻（ミリ秒部分は0）
     */
    private static long startMillis(final DateTime date, final DateTime time)
    {
        // Calendar.getInstance starts from the current time in the default time zone. Every field
        // from year to millisecond is then overwritten, so only the zone carries through.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, date.getYear());
        // No offset is needed because SWT DateTime months and Calendar.MONTH both count January as
        // 0.
        cal.set(Calendar.MONTH, date.getMonth());
        cal.set(Calendar.DAY_OF_MONTH, date.getDay());
        cal.set(Calendar.HOUR_OF_DAY, time.getHours());
        cal.set(Calendar.MINUTE, time.getMinutes());
        cal.set(Calendar.SECOND, time.getSeconds());
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * 指定のDateTimeから、1/1000秒単位の経過時間を取得します。
     * 
     * @param date 日付型ウィジット
     * @param time 時刻型ウィジット
     * @return ミリ秒単位の時刻（ミリ秒部分は999）
     */
    private static long endMillis(final DateTime date, final DateTime time)
    {
        // Same as startMillis except the milliseconds are 999, so an end of 10:15:30 becomes
        // 10:15:30.999 and still covers log times within that second.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, date.getYear());
        cal.set(Calendar.MONTH, date.getMonth());
        cal.set(Calendar.DAY_OF_MONTH, date.getDay());
        cal.set(Calendar.HOUR_OF_DAY, time.getHours());
        cal.set(Calendar.MINUTE, time.getMinutes());
        cal.set(Calendar.SECOND, time.getSeconds());
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTimeInMillis();
    }

    /**
     * ダイアログの領域を設定します。
     * {@inheritDoc}
     */
    @Override
    protected final void initializeBounds()
    {
        super.initializeBounds();

        // The OK button is created in the button bar after createDialogArea has run, so its first
        // enabled state can only be set here, once the button exists.
        this.updateOkButton();
    }

    /**
     * 結果表示テーブルのヘッダ行を追加します。
     */
    private void createColumns()
    {
        // Column order fixes the indices that populateTable, buildGroupKey and showClassifiedItems
        // use: 0 start, 1 end, 2 callee class, 3 callee name, 4 duration, 5 thread.
        TableColumn tc = new TableColumn(this.logTable, SWT.NONE);
        tc.setText(MessageBundle.getMessage("OpenDbDialog.table.column.startTime"));
        tc.setWidth(140);

        tc = new TableColumn(this.logTable, SWT.NONE);
        tc.setText(MessageBundle.getMessage("OpenDbDialog.table.column.endTime"));
        tc.setWidth(140);

        tc = new TableColumn(this.logTable, SWT.NONE);
        tc.setText(MessageBundle.getMessage("OpenDbDialog.table.column.calleeClassName"));
        tc.setWidth(140);

        tc = new TableColumn(this.logTable, SWT.NONE);
        tc.setText(MessageBundle.getMessage("OpenDbDialog.table.column.calleeName"));
        tc.setWidth(140);

        tc = new TableColumn(this.logTable, SWT.NONE);
        tc.setText(MessageBundle.getMessage("OpenDbDialog.table.column.duration"));
        tc.setWidth(140);

        tc = new TableColumn(this.logTable, SWT.NONE);
        tc.setText(MessageBundle.getMessage("OpenDbDialog.table.column.threadName"));
        tc.setWidth(140);
    }

    /**
     * 結果表示テーブルの内容表示を更新します。
     * データを元にテーブルを構成します。
     * 
     * @param list 結果表示テーブルの元となるログリスト
     */
    private void populateTable(final List<JavelinLog> list)
    {
        for (JavelinLog javelinLog : list)
        {
            // Each row keeps its JavelinLogEntry as widget data; okPressed reads it back, and the
            // classifier path copies it onto the rebuilt rows.
            TableItem item = new TableItem(this.logTable, SWT.NONE);
            JavelinLogEntry entry =
                    new JavelinLogEntry(javelinLog.logId, javelinLog.logFileName);
            item.setData("JAVELIN_LOG_ENTRY", entry);

            // Null fields are skipped, leaving those cells empty. elapsedTime is a primitive long,
            // so the duration cell is always written.
            if (javelinLog.startTime != null)
            {
                item.setText(0, javelinLog.startTime.toString());
            }
            if (javelinLog.endTime != null)
            {
                item.setText(1, javelinLog.endTime.toString());
            }
            if (javelinLog.calleeClass != null)
            {
                item.setText(2, javelinLog.calleeClass);
            }
            if (javelinLog.calleeName != null)
            {
                item.setText(3, javelinLog.calleeName);
            }
            item.setText(4, Long.toString(javelinLog.elapsedTime));
            if (javelinLog.threadName != null)
            {
                item.setText(5, javelinLog.threadName);
            }
        }
    }

    /**
     * 指定されたアイテムでテーブルの内容を置き換えます。
     * 
     * @param items 表示するアイテム
     */
    private void showClassifiedItems(final List<LogTableItem> items)
    {
        this.logTable.removeAll();
        for (LogTableItem item : items)
        {
            TableItem tableItem = new TableItem(logTable, SWT.NULL);
            // The entry data is carried over so that OK still works on rows shown after
            // classification.
            tableItem.setData("JAVELIN_LOG_ENTRY", item.getData("JAVELIN_LOG_ENTRY"));
            // The loop runs over the table's column count, and the switch handles indices 0 to 5,
            // matching the six columns made by createColumns.
            for (int column = 0; column < this.logTable.getColumnCount(); column++)
            {
                switch (column)
                {
                case 0:
                    tableItem.setText(0, item.getStartTime());
                    break;
                case 1:
                    tableItem.setText(1, item.getEndTime());
                    break;
                case 2:
                    tableItem.setText(2, item.getCalleeClassName());
                    break;
                case 3:
                    tableItem.setText(3, item.getCalleeName());
                    break;
                case 4:
                    tableItem.setText(4, item.getDuration());
                    break;
                case 5:
                    tableItem.setText(5, item.getThreadName());
                    break;
                }
            }
        }
    }

    /**
     * 選択されたデータベース名を保存し、
     * 選択されたエントリを保持します。
     * {@inheritDoc}
     */
    @Override
    protected final void okPressed()
    {
        // With nothing selected, the dialog stays open and selectedEntries is left unchanged.
        if (this.logTable.getSelectionCount() == 0)
        {
            return;
        }

        String path = this.databaseCombo.getText();
        // The combo text, which is a database name, is what gets stored through setDatabaseDir.
        PreferenceUtil.setDatabaseDir(path);

        // A fresh list is built on each OK, in the table's selection order.
        selectedEntries = new ArrayList<JavelinLogEntry>();
        TableItem[] selection = logTable.getSelection();
        for (TableItem item : selection)
        {
            JavelinLogEntry entry = (JavelinLogEntry)item.getData("JAVELIN_LOG_ENTRY");
            selectedEntries.add(entry);
        }

        super.okPressed();
    }

    /**
     * 選択されたエントリをクリアした後、
     * ダイアログを終了します。
     * {@inheritDoc}
     */
    @Override
    protected final void cancelPressed()
    {
        // Set to null so callers can tell a cancelled dialog from one closed with OK.
        this.selectedEntries = null;

        super.cancelPressed();
    }

    /**
     * ダイアログ表示メッセージを切り替え、
     * OKボタンの有効/無効を切り替えます。
     */
    private void updateMessage()
    {
        String message;
        boolean enable;

        // Called by the controller on table selection. With no rows selected, the prompt asks for
        // a selection and OK is disabled; otherwise it asks the user to press OK.
        if (this.logTable.getSelectionCount() == 0)
        {
            message = "OpenDbDialog.message.selectItem";
            enable = false;
        }
        else
        {
            message = "OpenDbDialog.message.pressOk";
            enable = true;
        }
        this.setErrorMessage(null);
        this.setMessage(MessageBundle.getMessage(message));
        this.setOkEnabled(enable);
    }

    /**
     * OKボタンの有効/無効を切り替えます。
     * 
     * @param enable {@code true}の場合は有効、{@code false}の場合は無効となる。
     */
    private void setOkEnabled(final boolean enable)
    {
        // getButton returns null before the button bar is created, so this is only reached from
        // initializeBounds onward.
        getButton(IDialogConstants.OK_ID).setEnabled(enable);
    }

    /**
     * ダイアログの時刻関連パラメータを同期します。
     */
    private void syncDateTimesWithTerm()
    {
        Timestamp[] times;
        String message = null;
        try
        {
            // getLogTerm must return exactly two non-null timestamps: the first is copied into the
            // start widgets and the second into the end widgets. Any other result is shown as an
            // empty-database error.
            times = JavelinLogDao.getLogTerm(this.databaseName);

            if (times.length != 2 || times[0] == null || times[1] == null)
            {
                message = "OpenDbDialog.error.empty";
            }
            else
            {
                Calendar cal1 = Calendar.getInstance();
                Calendar cal2 = Calendar.getInstance();
                cal1.setTime(times[0]);
                cal2.setTime(times[1]);

                // Values are written even while the widgets are disabled, so ticking a time check
                // box later starts from the period getLogTerm reported.
                this.startDate.setDate(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH),
                        cal1.get(Calendar.DAY_OF_MONTH));
                this.startTime.setHours(cal1.get(Calendar.HOUR_OF_DAY));
                this.startTime.setMinutes(cal1.get(Calendar.MINUTE));
                this.startTime.setSeconds(cal1.get(Calendar.SECOND));

                this.endDate.setDate(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH),
                        cal2.get(Calendar.DAY_OF_MONTH));
                this.endTime.setHours(cal2.get(Calendar.HOUR_OF_DAY));
                this.endTime.setMinutes(cal2.get(Calendar.MINUTE));
                this.endTime.setSeconds(cal2.get(Calendar.SECOND));

                this.setErrorMessage(null);
            }
        }
        catch (SQLException e)
        {
            // A query failure keeps whatever values the date-time widgets already held and only
            // shows the database error.
            message = "Common.DatabaseError";
        }

        if (message != null)
        {
            this.setErrorMessage(MessageBundle.getMessage(message));
        }
    }

    /**
     * ボタンの有効/無効を切り替えます。
     */
    private void updateButtonStates()
    {
        // Filter and Show All both need a database, so they are enabled exactly when databaseName
        // is non-null.
        boolean isSet = this.databaseName != null ? true : false;
        this.filterButton.setEnabled(isSet);
        this.showAllButton.setEnabled(isSet);
    }

    /**
     * OKボタンの状態を切り替えます。
     */
    private void updateOkButton()
    {
        setOkEnabled(logTable.getSelectionCount() > 0);
    }

    /**
     * Immutable pair of a log's id and file name, attached to each table row and handed back to
     * callers through getSelectedEntries.
     */
    public static final class JavelinLogEntry
    {
        /** ログキー */
        private final long logId;

        /** ログファイル名 */
        private final String logFileName;

        public JavelinLogEntry(final long logId, final String logFileName)
        {
            this.logId = logId;
            this.logFileName = logFileName;
        }

        public final long getLogId()
        {
            return logId;
        }

        public final String getLogFileName()
        {
            return logFileName;
        }
    }

    /**
     * このダイアログのコントローラ。
     */
    private final class OpenDbDialogController implements ModifyListener, SelectionListener
    {

        /**
         * {@inheritDoc}
         */
        public final void widgetDefaultSelected(final SelectionEvent e)
        {
            // 何もしない
        }

        /**
         * {@inheritDoc}
         * 基本的なユーザ操作に応じて動作します。
         */
        public final void widgetSelected(final SelectionEvent e)
        {
            // Dispatches on the widget that fired. Table selection refreshes the message, each
            // time check box enables its date and time pair, the log filter box classifies or
            // restores the rows, and Show All reloads.
            if (e.widget == OpenDbDialog.this.logTable)
            {
                updateMessage();
            }
            else if (e.widget == OpenDbDialog.this.startTimeButton)
            {
                boolean startEnabled = OpenDbDialog.this.startTimeButton.getSelection();
                OpenDbDialog.this.startDate.setEnabled(startEnabled);
                OpenDbDialog.this.startTime.setEnabled(startEnabled);
            }
            else if (e.widget == OpenDbDialog.this.endTimeButton)
            {
                boolean endEnabled = OpenDbDialog.this.endTimeButton.getSelection();
                OpenDbDialog.this.endDate.setEnabled(endEnabled);
                OpenDbDialog.this.endTime.setEnabled(endEnabled);
            }
            else if (e.widget == OpenDbDialog.this.logFilterButton)
            {
                // Ticking classifies the rows now shown. Unticking puts back the unfiltered copy
                // saved in classifiedItems by the last classification.
                if (OpenDbDialog.this.logFilterButton.getSelection() == true)
                {
                    applyClassifyFilter();
                }
                else
                {
                    showClassifiedItems(OpenDbDialog.this.classifiedItems);
                }
            }
            else if (e.widget == OpenDbDialog.this.showAllButton)
            {
                loadAllLogs();
                // After everything is loaded, both time check boxes are cleared and the date-time
                // widgets disabled, so the controls no longer suggest a time range.
                OpenDbDialog.this.startTimeButton.setSelection(false);
                OpenDbDialog.this.endTimeButton.setSelection(false);
                disableDateTimeWidgets();
            }
        }

        /**
         * {@inheritDoc}
         */
        public final void modifyText(ModifyEvent e)
        {
            // 何もしない
        }
    }
}
