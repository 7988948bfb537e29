package jp.co.ixnonia.endosnipe.arrowvision;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import jp.co.ixnonia.endosnipe.arrowvision.converter.ConvertException;
import jp.co.ixnonia.endosnipe.arrowvision.converter.inetspy.InetSpyConverter;
import jp.co.ixnonia.endosnipe.arrowvision.converter.javelin.JavelinLogConverter;
import jp.co.ixnonia.endosnipe.arrowvision.converter.oracle.TkProfConverter;
import jp.co.ixnonia.endosnipe.arrowvision.data.JavelinLogFileAccessor;
import jp.co.ixnonia.endosnipe.arrowvision.entity.ArrowSource;
import jp.co.ixnonia.endosnipe.arrowvision.entity.ChartRecord;
import jp.co.ixnonia.endosnipe.arrowvision.entity.DetailInfoData;
import jp.co.ixnonia.endosnipe.arrowvision.entity.LogFileEntry;
import jp.co.ixnonia.endosnipe.arrowvision.entity.NamedEntity;
import jp.co.ixnonia.endosnipe.arrowvision.event.FilterEvent;
import jp.co.ixnonia.endosnipe.arrowvision.event.FilterListener;
import jp.co.ixnonia.endosnipe.arrowvision.event.RefreshEvent;
import jp.co.ixnonia.endosnipe.arrowvision.event.ResetEvent;
import jp.co.ixnonia.endosnipe.arrowvision.event.ResetListener;
import jp.co.ixnonia.endosnipe.arrowvision.event.SelectionEvent2;
import jp.co.ixnonia.endosnipe.arrowvision.event.SelectionListener2;
import jp.co.ixnonia.endosnipe.arrowvision.event.ViewEvent;
import jp.co.ixnonia.endosnipe.arrowvision.event.ViewListener;
import jp.co.ixnonia.endosnipe.arrowvision.progress.FileReadTask;
import jp.co.ixnonia.endosnipe.arrowvision.util.ArrowImages;
import jp.co.ixnonia.endosnipe.arrowvision.util.ClassUtil;
import jp.co.ixnonia.endosnipe.arrowvision.util.FileCollector;
import jp.co.ixnonia.endosnipe.arrowvision.util.Messages;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.MainCanvas;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.NodeView;
import jp.co.ixnonia.endosnipe.common.logger.ENdoSnipeLogger;
import jp.co.ixnonia.endosnipe.common.parser.JavelinLogAccessor;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ResourceTransfer;

/**
 * <div lang="ja">
 * メイン画面用のコントローラクラスです。
 * </div>
 * 
 * <div lang="en">
 * The controller class for main screen.
 * </div>
 * 
 */
public class MainCtrl
{
    private static final ENdoSnipeLogger LOGGER =
                                                ENdoSnipeLogger.getLogger(MainCtrl.class,
                                                                          ArrowVisionPluginProvider.PROVIDER);

    /** instance of MainCtrl class. */
    private static MainCtrl instance;

    /** workbenchAdvisor. */
    private ArrowVisionWorkbenchAdvisor workbenchAdvisor;

    /** detailInfoManager. */
    private ArrowSource      detailInfoManager;

    /** elementSet. */
    private ChartModel    elementSet;

    /** filterManager. */
    private FilterCondition         filterManager;

    /** configLoader. */
    private ConfigLoader      configLoader;

    /** iconRegistry. */
    private ArrowImages iconRegistry;

    /** viewChangeListeners. */
    private final Set<ViewListener> viewChangeListeners = new HashSet<ViewListener> ();

    /** selectionListeners. */
    private final Set<SelectionListener2> selectionListeners = new HashSet<SelectionListener2> ();

    /** filterChangeListeners. */
    private final Set<FilterListener> filterChangeListeners = new HashSet<FilterListener> ();

    /** resetListeners. */
    private final Set<ResetListener> resetListeners = new HashSet<ResetListener> ();

    /** spacedModeListeners. */
    private final Set<NodeView> spacedModeListeners = new HashSet<NodeView> ();

    /** spacedMode. */
    private boolean             spacedMode          = false;

    /** mainCanvas. */
    private MainCanvas        mainCanvas;

    /** title of error message box. */
    private final static String errorTitle          =
                                                        MessageBundle.getMessage("MainCtrl.actionLogConvertError");

    /** convertersList of TkProfconverter classes */
    private final List<TkProfConverter> converters      = new ArrayList<TkProfConverter> ();


    /**
     * <div lang="ja">
     * コンストラクタ。
     * </div>
     *
     * <div lang="en">
     * Constructor.
     * </div>
     */
    private MainCtrl()
    {
        // With an empty array, parseFile builds no entries and parseFileFacade returns at once.
        // Constructing the singleton therefore never opens a progress dialog or triggers a reset.
        init(new String[0]);
    }

    /**
     * <div lang="ja">
     * MainCtrlクラスのインスタンスを取得します。
     * </div>
     * 
     * <div lang="en">
     * Get instance of MainCtrl class.
     * </div>
     * 
     * @return <div lang="ja">MainCtrlクラスのインスタンス</div>
     * 
     *         <div lang="en">instance of MainCtrl class.</div>
     */
    public static MainCtrl getInstance()
    {
        // The instance is created lazily on the first call. Its constructor runs init, which loads
        // the configuration, icons and converters, so that first call bears the whole setup cost.
        if (instance == null)
        {
            instance = new MainCtrl();
        }
        return instance;
    }

    /**
     * <div lang="ja">
     * 初期処理をします。
     * </div>
     * 
     * <div lang="en">
     * Init process.
     * </div>
     */
    public void init(final Object obj)
    {
        configLoader = new ConfigLoader();
        // The configuration must be loaded before ArrowImages receives the loader.
        configLoader.load();
        iconRegistry = new ArrowImages(configLoader);

        detailInfoManager = new ArrowSource();
        filterManager = new FilterCondition();
        // The chart model is built over the detail manager and filter created just above.
        // Replacing either of those later without rebuilding the model would leave the model
        // reading the old objects.
        elementSet = new ChartModel(detailInfoManager, filterManager);

        final Properties props = new Properties();
        try
        {
            // If the resource is absent, getResourceAsStream yields null and Properties.load
            // throws NullPointerException. That exception is swallowed along with any read error,
            // so props stays empty and no converters are loaded.
            try (InputStream in = MainCtrl.class.getResourceAsStream("/arrowvision.properties"))
            {
                props.load(in);
            }
        }
        catch (final Exception ex)
        {
            // Do Nothing
        }

        // This is null when the key is absent; loadConverters treats null as "no converters".
        final String converterStr = props.getProperty("arrowvision.converter");
        this.loadConverters(converterStr);

        // Only a String array starts parsing. Any other argument just reinitialises the managers,
        // which discards previously loaded data and filters.
        if (obj instanceof String[])
        {
            parseFile((String[])obj);
        }
    }

