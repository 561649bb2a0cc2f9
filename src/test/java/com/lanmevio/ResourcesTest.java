/*
 * Inflates the app's startup layout under AppTheme and reads strings and ids through the
 * app.payment classes, to show that the app's own resources and AppCompat's resolve in one app
 * under Robolectric.
 */
package com.lanmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import app.payment.StringIds;
import app.payment.ViewIds;

@RunWith(AppTestRunner.class)
public class ResourcesTest {
    @Test
    public void appLayoutInflatesUnderTheAppThemeWithAppAndLibraryResources() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MfdcApp);
        // The layout uses theme attributes, so it is inflated through a themed context rather than
        // the bare application.
        Context themed = new ContextThemeWrapper(app, R.style.AppTheme);
        View startup = LayoutInflater.from(themed).inflate(R.layout.startup, null);
        TextView title = (TextView) ((android.view.ViewGroup) startup).getChildAt(0);
        assertEquals("MFDC", title.getText().toString());
        assertEquals("MFDC", app.getString(StringIds.app_name));
        // an app.payment id that comes from AppCompat resolves to AppCompat's own id
        assertEquals(androidx.appcompat.R.id.action_bar, ViewIds.action_bar);
        // A string taken from AppCompat's resources is read through the app.payment StringIds
        // class.
        assertEquals("Navigate up", app.getString(StringIds.abc_action_bar_up_description));
    }
}
