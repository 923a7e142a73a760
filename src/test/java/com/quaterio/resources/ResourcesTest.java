/*
 * Checks the built app's packaging under Robolectric. It checks the launcher activity named in the
 * manifest, and that an id from R.Strings equals the generated string id and gives the same text.
 * It also checks that every layout file in src/main/res/layout inflates under the app theme, and
 * that a fixed list of asset files opens from the assets.
 */
package com.quaterio.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;

/** The build's manifest, resources and assets, as the app reads them. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Robolectric's application for the current test, built from the app's manifest and resources;
     * both tests read everything through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void manifestNamesTheLauncherAndPinnedStringIdsKeepTheirValues() {
        // getLaunchIntentForPackage returns null when no activity is declared as launcher, so that
        // case fails here with a NullPointerException rather than an assertion.
        assertEquals("device.ui.SplashActivityttya",
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        assertEquals(com.acura.cv.cabincontrol.R.string.connection_denied, R.Strings.connection_denied);
        // Besides equal ids, both must resolve to the same text through the app's resources.
        assertEquals(app.getString(com.acura.cv.cabincontrol.R.string.connection_denied), app.getString(R.Strings.connection_denied));
    }

    @Test
    public void everyLayoutInflatesAndTheAssetsTheCodeOpensAreInTheApk() throws Exception {
        // Layouts are inflated under AppTheme, so theme attributes they refer to can resolve as
        // they would in a themed activity.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app, com.acura.cv.cabincontrol.R.style.AppTheme));
        // res/layout holds exactly the layouts the code inflates
        for (String file : new File("src/main/res/layout").list()) {
            // The resource name is the file name without .xml; getIdentifier returns 0 for a name
            // with no layout, and inflating id 0 throws, failing the test.
            String name = file.replace(".xml", "");
            int id = app.getResources().getIdentifier(name, "layout", app.getPackageName());
            // The FrameLayout parent supplies layout params for the root view, while false keeps
            // the view from being attached to it.
            assertNotNull(name, inflater.inflate(id, new FrameLayout(app), false));
        }
        for (String asset : new String[] {"config.json", "AnalyticsConfig.json", "Help_en.html", "TermsAndCondition_en.html",
                "TermsAndCondition_fr.html", "TermsAndCondition_es.html", "fonts/Roboto-Regular.ttf", "fonts/Roboto-Medium.ttf"}) {
            // AssetManager.open throws an IOException for a missing asset, so a missing file fails
            // the test here; try-with-resources closes each stream.
            try (InputStream in = app.getAssets().open(asset)) {
                assertNotNull(asset, in);
            }
        }
    }
}
