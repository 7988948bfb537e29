/*
 * Checks that trace logs stored in per-name databases can be listed, queried by time term, picked
 * in the open-database dialog, classified by duration and loaded into the chart views. Before each
 * test, the log collector fills a fresh temporary directory with two databases, and that directory
 * is set both as a system property and as the connection manager's base directory, which every
 * later lookup depends on. After each test the property is cleared.
 */
package jp.co.ixnonia.endosnipe.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jp.co.ixnonia.endosnipe.arrowvision.ChartModel;
import jp.co.ixnonia.endosnipe.arrowvision.Fixtures;
import jp.co.ixnonia.endosnipe.arrowvision.MainCtrl;
import jp.co.ixnonia.endosnipe.arrowvision.classify.ClassifierFactory;
import jp.co.ixnonia.endosnipe.arrowvision.data.JavelinLogDatabaseAccessor;
import jp.co.ixnonia.endosnipe.arrowvision.dialogs.OpenDbDialog;
import jp.co.ixnonia.endosnipe.arrowvision.progress.FileReadTask;
import jp.co.ixnonia.endosnipe.collector.JavelinLogCollector;
import jp.co.ixnonia.endosnipe.common.parser.JavelinLogAccessor;
import jp.co.ixnonia.endosnipe.common.util.NormalDateFormatter;
import jp.co.ixnonia.endosnipe.data.dao.JavelinLogDao;
import jp.co.ixnonia.endosnipe.data.db.ConnectionManager;
import jp.co.ixnonia.endosnipe.data.entity.JavelinLog;
import jp.co.ixnonia.endosnipe.data.preference.DatabaseItem;
import jp.co.ixnonia.endosnipe.data.util.DataAccessorConfigUtil;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Logs stored in databases: the data layer, the database accessor and the log classifier.
 */
public class DatabaseTest
{
    private String directory;

    @Before
    public void setUp() throws Exception
    {
        // A new directory per test keeps databases written by earlier tests or runs out of the
        // listings.
        this.directory = Files.createTempDirectory("arrowvision-db").toString();
        System.setProperty(DataAccessorConfigUtil.DATABASE_DIR_PROPERTY, this.directory);
        // The property has to be set first, because the base directory is read back from it here.
        ConnectionManager.getInstance().setBaseDir(DataAccessorConfigUtil.getDatabaseDirectory());
        final String sample = Fixtures.sample("sample.jvn").getPath();
        final String jdbc = Fixtures.sample("jdbc.jvn").getPath();
        // The collector stores one row per file, built from the file's first call and its matching
        // return. This gives "shop" two rows, sample.jvn then jdbc.jvn, and "other" only jdbc.jvn.
        JavelinLogCollector.main(new String[] {this.directory, "shop", sample, jdbc});
        JavelinLogCollector.main(new String[] {this.directory, "other", jdbc});
    }

    @After
    public void tearDown()
    {
        // Only the property is undone; the temporary directory and its database files remain.
        System.clearProperty(DataAccessorConfigUtil.DATABASE_DIR_PROPERTY);
    }

    /**
     * Parses text in the formatter's pattern, for example "2026/12/01 10:00:00.000", to the
     * millisecond.
     */
    private static Timestamp time(final String text) throws Exception
    {
        return new Timestamp(NormalDateFormatter.parse(text).getTime());
    }

    @Test
    public void databasesAndTheirLogsAreListed() throws Exception
    {
        final List<String> names = new ArrayList<String>();
        for (final DatabaseItem item : DataAccessorConfigUtil.getDatabaseList())
        {
            names.add(item.getDatabaseName());
        }
        // The list comes back sorted by name, so "other" comes before "shop" even though "shop"
        // was created first.
        assertEquals(Arrays.asList("other", "shop"), names);
        // term[0] is the earliest start among the database's rows and term[1] the latest end.
        final Timestamp[] term = JavelinLogDao.getLogTerm("shop");
        assertEquals(time("2026/12/01 10:00:00.000"), term[0]);
        assertEquals(time("2026/12/01 11:00:00.040"), term[1]);
        final List<JavelinLog> logs = JavelinLogDao.selectAll("shop");
        assertEquals(2, logs.size());
        final JavelinLog first = logs.get(0);
        assertEquals("sample.jvn", first.logFileName);
        assertEquals("com.example.shop.OrderService", first.calleeClass);
        assertEquals("placeOrder", first.calleeName);
        // The elapsed time is the return's time minus the call's time in milliseconds, as the
        // collector computes it.
        assertEquals(45, first.elapsedTime);
        assertEquals("main", first.threadName);
    }

    @Test
    public void termSelectsLogsWithinIt() throws Exception
    {
        // A null bound leaves that side of the term open. Starting at 10:30 leaves jdbc.jvn first.
        assertEquals("jdbc.jvn",
                JavelinLogDao.selectByTerm("shop", time("2026/12/01 10:30:00.000"), null).get(0).logFileName);
        assertEquals(1, JavelinLogDao.selectByTerm("shop", null, time("2026/12/01 10:30:00.000")).size());
        // Shaving one millisecond off each end of the database's full term leaves no row selected.
        assertEquals(0, JavelinLogDao.selectByTerm("shop", time("2026/12/01 10:00:00.001"),
                time("2026/12/01 11:00:00.039")).size());
        assertEquals(2, JavelinLogDao.selectByTerm("shop", null, null).size());
    }

