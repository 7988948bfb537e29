package jp.co.ixnonia.endosnipe.arrowvision;

import jp.co.ixnonia.endosnipe.common.logger.ENdoSnipeLogger;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * <div lang="ja">
 * 劔(ARROW VISION)プラグインのパースペクティブを定義したクラスです。
 * </div>
 * 
 * <div lang="en">
 * The class which defined perspective of Ken (Arrow Vision) plug-in.
 * </div>
 * 
 */
public class PerspectiveFactory implements IPerspectiveFactory, LayoutConstants,
        IPerspectiveListener
{
    private static final ENdoSnipeLogger LOGGER =
                                                ENdoSnipeLogger.getLogger(PerspectiveFactory.class,
                                                                          ArrowVisionPluginProvider.PROVIDER);

    /** 高速表示中か。*/
    private boolean                      fastViewOpening = false;

    /** The factory that built the layout last and listens to its window. */
    private static PerspectiveFactory    listening;


    /**
     * <div lang="ja">
     * 初期プロパティを構築します。各レイアウトは<br>
     * 　・ノード表示面は上部に35%で設置される。（「top」）<br>
     * 　・サイドパネルは右側に60%で設置される。（「right」）<br>
     * 　・サマリ表示面は下部に70%で設置される。（「bottom」）<br>
     * </div>
     * 
     * <div lang="en">
     * Create a initial properties.<br>
     * 　・The node display plane is installed in 35% of the upper part. ("top")<br>
     * 　・The side panel is installed in 60% at the right. ("right")<br>
     * 　・Summary display plane is installed in 70% of the lower part. ("bottom")<br>
     * </div>
     * 
     * @param layout
     *            <div lang="ja">作成する初期プロパティ</div>
     * 
     *            <div lang="en">initial properties to be created</div>
     * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(IPageLayout)
     */
    public void createInitialLayout(final IPageLayout layout)
    {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        // This factory replaces the previous one as the listener on the active window each time the
        // layout is built, so perspectiveChanged sees changes to every perspective in that window.
        if (listening != null)
        {
            window.removePerspectiveListener(listening);
        }
        listening = this;
        window.addPerspectiveListener(this);

        // The editor area is hidden, but the folders below are still placed relative to it.
        layout.setEditorAreaVisible(false);

        layout.createPlaceholderFolder("top", IPageLayout.TOP,
                                       0.35F,
                                       IPageLayout.ID_EDITOR_AREA);

        layout.createPlaceholderFolder("right", IPageLayout.RIGHT,
                                       0.6F,
                                       IPageLayout.ID_EDITOR_AREA);

        layout.createPlaceholderFolder("bottom", IPageLayout.BOTTOM,
                                       0.7F,
                                       IPageLayout.ID_EDITOR_AREA);
        // Package Explorer is added as a fast view instead of being docked in a folder.
        layout.addFastView("org.eclipse.jdt.ui.PackageExplorer");
    }


    /**
     * @param page ページ
     * @param descriptor PerspectiveDescriptor
     */
    public void perspectiveActivated(final IWorkbenchPage page, final IPerspectiveDescriptor descriptor)
    {
        // インターフェースの実装のため、処理なし。
    }

    /**
     * Javaパースペクティブで高速ビューが追加された時、パッケージエクスプローラを表示します。
     * 
     * @param page ページ
     * @param descriptor PerspectiveDescriptor
     * @param changeId 変更の種別
     */
    public void perspectiveChanged(final IWorkbenchPage page, final IPerspectiveDescriptor descriptor,
                                   final String changeId)
    {
        // The flag blocks re-entry if showView raises another change while the view is opening. It
        // is reset in finally, so a failure does not block later opens.
        if ("org.eclipse.jdt.ui.JavaPerspective".equals(descriptor.getId())
                && "fastViewAdd".equals(changeId) && this.fastViewOpening == false)
        {
            try
            {
                this.fastViewOpening = true;
                page.showView("org.eclipse.jdt.ui.PackageExplorer");
            }
            catch (final PartInitException ex)
            {
                // A view that fails to open is only logged; the perspective change goes on.
                LOGGER.error(ex);
            }
            finally
            {
                this.fastViewOpening = false;
            }
        }
    }

}
