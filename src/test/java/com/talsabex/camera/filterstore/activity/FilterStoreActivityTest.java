package com.talsabex.camera.filterstore.activity;

import android.content.Intent;

import com.talsabex.camera.store.util.StoreNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterStoreActivityTest {

    private static FilterStoreActivity open(Intent intent) {
        return Robolectric.buildActivity(FilterStoreActivity.class, intent).create().get();
    }

    @Test
    public void eachTabOpensTheStoreOfItsTypeAndFinishes() {
        FilterStoreActivity old = open(new Intent().putExtra(FilterStoreActivity.EXTRA_FIRST_PAGE, FilterStoreActivity.PAGE_THEME)
                .putExtra(FilterStoreActivity.INTO_FILTER_STORE_FLAG, FilterStoreActivity.INTO_FILTER_STORE_CODE));
        assertTrue(old.isFinishing());
        ShadowActivity shadow = shadowOf(old);
        Intent store = shadow.getNextStartedActivity();
        assertEquals(StoreNavigator.STORE_ACTIVITY, store.getComponent().getClassName());
        assertEquals(3, store.getIntExtra(StoreNavigator.EXTRA_STORE_TYPE, -1));
        assertEquals(9, store.getIntExtra(StoreNavigator.EXTRA_STORE_ENTRANCE, -1));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void openedWithoutEntryFlagAlsoReturnsToTheCamera() {
        FilterStoreActivity old = open(new Intent());
        ShadowActivity shadow = shadowOf(old);
        assertEquals(1, shadow.getNextStartedActivity().getIntExtra(StoreNavigator.EXTRA_STORE_TYPE, -1));
        assertEquals("com.talsabex.camera.camera.MainActivity", shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
