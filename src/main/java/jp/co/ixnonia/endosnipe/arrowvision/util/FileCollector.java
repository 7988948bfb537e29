/*
 * Turns file and directory paths into LogFileEntry objects, each paired with its file's canonical
 * path, and looks up resources bundled in the plugin. collectEntries walks each given path in
 * turn. A directory is expanded through commons-io listFiles into all files beneath it, and each
 * file is added with its canonical form. A file whose canonical path cannot be resolved is logged
 * and left out.
 */
package jp.co.ixnonia.endosnipe.arrowvision.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixnonia.endosnipe.arrowvision.ArrowVisionPlugin;
import jp.co.ixnonia.endosnipe.arrowvision.ArrowVisionPluginProvider;
import jp.co.ixnonia.endosnipe.arrowvision.entity.LogFileEntry;
import jp.co.ixnonia.endosnipe.common.logger.ENdoSnipeLogger;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.Path;

/**
 * ファイルコレクター<br>
 * 指定されたパスからファイルを検索し、リストを返す。
 *
 */
public class FileCollector
{
    private static final ENdoSnipeLogger logger = ENdoSnipeLogger.getLogger(FileCollector.class,
                                                      ArrowVisionPluginProvider.PROVIDER);

    /**
     * 該当リソースフォルダより、指定パスにあるファイルを検索し、返す。
     * 
     * @param configFileName ファイルパス
     * @return ファイルのURL
     */
    public static URL findResource(final String configFileName)
    {
        URL url;

        // Resolves the path relative to the plugin bundle and yields null when nothing exists
        // there.
        url = ArrowVisionPlugin.getDefault().find(new Path(configFileName));

        return url;
    }

    /**
     * 指定パスからのファイルをすべて<code>LogFileEntry</code>とし、リストで返す。
     * 
     * @param paths ファイルパスの配列
     * 
     * @return <code>LogFileEntry</code>のリスト
     */
    public static List<LogFileEntry> collectEntries(final String[] paths)
    {
        List<LogFileEntry> entries = new ArrayList<LogFileEntry>();

        // Entries are appended in path order without removing duplicates, so a file reached
        // through two paths appears twice.
        for (int i = 0; i < paths.length; i++)
        {
            File file = new File(paths[i]);
            // A path that does not exist is not a directory, so it is added as a file entry as
            // long as its canonical path resolves.
            collectFiles(file, entries);
        }
        return entries;
    }

    /**
     * ファイルのリストを返す。
     * フォルダの場合は配下にあるディレクトリをすべて深さ優先探索する。
     * 
     * @param file ファイル
     * @param list <code>LogFileEntry</code>のリスト
     */
    private static void collectFiles(final File file, final List<LogFileEntry> list)
    {
        if (file.isDirectory())
        {
            // With null extensions and recursion on, listFiles returns all files in the whole
            // subtree but no directories, so each recursive call handles a plain file.
            List<File> files = (List<File>)FileUtils.listFiles(file, null, true);
            for (File searchFile : files)
            {
                collectFiles(searchFile, list);
            }
            return;
        }
        String canonicalPath = null;
        try
        {
            canonicalPath = file.getCanonicalPath();
        }
        catch (IOException ex)
        {
            logger.error(ex.getMessage(), ex);
            return;
        }
        list.add(new LogFileEntry(file, canonicalPath));
    }
}
