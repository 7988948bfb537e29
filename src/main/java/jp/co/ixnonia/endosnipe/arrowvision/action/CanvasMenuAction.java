package jp.co.ixnonia.endosnipe.arrowvision.action;

import jp.co.ixnonia.endosnipe.arrowvision.MainCtrl;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The chart's context-menu action: saves the chart as a PNG image to a file chosen in a file
 * dialog.
 */
public class CanvasMenuAction extends Action
{
    private final Shell shell;

    /**
     * @param shell the parent of the file dialog
     */
    public CanvasMenuAction(final Shell shell)
    {
        super("Save Chart as Image...");
        this.shell = shell;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run()
    {
        final FileDialog dialog = new FileDialog(this.shell, SWT.SAVE);
        dialog.setFilterExtensions(new String[] {"*.png"});
        dialog.setOverwrite(true);
        final String fileName = dialog.open();
        if (fileName != null)
        {
            save(fileName);
        }
    }

    /**
     * Writes the chart to a PNG file.
     *
     * @param fileName the file
     */
    public static void save(final String fileName)
    {
        final Image image = MainCtrl.getInstance().getMainCanvas().captureImage();
        try
        {
            final ImageLoader loader = new ImageLoader();
            loader.data = new ImageData[] {image.getImageData()};
            loader.save(fileName, SWT.IMAGE_PNG);
        }
        finally
        {
            image.dispose();
        }
    }
}
