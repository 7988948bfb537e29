/*
 * Wraps a loaded IntervalRecord for drawing: times, entities, key and description come from the
 * record, while ChartModel's indexing stores start and end positions and its filter pass can
 * attach a call duration with a display label. The two range checks serve FilterCondition's spaced
 * and time modes.
 */
package jp.co.ixnonia.endosnipe.arrowvision;

import jp.co.ixnonia.endosnipe.arrowvision.entity.ChartRecord;
import jp.co.ixnonia.endosnipe.arrowvision.entity.IntervalRecord;
import jp.co.ixnonia.endosnipe.arrowvision.entity.NamedEntity;
import jp.co.ixnonia.endosnipe.arrowvision.util.Messages;

final public class IntervalItem extends ChartRecord
{

    /**
     * Positions on the ordered axis, assigned by TimelineEntry.setPosition; both stay 0 until
     * ChartModel indexes the item.
     */
    private long startPosition;

    private long endPosition;

    /** 読み込んだデータ */
    private final IntervalRecord interval;

    /**
     * Stays empty for any interval that is never given a duration through setOffsetMillis.
     */
    private String displayLabel;

    private long offsetMillis;

    public IntervalItem(IntervalRecord readItem) {
        super(readItem.getLocation(), readItem.getName(), readItem
            .getCategory(), readItem.getLabel());
        displayLabel = "";
        interval = readItem;
    }

    /**
     * 区間が指定した範囲内に含まれているかどうかを返す。
     * 
     * @param start 開始時刻
     * @param end 終了時刻
     * @return 範囲に含まれている場合はtrue、そうでない場合はfalse
     */
    public final boolean isFullyInRange(long start, long end) {
        // Inclusive on both sides: with a range of 2 to 5, positions 2 and 5 pass, while positions
        // 1 to 3 fail because the start lies outside.
        boolean ret = (start <= startPosition) && (startPosition <= end) && (start <= endPosition)
                && (endPosition <= end);
        return ret;
    }

    /**
     * Applies the same inclusive test to the record's raw start and end times.
     */
    public final boolean isEntityWithinRange(long start, long end) {
        long startTime = interval.getStartTime();
        long endTime = interval.getEndTime();
        boolean ret = (start <= startTime) && (startTime <= end) && (start <= endTime)
                && (endTime <= end);
        return ret;
    }

    public final long getEndPosition() {
        return endPosition;
    }

    public final void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }

    public final long getStartPosition() {
        return startPosition;
    }

    public final void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public final NamedEntity getStartEntity() {
        return interval.getStartEntity();
    }

    /**
     * Keeps the duration and builds the label from it; for example, 250 becomes "250" followed by
     * the text Messages returns for the millisecond key.
     */
    public final void setOffsetMillis(long ms) {
        offsetMillis = ms;
        displayLabel = String.valueOf(ms)
                + Messages.getMessage("endosnipe.arrowvision.NumberedMessage.MillisecondLabel");
    }

    public final NamedEntity getEndEntity() {
        return interval.getEndEntity();
    }

    public final long getStartTime() {
        return interval.getStartTime();
    }

    public final long getEndTime() {
        return interval.getEndTime();
    }

    @Override
    public final String getDescription() {
        return this.interval.getDescription();
    }

    public final String getKey() {
        return this.interval.getKey();
    }

    public final String getDisplayLabel() {
        return displayLabel;
    }

    public final long getOffsetMillis() {
        return offsetMillis;
    }

}
