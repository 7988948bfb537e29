/*
 * Holds the indexed chart data and the filtered subset that is drawn. reload pulls records from
 * the ArrowSource and sorts them into entities, spans and intervals. It deduplicates labels and
 * tags, gives each tag a palette colour and gives every span and interval end a position on one
 * ordered axis. It then runs applyFilter, which fills the visible lists through FilterCondition.
 * refilter repeats only the filtering step, so it shows nothing until reload has run. The time
 * bounds reported to callers switch between raw times and those positions according to MainCtrl's
 * spaced mode.
 */
package jp.co.ixnonia.endosnipe.arrowvision;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.ixnonia.endosnipe.arrowvision.entity.AccessEntity;
import jp.co.ixnonia.endosnipe.arrowvision.entity.ArrowSource;
import jp.co.ixnonia.endosnipe.arrowvision.entity.ChartRecord;
import jp.co.ixnonia.endosnipe.arrowvision.entity.CodeLocation;
import jp.co.ixnonia.endosnipe.arrowvision.entity.IntervalRecord;
import jp.co.ixnonia.endosnipe.arrowvision.entity.NamedEntity;
import jp.co.ixnonia.endosnipe.arrowvision.util.ColorPalette;

import org.eclipse.swt.graphics.Color;

public final class ChartModel
{

    /**
     * Shared reference: whatever exclusions are set on it when reload or refilter runs decide the
     * contents of the visible lists.
     */
    final private FilterCondition filter;

    final private ArrowSource source;

    final private List<SpanItem> spans;

    final private List<IntervalItem> intervals;

    final private List<NamedEntity> entities;

    final private List<String> spanLabels;

    final private List<String> intervalLabels;

    final private List<String> tags;

    final private List<SpanItem> visibleSpans;

    final private List<IntervalItem> visibleIntervals;

    final private List<NamedEntity> visibleEntities;

    final private List<String> visibleTags;

    final private Map<String, Color> tagColors;

    final private Map<String, NamedEntity> entitiesByName;

    /**
     * Unlike the other lists, this field is reassigned on each reload to whatever the source
     * returns, rather than cleared and rebuilt here.
     */
    private List allItems; 

    // keyが"CallerFile#CallerLine"で、valueがSpanItemまたはIntervalItemである
    final private Map<String, ChartRecord> itemsByKey;

    /** 
     * 一番古い要素
     */
    private TimelineEntry firstItem;

    /** 
     * 一番新しい要素
     */
    private TimelineEntry lastItem;

    /**
     * Only creates empty containers; every getter returns an empty list, and getMinTime returns
     * Long.MAX_VALUE, until reload is called.
     */
    public ChartModel(ArrowSource source, FilterCondition filter) {
        this.source = source;
        this.filter = filter;
        spans = new ArrayList<SpanItem>();
        intervals = new ArrayList<IntervalItem>();
        entities = new ArrayList<NamedEntity>();
        allItems = new ArrayList();
        this.spanLabels = new ArrayList<String>();
        this.intervalLabels = new ArrayList<String>();
        this.tags = new ArrayList<String>();
        this.visibleSpans = new ArrayList<SpanItem>();
        this.visibleIntervals = new ArrayList<IntervalItem>();
        this.visibleEntities = new ArrayList<NamedEntity>();
        this.visibleTags = new ArrayList<String>();
        entitiesByName = new HashMap<String, NamedEntity>();
        tagColors = new HashMap<String, Color>();
        itemsByKey = new HashMap<String, ChartRecord>();
    }

    /**
     * ソースからデータを読み込む。
     */
    public final void reload() {
        // The records drive the indexing below, while allItems is only stored and handed out
        // unchanged by getAllItems.
        List list = this.source.getRecords();
        allItems = this.source.getAllItems();
        // Indexing must come first because the filter reads the span and interval lists, and in
        // spaced mode the positions, that it builds.
        this.indexItems(list);
        this.applyFilter(entities, spans, intervals, tags);
    }