    /**
     * read converter classes(comma separated) from the property file and add
     * them to converterList
     * @param converters comma separated converter class names
     */
    private void loadConverters(final String converters)
    {
        // A missing property leaves the converter list empty, and switchAndParseFile then uses
        // each file name unchanged.
        if(converters == null)
        {
            return;
        }

        // Names are split on commas only and are not trimmed. In "a.B, c.D", the second class name
        // passed on is " c.D" with its leading space.
        final String[] converterArray = converters.split(",");
        for (int i = 0; i < converterArray.length; i++)
        {
            final String converterClassName = converterArray[i];
            try
            {
                // Each class needs a no-argument constructor and must be a TkProfConverter. Any
                // failure, including a ClassCastException, is logged for that name only and the
                // rest still load. The list keeps property order, which decides which converter
                // wins in switchAndParseFile.
                final Class<?> converterClass = ClassUtil.loadClass(converterClassName);
                final TkProfConverter converter =
                        (TkProfConverter)converterClass.newInstance();
                this.converters.add(converter);
            }
            catch (final Exception ex)
            {
                final String messageId =
                        "endosnipe.arrowvision.MainCtrl.FailLoadConverter";
                final String log =
                        Messages.getMessage(messageId,
                                            converterClassName);
                LOGGER.error(log, ex);
            }
        }
    }

    /**
     * <div lang="ja">
     * 選択イベント発生時に呼び出すリスナーを追加します。
     * </div>
     * 
     * <div lang="en">
     * Adds listeners which call at selection event.
     * </div>
     * 
     * @param listener
     *            <div lang="ja">追加するリスナーのインスタンス</div>
     * 
     *            <div lang="en">instance of added listener</div>
     */
    public void addSelectionListener(final SelectionListener2 listener)
    {
        // Listeners are kept in a set, so adding the same listener twice registers it once.
        this.selectionListeners.add(listener);
    }

    /**
     * <div lang="ja">
     * 選択イベント発生時に呼び出すリスナーを削除します。
     * </div>
     * 
     * <div lang="en">
     * Removes listeners which call at selection event.
     * </div>
     * 
     * @param listener
     *            <div lang="ja">削除するリスナーのインスタンス</div>
     * 
     *            <div lang="en">instance of removed listener</div>
     */
    public void removeSelectionListener(final SelectionListener2 listener)
    {
        this.selectionListeners.remove(listener);
    }

    /**
     * <div lang="ja">
     * 選択イベントを発生させます。
     * </div>
     * 
     * <div lang="en">
     * Generates selection event.
     * </div>
     * 
     * @param event
     *            <div lang="ja">選択イベント情報</div>
     * 
     *            <div lang="en">selection event information</div>
     */
    public void notifySelectionListeners(final SelectionEvent2 event)
    {
        // The listener that raised the event is skipped so it is not told about its own change.
        // HashSet gives no call order. A callback that adds or removes a selection listener during
        // this loop makes the iterator throw ConcurrentModificationException.
        final Object source = event.getSource();
        for (final SelectionListener2 listener : this.selectionListeners)
        {
            if (listener != source)
            {
                listener.updateSelection(event);
            }
        }
    }

    /**
     * <div lang="ja">
     * 全般的な視覚表現に関わるイベントの発生時に呼び出すリスナーを追加します。
     * </div>
     * 
     * <div lang="en">
     * Adds listeners which call at overall visual event.
     * </div>
     * 
     * @param listener
     *            <div lang="ja">追加するリスナーのインスタンス</div>
     * 
     *            <div lang="en">instance of added listener</div>
     */
    public void addViewChangeListener(final ViewListener listener)
    {
        this.viewChangeListeners.add(listener);
    }

    /**
     * <div lang="ja">
     * 全般的な視覚表現に関わるイベントの発生時に呼び出すリスナーを削除します。
     * </div>
     * 
     * <div lang="en">
     * Removes listeners which call at overall visual event.
     * </div>
     * 
     * @param listener
     *            <div lang="ja">削除するリスナーのインスタンス</div>
     * 
     *            <div lang="en">instance of removed listener</div>
     */
    public void removeViewChangeListener(final ViewListener listener)
    {
        this.viewChangeListeners.remove(listener);
    }

    /**
     * <div lang="ja">
     * 全般的な視覚表現に関わるイベントを発生させます。
     * </div>
     * 
     * <div lang="en">
     * Generates overall visual event.
     * </div>
     * 
     * @param event
     *            <div lang="ja">視覚イベント情報</div>
     * 
     *            <div lang="en">visual event information</div>
     */
    public void notifyViewChangeListeners(final ViewEvent event)
    {
        // Same rule as the selection listeners: the source is skipped, the order is unspecified,
        // and registration must not change during the loop.
        final Object source = event.getSource();
        for (final ViewListener listener : this.viewChangeListeners)
        {
            if (listener != source)
            {
                listener.updateView(event);
            }
        }
    }

    /**
     * <div lang="ja">
     * フィルタ条件変更イベント発生時に呼び出すリスナーを追加します。
     * </div>
     * 
     * <div lang="en">
     * Adds listeners which call at changing filter condition event.
     * </div>
     * 
     * @param listener
     *            <div lang="ja">追加するリスナーのインスタンス</div>
     * 
     *            <div lang="en">instance of added listener</div>
     */
    public void addFilterChangeListener(final FilterListener listener)
    {
        this.filterChangeListeners.add(listener);
    }

    /**
     * <div lang="ja">
     * フィルタ条件変更イベント発生時に呼び出すリスナーを削除します。
     * </div>
     * 
     * <div lang="en">
     * Removes listeners which call at changing filter condition event.
     * </div>
     * 
     * @param listener
     *            <div lang="ja">削除するリスナーのインスタンス</div>
     * 
     *            <div lang="en">instance of removed listener</div>
     */
    public void removeFilterChangeListener(final FilterListener listener)
    {
        this.filterChangeListeners.remove(listener);
    }

