package data.navigation;

import utils.CommonUtils;

public class LocationInfo {

    private String name;

    private String city;

    private String country;

    private int radius;

    private String address;

    public String getName() {
        return name;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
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