    /**
     * Filters the already indexed data again against the current FilterCondition without reading
     * the source; call durations are recomputed as well.
     */
    public final void refilter() {
        this.applyFilter(entities, spans, intervals, tags);
    }

    private void indexItems(List records) {
        // Collects one entry per span and two per interval (start and end) so that all of them can
        // be ordered on a single axis.
        List<TimelineEntry> timelineEntries = new ArrayList<TimelineEntry>();
        // Everything derived from a previous load is cleared so that reload replaces the model
        // rather than adding to it; the visible lists are cleared later by applyFilter.
        entities.clear();
        spans.clear();
        intervals.clear();
        tags.clear();
        entitiesByName.clear();
        tagColors.clear();
        itemsByKey.clear();
        spanLabels.clear();
        intervalLabels.clear();
        Set spanLabelSet = new HashSet();
        Set<String> intervalLabelSet = new HashSet<String>();
        int n = records.size();
        for (int i = 0; i < n; i++) {
            // Every record must be a ChartRecord or this cast throws; records of any other
            // ChartRecord subtype match no branch and are skipped.
            ChartRecord record = (ChartRecord)records.get(i);
            if (record instanceof NamedEntity) {
                NamedEntity entity = (NamedEntity)record;
                String name = entity.getName();
                // Entities are deduplicated by name: the first record with a given name is kept
                // and later ones are dropped, even if they differ otherwise.
                if (entitiesByName.containsKey(name) == false) {
                    entities.add(entity);
                    this.entitiesByName.put(name, entity);
                }
            } else if (record instanceof AccessEntity) {
                SpanItem spanItem = new SpanItem((AccessEntity)record);
                spans.add(spanItem);
                this.registerItemKey(record, spanItem);
                TimelineEntry spanEntry = new TimelineEntry(spanItem);
                timelineEntries.add(spanEntry);

                // Category labels are kept in first-seen order; the set is used only to skip
                // repeats.
                String label = spanItem.getCategory();
                if (spanLabelSet.contains(label) == false) {
                    spanLabels.add(label);
                    spanLabelSet.add(label);
                }
                // Spans register their tag name, while intervals below register their key, so both
                // kinds share one tag list and one colour map.
                this.registerTag(spanItem.getTagName());
            } else if (record instanceof IntervalRecord) {
                IntervalItem intervalItem = new IntervalItem((IntervalRecord)record);
                intervals.add(intervalItem);
                this.registerItemKey(record, intervalItem);
                TimelineEntry intervalStart = new TimelineEntry(intervalItem, 1);
                TimelineEntry intervalEnd = new TimelineEntry(intervalItem, 2);
                timelineEntries.add(intervalStart);
                timelineEntries.add(intervalEnd);

                String label = intervalItem.getCategory();
                if (intervalLabelSet.contains(label) == false) {
                    intervalLabels.add(label);
                    intervalLabelSet.add(label);
                }
                this.registerTag(intervalItem.getKey());
            }
        }

        // Sorting and numbering run only once all entries exist, because each position depends on
        // the whole ordering.
        this.assignSortIndexes(timelineEntries);
    }

    private void registerItemKey(ChartRecord record, ChartRecord item) {
        CodeLocation loc = record.getLocation();
        String file;
        int line;
        if (loc == null) {
            file = "";
            line = 0;
        } else {
            file = loc.getFile();
            line = loc.getLine();
        }
        itemsByKey.put(makeKey(file, line), item);
    }

    private void registerTag(String tagName) {
        // The colour index is the number of tags registered before this one, so the first tag gets
        // palette index 0 and the second gets 1; a repeated tag keeps its original colour.
        if (tagColors.containsKey(tagName) == false) {
            tags.add(tagName);
            int numTags = tagColors.keySet().size();
            Color color = ColorPalette.getColor(numTags);
            tagColors.put(tagName, color);
        }
    }

