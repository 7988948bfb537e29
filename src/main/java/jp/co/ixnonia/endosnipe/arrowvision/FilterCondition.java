/*
 * Holds the exclusions and switches that decide which entities, spans, intervals and tag names
 * ChartModel shows. Each accepts method tests an item against the exclusion sets, the three enable
 * flags and an inclusive time range. The span and interval tests call acceptsEntity and
 * acceptsName, and choose between position and raw-time range checks according to MainCtrl's
 * spaced mode. Setters change state in place, so the model must refilter for a change to appear.
 */
package jp.co.ixnonia.endosnipe.arrowvision;

import java.util.HashSet;
import java.util.Set;

import jp.co.ixnonia.endosnipe.arrowvision.entity.NamedEntity;

final public class FilterCondition
{

    private final Set<NamedEntity> excludedEntities;

    /**
     * Tested by acceptsName, which ChartModel applies to tag names and which the span and interval
     * checks apply to a span's tag name and an interval's key.
     */
    private final Set<String> excludedNames;

    private boolean entityFilterEnabled;

    /**
     * Applied to span and interval labels, and to any entity whose labels all lie in it.
     */
    private final Set<String> excludedLabels;

    private boolean spanCheckEnabled;

    /**
     * acceptsSpan tests this set against a span's category, not its tag name.
     */
    private final Set<String> excludedTags;

    private boolean intervalCheckEnabled;

    /**
     * Only intervals are checked against this set.
     */
    private final Set<String> excludedCategories;

    /**
     * Both bounds are 0 until setRange is called, and clear leaves them unchanged.
     */
    private long startTime;

    private long endTime;

    public FilterCondition() {
        excludedEntities = new HashSet<NamedEntity>();
        excludedNames = new HashSet<String>();
        entityFilterEnabled = true;

        excludedLabels = new HashSet<String>();
        spanCheckEnabled = true;

        excludedTags = new HashSet<String>();

        intervalCheckEnabled = true;
        excludedCategories = new HashSet<String>();
    }

    /**
     * Stores an inclusive range; equal bounds are widened by one so the range is never empty, e.g.
     * setRange(5, 5) keeps 5 to 6. A start greater than the end is stored as given, and then no
     * item can fall inside.
     */
    public final void setRange(long start, long end) {
        startTime = start;
        if (start == end)
        {
            endTime = start + 1;
        }
        else
        {
            endTime = end;
        }
    }

    public final long getEndTime() {
        return endTime;
    }

    public final long getStartTime() {
        return startTime;
    }

