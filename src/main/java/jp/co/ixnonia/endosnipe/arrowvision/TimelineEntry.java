/*
 * Adapts a span, or the start or end of an interval, to one sortable type so that ChartModel can
 * order them by time and number them. Each entry remembers which item and which end it stands for.
 * setPosition, getTime, getPosition and getEntity route by kind to the matching field of that
 * item. The sort key is fixed when the entry is built.
 */
package jp.co.ixnonia.endosnipe.arrowvision;

import jp.co.ixnonia.endosnipe.arrowvision.entity.NamedEntity;

final class TimelineEntry implements Comparable {

    private final SpanItem span;

    private final IntervalItem interval;

    /** 1:区間の開始、2:区間の終了、3:スパン */
    private final int kind;

    /**
     * Read once at construction; an interval entry whose kind is neither 1 nor 2 keeps 0.
     */
    private long sortTime;

    TimelineEntry(SpanItem spanItem) {
        span = spanItem;
        interval = null;
        kind = 3;
        sortTime = 0;
        if (span != null)
        {
            sortTime = span.getEntityTime();
        }
    }

    TimelineEntry(IntervalItem intervalItem, int mode) {
        span = null;
        interval = intervalItem;
        kind = mode;
        sortTime = 0;
        if (interval != null)
        {
            if (kind == 1)
            {
                sortTime = interval.getStartTime();
            }
            else if (kind == 2)
            {
                sortTime = interval.getEndTime();
            }
        }
    }

    /**
     * Orders by sort time only, so entries at equal times compare equal regardless of kind;
     * anything that is not a TimelineEntry also compares as 0.
     */
    public final int compareTo(Object obj) {
        int ret = 0;
        if (obj instanceof TimelineEntry)
        {
            TimelineEntry other = (TimelineEntry)obj;
            ret = Long.compare(sortTime, other.sortTime);
        }

        return ret;
    }

    /**
     * Writes the position into the field matching this entry's kind, so an interval's start and
     * end entries fill different fields; an unknown kind writes nothing.
     */
    final void setPosition(long idx) {
        switch (kind)
        {
        case 1:
            interval.setStartPosition(idx);
            break;

        case 2:
            interval.setEndPosition(idx);
            break;

        case 3:
            span.setPosition(idx);
            break;

        default:
            break;
        }
    }

    /**
     * True only for two interval entries that wrap the very same IntervalItem object, as its start
     * and end do; span entries never match.
     */
    final boolean refersToSameItem(TimelineEntry other) {
        boolean ret = false;
        if ((interval != null) && (other.interval != null))
        {
            ret = (interval == other.interval);
        }
        return ret;
    }

    /**
     * An entry without an entity, such as one of unknown kind, never matches.
     */
    final boolean hasSameEntity(TimelineEntry other) {
        NamedEntity thisEntity = getEntity();
        NamedEntity otherEntity = other.getEntity();
        boolean ret = false;
        if (thisEntity != null)
        {
            ret = thisEntity.equals(otherEntity);
        }
        return ret;
    }

    private NamedEntity getEntity() {
        NamedEntity ret = null;
        switch (kind)
        {
        case 1:
            ret = interval.getStartEntity();
            break;

        case 2:
            ret = interval.getEndEntity();
            break;

        case 3:
            ret = span.getEntity();
            break;

        default:
            break;
        }
        return ret;
    }

    public final long getTime() {
        long ret = 0;
        switch (kind)
        {
        case 1:
            ret = interval.getStartTime();
            break;

        case 2:
            ret = interval.getEndTime();
            break;

        case 3:
            ret = span.getEntityTime();
            break;

        default:
            break;
        }
        return ret;
    }

    /**
     * Spaced mode uses the assigned position as the axis value.
     */
    public final long getPosition() {
        long ret = 0;
        switch (kind)
        {
        case 1:
            ret = interval.getStartPosition();
            break;

        case 2:
            ret = interval.getEndPosition();
            break;

        case 3:
            ret = span.getPosition();
            break;

        default:
            break;
        }
        return ret;
    }
}
