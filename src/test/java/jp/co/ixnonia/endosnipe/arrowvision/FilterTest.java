/*
 * Checks how the controller's visibility settings filter the chart model built from the sample
 * trace logs. Each test hides records by node, thread, action or message type, file or time
 * window, then asserts the counts of visible intervals, spans and entities. Most tests then show
 * the records again and check that the full counts come back. The expected numbers come from the
 * sample logs' contents, so changing those files means changing these counts.
 */
package jp.co.ixnonia.endosnipe.arrowvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import jp.co.ixnonia.endosnipe.arrowvision.entity.NamedEntity;

import org.junit.Before;
import org.junit.Test;

/**
 * Showing and hiding records: the node, thread and filter lists and the time range.
 */
public class FilterTest
{
    private MainCtrl ctrl;

    private ChartModel model;

    private File sample;

    /**
     * JUnit runs this before every test, so no filter carries over from one test to the next; the
     * assertions read this.model while the calls go to ctrl, so they need the loaded model to be
     * the one the controller filters.
     */
    @Before
    public void setUp() throws Exception
    {
        this.ctrl = Fixtures.freshController();
        this.sample = Fixtures.sample("sample.jvn");
        this.model = Fixtures.load(this.sample);
    }

    @Test
    public void uncheckedNodeHidesItsLaneAndRecords()
    {
        final NamedEntity inventory = this.model.getNodes().get(2);
        this.ctrl.setNodeVisible(inventory, false);
        assertFalse(this.model.getVisibleEntities().contains(inventory));
        // With the third node hidden, 6 of the sample's 8 intervals and 2 spans stay visible.
        assertEquals(6, this.model.getVisibleIntervals().size());
        assertEquals(2, this.model.getVisibleSpans().size());
        this.ctrl.setNodeVisible(inventory, true);
        assertEquals(8, this.model.getVisibleIntervals().size());
        assertEquals(5, this.model.getVisibleEntities().size());
    }

    @Test
    public void uncheckedThreadHidesItsRecords()
    {
        this.ctrl.setThreadVisible(new String[] {"worker-1"}, false);
        assertFalse(this.model.getVisibleThreads().contains("worker-1"));
        assertEquals(4, this.model.getVisibleIntervals().size());
        assertEquals(2, this.model.getVisibleSpans().size());
        // The thread is hidden through the array form and shown again through the single-name
        // form, so both forms are covered.
        this.ctrl.setThreadVisible("worker-1", true);
        assertEquals(8, this.model.getVisibleIntervals().size());
    }

    @Test
    public void uncheckedTypesHideTheirRecords()
    {
        this.ctrl.setActionTypeVisible("read", false);
        this.ctrl.setMessageTypeVisible("call", false);
        // Hiding read actions and call messages together leaves 3 of the 4 spans and 5 of the 8
        // intervals.
        assertEquals(3, this.model.getVisibleSpans().size());
        assertEquals(5, this.model.getVisibleIntervals().size());
        this.ctrl.setActionTypeVisible("read", true);
        this.ctrl.setMessageTypeVisible("call", true);
        this.ctrl.setAllActionVisible(false);
        this.ctrl.setAllMessageVisible(false);
        assertEquals(0, this.model.getVisibleSpans().size());
        assertEquals(0, this.model.getVisibleIntervals().size());
        // The all-off type switches empty the spans and intervals but leave all 5 entities
        // visible.
        assertEquals(5, this.model.getVisibleEntities().size());
        this.ctrl.setAllActionVisible(true);
        this.ctrl.setAllMessageVisible(true);
        assertEquals(4, this.model.getVisibleSpans().size());
        assertEquals(8, this.model.getVisibleIntervals().size());
    }

    @Test
    public void uncheckedFileHidesItsRecordsAndNodesOnlyInIt() throws Exception
    {
        final File jdbc = Fixtures.sample("jdbc.jvn");
        Fixtures.load(jdbc);
        // The second log adds 4 intervals to the sample's 8, giving 12.
        assertEquals(12, this.model.getVisibleIntervals().size());
        // Repository and Main occur in both logs and stay one node each.
        assertEquals(6, this.model.getVisibleEntities().size());
        // Hiding the sample leaves only the second log's 4 intervals and its 3 entities.
        this.ctrl.setFileVisible(this.sample.getPath(), false);
        assertEquals(4, this.model.getVisibleIntervals().size());
        assertEquals(3, this.model.getVisibleEntities().size());
        this.ctrl.setFileVisible(this.sample.getPath(), true);
        this.ctrl.setAllFileVisible(false);
        // Unlike the type switches, hiding every file also hides every entity.
        assertEquals(0, this.model.getVisibleEntities().size());
        assertEquals(0, this.model.getVisibleIntervals().size());
        this.ctrl.setAllFileVisible(true);
        assertEquals(12, this.model.getVisibleIntervals().size());
    }

    @Test
    public void scopeShowsOnlyRecordsWithinIt()
    {
        final long start = this.model.getMinTime();
        // The window runs from 26 to 36 milliseconds after the earliest record.
        this.ctrl.setScopeTime(start + 26, start + 36);
        assertEquals(start + 26, this.ctrl.getScopeStartTime());
        // worker-1's two calls and the throw to its catch; the throw, the ERROR event
        assertEquals(3, this.model.getVisibleIntervals().size());
        assertEquals(2, this.model.getVisibleSpans().size());
        this.ctrl.setScopeTime(start, start);
        // A window that starts and ends at the same time is expected to end one millisecond later.
        assertEquals(start + 1, this.ctrl.getScopeEndTime());
        assertTrue(this.model.getVisibleIntervals().get(0).getStartTime() == start);
    }
}