    /**
     * <div lang="ja">
     * フィルタ条件変更イベントを発生させます。
     * </div>
     * 
     * <div lang="en">
     * Generates changing filter condition event.
     * </div>
     * 
     * @param event
     *            <div lang="ja">視覚イベント情報</div>
     * 
     *            <div lang="en">visual event information</div>
     */
    public void notifyFilterChangeListeners(final FilterEvent event)
    {
        // The source is skipped. A view that changes a filter itself must pass itself as the event
        // source to avoid handling its own update.
        final Object source = event.getSource();
        for (final FilterListener listener : this.filterChangeListeners)
        {
            if (listener != source)
            {
                listener.updateFilter(event);
            }
        }
    }

    /**
     * <div lang="ja">
     * リセットイベント発生時に呼び出すリスナーを追加します。
     * </div>
     * 
     * <div lang="en">
     * Adds listeners which call at reset event.
     * </div>
     * 
     * @param listener
     *            <div lang="ja">追加するリスナーのインスタンス</div>
     * 
     *            <div lang="en">instance of added listener</div>
     */
    public void addResetListener(final ResetListener listener)
    {
        this.resetListeners.add(listener);
    }

    /**
     * <div lang="ja">
     * リセットイベント発生時に呼び出すリスナーを削除します。
     * </div>
     * 
     * <div lang="en">
     * Removes listeners which call at reset event.
     * </div>
     * 
     * @param listener
     *            <div lang="ja">削除するリスナーのインスタンス</div>
     * 
     *            <div lang="en">instance of removed listener</div>
     */
    public void removeResetListener(final ResetListener listener)
    {
        this.resetListeners.remove(listener);
    }

    /**
     * <div lang="ja">
     * リセットイベントを発生させます。
     * </div>
     * 
     * <div lang="en">
     * Generates reset event.
     * </div>
     * 
     * @param event
     *            <div lang="ja">リセットイベント情報</div>
     * 
     *            <div lang="en">reset event information</div>
     */
    public void notifyResetListeners(final ResetEvent event)
    {
        // reset passes this controller as the source, so every registered reset listener is
        // called.
        final Object source = event.getSource();
        for (final ResetListener listener : this.resetListeners)
        {
            if (listener != source)
            {
                listener.updateReset(event);
            }
        }
    }

    /**
     * <div lang="ja">
     * 時間内包表示モード変更時に呼び出すリスナーにイベントを発送する。
     * </div>
     * 
     * <div lang="en">
     * Send a event to the listener at change time inclusive display mode.
     * </div>
     * 
     * @param event
     *            <div lang="ja">イベント情報</div>
     * 
     *            <div lang="en">event information</div>
     */
    private void notifySpacedModeListeners(final RefreshEvent event)
    {
        // setSpacedMode passes the controller as the source, so no NodeView is skipped there;
        // every registered view reloads.
        final Object source = event.getSource();
        for (final NodeView listener : this.spacedModeListeners)
        {
            if (listener != source)
            {
                listener.reloadAfterModeChange();
            }
        }
    }

    /**
     * <div lang="ja">
     * 時間内包表示モード変更時に呼び出すリスナーを追加します。
     * </div>
     * 
     * <div lang="en">
     * Adds listeners which call at change time inclusive display mode.
     * </div>
     * 
     * @param listener
     *            <div lang="ja">追加するリスナーのインスタンス</div>
     * 
     *            <div lang="en">instance of added listener</div>
     */
    public void addSpacedModeListener(final NodeView listener)
    {
        this.spacedModeListeners.add(listener);
    }

    /**
     * <div lang="ja">
     * 時間内包表示モード変更時に呼び出すリスナーを削除します。
     * </div>
     * 
     * <div lang="en">
     * Removes listeners which call at change time inclusive display mode.
     * </div>
     * 
     * @param listener
     *            <div lang="ja">削除するリスナーのインスタンス</div>
     * 
     *            <div lang="en">instance of removed listener</div>
     */
    public void removeSpacedModeListener(final NodeView listener)
    {
        this.spacedModeListeners.remove(listener);
    }

    /**
     * <div lang="ja">
     * ファイルのドラッグアンドドロップを可能にします。
     * </div>
     * 
     * <div lang="en">
     * Enables drag and drop of file.
     * </div>
     * 
     * @param control
     *            <div lang="ja">ドロップ先を受け付けるコントロール</div>
     * 
     *            <div lang="en">control to accept drag and drop target</div>
     */
    public void initDragAndDropListener(final NodeView control)
    {
        // The drop target accepts both default and copy operations. FileDropListener then forces
        // copy on enter.
        final DropTarget target =
                                  new DropTarget(control, DND.DROP_DEFAULT | DND.DROP_COPY);
        final FileTransfer fileTransfer = FileTransfer.getInstance();
        final ResourceTransfer resourceTransfer = ResourceTransfer.getInstance();
        // FileTransfer delivers file-system paths and ResourceTransfer delivers workspace
        // resources. FileDropListener.drop handles exactly these two data types.
        target.setTransfer(new Transfer[]{fileTransfer, resourceTransfer});
        target.addDropListener(new FileDropListener());
    }

    /**
     * ドロップされたファイル群を解析します。
     * 
     * @param fileNames ファイル群の名前。
     */
    public void parseFile(final String[] fileNames)
    {
        final List<LogFileEntry> entries = new ArrayList<LogFileEntry> ();
        for (int index = 0; index < fileNames.length; index++)
        {
            final File file = new File(fileNames[index]);
            // Names of files that do not exist are dropped silently. Each entry keeps the name
            // exactly as given, not a canonical path.
            if (file.exists())
            {
                entries.add(new LogFileEntry(file, fileNames[index]));
            }
        }
        parseFileFacade(entries);
    }

    /**
     * ファイルを解析します。
     * 
     * @param entries ファイル群。
     */
    public void parseFileFacade(final List<LogFileEntry> entries)
    {
        // For an empty list no dialog opens and no reset runs, so listeners are not notified.
        if (entries.size() == 0)
        {
            return;
        }
        final Shell shell = getActiveShell();
        final ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
        try
        {
            final FileReadTask task = new FileReadTask();
            task.setFiles(entries);
            // The task runs forked from the calling thread and can be cancelled from the dialog.
            // run returns only when the task ends.
            dialog.run(true, true, task);
        }
        catch (final InvocationTargetException ex)
        {
            // Read failures and cancellation are only logged. The reset below still runs, so the
            // views show whatever was loaded before the failure.
            LOGGER.error("ファイル読込中に例外が発生", ex);
        }
        catch (final InterruptedException ex)
        {
            LOGGER.error("ファイル読込中に例外が発生", ex);
        }

        // This is the same singleton as this object. Reloading here, after the dialog closes,
        // refreshes the views once per batch instead of once per file.
        getInstance().reset();

    }

