package com.lanmevio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.films.FilmListAdapter3;
import app.films.ProgramListAdapter;
import app.films.SuggestionAdapter;
import app.films.TvChannelAdapter;

/** The four list screens open with their layouts. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    private MfdcApp app;

    @Before
    public void offline() {
        app = (MfdcApp) RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Picasso.get() takes its context from its provider, which the device installs from Picasso's manifest
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Idles the main looper until the list's adapter is set (the background load has finished). */
    private static RecyclerView.Adapter<?> adapterOf(Activity activity, int id) throws InterruptedException {
        RecyclerView list = activity.findViewById(id);
        for (long end = System.currentTimeMillis() + 60000; list.getAdapter() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getAdapter();
    }

    @Test
    public void listScreensOpenWithTheirLayouts() throws Exception {
        app.setSortOrder("latest");
        MainEndlessRecycle films = Robolectric.buildActivity(MainEndlessRecycle.class).setup().get();
        assertNotNull(films.findViewById(R.id.toolbar));
        assertTrue(films.findViewById(R.id.bottom_navigation) instanceof BottomNavigationView);
        assertTrue(adapterOf(films, R.id.recycler_view) instanceof FilmListAdapter3);

        Search_Activity search = Robolectric.buildActivity(Search_Activity.class).setup().get();
        AppCompatAutoCompleteTextView box = search.findViewById(R.id.auto_complete_edit_text);
        assertTrue(box.getAdapter() instanceof SuggestionAdapter);
        assertNotNull(search.findViewById(R.id.recycler_view_search));
        assertNotNull(search.findViewById(R.id.bottom_navigation));

        TvChannelContentList channels = Robolectric.buildActivity(TvChannelContentList.class).setup().get();
        assertTrue(adapterOf(channels, R.id.recycler_view) instanceof TvChannelAdapter);
        assertNotNull(channels.findViewById(R.id.btnTvChannel));
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem searchItem = ((Toolbar) channels.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        assertTrue(searchView.isIconified());
        channels.onOptionsItemSelected(searchItem);
        assertFalse(searchView.isIconified());

        Program_List_View premieres = Robolectric.buildActivity(Program_List_View.class).setup().get();
        assertNotNull(premieres.findViewById(R.id.bottom_navigation));
        assertTrue(adapterOf(premieres, R.id.recycler_view) instanceof ProgramListAdapter);
    }
}
