package hmi.navigation;

/**
 * Whether a trip is active, shared by the navigation screens. NaviTabFragment keeps it in step
 * with the head unit's trip state.
 */
public final class NaviState {

    private static final NaviState INSTANCE = new NaviState();

    private boolean active;

    private NaviState() {
    }

    public static NaviState getInstance() {
        return INSTANCE;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isRouteActive() {
        return active;
    }
}