    /**
     * <div lang="ja">
     * Javelinログ解析ファサード
     * </div>
     * 
     * <div lang="en">
     * Javelin log facade
     * </div>
     * @param accessors
     *            <div lang="ja">Javelinログアクセサのリスト</div>
     * 
     *            <div lang="en">list of JavelinLogAccessor</div>
     */
    public void parseLogFacade(final List<JavelinLogAccessor> accessors)
    {
        // Unlike parseFileFacade, there is no empty check, so an empty list still opens the dialog
        // and resets the views.
        final Shell shell = getActiveShell();
        final ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
        try
        {
            final FileReadTask task = new FileReadTask();
            task.setAccessors(accessors);
            dialog.run(true, true, task);
        }
        catch (final InvocationTargetException ex)
        {
            LOGGER.error("ファイル読込中に例外が発生", ex);
        }
        catch (final InterruptedException ex)
        {
            LOGGER.error("ファイル読込中に例外が発生", ex);
        }

        getInstance().reset();

    }

    /**
     * <div lang="ja">
     * ファイルを解析します。
     * </div>
     * 
     * <div lang="en">
     * Parse a file.
     * </div>
     * 
     * @param file
     *            <div lang="ja">解析対象のファイル</div>
     * 
     *            <div lang="en">target file</div>
     */
    public void parseFile(final File file)
    {
        final List<LogFileEntry> entries = new ArrayList<LogFileEntry> ();
        String absPath;
        try
        {
            // The canonical path is the name recorded for the entry. If it cannot be resolved, the
            // failure is logged and nothing is parsed or reset.
            absPath = file.getCanonicalPath();
        }
        catch (final IOException ex)
        {
            LOGGER.error(ex.getMessage(), ex);
            return;
        }
        entries.add(new LogFileEntry(file, absPath));
        parseFileFacade(entries);
    }

    /**
     * <div lang="ja">
     * ファイルを判別して解析します。
     * </div>
     * 
     * <div lang="en">
     * Discriminate a file.
     * </div>
     * 
     * @param file
     *            <div lang="ja">解析対象のファイル</div>
     * 
     *            <div lang="en">target file</div>
     * @param fileName
     *            <div lang="ja">ファイル名</div>
     * 
     *            <div lang="en">file name</div>
     */
    public void switchAndParseFile(final File file, final String fileName)
    {
        try
        {
            // Javelinログ形式への変換
            String newFileName = fileName;

            // Only the first converter that accepts the name is used. From then on, the converted
            // file's name replaces the original: "x.trc" becomes "x.trc.jvn" and takes the ".jvn"
            // branch.
            for (final TkProfConverter converter : this.converters)
            {
                if (converter.canConvert(newFileName))
                {
                    newFileName = convertFile(newFileName, converter);
                    break;
                }
            }

            // The duplicate check uses the name after conversion. A converter has therefore
            // already written its output before a repeat load is skipped here.
            if (getElementSet().getAllItems().contains(newFileName))
            {
                return;
            }
            
            // The suffix test is case-sensitive, so ".JVN" does not match. The ".arv" and InetSpy
            // branches read the original file, because converted output always ends in ".jvn". A
            // file that matches no branch is ignored without a message.
            if (newFileName.endsWith(".jvn"))
            {
                // javelin形式
                parseJavelinFile(newFileName);
            }
            else if (newFileName.endsWith(".arv"))
            {
                // 劔-EndoSnipe Arrow Vision-形式
                detailInfoManager.loadFile(file);
            }
            else if (isInetSpyFile(file))
            {
                // InetSpy形式
                parseInetSpyFile(newFileName);
            }
        } catch (final ConvertException ex) {
            showWarning(ex.getMessage());
        }
    }

    /**
     * <div lang="ja">
     * ファイルを判別して解析します(JDeveloper用メソッド)。
     * </div>
     * 
     * <div lang="en">
     * Discriminate a file.
     * </div>
     * 
     * @param accessor JavelinLogAccessor instance
     */
    public void switchAndParseFile(final JavelinLogAccessor accessor) 
    {
        try 
        {
            // Javelinログ形式への変換
            String newFileName = accessor.getFileName();
            for (final TkProfConverter converter : this.converters)
            {
                if (converter.canConvert(newFileName))
                {
                    newFileName = convertAccessor(accessor, converter);
                    // The accessor takes the converted name, so the later checks and
                    // parseJavelinAccessor see the ".jvn" file.
                    accessor.setFileName(newFileName);
                    break;
                }
            }

            if (getElementSet().getAllItems().contains(newFileName))
            {
                return;
            }

            if (newFileName.endsWith(".jvn"))
            {
                // javelin形式
                parseJavelinAccessor(accessor);
            }
            else if (newFileName.endsWith(".arv"))
            {
                // 劔-EndoSnipe Arrow Vision-形式
                detailInfoManager.loadFile(new File(newFileName));
            }
            else if (isInetSpyFile(new File(newFileName)))
            {
                // InetSpy形式
                parseInetSpyFile(newFileName);
            }
        } catch (final ConvertException ex) {
            showWarning(ex.getMessage());
        }
    }

    /**
     * Shows a conversion warning. FileReadTask runs forked from the UI thread, so the box is shown
     * on the UI thread.
     *
     * @param message the reason
     */
    private static void showWarning(final String message)
    {
        Display.getDefault().syncExec(new Runnable()
        {
            public void run()
            {
                // The active shell is preferred as the dialog parent. A new top-level shell is used
                // when none is found.
                Shell shell = getActiveShell();
                if (shell == null) 
                {
                    shell = new Shell();
                }
                MessageBox messageBox = new MessageBox(shell, SWT.OK | SWT.ICON_WARNING);
                messageBox.setMessage(message);
                messageBox.setText(errorTitle);
                messageBox.open();
            }
        });
    }