    /**
     * Each visible list keeps the order of its full list, since each is filled by a single forward
     * pass.
     */
    private void applyFilter(List<NamedEntity> items, List<SpanItem> sItems,
            List<IntervalItem> iItems, List<String> tagItems) {
        this.visibleEntities.clear();
        this.visibleSpans.clear();
        this.visibleIntervals.clear();
        this.visibleTags.clear();

        int n = items.size();
        for (int i = 0; i < n; i++) {
            NamedEntity entity = items.get(i);
            if (filter.acceptsEntity(entity) == true) {
                visibleEntities.add(entity);
            }
        }

        n = sItems.size();
        for (int i = 0; i < n; i++) {
            SpanItem span = sItems.get(i);
            if (filter.acceptsSpan(span) == true) {
                visibleSpans.add(span);
            }
        }

        n = iItems.size();
        for (int i = 0; i < n; i++) {
            IntervalItem interval = iItems.get(i);
            if (filter.acceptsInterval(interval) == true) {
                // "call"のIntervalItemには、対応する"return"に至る時間を設定する
                long ms = -1;
                String category = interval.getCategory();
                if ("call".equals(category) == true) {
                    // The search runs over the full interval list, not the visible one, so a
                    // matching return hidden by the filter still supplies the duration; starting
                    // at i means only returns listed after the call are considered.
                    ms = findCallDuration(interval, iItems, i);
                    // A negative result, from either no match or a return ending before the call
                    // starts, leaves the item's earlier offset and label in place; because the
                    // item is changed in place, a label set by an earlier pass stays.
                    if (ms >= 0) {
                        interval.setOffsetMillis(ms);
                    }
                }
                visibleIntervals.add(interval);
            }
        }

        n = tagItems.size();
        for (int i = 0; i < n; i++) {
            String tagName = tagItems.get(i);
            if (filter.acceptsName(tagName) == true) {
                visibleTags.add(tagName);
            }
        }
    }

