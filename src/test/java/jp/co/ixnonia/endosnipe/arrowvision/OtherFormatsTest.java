/*
 * Loads the three non-trace formats through the same `Fixtures.load` path the program uses and
 * checks what reaches the chart model. `.arv` files are read directly, while InetSpy logs and
 * Oracle traces are first converted to a side file next to the input and then loaded. Each test
 * starts from a controller that `setUp` has cleared, because `MainCtrl` is a shared singleton. The
 * last two tests call the converters and `ArrowSource` directly to pin the exact output text and
 * the error messages.
 */
package jp.co.ixnonia.endosnipe.arrowvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.ixnonia.endosnipe.arrowvision.converter.ConvertException;
import jp.co.ixnonia.endosnipe.arrowvision.converter.inetspy.InetSpyConverter;
import jp.co.ixnonia.endosnipe.arrowvision.converter.oracle.TkProfConverter;
import jp.co.ixnonia.endosnipe.arrowvision.data.JavelinLogFileAccessor;
import jp.co.ixnonia.endosnipe.arrowvision.entity.ArrowSource;
import jp.co.ixnonia.endosnipe.arrowvision.entity.NamedEntity;
import jp.co.ixnonia.endosnipe.arrowvision.progress.FileReadTask;
import jp.co.ixnonia.endosnipe.common.parser.JavelinLogAccessor;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Before;
import org.junit.Test;

/**
 * The .arv format, InetSpy logs and Oracle SQL traces.
 */
public class OtherFormatsTest
{
    @Before
    public void setUp()
    {
        // Runs before every test so that logs and filters loaded by an earlier test do not leak
        // into this one through the singleton.
        Fixtures.freshController();
    }

    /**
     * Converters write their output beside the input, as the `.arv` and `.jvn` assertions show.
     * Copying into a new temporary folder keeps those files out of the samples folder. It also
     * lets one test copy the same sample twice, since `Files.copy` refuses an existing target.
     */
    private static File copy(final String sample) throws Exception
    {
        final File folder = Files.createTempDirectory("arrowvision").toFile();
        final File file = new File(folder, sample);
        Files.copy(Fixtures.sample(sample).toPath(), file.toPath());
        return file;
    }

    @Test
    public void arvFileLoadsIntoEveryView() throws Exception
    {
        // The sample is loaded in place and not copied, because an `.arv` file needs no
        // conversion.
        final File arv = Fixtures.sample("sample.arv");
        final ChartModel model = Fixtures.load(arv);
        assertEquals(Arrays.asList("Browser", "WebServer"), names(model.getVisibleEntities()));
        assertEquals(2, model.getVisibleIntervals().size());
        assertEquals("40ms", model.getVisibleIntervals().get(0).getDisplayLabel());
        assertEquals("orders listed", model.getVisibleSpans().get(0).getName());
        assertEquals(Arrays.asList("http-1"), model.getThreads());
        // The item list holds the `.arv` path itself, since no side file is involved.
        assertEquals(Arrays.asList(arv.getPath()), model.getAllItems());
    }

    @Test
    public void inetSpyLogShowsHostsAndExchanges() throws Exception
    {
        final File log = copy("inetspy.log");
        final ChartModel model = Fixtures.load(log);
        // Loading an InetSpy log leaves a converted `.arv` file beside it.
        assertTrue(new File(log.getPath() + ".arv").isFile());
        assertEquals(Arrays.asList("client.example.com", "web.example.com", "db.example.com"),
                names(model.getVisibleEntities()));
        final List<IntervalItem> exchanges = model.getVisibleIntervals();
        assertEquals(4, exchanges.size());
        assertEquals("SELECT id, total FROM orders", exchanges.get(1).getName());
        assertEquals("db.example.com", exchanges.get(1).getEndEntity().getName());
        // Exchanges keep log order, so the third starts above the fourth.
        assertTrue(exchanges.get(2).getStartPosition() < exchanges.get(3).getStartPosition());
        // The same log handed over as an accessor
        final MainCtrl ctrl = Fixtures.freshController();
        final FileReadTask task = new FileReadTask();
        task.setAccessors(Arrays.<JavelinLogAccessor>asList(
                new JavelinLogFileAccessor(copy("inetspy.log").getPath())));
        task.run(new NullProgressMonitor());
        ctrl.reset();
        assertEquals(3, ctrl.getElementSet().getNodes().size());
    }

