/*
 * Holds a record name together with a transient active flag and a transient label.
 */
package data.model;

public class StatusRecord {

    private transient boolean active;

    private String name;
    private transient String label;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Returns the label field set by setLabel.
     */
    public String getServiceName() {
        return label;
    }
}
