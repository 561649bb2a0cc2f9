package com.lanmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /** The drawer shell opens with the home screen (MainActivity) as the start destination of its nav host. */
    @Test
    public void drawerShellOpensWithHomeFragment() {
        MfdcApp.pageCount = 1; // the app's offline flag: no channel or subscription refresh
        MfdcApp.muted = 1;     // the promo player is built once and not rebuilt on its error
        NavigationMainActivity shell = Robolectric.buildActivity(NavigationMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment host = shell.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Fragment home = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(home instanceof MainActivity);
        assertEquals(10, ((NavigationView) shell.findViewById(R.id.navigationView)).getMenu().size());
        assertEquals(4, ((BottomNavigationView) shell.findViewById(R.id.bottom_navigation)).getMenu().size());
        assertNotNull((RecyclerView) shell.findViewById(R.id.recycler_view_main_activity));
        assertNotNull((EditText) shell.findViewById(R.id.editText1));
    }

    /** Browser shows MfdcApp's browserUrl. */
    @Test
    public void browserShowsBrowserUrl() {
        ((MfdcApp) RuntimeEnvironment.getApplication()).setBrowserUrl("https://portal.example/MFDCPrivacyPolicy_2023.aspx");
        Browser browser = Robolectric.buildActivity(Browser.class).setup().get();
        assertEquals("https://portal.example/MFDCPrivacyPolicy_2023.aspx", shadowOf(browser.webView).getLastLoadedUrl());
    }

    /** Live support opens with its message log and input. */
    @Test
    public void liveSupportOpens() {
        LiveSupport support = Robolectric.buildActivity(LiveSupport.class).setup().get();
        assertNotNull((TextView) support.findViewById(R.id.supportLog));
        assertNotNull((EditText) support.findViewById(R.id.msg_input));
        assertNotNull(support.findViewById(R.id.sendBtn));
    }
}
