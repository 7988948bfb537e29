/*
 * Entry point run by the Eclipse application framework. start creates the display and runs the
 * workbench with an advisor holding the command-line arguments, blocking until the workbench
 * closes; stop may be called from another thread to close it.
 */
package jp.co.ixnonia.endosnipe.arrowvision;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The program: runs the workbench with the plug-in's perspective. Log file names given on the
 * command line are loaded once the window is open.
 */
public class EventFlowViewer implements IApplication
{
    /** Title of the program's windows. */
    public static final String TITLE = "ArrowVision";

    /**
     * {@inheritDoc}
     */
    public Object start(final IApplicationContext context)
    {
        // The launcher's arguments; if this is null the advisor substitutes an empty array.
        final String[] args =
                (String[])context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        final Display display = PlatformUI.createDisplay();
        try
        {
            final int code =
                    PlatformUI.createAndRunWorkbench(display, new ArrowVisionWorkbenchAdvisor(args));
            // A workbench restart request maps to the framework's restart exit code; any other
            // return code ends the application normally.
            if (code == PlatformUI.RETURN_RESTART)
            {
                return IApplication.EXIT_RESTART;
            }
            return IApplication.EXIT_OK;
        }
        finally
        {
            // The display is disposed even when the workbench throws.
            display.dispose();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void stop()
    {
        if (!PlatformUI.isWorkbenchRunning())
        {
            return;
        }
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final Display display = workbench.getDisplay();
        // Closing must happen on the UI thread, so stop waits for it through syncExec; the
        // disposed check covers a display that goes away before the runnable runs.
        display.syncExec(new Runnable()
        {
            public void run()
            {
                if (!display.isDisposed())
                {
                    workbench.close();
                }
            }
        });
    }
}
