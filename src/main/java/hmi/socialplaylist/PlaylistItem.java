package hmi.socialplaylist;

/**
 * One song source row of the add screen: its icon, its title and the icon shown after it.
 */
public class PlaylistItem {
    private int iconRes;
    private String label;
    private int nextIconRes;

    public PlaylistItem(int iconRes, String label, int nextIconRes) {
        this.iconRes = iconRes;
        this.label = label;
        this.nextIconRes = nextIconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }

    public int getNextIconRes() {
        return nextIconRes;
    }
}
