package data.navigation;

import utils.CommonUtils;

public class TripDetails {

    private int duration, distance, seats, rating;

    private String origin, destination, notes;

    public String getOrigin() {
        return origin;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setOrigin(String origin) {
        if (origin != null) {
            if (origin.equals("null")) {
                origin = "";
            }
        }
        this.origin = origin;
    }

    public String getNotes() {
        return CommonUtils.formatNumberString(notes);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setNotes(String notes) {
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

    public void setDestination(String destination) {
        if (destination != null) {
            if (destination.equals("null")) {
                destination = "";
            }
        }
        this.destination = destination;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getRating() {
        return rating;
    }

    public void setSeats(int seats) {
        this.seats = seats;
    }
}
