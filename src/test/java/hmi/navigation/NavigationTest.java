/*
 * Tests the navigation tab against the car's places. open links a Phone marked as used before,
 * waits for the navigation tile and opens it. Helpers tap menu items by dragging the menu, type a
 * search and end it with Done, and read texts only from shown, laid-out views in the top
 * navigation fragment. The tests cover free-text search and its history, a blank query, sending a
 * destination, browsing a category, a contact's address, and favourites stored in Favorite.json
 * across a restart.
 */
package hmi.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.acura.cv.cabincontrol.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import host.ContactsProvider;
import host.Phone;

/** The navigation tab (feature 64) against the stand-in car's places. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Not final: the favourite restart test replaces it with a new Phone, and close then shuts the
     * current one.
     */
    private Phone phone = new Phone();

    @After
    public void close() {
        phone.close();
    }

    /** The app joins the car it knows and opens the navigation tab. */
    private void open() throws IOException {
        phone.usedBefore().launch();
        // The navigation tile must show, within 30 seconds, before the tab can be opened.
        show("rl_navi", 30);
        phone.openTab("rl_navi");
    }

    /** Runs until the view shows and is laid out (frames come as the clock advances). */
    private String show(String idName, double seconds) {
        // await only finds the view; the half second after it lets frames run, so the view has a
        // size before it is tapped or read.
        phone.await(idName, seconds);
        phone.run(0.5);
        return idName;
    }

    /** Taps a menu item of the navigation tab, dragging the menu along until it shows. */
    private void menu(String title) {
        // At most three passes; each scans name views from index 0 until find returns null and
        // taps the first whose text matches exactly.
        for (int drag = 0; drag < 3; drag++) {
            for (int i = 0; phone.find("name", i) != null; i++) {
                if (title.contentEquals(((TextView) phone.find("name", i)).getText())) {
                    phone.tap("name", i).run(1);
                    return;
                }
            }
            // Drags the third item 240 pixels left in three steps to bring more items into view;
            // after three drags with no match the item is reported missing.
            phone.down("name", 2).move(-80, 0).move(-80, 0).move(-80, 0).up().run(1);
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Types into the search box and presses the keyboard's Done key. */
    private void search(String text) {
        phone.type("etaddress", 0, text);
        ((TextView) phone.find("etaddress")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        phone.run(0.5);
    }

    /** The texts of the views with this id drawn on the navigation screen on top (shown, and with a width). */
    private List<String> texts(String idName) {
        // Only the fragment in lay_sub_container_navi is searched, so views of other fragments in
        // the activity are not counted.
        Fragment top = ((FragmentActivity) phone.activity()).getSupportFragmentManager().findFragmentById(R.id.lay_sub_container_navi);
        List<String> texts = new ArrayList<>();
        collect(top.getView(), phone.activity().getResources().getIdentifier(idName, "id", phone.activity().getPackageName()), texts);
        return texts;
    }

    private static void collect(View v, int id, List<String> texts) {
        // Hidden views and views with width 0 are skipped; a match that is not a TextView throws
        // ClassCastException.
        if (v.getId() == id && v.isShown() && v.getWidth() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        // Walks the tree depth-first, so texts are gathered in view tree order.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), id, texts);
            }
        }
    }

    private void tapText(String idName, String text) {
        for (int i = 0; phone.find(idName, i) != null; i++) {
            if (text.contentEquals(((TextView) phone.find(idName, i)).getText())) {
                phone.tap(idName, i).run(1.5);
                return;
            }
        }
        // With no match, the failure message holds the whole view tree.
        throw new AssertionError("no " + idName + " " + text + " on\n" + phone.tree());
    }

    @Test
    public void freeTextSearchListsTheCarsMatchingPlacesOnly() throws IOException {
        open();
        menu("Search");
        search("coffee");
        phone.await("tvfree_search", 5);
        // Only the two coffee places are listed, in this order.
        assertEquals(Arrays.asList("Blue Door Coffee", "Riverside Coffee Roasters"), texts("tvfree_search"));
        // a sixth trip in the history: the one tapped stays, though it sorts last
        SharedPreferences history = phone.app.getSharedPreferences("ADDRESS", 0);
        // The history holds five entries, each a name and a number joined by a semicolon, before
        // the tap.
        history.edit().putStringSet("ADDRESS", new HashSet<>(Arrays.asList("A;1", "B;2", "C;3", "D;4", "E;5"))).commit();
        tapText("tvfree_search", "Riverside Coffee Roasters");
        // The history still holds five, so adding the tapped place dropped one entry, and the
        // tapped place is among those kept.
        assertEquals(5, history.getStringSet("ADDRESS", null).size());
        assertTrue(history.getStringSet("ADDRESS", null).stream().anyMatch(e -> e.startsWith("Riverside Coffee Roasters;")));
    }

    @Test
    public void blankQueryIsNotSearched() throws IOException {
        open();
        menu("Search");
        search("   ");
        phone.run(1);
        // no "searching" spinner and no not-found dialog: nothing was sent; the box keeps the focus
        assertTrue(phone.dialogs().isEmpty());
        assertNull(phone.find("rvfreetext"));
        assertTrue(phone.find("etaddress").isFocused());
    }

    @Test
    public void sentDestinationStartsATripWhoseRouteShowsItsDistance() throws IOException {
        open();
        menu("Search");
        search("trattoria");
        // show returns the id it waited for, so each tap happens only after that view is laid out.
        phone.tap(show("lay_text_search", 5));
        phone.tap(show("rlsendButton", 5)).run(2);
        // Two seconds after sending, the current destination must read the trattoria's name; the
        // no-preview route must then show a distance of 0.2 mi.
        assertEquals("Luigi's Trattoria", ((TextView) phone.find("tvCurrentDest")).getText().toString());
        phone.tap("rlNoPreview");
        phone.await("tvdistance", 5);
        assertEquals("0.2 mi.", ((TextView) phone.find("tvdistance")).getText().toString());
    }

    @Test
    public void categoryListsItsPlaces() throws IOException {
        open();
        menu("Browse");
        tapText("tv_navi_browse_item", "Food & Drink");
        tapText("tv_navi_browse_item", "Coffee Shops");
        assertEquals(Arrays.asList("Blue Door Coffee", "Riverside Coffee Roasters"), texts("tv_navi_browse_item"));
    }

    @Test
    public void contactsAddressSearchesThatAddress() throws IOException {
        // A contacts provider holding one contact is installed before the app opens, so the
        // Contacts menu can list it.
        ContactsProvider.install().add("Alice Smith", "742 Evergreen Ter, Springfield, CA 95111, United States", "555-0100");
        open();
        menu("Contacts");
        tapText("tv_navi_browse_item", "Alice Smith");
        // Tapping the contact's address row must search exactly that address, which then shows in
        // tvFreeAddress.
        phone.tap("lay_item").run(1.5);
        assertEquals(Arrays.asList("742 Evergreen Ter, Springfield, CA 95111, United States"), texts("tvFreeAddress"));
    }

    /** Favorites, add the current place (a location fix on Oak St) with this nickname. */
    private void addFavourite(String nickname) throws IOException {
        // A GPS location with the current time is simulated before open, so the app has a current
        // place to add.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.3452);
        fix.setLongitude(-121.8681);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        open();
        menu("Favorites");
        phone.tap("lay_add_location");
        // Waits up to 12 seconds for the nickname box, longer than the other waits here.
        phone.type(show("ed_text", 12), 0, nickname);
        phone.tap("edit_done").run(1.5);
    }

    @Test
    public void favouriteWithANicknameIsStoredAndListedAfterARestart() throws IOException {
        addFavourite("Gym");
        assertEquals(Arrays.asList("Gym"), texts("tvfree_search"));
        // Favourites are saved as JSON in Favorite.json in the app's files directory; the raw text
        // must hold the nickname and the throughfare key, spelt as the app writes it.
        String stored = new String(Files.readAllBytes(new File(phone.app.getFilesDir(), "Favorite.json").toPath()), "UTF-8");
        assertTrue(stored, stored.contains("\"nickname\":\"Gym\"") && stored.contains("\"throughfare\":\"Oak St\""));

        // Closing and making a new Phone restarts the app, which must list the favourite again
        // from the stored file.
        phone.close();
        phone = new Phone();
        open();
        menu("Favorites");
        assertEquals(Arrays.asList("Gym"), texts("tvfree_search"));
    }

    @Test
    public void removingTheLastFavouriteAfterReopeningTheListHidesTheEditButton() throws IOException {
        addFavourite("Gym");
        // back leaves the favourites list and reopening it lists the stored favourite; edit, then
        // remove on the only entry, must set edit_done to GONE.
        phone.back().run(1);
        menu("Favorites");
        phone.tap(show("edit_done", 5)).tap(show("img_remove", 5)).run(1);
        assertEquals(View.GONE, phone.activity().findViewById(R.id.edit_done).getVisibility());
    }
}
