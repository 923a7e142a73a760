/*
 * Value holder for one search result: an index, a display label, an address and a selected flag,
 * each with a getter and a setter. Nothing is validated, and the fields start at Java defaults (0,
 * null, null, false).
 */
package hmi.navigation;

/**
 * Navigation search result item.
 */
public class SearchResultItem {

    private int index;
    private String label;
    private String address;
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setIndex(final int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
