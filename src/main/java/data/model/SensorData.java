/*
 * Holds one reading made up of an index, label, timestamp, level, ratio and limit, each set and
 * read through plain accessors.
 */
package data.model;

public class SensorData {

    private int index;

    private String label;

    private long timestamp;
    private int level;
    /**
     * The float is kept exactly as set, and no range is enforced.
     */
    private float ratio;
    private int limit;

    public int getLevel() {
        return level;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Returns the index field written by setIndex.
     */
    public int getState() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns the timestamp written by setTimestamp.
     */
    public long getPosition() {
        return timestamp;
    }

    public String getLabel() {
        return label;
    }

    public float getRatio() {
        return ratio;
    }

}