    /**
     * <div lang="ja">
     * ファイルを変換します。
     * </div>
     * 
     * <div lang="en">
     * Convert a file.
     * </div>
     * 
     * @param newFileName
     *            <div lang="ja">変換対象のファイル名</div>
     * 
     *            <div lang="en">target file name</div>
     * @param converter
     *            <div lang="ja">使用するコンバータ</div>
     * 
     *            <div lang="en">converter to use</div>
     * @return 
     *            <div lang="ja">変換後のファイル名</div>
     * 
     *            <div lang="en">converted file name</div>
     * @throws ConvertException <div lang="ja">ログを変換できなかった場合に発生します。</div>
     *                          <div lang="en">It occurs when log cannot be converted.</div>
     */
    private String convertFile(final String newFileName, TkProfConverter converter) throws ConvertException
    {
        // The path is wrapped in a file accessor so that file input and accessor input share one
        // conversion routine.
        JavelinLogFileAccessor fileAccessor = new JavelinLogFileAccessor(newFileName);
        return convertAccessor(fileAccessor, converter);
    }

    /**
     * アクセサの内容を変換し、元のファイル名に ".jvn" を付けたファイルへ書き出します。
     * 
     * @param accessor 変換元のアクセサ
     * @param converter 使用するコンバータ
     * @return 変換後のファイル名
     * @throws ConvertException 入出力に失敗した場合
     */
    private static String convertAccessor(final JavelinLogAccessor accessor, final TkProfConverter converter) throws ConvertException
    {
        InputStream input = null;
            OutputStream output = null;
            final String filename = accessor.getFileName();
            try
            {
            input = accessor.getInputStream();
            // The output is written next to the source under the name plus ".jvn": "run.trc"
            // becomes "run.trc.jvn". An existing file with that name is overwritten.
            final String convertedFile =  filename + ".jvn";
            output = new FileOutputStream(convertedFile);
            converter.convert(input, output);
            return convertedFile;
            }
            catch(IOException ex)
            {
            // I/O failures surface as ConvertException, which switchAndParseFile shows to the user
            // in a warning box.
            throw new ConvertException(ex);
            }
            finally
            {
                    // The input is closed before the output. A failure while closing is also
                    // reported as ConvertException.
                    if(input != null)
                    {
                        try 
                        {
                            input.close();
                        }
                        catch (IOException e)
                        {
                            throw new ConvertException(e);
                        }
                    }

                    if(output != null)
                    {
                         try 
                        {
                            output.close();
                        }
                        catch (IOException e)
                        {
                            throw new ConvertException(e);
                        }
                    }

            }
    }

    /**
     * <div lang="ja">
     * 指定されたファイルがInetSpyのファイルかどうかを返します。
     * </div>
     * 
     * <div lang="en">
     * Indicate whether the file is InetSpy file or not.
     * </div>
     * @param file
     *            <div lang="ja">チェックするファイル</div>
     * 
     *            <div lang="en">file to be checked</div>
     * @return 
     *            <div lang="ja">InetSpyのファイルかどうか</div>
     * 
     *            <div lang="en">InetSpy file or not</div>
     */
    private static boolean isInetSpyFile(final File file)
    {
        // まず、InetSpyのファイルかどうか、識別を行う。
        // InetSpyのファイルでない時は、何かしらの警告をするか、無視する。
        FileReader reader = null;
        try
        {
            // The buffer holds exactly the header length, 19 chars. The header must sit at the
            // very start of the file with the same case. FileReader decodes with the platform
            // default charset.
            final char[] buf = new char["InetSpy File Header".length()];
            reader = new FileReader(file);
            // A single read is made, and it returns -1 at end of file. A file shorter than 19
            // chars, or a read that delivers fewer chars, counts as not InetSpy.
            if (reader.read(buf) != buf.length)
            {
                return false;
            }
            final String header = new String(buf);
            if (!"InetSpy File Header".equals(header))
            {
                return false;
            }
            return true;
        }
        catch (final IOException ex)
        {
            // false
        }
        finally
        {
            try
            {
                if (reader != null)
                {
                    reader.close();
                }
            }
            catch (final IOException ex)
            {
                // A return in finally overrides the one in try. A close failure therefore yields
                // false even after a matching header.
                return false;
            }
        }
        return false;
    }

    /**
     * <div lang="ja">
     * 指定されたファイルをJavelinログ形式として変換し、解析します。
     * </div>
     * 
     * <div lang="en">
     * Convert specified file as Javelin log format and parse it.
     * </div>
     * @param newName
     *            <div lang="ja">対象のファイル名</div>
     * 
     *            <div lang="en">file name to be targeted</div>
     * @throws ConvertException <div lang="ja">ログを変換できなかった場合に発生します。</div>
     *                          <div lang="en">It occurs when log cannot be converted.</div>
     */
    private void parseJavelinFile(final String newName) throws ConvertException
    {
        JavelinLogConverter converter = new JavelinLogConverter(false);
        // A ConvertException propagates to switchAndParseFile, and nothing is added to the manager
        // in that case.
        final DetailInfoData javelinFileData = converter.convertFile(newName);
        detailInfoManager.addDetailInfo(javelinFileData);
    }

    /**
     * <div lang="ja">
     * 指定されたアクセサをJavelinログ形式として変換し、解析します。
     * </div>
     * 
     * <div lang="en">
     * Convert specified accessor as Javelin log format and parse it.
     * </div>
     * @param accessor
     *            <div lang="ja">対象のアクセサ</div>
     * 
     *            <div lang="en">accessor to be targeted</div>
     * @throws ConvertException <div lang="ja">ログを変換できなかった場合に発生します。</div>
     *                          <div lang="en">It occurs when log cannot be converted.</div>
     */
    private void parseJavelinAccessor(final JavelinLogAccessor accessor) throws ConvertException
    {
        JavelinLogConverter converter = new JavelinLogConverter(false);
        final DetailInfoData javelinFileData = converter.convertAccessor(accessor);
        // Unlike parseJavelinFile, the accessor itself is handed to the manager together with the
        // parsed data.
        detailInfoManager.addDetailInfo(javelinFileData, accessor);
    }

    /**
     * <div lang="ja">
     * 指定されたファイルをInetSpy形式として変換し、解析します。
     * </div>
     * 
     * <div lang="en">
     * Convert specified file as InetSpy format and parse it.
     * </div>
     * @param fileName
     *            <div lang="ja">対象のファイル名</div>
     * 
     *            <div lang="en">file name to be targeted</div>
     * @throws ConvertException <div lang="ja">ログを変換できなかった場合に発生します。</div>
     *                          <div lang="en">It occurs when log cannot be converted.</div>
     */
    private void parseInetSpyFile(final String fileName) throws ConvertException
    {
        final InetSpyConverter inetSpyConverter = new InetSpyConverter(null);
        // The InetSpy log is converted to a file first, and that file is then loaded the same way
        // as an ".arv" file.
        final File inetArrowFile = inetSpyConverter.convert(fileName);
        this.detailInfoManager.loadFile(inetArrowFile);
    }

