package data.navigation;

import utils.CommonUtils;

/**
 * One route step. Setters carry the packet slot names NavigationManager reads, getters what the
 * screens show: name maneuver key, city street, address distance, radius distance unit code.
 */
public class LocationInfo {

    private String name;

    private String city;

    private String country;

    private int radius;

    private String address;

    public String getName() {
        return name;
    }

    public void setCost(int radius) {
        this.radius = radius;
    }

    public void setImages(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setLocation(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setTotalTime(String country) {
        this.country = country;
    }

    public String getAddress() {
        return CommonUtils.formatNumberString(address);
    }

    public void setAddress(String address) {
        // A lone space from the server is stored as "0"
        if (address != null && address.length() == 1 && address.equals(" ")) {
            address = "0";
        }
        this.address = address;
    }

    public int getRadius() {
        return radius;
    }

}