    /**
     * Returns the time from the call's start to the end of the first matching return at or after
     * index, or -1 if none matches; for example, a call starting at 1000 and a matching return
     * ending at 1250 give 250.
     */
    private long findCallDuration(IntervalItem intervalItem, List<IntervalItem> list, int index) {
        long ret = -1;

        int n = list.size();
        for (int i = index; i < n; i++) {
            IntervalItem item = list.get(i);
            String category = item.getCategory();
            if ("return".equals(category) == false) {

            } else {
                boolean matched = isMatchingPair(intervalItem, item);
                if (matched == false) {

                } else {
                    ret = item.getEndTime() - intervalItem.getStartTime();
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * A return pairs with a call when both have the same name and key and its endpoints are the
     * call's endpoints swapped: its end entity is the call's start entity and its start entity is
     * the call's end entity. The call's name, key and both entities must be non-null, since equals
     * is called on them.
     */
    private static boolean isMatchingPair(IntervalItem intervalItem, IntervalItem item) {
        boolean ret = true;

        String intervalName = intervalItem.getName();
        String itemName = item.getName();
        if (intervalName.equals(itemName) == false) {
            ret = false;
        } else {
            NamedEntity startEntity = intervalItem.getStartEntity();
            NamedEntity endEntity = item.getEndEntity();
            if (startEntity.equals(endEntity) == false) {
                ret = false;
            } else {
                startEntity = intervalItem.getEndEntity();
                endEntity = item.getStartEntity();
                if (startEntity.equals(endEntity) == false) {
                    ret = false;
                } else {
                    String key = intervalItem.getKey();
                    String key2 = item.getKey();
                    if (key.equals(key2) == false) {
                        ret = false;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * In spaced mode this is the position of the earliest entry, which is 0 after a non-empty
     * load; otherwise it is that entry's raw time. With no spans or intervals loaded it is
     * Long.MAX_VALUE.
     */
    public final long getMinTime() {
        return this.computeMinTime();
    }

    /**
     * Mirrors getMinTime using the latest entry, and returns Long.MIN_VALUE when nothing was
     * loaded.
     */
    public final long getMaxTime() {
        return this.computeMaxTime();
    }

    /**
     * Searches all loaded intervals, visible or not, in load order and returns the first whose
     * name equals callee and whose end entity is named caller, or null. Every interval checked
     * before a match must have a non-null end entity.
     */
    public final IntervalItem findInterval(String caller, String callee) {
        Iterator<IntervalItem> it = intervals.iterator();
        while (it.hasNext() == true) {
            IntervalItem item = it.next();
            String category = item.getName();
            String itemCaller = item.getEndEntity().getName();
            if (category.equals(callee) == true && itemCaller.equals(caller) == true) {
                return item;
            }
        }
        return null;
    }

    /**
     * The getters from here to getVisibleThreads return the model's own lists, so callers see them
     * emptied and refilled in place by later reload and refilter calls rather than receiving a
     * snapshot.
     */
    public final List<NamedEntity> getNodes() {
        return entities;
    }

    public final List<String> getThreads() {
        return tags;
    }

    public final List getAllItems() {
        return allItems;
    }

    public final List<String> getSpanLabels() {
        return spanLabels;
    }

    public final List<String> getIntervalLabels() {
        return intervalLabels;
    }

    public final List<SpanItem> getVisibleSpans() {
        return visibleSpans;
    }

    public final List<IntervalItem> getVisibleIntervals() {
        return visibleIntervals;
    }

    public final List<NamedEntity> getVisibleEntities() {
        return visibleEntities;
    }

    public final List<String> getVisibleThreads() {
        return visibleTags;
    }

    private long computeMinTime() {
        long ret = Long.MAX_VALUE;
        MainCtrl mainCtrl = MainCtrl.getInstance();
        if (mainCtrl.isSpacedMode() == true)
        {
            if (firstItem != null)
            {
                ret = firstItem.getPosition();
            }
        }
        else
        {
            if (firstItem != null)
            {
                ret = firstItem.getTime();
            }
        }

        return ret;

    }

    private long computeMaxTime() {
        long ret = Long.MIN_VALUE;
        MainCtrl mainCtrl = MainCtrl.getInstance();
        if (mainCtrl.isSpacedMode() == true)
        {
            if (lastItem != null)
            {
                ret = lastItem.getPosition();
            }
        }
        else
        {
            if (lastItem != null)
            {
                ret = lastItem.getTime();
            }
        }

        return ret;
    }

    private void assignSortIndexes(List<TimelineEntry> list) {
        // Collections.sort is stable, so entries with equal times keep the order they were added
        // in; an interval whose start and end share a time therefore keeps them adjacent, start
        // first.
        Collections.sort(list);

        int idx = 0;
        int n = list.size();
        firstItem = null;
        lastItem = null;
        if (n > 0)
        {
            TimelineEntry item = list.get(0);
            item.setPosition(idx);
            firstItem = item;
        }
        // Each entry gets the next position except in one case: an entry at the same time as its
        // predecessor, on a different entity, that is the other end of the same interval shares
        // its position. For example, a span at 50 gets 0, both ends of an interval from A to B at
        // 100 get 1, and a span at 120 gets 2; if both ends were on the same entity, the end would
        // get 2.
        for (int i = 1; i < n; i++)
        {
            TimelineEntry item = list.get(i);
            TimelineEntry prev = list.get(i - 1);
            if (item.hasSameEntity(prev) == true)
            {
                idx++;
            }
            else if (item.compareTo(prev) == 0)
            {
                if (item.refersToSameItem(prev) == false)
                {
                    idx++;
                }
            }
            else
            {
                idx++;
            }

            item.setPosition(idx);
        }

        // The last sorted entry holds the highest position, which getMaxTime reads.
        if (n > 0)
        {
            lastItem = list.get(n - 1);
        }
    }

    /**
     * Returns null for a tag not seen in the last reload.
     */
    public final Color getTagColor(String tag) {
        return tagColors.get(tag);
    }

    /**
     * Builds the lookup key used by getItemByKey; for example, makeKey("Foo.java", 42) gives
     * "Foo.java#42", so callers must build keys the same way to find items.
     */
    public final static String makeKey(String file, int line) {
        return file + "#" + line;
    }

    /**
     * Returns null when no item was registered at that location.
     */
    public final ChartRecord getItemByKey(String key) {
        return itemsByKey.get(key);
    }
}