    /**
     * <div lang="ja">
     * リセット処理をします。
     * </div>
     * 
     * <div lang="en">
     * Reset process.
     * </div>
     */
    public void reset()
    {
        // The model is reloaded first so that expandFull reads the min and max times of the new
        // data. The reset listeners are notified last, when range and filters are already current.
        this.elementSet.reload();
        // TODO 更新に関する見直しが必要か。
        expandFull();
        this.notifyResetListeners(new ResetEvent(this));
    }

    /**
     * <div lang="ja">
     * 選択イベントを発生させます。
     * </div>
     * 
     * <div lang="en">
     * Generates selection event.
     * </div>
     * 
     * @param source
     *            <div lang="ja">発生元のソース</div>
     * 
     *            <div lang="en">the source of generates</div>
     * @param item
     *            <div lang="ja">選択されたアイテム</div>
     * 
     *            <div lang="en">selected item</div>
     */
    public void setSelected(final Object source, final Object item)
    {
        this.notifySelectionListeners(new SelectionEvent2(source, item));
    }

    /**
     * <div lang="ja">
     * 時間ファセットのフィルタ処理を行います。
     * </div>
     * 
     * <div lang="en">
     * Executes filter process of time facet.
     * </div>
     * 
     * @param start
     *            <div lang="ja">フィルタ開始時間</div>
     * 
     *            <div lang="en">filter start time</div>
     * @param end
     *            <div lang="ja">フィルタ終了時間</div>
     * 
     *            <div lang="en">filter end time</div>
     */
    public void setScopeTime(final long start, final long end)
    {
        // The range is stored and the model refiltered before notification, so listeners read the
        // filtered result.
        this.filterManager.setRange(start, end);
        this.elementSet.refilter();
        // TODO マジックナンバー退避
        final FilterEvent event = new FilterEvent(this, 5, null, false);
        // getInstance() returns this same object.
        MainCtrl.getInstance().notifyFilterChangeListeners(event);
    }

    /**
     * 全時間の表示を行います。
     */
    public void expandFull()
    {
        // Until setMainCanvas is called, this does nothing, so a reset before the canvas exists
        // leaves the time range untouched.
        if (this.mainCanvas == null)
        {
            return;
        }
        this.mainCanvas.setRangeMode(false);
        // The full range runs from the earliest to the latest time in the current model.
        this.setScopeTime(this.elementSet.getMinTime(), this.elementSet.getMaxTime());
    }

    /**
     * <div lang="ja">
     * 時間の表示開始時間を取得します。
     * </div>
     * 
     * <div lang="en">
     * Get start time of time facet.
     * </div>
     * 
     * @return start time
     *         <div lang="ja">開始時間</div>
     * 
     *         <div lang="en">display start time</div>
     */
    public long getScopeStartTime()
    {
        return this.filterManager.getStartTime();
    }

    /**
     * <div lang="ja">
     * 時間の表示終了時間を取得します。
     * </div>
     * 
     * <div lang="en">
     * Get end start time of time facet.
     * </div>
     * 
     * @return end time
     *         <div lang="ja">終了時間</div>
     * 
     *         <div lang="en">display end time</div>
     */
    public long getScopeEndTime()
    {
        return this.filterManager.getEndTime();
    }

    /**
     * <div lang="ja">
     * 全要素をクリアします。
     * </div>
     * 
     * <div lang="en">
     * Clear all elements.
     * </div>
     */
    public void clearAllElement()
    {
        // The data is cleared first so that the reset reloads an empty model and notifies the
        // listeners.
        this.detailInfoManager.clear();
        this.reset();
    }


    /**
     * <div lang="ja">
     * フィルタをクリアします。
     * </div>
     * 
     * <div lang="en">
     * Clear filter.
     * </div>
     */
    public void clearFilter()
    {
        // The filter is cleared without a refilter or notification. Callers must trigger those
        // themselves.
        this.filterManager.clear();
    }


    /**
     * <div lang="ja">
     * 保持するノードの集合を取得します。
     * </div>
     * 
     * <div lang="en">
     * Get the set of stored nodes.
     * </div>
     * 
     * @return <div lang="ja">保持するノードの集合</div>
     * 
     *         <div lang="en">the set of stored nodes</div>
     */
    public ChartModel getElementSet()
    {
        return this.elementSet;
    }

    /**
     * <div lang="ja">
     * 設定情報を取得します。
     * </div>
     * 
     * <div lang="en">
     * Get config information.
     * </div>
     * 
     * @return <div lang="ja">設定情報</div>
     * 
     *         <div lang="en">config information</div>
     */
    public ConfigLoader getConfigLoader()
    {
        return this.configLoader;
    }

    /**
     * <div lang="ja">
     * アイコンなどのイメージ参照用のレジストリをを取得します。
     * </div>
     * 
     * <div lang="en">
     * Get the adjustment register of image reference as icon and so on.
     * </div>
     * 
     * @return <div lang="ja">イメージ参照用のレジストリ</div>
     * <div lang="en">the adjustment register of image reference</div>
     */
    public ArrowImages getIconRegistry()
    {
        return this.iconRegistry;
    }

    /**
     * <div lang="ja">
     * workbenchAdvisor に値を設定します(ZoomActionクラス内で使用)。
     * </div>
     * 
     * <div lang="en">
     * value to workbenchAdvisor (use in zoomAction class)
     * </div>
     * 
     * @param advisor workbenchAdvisor
     */
    public void setWorkbench(final ArrowVisionWorkbenchAdvisor advisor)
    {
        this.workbenchAdvisor = advisor;
    }

    /**
     * <div lang="ja">
     * workbenchAdvisor を取得します。
     * </div>
     * 
     * <div lang="en">
     * workbenchAdvisor
     * </div>
     * 
     * @return <div lang="ja">workbenchAdvisor</div>
     *         <div lang="en">workbenchAdvisor</div>
     */
    public ArrowVisionWorkbenchAdvisor getWorkbenchAdvisor()
    {
        return this.workbenchAdvisor;
    }

