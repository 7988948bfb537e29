/*
 * Runs as a progress-reporting job that parses log files one at a time through
 * MainCtrl.switchAndParseFile. Callers first pass a list of LogFileEntry objects via setFiles
 * and/or a list of JavelinLogAccessor objects via setAccessors, and either may stay null and is
 * then skipped. run sizes the progress bar to the combined count, parses the entries before the
 * accessors, and advances one unit per file. It stops with InterruptedException when the monitor
 * reports cancellation before a file starts.
 */
package jp.co.ixnonia.endosnipe.arrowvision.progress;

import java.text.MessageFormat;
import java.util.List;

import jp.co.ixnonia.endosnipe.arrowvision.MainCtrl;
import jp.co.ixnonia.endosnipe.arrowvision.MessageBundle;
import jp.co.ixnonia.endosnipe.arrowvision.entity.LogFileEntry;
import jp.co.ixnonia.endosnipe.common.parser.JavelinLogAccessor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * ファイル 読み込み タスク
 *
 */
public final class FileReadTask implements IRunnableWithProgress
{
    // FileListから選択されたファイルリスト
    private List<LogFileEntry> files_;

    // Filesから選択されたファイルアクセサリスト
    private List<JavelinLogAccessor> accessors_;

    /**
     * {@inheritDoc}
     */
    public final void run(IProgressMonitor monitor) throws InterruptedException
    {
        // Count
        int fileCnt = 0;
        // Total work is the sum of both lists, e.g. 3 files plus 2 accessors gives 5 units,
        // matching one worked(1) per parsed item.
        if (files_ != null)
        {
            fileCnt += files_.size();
        }
        if (accessors_ != null)
        {
            fileCnt += accessors_.size();
        }
        monitor.beginTask(MessageBundle
                                      .getMessage("ArrowVisionFileReadProgress.beginTask.readFile"),
                          fileCnt);

        // The file name is passed as argument 0 of this pattern to build each sub-task label.
        String subTask = MessageBundle.getMessage("ArrowVisionFileReadProgress.subTask.readFile");

        // 解析部分
        if (files_ != null)
        {
            for (LogFileEntry entry : files_)
            {
                // Cancellation is checked only before each file, so a parse that has already
                // started runs to its end.
                if (monitor.isCanceled())
                {
                    throw new InterruptedException("Cancelled by user.");
                }
                else
                {
                    String fileName = entry.getFile().getName();
                    monitor.subTask(MessageFormat.format(subTask, fileName));
                    // Parsing runs on this thread, and the unit of progress is reported only after
                    // it returns.
                    MainCtrl.getInstance().switchAndParseFile(entry.getFile(), entry.getPath());
                    monitor.worked(1);
                }
            }
        }
        if (accessors_ != null)
        {
            for (JavelinLogAccessor access : accessors_)
            {
                if (monitor.isCanceled())
                {
                    throw new InterruptedException("Cancelled by user.");
                }
                else
                {
                    String fileName = access.getFileName();
                    monitor.subTask(MessageFormat.format(subTask, fileName));
                    MainCtrl.getInstance().switchAndParseFile(access);
                    monitor.worked(1);
                }
            }
        }
        // Reached only when no cancellation occurred; the cancel path throws without calling
        // done().
        monitor.done();
    }

    /**
     * FileListから渡されたリストを格納する。
     * 
     * @param files FileListから選択されたファイルリスト
     */
    public final void setFiles(final List<LogFileEntry> files)
    {
        // The list reference is kept as given and read when run is called, so it must be set
        // beforehand.
        files_ = files;
    }

    /**
     * Filesから渡されたリストを格納する。
     * 
     * @param accessors Filesから選択されたファイルアクセサリスト
     */
    public final void setAccessors(
            final List<JavelinLogAccessor> accessors)
    {
        accessors_ = accessors;
    }
}
