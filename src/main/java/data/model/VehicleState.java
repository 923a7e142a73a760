/*
 * Holds many descriptive strings, five int values, and several transient flags and strings for one
 * record. Some setters normalize their input: setDescription turns null or the exact text NULL
 * into an empty string, while setTrim, setEngine, setTransmission, setDoors and setWheels turn it
 * into Unknown. Many getters return a field with a different name, so the field behind each one is
 * noted at the getter.
 */
package data.model;

public class VehicleState {

    private String make;
    private String model;
    private String trim;
    private String brand;
    private String variant;
    private String color;

    private String description;
    private String category;

    private String doors;
    private String wheels;
    private String transmission;
    private String engine;

    private String fuel;

    private String option;
    private String drive;

    /**
     * The mode, speed, gear, seats and weight fields start at -1, so each getter returns -1 until
     * its setter runs.
     */
    private int mode = -1;
    private int speed = -1;
    private int gear = -1;
    private int seats = -1;
    private int weight = -1;

    private String extra;
    private String label;

    private transient String serial;
    private transient String notes;

    private transient boolean active;
    private transient boolean visible;
    private transient boolean shared;
    private transient boolean flagged;

    private transient boolean ready;

    public String getDescription() {
        return description;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDescription(String description) {
        // Both null and the exact, case-sensitive string NULL become an empty string. For example,
        // setDescription("NULL") makes getDescription return "".
        this.description = (description == null || description.equals("NULL")) ? "" : description;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getBrand() {
        return brand;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns the color field set by setColor.
     */
    public String getTrackName() {
        return color;
    }

    public void setGear(int gear) {
        this.gear = gear;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Returns trim, so it gives Unknown after setTrim(null) or setTrim("NULL").
     */
    public String getArtist() {
        return trim;
    }

    public void setSeats(int seats) {
        this.seats = seats;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Returns the mode field, which is -1 until setMode is called.
     */
    public int getDuration() {
        return mode;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Returns the gear field, which is -1 until setGear is called.
     */
    public int getAlbumId() {
        return gear;
    }

    public void setTrim(String trim) {
        // Unlike setDescription, this stores null or NULL as Unknown rather than an empty string.
        // A lower-case "null" is kept as it is.
        this.trim = (trim == null || trim.equals("NULL")) ? "Unknown" : trim;
    }

    /**
     * Returns the drive field set by setDrive.
     */
    public String getAlbumArtUrl() {
        return drive;
    }

    public void setEngine(String engine) {
        this.engine = (engine == null || engine.equals("NULL")) ? "Unknown" : engine;
    }

    public String getFuel() {
        return fuel;
    }

    public void setTransmission(String transmission) {
        this.transmission = (transmission == null || transmission.equals("NULL")) ? "Unknown" : transmission;
    }

    /**
     * Returns the transient notes field set by setNotes.
     */
    public String getTrackArtUrl() {
        return notes;
    }

    public void setDoors(String doors) {
        this.doors = (doors == null || doors.equals("NULL")) ? "Unknown" : doors;
    }

    /**
     * Returns the transient serial field set by setSerial.
     */
    public String getArtistArtUrl() {
        return serial;
    }

    public void setWheels(String wheels) {
        this.wheels = (wheels == null || wheels.equals("NULL")) ? "Unknown" : wheels;
    }

    /**
     * Returns seats, which is -1 until setSeats runs.
     */
    public int getTrackId() {
        return seats;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Returns weight, which is -1 until setWeight runs.
     */
    public int getArtistId() {
        return weight;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setDrive(String drive) {
        this.drive = drive;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }
}
