/*
 * Inflates every layout file from the app's own res/layout folder with an activity context and
 * fails on the first one that throws. The layout names come from the file listing and their ids
 * from R.layout by reflection, and a final count checks that every file was inflated.
 */
package com.belvaro.zaap;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Every layout inflates under the app theme. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflatesUnderTheAppTheme() throws Exception {
        // A fully set-up activity gives an inflation context with the activity's theme, so theme
        // attributes in the layouts resolve.
        Activity activity = Robolectric.buildActivity(ActivityBlank.class).setup().get();
        // The parent lets root layout params resolve, while attachToRoot false keeps each view
        // detached.
        FrameLayout parent = new FrameLayout(activity);
        // R.layout also holds the support libraries' layouts; the app's own are those in its res.
        List<String> own = Arrays.asList(new File("src/main/res/layout").list());
        int inflated = 0;
        // getInt(null) works because R.layout ids are static fields.
        for (Field layout : R.layout.class.getFields()) {
            if (!own.contains(layout.getName() + ".xml")) continue;
            try {
                assertNotNull(LayoutInflater.from(activity).inflate(layout.getInt(null), parent, false));
                inflated++;
            } catch (RuntimeException e) {
                // The failure names the layout, since the cause alone would not say which file
                // broke.
                throw new AssertionError("layout " + layout.getName() + " does not inflate", e);
            }
        }
        // Equal counts mean every file in the folder matched an R.layout field and inflated.
        assertEquals(own.size(), inflated);
    }
}