    /**
     * spacedMode を取得します。
     * 
     * @return spacedMode
     */
    public boolean isSpacedMode()
    {
        return this.spacedMode;
    }

    /**
     * <div lang="ja">
     * spacedMode を設定します。
     * </div>
     * 
     * <div lang="en">
     * Sets the spacedMode.
     * </div>
     * 
     * @param spacedMode <div lang="ja">時間内包表示モードかどうか</div>
     *                   <div lang="en">whether time inclusion display mode or not</div>
     */
    public void setSpacedMode(final boolean spacedMode)
    {
        // The flag is set before the views reload, so a NodeView that reads isSpacedMode during
        // reloadAfterModeChange sees the new value.
        this.spacedMode = spacedMode;
        // TODO 更新に関する見直しが必要か。
        expandFull();
        this.notifySpacedModeListeners(new RefreshEvent(this));
    }

    /**
     * <div lang="ja">
     * 指定されたノードの表示制御を行います。
     * </div>
     * 
     * <div lang="en">
     * Controls the display of specified node.
     * </div>
     * 
     * @param node
     *            <div lang="ja">表示制御を受けるノード</div>
     * 
     *            <div lang="en">target node of display control</div>
     * @param visible
     *            <div lang="ja">表示するかしないか</div>
     * 
     *            <div lang="en">display or not</div>
     */
    public void setNodeVisible(final NamedEntity node, final boolean visible)
    {
        // A single node goes through the array form, giving one refilter and one event.
        this.setNodeVisible(new NamedEntity[]{node}, visible);
    }

    /**
     * <div lang="ja">
     * 指定されたノード群の表示制御を行います。
     * </div>
     * 
     * <div lang="en">
     * Controls the display of specified node group.
     * </div>
     * 
     * @param nodes
     *            <div lang="ja">表示制御を受けるノード群</div>
     * 
     *            <div lang="en">target node group of display control</div>
     * @param visible
     *            <div lang="ja">表示するかしないか</div>
     * 
     *            <div lang="en">display or not</div>
     */
    public void setNodeVisible(final NamedEntity[] nodes, final boolean visible)
    {
        for (int index = 0; index < nodes.length; index++)
        {
            // All nodes are updated before a single refilter, so listeners get one event carrying
            // the whole array.
            this.filterManager.setEntityExcluded(nodes[index], visible);
        }
        this.elementSet.refilter();
        // The integer in each FilterEvent is a kind code that listeners compare. The "all"
        // variants below reuse the code of their single-item counterpart and pass null instead of
        // names.
        this.notifyFilterChangeListeners(new FilterEvent(this, 1, nodes, visible));
    }

    /**
     * <div lang="ja">
     * パネルの順序を変更します。
     * </div>
     * 
     * <div lang="en">
     * Changes order of panel.
     * </div>
     * 
     * @param source
     *            <div lang="ja">発生元のソース</div>
     * 
     *            <div lang="en">the source of the change</div>
     */
    public void updateNodeListOrder(final Object source)
    {
        // The source is passed through so the view that reordered the panels is not notified of
        // its own change.
        this.notifyViewChangeListeners(new ViewEvent(source, 1));
    }

    

    /**
     * <div lang="ja">
     * スレッドの表示制御を行います。
     * </div>
     * 
     * <div lang="en">
     * Controls the display of thread.
     * </div>
     * 
     * @param name
     *            <div lang="ja">表示制御を受けるスレッド名</div>
     * 
     *            <div lang="en">target thread name of display control</div>
     * @param visible
     *            <div lang="ja">表示するかしないか</div>
     * 
     *            <div lang="en">display or not</div>
     */
    public void setThreadVisible(final String name, final boolean visible)
    {
        this.setThreadVisible(new String[]{name}, visible);
    }

    /**
     * <div lang="ja">
     * 指定されたスレッド群の表示制御を行います。
     * </div>
     * 
     * <div lang="en">
     * Controls the display of specified thread group.
     * </div>
     * 
     * @param names
     *            <div lang="ja">表示制御を受けるスレッド群</div>
     * 
     *            <div lang="en">target thread group of display control</div>
     * @param visible
     *            <div lang="ja">表示するかしないか</div>
     * 
     *            <div lang="en">display or not</div>
     */
    public void setThreadVisible(final String[] names, final boolean visible)
    {
        // All names are updated before a single refilter and a single event carrying the whole
        // array.
        for (int index = 0; index < names.length; index++)
        {
            this.filterManager.setNameExcluded(names[index], visible);
        }
        this.elementSet.refilter();
        this.notifyFilterChangeListeners(new FilterEvent(this, 4, names, visible));
    }

    /**
     * <div lang="ja">
     * 指定されたファイルの表示制御を行います。
     * </div>
     * 
     * <div lang="en">
     * Controls the display of specified file.
     * </div>
     * 
     * @param name
     *            <div lang="ja">表示制御を受けるファイル</div>
     * 
     *            <div lang="en">target file of display control</div>
     * @param visible
     *            <div lang="ja">表示するかしないか</div>
     * 
     *            <div lang="en">display or not</div>
     */
    public void setFileVisible(final String name, final boolean visible)
    {
        // One label is updated, the model is refiltered, and listeners are told in that order, as
        // in the other setters.
        this.filterManager.setLabelExcluded(name, visible);
        this.elementSet.refilter();
        this.notifyFilterChangeListeners(new FilterEvent(this, 6, name, visible));
    }

    /**
     * <div lang="ja">
     * 指定されたアクションの表示制御を行います。
     * </div>
     * 
     * <div lang="en">
     * Controls the display of specified action.
     * </div>
     * 
     * @param name
     *            <div lang="ja">表示制御を受けるアクション名</div>
     * 
     *            <div lang="en">target action name of display control</div>
     * @param visible
     *            <div lang="ja">表示するかしないか</div>
     * 
     *            <div lang="en">display or not</div>
     */
    public void setActionTypeVisible(final String name, final boolean visible)
    {
        this.filterManager.setTagExcluded(name, visible);
        this.elementSet.refilter();
        this.notifyFilterChangeListeners(new FilterEvent(this, 3, name, visible));
    }