    /**
     * エンティティがフィルタの条件を満たすか判定し、その結果を返す。
     * 
     * @param entity エンティティ
     * @return エンティティがフィルタの条件を満たす場合はtrue、そうでない場合はfalse
     */
    public final boolean acceptsEntity(NamedEntity entity) {
        boolean ret = true;
        // Disabling the entity filter rejects every entity, and the span and interval checks test
        // the same flag, so every span and interval is rejected too.
        if (isEntityFilterEnabled() == false)
        {
            ret = false;
        }
        else
        {
            // containsAll is true for an empty collection, so an entity without labels is rejected
            // whenever the entity filter is enabled.
            if (excludedLabels.containsAll(entity.getLabels()) == true)
            {
                ret = false;
            }
            else if (excludedEntities.contains(entity) == true)
            {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Passing true removes the entity from the exclusion set so it can be shown again; passing
     * false excludes it.
     */
    public final void setEntityExcluded(NamedEntity entity, boolean propDisplayed) {
        if (propDisplayed == true)
        {
            excludedEntities.remove(entity);
        }
        else
        {
            excludedEntities.add(entity);
        }
    }

    /**
     * Checks run in the order label, entity filter switch, both endpoint entities, category,
     * interval switch, range and finally the key as a name; the first failure rejects. Turning the
     * interval switch off hides every interval rather than skipping the range test.
     */
    public final boolean acceptsInterval(IntervalItem intervalItem) {
        boolean ret = true;
        if (isLabelExcluded(intervalItem.getLabel()) == true)
        {
            ret = false;
        }
        else if (entityFilterEnabled == true)
        {
            if (acceptsEntity(intervalItem.getStartEntity()) == false)
            {
                ret = false;
            }
            else if (acceptsEntity(intervalItem.getEndEntity()) == false)
            {
                ret = false;
            }
            else if (this.isCategoryExcluded(intervalItem.getCategory()) == true)
            {
                ret = false;
            }
            else if (intervalCheckEnabled == true)
            {
                MainCtrl mainCtrl = MainCtrl.getInstance();
                // In spaced mode the range is compared with the positions assigned by ChartModel,
                // otherwise with raw times; both ends must lie inside.
                if (mainCtrl.isSpacedMode() == true)
                {
                    ret = intervalItem.isFullyInRange(startTime, endTime);
                }
                else
                {
                    ret = intervalItem.isEntityWithinRange(startTime, endTime);
                }

                if (ret == true)
                {
                    String name = intervalItem.getKey();
                    ret = acceptsName(name);
                }
            }
            else
            {
                ret = false;
            }
        }
        else
        {
            ret = false;
        }
        return ret;
    }

    /**
     * Follows the same sequence as acceptsInterval for a span's single entity, with its category
     * tested against the tag exclusions and its tag name as the final name check; turning span
     * checking off hides every span.
     */
    public final boolean acceptsSpan(SpanItem item) {
        boolean ret = true;
        if (isLabelExcluded(item.getLabel()) == true)
        {
            ret = false;
        }
        else if (entityFilterEnabled == true)
        {
            if (acceptsEntity(item.getEntity()) == false)
            {
                ret = false;
            }
            else if (this.isTagExcluded(item.getCategory()) == true)
            {
                ret = false;
            }
            else if (spanCheckEnabled == true)
            {
                MainCtrl mainCtrl = MainCtrl.getInstance();
                if (mainCtrl.isSpacedMode() == true)
                {
                    ret = item.isPositionInRange(startTime, endTime);
                }
                else
                {
                    ret = item.isEntityTimeInRange(startTime, endTime);
                }

                if (ret == true)
                {
                    String name = item.getTagName();
                    ret = acceptsName(name);
                }
            }
            else
            {
                ret = false;
            }
        }
        else
        {
            ret = false;
        }
        return ret;
    }

    public final boolean acceptsName(String name) {
        boolean ret = true;
        if (excludedNames.contains(name) == true)
        {
            ret = false;
        }
        return ret;
    }

    /**
     * Passing true removes the name from the exclusion set, so it is accepted again; passing false
     * excludes it. The label, tag and category setters below follow the same rule.
     */
    public final void setNameExcluded(String name, boolean visible) {
        if (visible == true)
        {
            excludedNames.remove(name);
        }
        else
        {
            excludedNames.add(name);
        }
    }

    public final void setLabelExcluded(String label, boolean visible) {
        if (visible == true)
        {
            excludedLabels.remove(label);
        }
        else
        {
            excludedLabels.add(label);
        }
    }

    public final void setTagExcluded(String tagName, boolean visible) {
        if (visible == true)
        {
            excludedTags.remove(tagName);
        }
        else
        {
            excludedTags.add(tagName);
        }
    }

    public final void setCategoryExcluded(String category, boolean visible) {
        if (visible == true)
        {
            excludedCategories.remove(category);
        }
        else
        {
            excludedCategories.add(category);
        }
    }

    public final boolean isTagExcluded(String tagName) {
        return excludedTags.contains(tagName);
    }

    public final boolean isCategoryExcluded(String category) {
        return excludedCategories.contains(category);
    }

    public final boolean isLabelExcluded(String label) {
        return excludedLabels.contains(label);
    }

    public final boolean isSpanCheckEnabled() {
        return spanCheckEnabled;
    }

    public final void setSpanCheckEnabled(boolean enabled) {
        spanCheckEnabled = enabled;
    }

    public final boolean isIntervalCheckEnabled() {
        return intervalCheckEnabled;
    }

    public final void setIntervalCheckEnabled(boolean enabled) {
        this.intervalCheckEnabled = enabled;
    }

    public final boolean isEntityFilterEnabled() {
        return entityFilterEnabled;
    }

    public final void setEntityFilterEnabled(boolean enabled) {
        entityFilterEnabled = enabled;
    }

    /**
     * Resets every exclusion and switch to its constructor state but keeps the current time range.
     */
    public final void clear() {
        excludedEntities.clear();
        excludedNames.clear();
        entityFilterEnabled = true;

        excludedLabels.clear();
        spanCheckEnabled = true;

        excludedTags.clear();
        intervalCheckEnabled = true;

        excludedCategories.clear();
    }
}
