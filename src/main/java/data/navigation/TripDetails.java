/*
 * Holds the active trip's text and number fields as filled in from incoming packets. The three
 * string setters turn the literal text "null" into an empty string but keep a real null as null.
 * getNotes passes notes through CommonUtils.formatNumberString before the screens show it.
 */
package data.navigation;

import utils.CommonUtils;

/**
 * The active trip. Setters carry the packet slot names NavigationManager reads, getters what the
 * screens show: origin destination text, notes distance left, duration distance unit code, rating
 * minutes left.
 */
public class TripDetails {

    private int duration, distance, seats, rating;

    private String origin, destination, notes;

    public String getOrigin() {
        return origin;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * For example, "null" is stored as "", null stays null, and "Main St" is stored unchanged.
     * setMessage and setRouteMap apply the same rule.
     */
    public void setName(String origin) {
        if (origin != null) {
            if (origin.equals("null")) {
                origin = "";
            }
        }
        this.origin = origin;
    }

    /**
     * Formatting happens on each read, so the stored notes keep exactly what the setter received.
     */
    public String getNotes() {
        return CommonUtils.formatNumberString(notes);
    }

    public void setStatus(int duration) {
        this.duration = duration;
    }

    public void setMessage(String notes) {
        if (notes != null) {
            if (notes.equals("null")) {
                notes = "";
            }
        }
        this.notes = notes;
    }

    public int getDuration() {
        return duration;
    }

    public void setRouteMap(String destination) {
        if (destination != null) {
            if (destination.equals("null")) {
                destination = "";
            }
        }
        this.destination = destination;
    }

    public void setTime(int rating) {
        this.rating = rating;
    }

    public int getRating() {
        return rating;
    }

    public void setValue(int seats) {
        this.seats = seats;
    }
}