    /**
     * <div lang="ja">
     * 指定されたメッセージ種別の表示制御を行います。
     * </div>
     * 
     * <div lang="en">
     * Controls the display of specified message category.
     * </div>
     * 
     * @param name
     *            <div lang="ja">表示制御を受けるメッセージ種別名</div>
     * 
     *            <div lang="en">target message category name of display control</div>
     * @param visible
     *            <div lang="ja">表示するかしないか</div>
     * 
     *            <div lang="en">display or not</div>
     */
    public void setMessageTypeVisible(final String name, final boolean visible)
    {
        this.filterManager.setCategoryExcluded(name, visible);
        this.elementSet.refilter();
        this.notifyFilterChangeListeners(new FilterEvent(this, 2, name, visible));
    }

    /**
     * <div lang="ja">
     * 全アクションの表示制御を行います。
     * </div>
     * 
     * <div lang="en">
     * Controls the display of all actions.
     * </div>
     * 
     * @param visible
     *            <div lang="ja">表示するかしないか</div>
     * 
     *            <div lang="en">display or not</div>
     */
    public void setAllActionVisible(final boolean visible)
    {
        this.filterManager.setSpanCheckEnabled(visible);
        this.elementSet.refilter();
        // This uses the same code as setActionTypeVisible, with null in place of a name.
        this.notifyFilterChangeListeners(new FilterEvent(this, 3, null, visible));
    }

    /**
     * <div lang="ja">
     * 全メッセージの表示制御を行います。
     * </div>
     * 
     * <div lang="en">
     * Controls the display of all messages.
     * </div>
     * 
     * @param visible
     *            <div lang="ja">表示するかしないか</div>
     * 
     *            <div lang="en">display or not</div>
     */
    public void setAllMessageVisible(final boolean visible)
    {
        this.filterManager.setIntervalCheckEnabled(visible);
        this.elementSet.refilter();
        // This uses the same code as setMessageTypeVisible, with null in place of a name.
        this.notifyFilterChangeListeners(new FilterEvent(this, 2, null, visible));
    }

    /**
     * <div lang="ja">
     * 全ファイルの表示制御を行います。
     * </div>
     * 
     * <div lang="en">
     * Controls the display of all files.
     * </div>
     * 
     * @param visible
     *            <div lang="ja">表示するかしないか</div>
     * 
     *            <div lang="en">display or not</div>
     */
    public void setAllFileVisible(final boolean visible)
    {
        this.filterManager.setEntityFilterEnabled(visible);
        this.elementSet.refilter();
        // This uses the same code as setFileVisible, with null in place of a name.
        this.notifyFilterChangeListeners(new FilterEvent(this, 6, null, visible));
    }

    /**
     * フィルタ管理クラスを取得します。
     * @return フィルタ管理クラス
     */
    public FilterCondition getFilterMgr()
    {
        return this.filterManager;
    }

    /**
     * <div lang="ja">
     * メインキャンバスを取得します。
     * </div>
     * 
     * <div lang="en">
     * Get main canvas.
     * </div>
     * 
     * @return <div lang="ja">取得したメインキャンバス</div>
     * 
     *         <div lang="en">obtained main canvas</div>
     */
    public MainCanvas getMainCanvas()
    {
        return this.mainCanvas;
    }

    /**
     * <div lang="ja">
     * メインキャンバスを設定します。
     * </div>
     * 
     * <div lang="en">
     * Set main canvas.
     * </div>
     * 
     * @param mainCanvas
     *            <div lang="ja">設定するメインキャンバス</div>
     * 
     *            <div lang="en">set main canvas</div>
     */
    public void setMainCanvas(final MainCanvas mainCanvas)
    {
        this.mainCanvas = mainCanvas;
    }

    /**
     * 現在アクティブなシェルを返します。
     * @return アクティブシェル。
     */
    private static Shell getActiveShell()
    {
        // Call this on the UI thread with a workbench window open. getActiveWorkbenchWindow
        // returns null otherwise.
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        return window.getShell();
    }

    /**
     * <div lang="ja">
     * 詳細情報が格納されたName情報群を取得します。
     * </div>
     * 
     * <div lang="en">
     * Gets Name group including detail info.
     * </div>
     * 
     * @return <div lang="ja">取得したName群(Abstruct)</div>
     * 
     *         <div lang="en">gets the abstract group of name.</div>
     */
    public JavelinLogAccessor[] getDetailInfoFiles()
    {
        return this.detailInfoManager.getFiles();
    }

    /**
     * <div lang="ja">
     * 詳細情報が格納されたdetailInfoManagerを取得します。
     * </div>
     * 
     * <div lang="en">
     * Gets detailInfoManager including detail info.
     * </div>
     * 
     * @return <div lang="ja">取得したNamedEntity群</div>
     * 
     *         <div lang="en">the group acquired NamedEntity</div>
     */
    public DetailInfoData[] getDetailInfoFileData()
    {
        return this.detailInfoManager.getDetailInfoData();
    }

    /**
     * 保持している要素の一覧を取得します。
     * @return 要素の一覧
     */
    public List<ChartRecord> getElementList()
    {
        return this.detailInfoManager.getRecords();
    }

    /**
     * View上にドロップされたファイルを解析するリスナー。
     */
    private static final class FileDropListener extends DropTargetAdapter
    {

        /**
         * ドラッグ時の操作をコピーに設定する。
         */
        public void dragEnter(final DropTargetEvent event)
        {
            // Forcing copy means a drop never reports a move back to the drag source.
            event.detail = DND.DROP_COPY;
        }

        /**
         * ドロップされたファイル名またはリソースからファイル群を集め、解析する。
         */
        public void drop(final DropTargetEvent event)
        {
            // String[] comes from FileTransfer and IResource[] from ResourceTransfer. Any other
            // data is ignored.
            if (event.data instanceof String[])
            {
                final String[] fileNameArr = (String[])event.data;
                final List<LogFileEntry> entries = FileCollector.collectEntries(fileNameArr);
                MainCtrl.getInstance().parseFileFacade(entries);
            }
            else if (event.data instanceof IResource[])
            {
                final IResource[] fileArr = (IResource[])event.data;
                final String[] fileNames = new String[fileArr.length];
                for (int index = 0; index < fileArr.length; index++)
                {
                    final IResource resource = fileArr[index];
                    // Resources are turned into absolute file-system paths so both branches go
                    // through the same collector and facade.
                    fileNames[index] = resource.getLocation().toFile().getAbsolutePath();
                }
                final List<LogFileEntry> entries = FileCollector.collectEntries(fileNames);
                MainCtrl.getInstance().parseFileFacade(entries);
            }
        }
    }
}
