/*
 * Checks the table sorters, the copy and select-all table actions, and the detail view against
 * three logs loaded together: the sample, a JDBC log and the October log. Every test gets a fresh
 * controller, a new shell and the loaded model from `setUp`. `tearDown` disposes the shell and
 * every widget made on it. The sorters are called directly with a null viewer, and `assertSortsBy`
 * checks that each column orders rows the way `Comparable` orders the value it shows.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import jp.co.ixnonia.endosnipe.arrowvision.ChartModel;
import jp.co.ixnonia.endosnipe.arrowvision.Fixtures;
import jp.co.ixnonia.endosnipe.arrowvision.IntervalItem;
import jp.co.ixnonia.endosnipe.arrowvision.SpanItem;
import jp.co.ixnonia.endosnipe.arrowvision.action.CopyAction;
import jp.co.ixnonia.endosnipe.arrowvision.action.SelectAllAction;
import jp.co.ixnonia.endosnipe.arrowvision.event.SelectionEvent2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The action and message tables and the detail view.
 */
public class TablesAndDetailTest
{
    private Shell shell;

    private ChartModel model;

    @Before
    public void setUp() throws Exception
    {
        Fixtures.freshController();
        this.shell = new Shell(Fixtures.display());
        // The three logs together give six visible spans, one per category, which the level order
        // below relies on.
        this.model = Fixtures.load(Fixtures.sample("sample.jvn"), Fixtures.sample("jdbc.jvn"),
                Fixtures.octoberLog());
    }

    @After
    public void tearDown()
    {
        this.shell.dispose();
    }

    @Test
    public void headerClickSortsAndSecondClickReverses()
    {
        final List<SpanItem> spans = new ArrayList<SpanItem>(this.model.getVisibleSpans());
        final LevelComparator levels = new LevelComparator();
        // The viewer argument is not needed by the comparator here, so null is passed.
        spans.sort((a, b) -> levels.compare(null, a, b));
        // The level column ranks by severity, not alphabetically: error, warn, throw, info, then
        // read and write last.
        assertEquals(Arrays.asList("error", "warn", "throw", "info", "read", "write"),
                categories(spans));
        // Reversing puts `error` at the bottom, index 5 of the six spans. A second reverse
        // restores ascending order before the next column is checked.
        levels.reverseSortDirection();
        spans.sort((a, b) -> levels.compare(null, a, b));
        assertEquals("error", spans.get(5).getCategory());
        levels.reverseSortDirection();
        assertSortsBy(levels, 2, spans, SpanItem::getEntityTime);

        final List<IntervalItem> intervals = new ArrayList<IntervalItem>(this.model.getVisibleIntervals());
        final ItemComparator items = new ItemComparator();
        // Column 4 orders intervals by duration, end time minus start time, so the first is no
        // longer than the last.
        items.setSortColumn(4);
        intervals.sort((a, b) -> items.compare(null, a, b));
        final long first = intervals.get(0).getEndTime() - intervals.get(0).getStartTime();
        final long last = intervals.get(intervals.size() - 1).getEndTime()
                - intervals.get(intervals.size() - 1).getStartTime();
        assertTrue(first <= last);
        assertSortsBy(items, 0, intervals, IntervalItem::getCategory);
        assertSortsBy(items, 1, intervals, IntervalItem::getName);
        assertSortsBy(items, 2, intervals, IntervalItem::getStartTime);
        assertSortsBy(items, 3, intervals, IntervalItem::getEndTime);
    }

    /** Sorts the rows by a column and checks that they come out in the order of what it shows. */
    private static <T, K extends Comparable<K>> void assertSortsBy(final TableSorter sorter,
            final int column, final List<T> rows, final Function<T, K> shown)
    {
        // Each key must equal its own natural sort. A column whose comparator disagrees with
        // `String` or `Long` ordering fails here.
        sorter.setSortColumn(column);
        rows.sort((a, b) -> sorter.compare(null, a, b));
        final List<K> keys = rows.stream().map(shown).collect(Collectors.toList());
        assertEquals(keys.stream().sorted().collect(Collectors.toList()), keys);
    }

    @Test
    public void copyPutsSelectedRowsAsTabbedLinesAndSelectAllSelectsEveryRow()
    {
        // `SWT.MULTI` is needed so that rows 0 and 2 can be selected together.
        final Table table = new Table(this.shell, SWT.MULTI);
        new TableColumn(table, SWT.NONE);
        new TableColumn(table, SWT.NONE);
        for (int row = 0; row < 3; row++)
        {
            new TableItem(table, SWT.NONE).setText(new String[] {"type" + row, "name" + row});
        }
        table.select(new int[] {0, 2});
        new CopyAction(table).run();
        final Clipboard clipboard = new Clipboard(Fixtures.display());
        // The clipboard is read back as text and disposed right away to release its handle.
        final String text = (String)clipboard.getContents(TextTransfer.getInstance());
        clipboard.dispose();
        final String eol = System.getProperty("line.separator");
        // Cells are joined by tabs and every row, including the last, ends with the platform line
        // separator. Row 1 is left out because it is not selected.
        assertEquals("type0\tname0" + eol + "type2\tname2" + eol, text);
        new SelectAllAction(table).run();
        assertEquals(3, table.getSelectionCount());
    }

    @Test
    public void detailShowsLogTextWithJdbcAndFullScanSqlFormatted()
    {
        final PropertyView view = new PropertyView();
        final Text text = (Text)view.createComposite(this.shell);
        final IntervalItem call = this.model.getVisibleIntervals().get(0);
        view.updateSelection(new SelectionEvent2(this, call));
        // A plain call shows its log line unchanged.
        assertEquals(call.getDescription(), text.getText());

        IntervalItem jdbc = null;
        for (final IntervalItem item : this.model.getVisibleIntervals())
        {
            // The loop keeps the last JDBC call in the list, not the first.
            if (item.getEndEntity().getName().startsWith("jdbc:") && "call".equals(item.getCategory()))
            {
                jdbc = item;
            }
        }
        view.updateSelection(new SelectionEvent2(this, jdbc));
        final String eol = System.getProperty("line.separator");
        // JDBC SQL is shown reformatted, with keywords on their own lines and selected columns
        // indented two spaces.
        assertTrue(text.getText(), text.getText().contains(eol + "SELECT" + eol + "  id," + eol));
        assertTrue(text.getText(), text.getText().contains(eol + "ORDER BY" + eol));

        SpanItem fullScan = null;
        for (final SpanItem item : this.model.getVisibleSpans())
        {
            if ("FullScan".equals(item.getTagName()))
            {
                fullScan = item;
            }
        }
        view.updateSelection(new SelectionEvent2(this, fullScan));
        // A full-scan span's SQL is reformatted too, starting on a new line right after its quoted
        // `FullScan` field.
        assertTrue(text.getText(), text.getText().contains(",\"FullScan\",\"" + eol + "SELECT" + eol));
        assertTrue(text.getText(), text.getText().contains(eol + "WHERE" + eol));
        view.dispose();
    }

    private static List<String> categories(final List<SpanItem> spans)
    {
        final List<String> list = new ArrayList<String>();
        for (final SpanItem span : spans)
        {
            list.add(span.getCategory());
        }
        return list;
    }
}
