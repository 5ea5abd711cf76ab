/*
 * Tests the app-distribution list and its details screen, which read AppDistrCatalog's catalogue
 * file. One test points the static catalogFile at a missing file. @After sets it back to
 * app_distr.json, because a static value would otherwise carry into later tests in the same
 * process.
 */
package com.talsabex.camera.distribution;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ygy.mini.two.photo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppDistrActivityTest {

    @After
    public void tearDown() {
        AppDistrCatalog.catalogFile = "app_distr.json";
    }

    @Test
    public void listOpensDetailsAndDownload() {
        AppDistrActivity activity = Robolectric.buildActivity(AppDistrActivity.class).setup().get();
        assertEquals("Tools", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.gk);
        assertEquals(2, list.getAdapter().getCount());
        // The row is built straight from the adapter with getView, so no layout pass is needed to
        // read it.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Photo Cleaner", ((TextView) row.findViewById(R.id.gh)).getText().toString());
        // Tapping gf on the row starts the details screen, whose intent is then used to build it.
        row.findViewById(R.id.gf).performClick();

        Intent details = shadowOf(activity).getNextStartedActivity();
        AppDistrDetailsActivity detailsActivity = Robolectric.buildActivity(AppDistrDetailsActivity.class, details).setup().get();
        assertEquals("Finds blurred and duplicate photos and frees space on your phone.",
                ((TextView) detailsActivity.findViewById(R.id.gd)).getText().toString());
        assertEquals("Photo Cleaner", ((TextView) detailsActivity.findViewById(R.id.title)).getText().toString());
        // The rows it shares with Settings' layout are not joined here: a tap does nothing.
        detailsActivity.findViewById(R.id.go).performClick();
        // ge starts the store-listing intent. It is read from the application's shadow rather than
        // the activity's, because that start goes through the application.
        detailsActivity.findViewById(R.id.ge).performClick();
        assertEquals("market://details?id=com.talsabex.cleaner",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void detailsWithoutItemClose() {
        // Without an item in its intent, the details screen finishes during setup.
        assertTrue(Robolectric.buildActivity(AppDistrDetailsActivity.class).setup().get().isFinishing());
    }

    @Test
    public void emptyCatalogueLeavesListWithoutAdapter() {
        // With a missing catalogue the list gets no adapter at all, rather than an empty one.
        AppDistrCatalog.catalogFile = "missing.json";
        AppDistrActivity activity = Robolectric.buildActivity(AppDistrActivity.class).setup().get();
        assertNull(((ListView) activity.findViewById(R.id.gk)).getAdapter());
    }
}
