package data.navigation;

/**
 * One category. Setters carry the packet slot names NavigationManager reads: level is the category
 * id, enabled says it has sub-categories, label is its title.
 */
public class TripSettings {

    private int level;

    private String label;

    private transient boolean enabled;

    public int getLevel() {
        return level;
    }

    public void setNumber(int level) {
        this.level = level;
    }

    public void setItem(String label) {
        this.label = label;
    }

    public void setSelected(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getLabel() {
        return label;
    }
}
