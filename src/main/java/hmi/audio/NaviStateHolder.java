/*
 * Keeps one process-wide holder, created on the first getInstance call, that stores a map of
 * status records keyed by integer id and one selected record. Callers share state by reading and
 * replacing these references; the map starts empty and the selection starts null.
 */
package hmi.audio;

import data.model.StatusRecord;

import java.util.HashMap;

/**
 * To hold the state of navigation and their items.
 */

public class NaviStateHolder {

    private static NaviStateHolder instance;

    /**
     * Creates the single instance on the first call; later calls return that same object.
     */
    public static NaviStateHolder getInstance() {
        if (instance == null) {
            instance = new NaviStateHolder();
        }
        return instance;
    }

    public void setSelected(StatusRecord selected) {
        this.selected = selected;
    }

    /**
     * Stores the caller's map object itself, so later changes the caller makes to it are seen
     * through getItemsById.
     */
    public void setItemsById(HashMap<Integer, StatusRecord> itemsById) {
        this.itemsById = itemsById;
    }

    public HashMap<Integer, StatusRecord> getItemsById() {
        return itemsById;
    }

    public StatusRecord getSelected() {
        return selected;
    }

    private HashMap<Integer, StatusRecord> itemsById;
    private StatusRecord selected;

    private NaviStateHolder() {
        itemsById = new HashMap<Integer, StatusRecord>();
    }
}