    @Test
    public void choosingADatabaseMovesThePickersToItsTerm() throws Exception
    {
        final String call = "2026/11/05 10:00:00.000,main,B,run,,A,main,public,1\n";
        // "Call  " with two trailing spaces is the log ID type the collector matches. The call and
        // its return share one time, so the stored row's term is 5 November.
        final File november = Fixtures.write(".jvn", "Call  ," + call + "Return," + call);
        JavelinLogCollector.main(new String[] {this.directory, "november", november.getPath()});
        final Shell shell = new Shell(Fixtures.display());
        try
        {
            final OpenDbDialog dialog = new OpenDbDialog(shell);
            dialog.create();
            final DateTime start = (DateTime)field(dialog, "startDate");
            // The picker is first moved past the new term, so the assertions below can only pass
            // if choosing the database moved it.
            start.setDate(2026, Calendar.DECEMBER, 31);
            final Combo combo = (Combo)field(dialog, "databaseCombo");
            combo.select(combo.indexOf("november"));
            // SWT's select does not send a Selection event, so the dialog's listener is triggered
            // by hand.
            combo.notifyListeners(SWT.Selection, new Event());
            assertEquals(Calendar.NOVEMBER, start.getMonth());
            assertEquals(5, start.getDay());
        }
        finally
        {
            shell.dispose();
        }
    }

    private static Object field(final Object owner, final String name) throws Exception
    {
        // getDeclaredField searches only the owner's exact class, not its superclasses.
        final Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void emptyDirectoryListsNoDatabase() throws Exception
    {
        // Points the property at a second, empty directory; tearDown clears it as usual.
        System.setProperty(DataAccessorConfigUtil.DATABASE_DIR_PROPERTY,
                Files.createTempDirectory("arrowvision-empty").toString());
        assertEquals(0, DataAccessorConfigUtil.getDatabaseList().size());
        // A database or file name with no stored row yields null rather than an exception.
        assertNull(JavelinLogDao.selectByLogFileName("shop", "none.jvn"));
    }

    @Test
    public void classifierKeepsSingleRowsAndRowsAtLeastAverage()
    {
        final Shell shell = new Shell(Fixtures.display());
        try
        {
            final Table table = new Table(shell, SWT.NONE);
            // Six columns match the six cells each row fills; the duration sits in the fifth, at
            // index 4.
            for (int column = 0; column < 6; column++)
            {
                new TableColumn(table, SWT.NONE);
            }
            final List<TableItem> single = rows(table, 5);
            assertEquals(single, ClassifierFactory.getClassifier(single).classify(single));
            // The durations 10, 20, 60 and 30 average 30, so only 60 and 30 reach the average, and
            // they stay in input order.
            final List<TableItem> group = rows(table, 10, 20, 60, 30);
            final List<TableItem> kept = ClassifierFactory.getClassifier(group).classify(group);
            assertEquals(2, kept.size());
            assertSame(group.get(2), kept.get(0));
            assertSame(group.get(3), kept.get(1));
        }
        finally
        {
            shell.dispose();
        }
    }

    private static List<TableItem> rows(final Table table, final long... durations)
    {
        final List<TableItem> rows = new ArrayList<TableItem>();
        for (final long duration : durations)
        {
            final TableItem item = new TableItem(table, SWT.NONE);
            // The cells hold class "A", method "run", the duration and thread "main"; the first
            // two cells stay empty.
            item.setText(new String[] {"", "", "A", "run", Long.toString(duration), "main"});
            rows.add(item);
        }
        return rows;
    }

    @Test
    public void chosenLogsLoadIntoTheViews() throws Exception
    {
        final MainCtrl ctrl = Fixtures.freshController();
        final List<JavelinLogAccessor> accessors = new ArrayList<JavelinLogAccessor>();
        accessors.add(new JavelinLogDatabaseAccessor(this.directory, "shop", "sample.jvn"));
        final FileReadTask task = new FileReadTask();
        task.setAccessors(accessors);
        task.run(new NullProgressMonitor());
        ctrl.reset();
        // Widening the scope to the whole min-to-max time makes every interval visible before the
        // counts are checked.
        ctrl.setScopeTime(ctrl.getElementSet().getMinTime(), ctrl.getElementSet().getMaxTime());
        final ChartModel model = ctrl.getElementSet();
        // Each loaded item is labelled with the database name, a backslash and the log file name.
        assertEquals(Arrays.asList("shop\\sample.jvn"), model.getAllItems());
        assertEquals(8, model.getVisibleIntervals().size());
        assertEquals("shop\\sample.jvn", model.getVisibleSpans().get(0).getLabel());
        assertEquals(1, ctrl.getDetailInfoFiles().length);
        // H2 keeps the database in a "<name>.mv.db" file inside the directory.
        assertTrue(new File(this.directory, "shop.mv.db").isFile());
    }
}
