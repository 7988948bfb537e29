package jp.co.ixnonia.endosnipe.arrowvision;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixnonia.endosnipe.arrowvision.entity.LogFileEntry;
import jp.co.ixnonia.endosnipe.arrowvision.progress.FileReadTask;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * Loads logs the way the program does, outside the workbench.
 */
public final class Fixtures
{
    private Fixtures()
    {
    }

    /** @return the display of the test thread */
    public static Display display()
    {
        return Display.getDefault();
    }

    /** @return a sample log shipped with the project */
    public static File sample(final String name)
    {
        return new File("../samples", name);
    }

    /** Forgets every loaded log and filter. */
    public static MainCtrl freshController()
    {
        display();
        final MainCtrl ctrl = MainCtrl.getInstance();
        ctrl.setSpacedMode(false);
        ctrl.init(null);
        return ctrl;
    }

    /** Loads files through FileReadTask, then resets the views and shows the whole range. */
    public static ChartModel load(final File... files) throws Exception
    {
        final List<LogFileEntry> entries = new ArrayList<LogFileEntry>();
        for (final File file : files)
        {
            entries.add(new LogFileEntry(file, file.getPath()));
        }
        final FileReadTask task = new FileReadTask();
        task.setFiles(entries);
        task.run(new NullProgressMonitor());
        final MainCtrl ctrl = MainCtrl.getInstance();
        ctrl.reset();
        ctrl.setScopeTime(ctrl.getElementSet().getMinTime(), ctrl.getElementSet().getMaxTime());
        return ctrl.getElementSet();
    }

    /** Writes a trace log of 2026/10/31: over 2^31 ms before the samples of 2026/12/01. */
    public static File octoberLog() throws IOException
    {
        final String t = "2026/10/31 09:00:00.0";
        final String call = ",main,com.example.shop.Report,build,,com.example.shop.Main,main,public,1\n";
        return write(".jvn", "Call  ," + t + "00" + call
                + "Event ," + t + "05,main,,com.example.shop.Report,INFO,Report built\n"
                + "Return," + t + "10" + call);
    }

    /** Writes a temporary file. */
    public static File write(final String suffix, final String text) throws IOException
    {
        final File file = File.createTempFile("arrowvision", suffix);
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
