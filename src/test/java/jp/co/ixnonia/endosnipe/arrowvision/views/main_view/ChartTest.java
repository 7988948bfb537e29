/*
 * Drives the sequence chart in a real 1000×700 shell on the sample log, checking drawing, zoom,
 * hit testing, scope, spaced mode, lane dragging, PNG export and the zoom scale. `setUp` must
 * create `NodeView` before loading, so that the controller already has the main canvas the tests
 * read back. It then sets the zoom, registers a listener that records every selection value, and
 * flushes pending events so the chart is laid out. Pixel checks read a captured image and compare
 * palette colours with the model's thread colours. `tearDown` unregisters and detaches everything
 * from the shared controller.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views.main_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixnonia.endosnipe.arrowvision.ChartModel;
import jp.co.ixnonia.endosnipe.arrowvision.Fixtures;
import jp.co.ixnonia.endosnipe.arrowvision.IntervalItem;
import jp.co.ixnonia.endosnipe.arrowvision.MainCtrl;
import jp.co.ixnonia.endosnipe.arrowvision.SpanItem;
import jp.co.ixnonia.endosnipe.arrowvision.action.CanvasMenuAction;
import jp.co.ixnonia.endosnipe.arrowvision.entity.NamedEntity;
import jp.co.ixnonia.endosnipe.arrowvision.event.SelectionEvent2;
import jp.co.ixnonia.endosnipe.arrowvision.event.SelectionListener2;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.renderer.NullRendererException;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.renderer.RendererRegistry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The sequence chart in a real shell, on the sample log.
 */
public class ChartTest
{
    private MainCtrl ctrl;

    private Shell shell;

    private NodeView view;

    private MainCanvas canvas;

    private ChartModel model;

    /**
     * Holds the selection values in the order they arrive, including null when a click clears the
     * selection.
     */
    private final List<Object> selections = new ArrayList<Object>();

    private final SelectionListener2 listener = new SelectionListener2()
    {
        public void updateSelection(final SelectionEvent2 event)
        {
            ChartTest.this.selections.add(event.getValue());
        }
    };

    @Before
    public void setUp() throws Exception
    {
        // `MainCtrl` is a singleton shared by all tests, so it is reset first. `tearDown` later
        // removes this test's listener and canvas from it.
        this.ctrl = Fixtures.freshController();
        this.shell = new Shell(Fixtures.display());
        this.shell.setLayout(new FillLayout());
        this.shell.setSize(1000, 700);
        this.view = new NodeView(null, this.shell, SWT.NONE);
        this.shell.open();
        this.canvas = this.ctrl.getMainCanvas();
        this.model = Fixtures.load(Fixtures.sample("sample.jvn"));
        // A fixed zoom gives every test the same time-to-pixel scale, whatever the shell size.
        this.view.setZoomLevel(2000);
        this.ctrl.addSelectionListener(this.listener);
        flush();
    }

    @After
    public void tearDown()
    {
        this.ctrl.removeSelectionListener(this.listener);
        this.view.dispose();
        this.shell.dispose();
        // Detaches the disposed canvas from the singleton, so the next test's `getMainCanvas`
        // returns only its own canvas.
        this.ctrl.setMainCanvas(null);
    }

    private static void flush()
    {
        // `readAndDispatch` returns false once the queue is empty, so this runs every pending
        // layout and paint event and then stops.
        while (Fixtures.display().readAndDispatch())
        {
            // run pending events
        }
    }

    private ImageData capture()
    {
        final Image image = this.canvas.captureImage();
        try
        {
            // The image data is taken before the image is disposed in `finally`, so the pixels
            // stay readable while the native image is released on every path.
            return image.getImageData();
        }
        finally
        {
            image.dispose();
        }
    }

