/*
 * Covers `.jvn` trace logs from file loading through to the model, and the rules of
 * `JavelinLogConverter` on small hand-written logs. `T` plus two digits forms a timestamp whose
 * last digits are milliseconds, so `T + "05"` is 10:00:00.005. The `convert` helper writes such
 * text to a temporary `.jvn` file and converts it without qualified names. `categories` reduces
 * the records to their category strings. Model-level tests go through `Fixtures.load`, and every
 * test first clears the singleton controller.
 */
package jp.co.ixnonia.endosnipe.arrowvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import jp.co.ixnonia.endosnipe.arrowvision.converter.ConvertException;
import jp.co.ixnonia.endosnipe.arrowvision.converter.javelin.JavelinLogConverter;
import jp.co.ixnonia.endosnipe.arrowvision.entity.AccessEntity;
import jp.co.ixnonia.endosnipe.arrowvision.entity.ChartRecord;
import jp.co.ixnonia.endosnipe.arrowvision.entity.IntervalRecord;
import jp.co.ixnonia.endosnipe.arrowvision.entity.LogFileEntry;
import jp.co.ixnonia.endosnipe.arrowvision.progress.FileReadTask;
import jp.co.ixnonia.endosnipe.arrowvision.util.FileCollector;
import jp.co.ixnonia.endosnipe.common.util.CSVTokenizer;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Before;
import org.junit.Test;

/**
 * Loading trace logs (.jvn) and the converter's rules.
 */
public class TraceLogTest
{
    /**
     * Two digits are appended to reach millisecond precision, for example `T + "40"` gives .040.
     */
    private static final String T = "2026/12/01 10:00:00.0";

    @Before
    public void setUp()
    {
        Fixtures.freshController();
    }

    @Test
    public void commandLineLogLoadsIntoEveryView() throws Exception
    {
        final File sample = Fixtures.sample("sample.jvn");
        final ChartModel model = Fixtures.load(sample);
        assertEquals(5, model.getVisibleEntities().size());
        assertEquals("com.example.shop.OrderService", model.getNodes().get(1).getName());
        assertEquals(8, model.getVisibleIntervals().size());
        assertEquals(4, model.getVisibleSpans().size());
        // Read records with a field value add `=value` to the thread tag, which is why `main=42`
        // and `main=41` appear beside `main`.
        assertEquals(Arrays.asList("main", "main=42", "main=41", "worker-1"), model.getThreads());
        assertEquals(Arrays.asList("call", "syncCall", "syncReturn", "throw", "return"),
                model.getIntervalLabels());
        assertEquals(Arrays.asList("read", "write", "throw", "error"), model.getSpanLabels());
        assertEquals(Arrays.asList(sample.getPath()), model.getAllItems());
        final IntervalItem first = model.getVisibleIntervals().get(0);
        assertEquals("45ms", first.getDisplayLabel());
        assertEquals("placeOrder", first.getMethodName());
        assertTrue(first.getDescription().startsWith("Call  ,2026/12/01 10:00:00.000,main,"));
        // Clearing every element leaves an empty set. Its minimum and maximum fall back to the
        // extreme `long` values, so any time loaded later replaces both.
        MainCtrl.getInstance().clearAllElement();
        assertEquals(Long.MAX_VALUE, model.getMinTime());
        assertEquals(Long.MIN_VALUE, model.getMaxTime());
    }

    @Test
    public void logsMoreThan25DaysApartAreAllDrawnAndListed() throws Exception
    {
        // The October log ends more than 2^31 ms before the December samples, so the span of times
        // overflows an `int`. It adds one call and one return interval, plus one event span.
        final ChartModel model = Fixtures.load(Fixtures.sample("sample.jvn"), Fixtures.octoberLog());
        assertEquals(8 + 2, model.getVisibleIntervals().size());
        assertEquals(4 + 1, model.getVisibleSpans().size());
    }

