package com.lanmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {

    /** The film page opens with its layout; offline its load ends with "No Internet!" and the post step runs. */
    @Test
    public void filmPageOpensWithItsLayout() throws Exception {
        MfdcApp app = (MfdcApp) RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.setPlaylistName("0");
        app.setAccountName("Film One");

        ProductView page = Robolectric.buildActivity(ProductView.class).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        for (long end = System.currentTimeMillis() + 10000; progress.isShowing() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
        assertEquals("No Internet!", ShadowToast.getTextOfLatestToast());

        assertNotNull((ImageView) page.findViewById(R.id.productPoster));
        assertNotNull((TextView) page.findViewById(R.id.StoryLineText));
        assertNotNull((RecyclerView) page.findViewById(R.id.recycler_view_youmay_like));
        assertEquals(View.VISIBLE, page.findViewById(R.id.menu_item_raw).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.castCrewText).getVisibility());
        assertEquals(4, ((BottomNavigationView) page.findViewById(R.id.bottom_navigation)).getMenu().size());
    }
}
