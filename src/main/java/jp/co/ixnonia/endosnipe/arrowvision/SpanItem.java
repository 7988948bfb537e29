/*
 * Wraps one AccessEntity as a single point on the chart: its time, entity, tag and description are
 * read through from the record, and ChartModel's indexing stores a position for spaced mode.
 */
package jp.co.ixnonia.endosnipe.arrowvision;

import jp.co.ixnonia.endosnipe.arrowvision.entity.AccessEntity;
import jp.co.ixnonia.endosnipe.arrowvision.entity.ChartRecord;
import jp.co.ixnonia.endosnipe.arrowvision.entity.NamedEntity;

final public class SpanItem extends ChartRecord
{

    /**
     * Stays 0 until TimelineEntry.setPosition assigns it during ChartModel indexing.
     */
    private long position;

    /** 読み込んだデータ */
    private final AccessEntity entity;

    public SpanItem(AccessEntity accessEntity) {
        super(accessEntity.getLocation(), accessEntity.getName(), accessEntity.getCategory(),
              accessEntity.getLabel());
        entity = accessEntity;
    }

    /**
     * Both range checks are inclusive at each end; for example, a range of 10 to 20 accepts 10 and
     * 20.
     */
    public final boolean isEntityTimeInRange(long start, long end) {
        long entityTime = entity.getTime();
        return (start <= entityTime) && (entityTime <= end);
    }

    public final boolean isPositionInRange(long start, long end) {
        return (start <= position) && (position <= end);
    }

    public final long getPosition() {
        return position;
    }

    public final void setPosition(long position) {
        this.position = position;
    }

    public final long getEntityTime() {
        return entity.getTime();
    }

    public final NamedEntity getEntity() {
        return this.entity.getEntity();
    }

    @Override
    public final String getDescription() {
        return this.entity.getDescription();
    }

    public final String getTagName() {
        return this.entity.getTagName();
    }
}