    @Test
    public void droppedFolderLoadsItsFilesOnce() throws Exception
    {
        final File folder = Files.createTempDirectory("arrowvision").toFile();
        final File copy = new File(new File(folder, "sub"), "copy.jvn");
        copy.getParentFile().mkdirs();
        Files.copy(Fixtures.sample("sample.jvn").toPath(), copy.toPath());
        // Collecting a folder walks into `sub` and returns the file under its canonical path.
        // Comparing with `getCanonicalPath` avoids failures when the temporary folder is reached
        // through a link.
        final List<LogFileEntry> entries =
                FileCollector.collectEntries(new String[] {folder.getPath()});
        assertEquals(copy.getCanonicalPath(), entries.get(0).getPath());
        // Loads the same entries twice. Loading a file that is already loaded must not duplicate
        // it.
        for (int round = 0; round < 2; round++)
        {
            final FileReadTask task = new FileReadTask();
            task.setFiles(entries);
            task.run(new NullProgressMonitor());
            MainCtrl.getInstance().reset();
        }
        assertEquals(1, MainCtrl.getInstance().getElementSet().getAllItems().size());
        // 5 lanes plus 12 records, made of 8 intervals and 4 spans, which is exactly one copy of
        // the sample.
        assertEquals(5 + 12, MainCtrl.getInstance().getElementList().size());
    }

    @Test
    public void wrongFieldCountIsSkippedAndTheRestLoads() throws Exception
    {
        // The middle line has only four fields. It is dropped, and the call and return around it
        // still convert.
        final File log = Fixtures.write(".jvn", "Call  ," + T + "00,main,B,run,,A,main,public,1\n"
                + "Call  ," + T + "05,main,B\n"
                + "Return," + T + "10,main,B,run,,A,main,public,1\n");
        final List<ChartRecord> records = new JavelinLogConverter(false).convertFile(log.getPath())
                .getRecords();
        assertEquals(2, records.size());
        assertEquals("return", records.get(1).getCategory());
        // With qualified names the callee lane becomes `class@method`. The return reuses the same
        // entity objects with the ends swapped, so both arrows share the lanes.
        final List<ChartRecord> qualified = new JavelinLogConverter(true).convertFile(log.getPath())
                .getRecords();
        final IntervalRecord call = (IntervalRecord)qualified.get(0);
        final IntervalRecord ret = (IntervalRecord)qualified.get(1);
        assertEquals("B@run", call.getEndEntity().getName());
        assertSame(call.getEndEntity(), ret.getStartEntity());
        assertSame(call.getStartEntity(), ret.getEndEntity());
    }

    @Test
    public void unparseableTimestampNamesFileAndLine() throws Exception
    {
        final File log = Fixtures.write(".jvn", "Call  ," + T + "00,main,B,run,,A,main,public,1\n"
                + "Return,yesterday,main,B,run,,A,main,public,1\n");
        try
        {
            new JavelinLogConverter(false).convertFile(log.getPath());
            fail();
        }
        catch (final ConvertException ex)
        {
            assertTrue(ex.getMessage(), ex.getMessage().contains(log.getName()));
            assertTrue(ex.getMessage(), ex.getMessage().contains("line 2)"));
        }
    }

    @Test
    public void missingCommandLineFileIsSkipped()
    {
        // A path that does not exist is skipped without throwing, and nothing is loaded.
        MainCtrl.getInstance().parseFile(new String[] {"/no/such/log.jvn"});
        assertEquals(0, MainCtrl.getInstance().getElementList().size());
    }

    @Test
    public void callTypesFollowThreadModifiersAndException() throws Exception
    {
        // Constructors become `new`. A constructor followed by a `<<javelin.Exception>>` line
        // becomes `ex`. The `synchronized` modifier turns the call and return into `syncCall` and
        // `syncReturn`.
        final List<ChartRecord> records = convert(
                "Call  ," + T + "00,Order,com.x.Order,<init>,,com.x.A,main,public,1\n"
                + "Call  ," + T + "01,Failure,com.x.Failure,<init>,,com.x.A,main,public,2\n"
                + "    <<javelin.Exception>>=com.x.Failure: boom\n"
                + "Call  ," + T + "02,main,com.x.B,run,,com.x.A,main,public synchronized,3\n"
                + "Return," + T + "03,main,com.x.B,run,,com.x.A,main,public synchronized,3\n");
        assertEquals(Arrays.asList("new", "ex", "syncCall", "syncReturn"), categories(records));
        final IntervalRecord ret = (IntervalRecord)records.get(3);
        assertEquals("com.x.B", ret.getStartEntity().getName());
        assertEquals("com.x.A", ret.getEndEntity().getName());
    }