    private static boolean contains(final ImageData data, final RGB rgb)
    {
        for (int y = 0; y < data.height; y++)
        {
            for (int x = 0; x < data.width; x++)
            {
                // Each pixel value is mapped through the palette, so the check works for indexed
                // and direct images alike. It stops at the first match.
                if (rgb.equals(data.palette.getRGB(data.getPixel(x, y))))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void chartDrawsLanesArrowsAndIconsInThreadColours()
    {
        // One lane item per entity in the sample: 5.
        assertEquals(5, ((ItemList)this.canvas.getNodeElements().get("node")).getItems().size());
        final List<NamedEntity> nodes = this.model.getNodes();
        assertTrue(this.canvas.getElementX(nodes.get(0)) < this.canvas.getElementX(nodes.get(1)));
        final ImageData data = capture();
        final Color worker = this.model.getTagColor("worker-1");
        final Color main = this.model.getTagColor("main");
        // The two threads must get distinct colour objects, and both colours must show up
        // somewhere in the drawing.
        assertNotSame(worker, main);
        assertTrue(contains(data, worker.getRGB()));
        assertTrue(contains(data, main.getRGB()));
    }

    @Test
    public void zoomStretchesTheTimeAxis()
    {
        final int height = this.canvas.getSize().y;
        this.view.setZoomLevel(4000);
        // Doubling the zoom from 2000 to 4000 must make the canvas more than one and a half times
        // as tall.
        assertTrue(this.canvas.getSize().y > height * 3 / 2);
        // A zoom centres the selection; a later zoom without one keeps the time at the top.
        this.canvas.setSelectedObject(this.model.getVisibleSpans().get(1));
        this.view.setZoomLevel(60000);
        // With the second span selected, zooming scrolls to it, so the time at the top of the view
        // is later than the log's start.
        final long top = this.canvas.yToTime(this.view.scrollArea.getOrigin().y);
        assertTrue(top > this.model.getMinTime());
        this.canvas.setSelectedObject(null);
        this.view.setZoomLevel(40000);
        // After the selection is cleared, a further zoom keeps the same time at the top, within
        // one time unit.
        assertEquals(top, this.canvas.yToTime(this.view.scrollArea.getOrigin().y), 1.0);
    }

    @Test
    public void clickSelectsArrowsAndIconsAndEmptySpaceClears()
    {
        final IntervalItem call = this.model.getVisibleIntervals().get(0);
        final int x1 = this.canvas.getElementX(call.getStartEntity());
        final int x2 = this.canvas.getElementX(call.getEndEntity());
        final int y = this.canvas.timeToY(call.getStartTime());
        // Clicks the middle of the first call's arrow, at the height of its start time. This must
        // select the call and set its duration, 45ms, as the tooltip.
        this.canvas.selectElementAt((x1 + x2) / 2, y, false);
        assertSame(call, this.selections.get(0));
        assertEquals("45ms", this.canvas.getToolTipText());
        this.canvas.hoverAt((x1 + x2) / 2, y);
        assertEquals("45ms", this.canvas.getToolTipText());
        // Hovering the empty corner clears the tooltip.
        this.canvas.hoverAt(3, 3);
        assertNull(this.canvas.getToolTipText());
        final SpanItem read = this.model.getVisibleSpans().get(0);
        // An icon is hit a few pixels right of its lane and just above its time.
        this.canvas.selectElementAt(this.canvas.getElementX(read.getEntity()) + 2,
                this.canvas.timeToY(read.getEntityTime()) - 2, false);
        assertSame(read, this.selections.get(1));
        this.canvas.selectElementAt(3, 3, false);
        // Clicking empty space still notifies listeners, with a null value.
        assertNull(this.selections.get(2));
    }

    @Test
    public void scopeNarrowsAndReleaseShowsAll()
    {
        final long start = this.model.getMinTime();
        // A window of 10 time units starting 26 after the first record leaves 3 of the 8 intervals
        // visible.
        this.ctrl.setScopeTime(start + 26, start + 36);
        assertEquals(3, this.model.getVisibleIntervals().size());
        this.ctrl.expandFull();
        assertEquals(8, this.model.getVisibleIntervals().size());
    }

    @Test
    public void spacedModeLaysRecordsOutByOrder()
    {
        this.ctrl.setSpacedMode(true);
        try
        {
            // In spaced mode records are placed by order, not time: the scope starts at 0, the
            // positions strictly increase, and the last interval's end position closes the scope.
            assertEquals(0, this.ctrl.getScopeStartTime());
            final List<IntervalItem> intervals = this.model.getVisibleIntervals();
            assertEquals(8, intervals.size());
            assertEquals(this.ctrl.getScopeEndTime(), intervals.get(7).getEndPosition());
            for (int index = 1; index < intervals.size(); index++)
            {
                assertTrue(intervals.get(index - 1).getStartPosition()
                        < intervals.get(index).getStartPosition());
            }
            final IntervalItem call = intervals.get(0);
            assertEquals(this.canvas.timeToY(0), this.canvas.timeToY(call.getStartPosition()));
        }
        finally
        {
            // Restores time mode, because the singleton would otherwise carry spaced mode into
            // later tests.
            this.ctrl.setSpacedMode(false);
        }
    }

    @Test
    public void draggingALabelReordersTheLanes()
    {
        final NodeLabelCanvas ruler = this.canvas.getRuler();
        final NamedEntity first = this.model.getNodes().get(0);
        final Event down = new Event();
        down.button = 1;
        // The ruler scrolls, so the scroll offset is added to the lane's canvas x. The press is 5
        // px above the ruler's bottom edge.
        down.x = this.canvas.getElementX(first) + ruler.getScrollOffset();
        down.y = ruler.getSize().y - 5;
        ruler.notifyListeners(SWT.MouseDown, down);
        final Event move = new Event();
        // Moves 5 px past the second lane's position, so the dragged label passes it.
        move.x = down.x + this.canvas.getElementX(this.model.getNodes().get(1))
                - this.canvas.getElementX(first) + 5;
        move.y = down.y;
        ruler.notifyListeners(SWT.MouseMove, move);
        ruler.notifyListeners(SWT.MouseUp, move);
        // On release the first lane has moved to the second place, and the same entity object now
        // sits at index 1.
        assertSame(first, this.model.getNodes().get(1));
    }

    @Test
    public void contextMenuSavesThePng() throws Exception
    {
        final File file = File.createTempFile("chart", ".png");
        file.deleteOnExit();
        CanvasMenuAction.save(file.getPath());
        final ImageData data = new ImageLoader().load(file.getPath())[0];
        // The saved PNG is as wide as the whole canvas, and it shows the `main` thread colour.
        assertEquals(this.canvas.getSize().x, data.width);
        assertTrue(contains(data, this.model.getTagColor("main").getRGB()));
    }

    @Test
    public void registryRefusesAKindWithoutRenderer()
    {
        final RendererRegistry registry = new RendererRegistry();
        // Registers one kind only. Looking up any other kind throws, and the message names that
        // kind.
        registry.register("call", "renderer");
        try
        {
            registry.find("unknown");
            fail();
        }
        catch (final NullRendererException ex)
        {
            assertEquals("No renderer for unknown.", ex.getMessage());
        }
    }

    @Test
    public void zoomScaleIsLogarithmic()
    {
        final ZoomScaleController controller = new ZoomScaleController();
        // Logarithmic scale from 10 to 10000, starting at 100. The widget's selection equals the
        // value at the start.
        final Scale scale = controller.createScale(this.shell, SWT.HORIZONTAL,
                ZoomScaleController.LOG, 10, 10000, 100);
        assertEquals(100, controller.getValue());
        assertEquals(100, scale.getSelection());
        scale.setSelection(scale.getMaximum());
        assertEquals(10000, controller.getValue());
        // Stepping back 100 units from the maximum divides the value by ten, from 10000 to 1000,
        // as a logarithmic mapping gives.
        scale.setSelection(scale.getSelection() - 100);
        assertEquals(1000, controller.getValue());
    }
}
