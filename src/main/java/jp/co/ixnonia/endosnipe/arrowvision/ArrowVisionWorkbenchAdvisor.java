/*
 * Supplies the workbench lifecycle for the program. The workbench calls initialize, which turns
 * off saving and restoring of window state and registers this advisor with MainCtrl; it then asks
 * for the starting perspective and a window advisor. The window advisor sets the title and status
 * line before the window opens and builds the menu bar through MenuAdvisor. Only after the window
 * is open does it hand the file names given to the constructor to MainCtrl for parsing.
 */
package jp.co.ixnonia.endosnipe.arrowvision;

import jp.co.ixnonia.endosnipe.arrowvision.action.OpenDbAction;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Configures the program's workbench: the plug-in's perspective, the window title and the
 * File, Edit and Window menus. Loads the log files named on the command line once the window
 * is open.
 */
public class ArrowVisionWorkbenchAdvisor extends WorkbenchAdvisor
{
    /** Id of the plug-in's perspective. */
    public static final String PERSPECTIVE_ID = "jp.co.ixnonia.endosnipe.arrowvision.perspective";

    /**
     * Never null: the constructor replaces a null argument with an empty array, so postWindowOpen
     * can pass it on without a check.
     */
    private final String[] fileNames;

    /**
     * @param fileNames the log files to load once the window is open
     */
    public ArrowVisionWorkbenchAdvisor(final String[] fileNames)
    {
        this.fileNames = (fileNames == null) ? new String[0] : fileNames;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(final IWorkbenchConfigurer configurer)
    {
        super.initialize(configurer);
        // No workbench state is saved on exit or restored on start, so each run opens the
        // perspective with its default layout rather than a remembered one.
        configurer.setSaveAndRestore(false);
        // Registers this advisor with the shared controller during workbench startup, before any
        // window is created.
        MainCtrl.getInstance().setWorkbench(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getInitialWindowPerspectiveId()
    {
        return PERSPECTIVE_ID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
            final IWorkbenchWindowConfigurer configurer)
    {
        return new WorkbenchWindowAdvisor(configurer)
        {
            @Override
            public void preWindowOpen()
            {
                getWindowConfigurer().setTitle(EventFlowViewer.TITLE);
                getWindowConfigurer().setShowStatusLine(true);
            }

            @Override
            public ActionBarAdvisor createActionBarAdvisor(final IActionBarConfigurer abc)
            {
                return new MenuAdvisor(abc);
            }

            @Override
            public void postWindowOpen()
            {
                // Runs only once the window is open; with no file names on the command line this
                // passes an empty array, not null.
                MainCtrl.getInstance().parseFile(ArrowVisionWorkbenchAdvisor.this.fileNames);
            }
        };
    }

    /**
     * The File menu (Open from database..., Exit), the Edit menu (Copy, Select All) and the Window
     * menu (Preferences).
     */
    private static final class MenuAdvisor extends ActionBarAdvisor
    {
        MenuAdvisor(final IActionBarConfigurer configurer)
        {
            super(configurer);
        }

        @Override
        protected void fillMenuBar(final IMenuManager menuBar)
        {
            final IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();
            final IAction quit = ActionFactory.QUIT.create(window);
            final IAction copy = ActionFactory.COPY.create(window);
            final IAction selectAll = ActionFactory.SELECT_ALL.create(window);
            final IAction preferences = ActionFactory.PREFERENCES.create(window);
            // Registering lets the workbench bind these actions' key commands and dispose of them
            // with the window; the Open from database action created below is not registered.
            register(quit);
            register(copy);
            register(selectAll);
            register(preferences);
            final MenuManager fileMenu = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
            fileMenu.add(new OpenDbAction(window.getShell()));
            fileMenu.add(quit);
            final MenuManager editMenu = new MenuManager("&Edit", IWorkbenchActionConstants.M_EDIT);
            editMenu.add(copy);
            editMenu.add(selectAll);
            // A named slot in the Edit menu where other contributions can place find-related items
            // after Select All.
            editMenu.add(new GroupMarker(IWorkbenchActionConstants.FIND_EXT));
            final MenuManager windowMenu =
                    new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW);
            windowMenu.add(preferences);
            // The menus appear on the bar in the order they are added: File, Edit, Window.
            menuBar.add(fileMenu);
            menuBar.add(editMenu);
            menuBar.add(windowMenu);
        }
    }
}
