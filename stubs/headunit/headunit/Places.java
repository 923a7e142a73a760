/*
 * Stand-in for the car's head unit: the map data behind its navigation (feature 64, see
 * Navigation). A small table of places (name, address parts, category, position) in a made-up
 * town, the category tree, and the plain geometry the car uses: positions on a flat local grid in
 * metres, road distance as the two legs of a city block (north-south, then east-west), and the
 * turn-by-turn steps of such a route.
 */
package headunit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Places {

    /** The category id the app sends for the top of the tree. */
    static final int ROOT = 65535;
    /** The town's districts, in the order of their postal codes (95110, 95111, ...). */
    private static final List<String> DISTRICTS = Arrays.asList("Downtown", "Riverside", "Harbor", "Northgate", "Lakeside", "Airport", "Ridgeview");

    /** One place of the table; a plain address has no name and category 0. */
    public static final class Place {
        final int id, category;
        final String name, house, street, district, city, county, state, zip, country, countryCode;
        final double lat, lon;

        Place(int id, String name, int category, String house, String street, String district, double lat, double lon) {
            this.id = id;
            this.name = name;
            this.category = category;
            this.house = house;
            this.street = street;
            this.district = district;
            this.city = "Springfield";
            this.county = "Clark County";
            this.state = "CA";
            this.zip = String.valueOf(95110 + DISTRICTS.indexOf(district));
            this.country = "United States";
            this.countryCode = "US";
            this.lat = lat;
            this.lon = lon;
        }

        /** The title lists show: the place's name, or its house number and street. */
        String title() {
            return name.isEmpty() ? house + " " + street : name;
        }

        /** "120 Main St, Springfield, CA 95110, United States". */
        String address() {
            return house + " " + street + ", " + city + ", " + state + " " + zip + ", " + country;
        }

        /** Every word a free-text search can match, lower case. */
        String words() {
            return String.join(" ", name, house, street, district, city, county, state, zip, country, countryCode)
                    .toLowerCase(Locale.ROOT);
        }
    }

    /** A category: id, parent id (ROOT for the top level) and title. */
    static final class Category {
        final int id, parent;
        final String title;

        Category(int id, int parent, String title) {
            this.id = id;
            this.parent = parent;
            this.title = title;
        }
    }

    final List<Category> categories = new ArrayList<>();
    final List<Place> table = new ArrayList<>();

    Places() {
        categories.add(new Category(1, ROOT, "Food & Drink"));
        categories.add(new Category(11, 1, "Restaurants"));
        categories.add(new Category(12, 1, "Coffee Shops"));
        categories.add(new Category(2, ROOT, "Gas Stations"));
        categories.add(new Category(3, ROOT, "Parking"));
        categories.add(new Category(4, ROOT, "Shopping"));
        categories.add(new Category(41, 4, "Grocery Stores"));
        categories.add(new Category(42, 4, "Shopping Malls"));
        categories.add(new Category(5, ROOT, "Hotels"));

        table.add(new Place(1, "Blue Door Coffee", 12, "120", "Main St", "Downtown", 37.3305, -121.8890));
        table.add(new Place(2, "Riverside Coffee Roasters", 12, "45", "River Rd", "Riverside", 37.3420, -121.8750));
        table.add(new Place(3, "Luigi's Trattoria", 11, "210", "Main St", "Downtown", 37.3312, -121.8872));
        table.add(new Place(4, "Golden Dragon Restaurant", 11, "88", "Market St", "Downtown", 37.3290, -121.8915));
        table.add(new Place(5, "Harbor Fuel", 2, "500", "Harbor Blvd", "Harbor", 37.3150, -121.9050));
        table.add(new Place(6, "Northgate Gas", 2, "1800", "North Ave", "Northgate", 37.3650, -121.8800));
        table.add(new Place(7, "Central Parking Garage", 3, "60", "Market St", "Downtown", 37.3295, -121.8920));
        table.add(new Place(8, "Fresh Market Grocery", 41, "300", "Oak St", "Riverside", 37.3400, -121.8700));
        table.add(new Place(9, "Springfield Mall", 42, "2500", "Mall Dr", "Northgate", 37.3700, -121.8650));
        table.add(new Place(10, "Grand Plaza Hotel", 5, "1", "Plaza Sq", "Downtown", 37.3320, -121.8900));
        table.add(new Place(11, "Lakeview Inn", 5, "900", "Lake Shore Dr", "Lakeside", 37.2900, -121.9300));
        table.add(new Place(12, "Airport Parking", 3, "2000", "Airport Blvd", "Airport", 37.3630, -121.9290));
        table.add(new Place(13, "", 0, "742", "Evergreen Ter", "Riverside", 37.3380, -121.8800));
        table.add(new Place(14, "", 0, "1600", "Oak St", "Riverside", 37.3450, -121.8680));
        table.add(new Place(15, "", 0, "15", "Elm St", "Downtown", 37.3280, -121.8860));
        table.add(new Place(16, "Hilltop Diner", 11, "4000", "Summit Rd", "Ridgeview", 37.2000, -121.8000));
    }

    Place byId(int id) {
        for (Place p : table) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    Category category(int id) {
        for (Category c : categories) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    List<Category> children(int parent) {
        List<Category> out = new ArrayList<>();
        for (Category c : categories) {
            if (c.parent == parent) {
                out.add(c);
            }
        }
        return out;
    }

    /** Whether the place is in the category or one below it. */
    boolean inCategory(Place p, int category) {
        for (Category c = category(p.category); c != null; c = category(c.parent)) {
            if (c.id == category) {
                return true;
            }
        }
        return false;
    }

    // ---- geometry on a flat local grid (metres east and north of a fixed origin) ----

    private static final double ORIGIN_LAT = 37.33, ORIGIN_LON = -121.89;
    private static final double M_PER_DEG_LAT = 110574, M_PER_DEG_LON = 111320 * Math.cos(Math.toRadians(ORIGIN_LAT));

    static double x(double lon) {
        return (lon - ORIGIN_LON) * M_PER_DEG_LON;
    }

    static double y(double lat) {
        return (lat - ORIGIN_LAT) * M_PER_DEG_LAT;
    }

    /** Road distance in metres: north-south, then east-west. */
    static double road(double lat1, double lon1, double lat2, double lon2) {
        return Math.abs(y(lat2) - y(lat1)) + Math.abs(x(lon2) - x(lon1));
    }

    /** Shortest distance in metres from a point to the segment a-b (all as {lat, lon}). */
    static double toSegment(double[] p, double[] a, double[] b) {
        double px = x(p[1]), py = y(p[0]), ax = x(a[1]), ay = y(a[0]), bx = x(b[1]), by = y(b[0]);
        double dx = bx - ax, dy = by - ay, len = dx * dx + dy * dy;
        double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / len));
        return Math.hypot(px - ax - t * dx, py - ay - t * dy);
    }

    /** One turn-by-turn step: the maneuver, the street it leads onto, metres to it. */
    static final class Step {
        final String maneuver, street;
        final double metres;

        Step(String maneuver, String street, double metres) {
            this.maneuver = maneuver;
            this.street = street;
            this.metres = metres;
        }
    }

    /**
     * The steps from a position to a stop: drive north or south, turn onto the stop's street, drive
     * east or west, arrive. A stop straight ahead gets no turn.
     */
    static List<Step> leg(double lat, double lon, Place to, boolean last) {
        List<Step> steps = new ArrayList<>();
        double north = y(to.lat) - y(lat), east = x(to.lon) - x(lon);
        String arrive = last ? "ARRIVING" : "ARRIVAL_WAYPOINT";
        if (Math.abs(north) >= 1 && Math.abs(east) >= 1) {
            // Heading north then east, or south then west, is a right turn.
            steps.add(new Step((north > 0) == (east > 0) ? "RIGHT" : "LEFT", to.street, Math.abs(north)));
            steps.add(new Step(arrive, to.title(), Math.abs(east)));
        } else {
            steps.add(new Step(arrive, to.title(), Math.abs(north) + Math.abs(east)));
        }
        return steps;
    }
}