    @Test
    public void fileWithoutInetSpyHeaderIsIgnored() throws Exception
    {
        // The header text lacks its last letter. The file must be skipped silently, with no
        // exception and no elements.
        final File log = Fixtures.write(".log", "InetSpy File Heade\n");
        Fixtures.load(log);
        assertEquals(0, MainCtrl.getInstance().getElementList().size());
    }

    @Test
    public void oracleTraceIsConvertedAndLoaded() throws Exception
    {
        final File trace = copy("orders.trc");
        final ChartModel model = Fixtures.load(trace);
        // The trace is converted to a `.jvn` trace log beside it, and only that converted path is
        // registered as a loaded item.
        assertTrue(new File(trace.getPath() + ".jvn").isFile());
        assertEquals(Arrays.asList(trace.getPath() + ".jvn"), model.getAllItems());
        final List<String> calls = new ArrayList<String>();
        for (final IntervalItem item : model.getVisibleIntervals())
        {
            // Only `call` intervals are checked, which leaves out the matching returns. Each one
            // must end at the `jdbc:oracle` lane and be labelled with its SQL and elapsed time.
            if ("call".equals(item.getCategory()))
            {
                assertEquals("jdbc:oracle", item.getEndEntity().getName());
                calls.add(item.getMethodName() + " " + item.getDisplayLabel());
            }
        }
        assertEquals(Arrays.asList("SELECT id, total FROM orders WHERE id = :1 8ms",
                "SELECT id, total FROM orders WHERE id = :1 5ms",
                "UPDATE orders SET total = :1 WHERE id = :2 3ms"), calls);
    }

    @Test
    public void traceTimesComeFromTheTimestampLine() throws Exception
    {
        // Gives one cursor with a parse `tim` and an `EXEC` line whose `tim` is 3000 larger. The
        // expected Return lands 3 ms after the `***` time. The expected Call lands earlier, as
        // worked out from `e=1500`.
        final String text = "*** 2026-12-01 13:00:00.000\n"
                + "PARSING IN CURSOR #7 len=8 dep=0 tim=5000000\nSELECT 1\nEND OF STMT\n"
                + "EXEC #7:c=0,e=1500,p=0,tim=5003000\n";
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        new TkProfConverter().convert(new java.io.ByteArrayInputStream(
                text.getBytes(StandardCharsets.UTF_8)), out);
        assertEquals("Call  ,2026/12/01 13:00:00.002,oracle,jdbc:oracle,\"SELECT 1\",,Client,execute,,1\n"
                + "Return,2026/12/01 13:00:00.003,oracle,jdbc:oracle,\"SELECT 1\",,Client,execute,,1\n",
                out.toString("UTF-8").replace("\r\n", "\n"));
        try
        {
            new TkProfConverter().convert(new java.io.ByteArrayInputStream(
                    text.substring(28).getBytes(StandardCharsets.UTF_8)), out);
            fail();
        }
        catch (final ConvertException ex)
        {
            assertTrue(ex.getMessage(), ex.getMessage().startsWith("line 4: no *** timestamp"));
        }
        assertTrue(new TkProfConverter().canConvert("run.trc"));
    }

    @Test
    public void malformedInputFailsWithItsReason() throws Exception
    {
        final File spy = Fixtures.write(".log", "InetSpy File Header\n2026/12/01 12:00:00.000,a\n");
        try
        {
            new InetSpyConverter(null).convert(spy.getPath());
            fail();
        }
        catch (final ConvertException ex)
        {
            assertEquals(spy.getPath() + ":2: 2026/12/01 12:00:00.000,a", ex.getMessage());
        }
        final File arv = Fixtures.write(".arv", "node,A\naction,sometime,t,info,A,x\n");
        try
        {
            new ArrowSource().loadFile(arv);
            fail();
        }
        catch (final ConvertException ex)
        {
            assertTrue(ex.getMessage(), ex.getMessage().startsWith(arv.getPath() + ":2: "));
        }
    }

    /**
     * Maps entities to their names, in list order, so lane order can be compared as plain strings.
     */
    private static List<String> names(final List<NamedEntity> nodes)
    {
        final List<String> list = new ArrayList<String>();
        for (final NamedEntity node : nodes)
        {
            list.add(node.getName());
        }
        return list;
    }
}