    @Test
    public void catchIsMatchedToItsThrow() throws Exception
    {
        // A catch is paired with the throw that has the same id (`e1`) on the same thread. The
        // catch on `other` produces no record, so only the throw and the `main` catch remain.
        final List<ChartRecord> records = convert(
                "Throw ," + T + "10,main,java.io.IOException,,com.x.Dao,save,e1\n"
                + "Catch ," + T + "30,other,java.io.IOException,,com.x.Service,run,e1\n"
                + "Catch ," + T + "40,main,java.io.IOException,,com.x.Service,run,e1\n");
        assertEquals(Arrays.asList("throw", "throw"), categories(records));
        final IntervalRecord caught = (IntervalRecord)records.get(1);
        // The caught interval runs from the throw at .010 to the catch at .040, 30 ms. It goes
        // from the throwing class to the catching class and takes the catching method's name.
        assertEquals(40 - 10, caught.getEndTime() - caught.getStartTime());
        assertEquals("com.x.Dao", caught.getStartEntity().getName());
        assertEquals("com.x.Service", caught.getEndEntity().getName());
        assertEquals("run", caught.getMethodName());
    }

    @Test
    public void eventLevelsAndFieldValues() throws Exception
    {
        // `ERROR` and `WARN` keep their level as category, while `DEBUG` falls into `info`. Events
        // carry their message as name and no method name.
        final List<ChartRecord> records = convert(
                "Event ," + T + "00,main,,com.x.A,ERROR,failed\n"
                + "Event ," + T + "01,main,,com.x.A,WARN,slow\n"
                + "Event ," + T + "02,main,,com.x.A,DEBUG,note\n"
                + "Read  ," + T + "03,main,com.x.A,get,,,,,7\n"
                + "    FieldValue=abcdefghijklmnopqrstuvwxyz\n"
                + "Write ," + T + "04,main,com.x.A,set,,,,,8\n");
        assertEquals(Arrays.asList("error", "warn", "info", "read", "write"), categories(records));
        assertEquals("failed", records.get(0).getName());
        assertNull(records.get(0).getMethodName());
        // The field value is cut to its first 14 letters plus `..` in the tag. The write without a
        // `FieldValue` line keeps the bare thread name.
        assertEquals("main=abcdefghijklmn..", ((AccessEntity)records.get(3)).getTagName());
        assertEquals("main", ((AccessEntity)records.get(4)).getTagName());
    }

    @Test
    public void csvFieldsMayBeQuoted()
    {
        // The second field is quoted, holds a comma, and doubles its quotes. The empty field
        // between the two commas must still come out as an empty string.
        final CSVTokenizer tokenizer = new CSVTokenizer("a,\"b, \"\"c\"\"\",,d");
        final List<String> tokens = new ArrayList<String>();
        while (tokenizer.hasMoreTokens())
        {
            tokens.add(tokenizer.nextToken());
        }
        assertEquals(Arrays.asList("a", "b, \"c\"", "", "d"), tokens);
        try
        {
            // Reading past the last field must throw `NoSuchElementException`, not return null.
            tokenizer.nextToken();
            fail();
        }
        catch (final NoSuchElementException ex)
        {
            // every field was read
        }
    }

    /**
     * Converts with unqualified names (`false`), so lanes carry plain class names.
     */
    private static List<ChartRecord> convert(final String text) throws Exception
    {
        return new JavelinLogConverter(false).convertFile(Fixtures.write(".jvn", text).getPath())
                .getRecords();
    }

    /**
     * Keeps record order, so the asserted lists also check conversion order.
     */
    private static List<String> categories(final List<ChartRecord> records)
    {
        final List<String> list = new ArrayList<String>();
        for (final ChartRecord record : records)
        {
            list.add(record.getCategory());
        }
        return list;
    }
}
