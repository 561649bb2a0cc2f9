package com.lanmevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.films.EncryptedFileDataSourceFactory;

@RunWith(AppTestRunner.class)
public class OfflineTest {
    private MfdcApp app;

    @Before
    public void offline() {
        app = (MfdcApp) RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(OfflineVideolist.isNetworkAvailable(app));
    }

    @Test
    public void offlineScreensOpen() throws Exception {
        app.setThumbnailUrl("Film One");
        app.setPlaylistName("0");
        OfflineDownloader downloader = Robolectric.buildActivity(OfflineDownloader.class).setup().get();
        assertEquals("Download", ((TextView) downloader.findViewById(R.id.btnProgressBar)).getText().toString());
        assertNotNull(downloader.findViewById(R.id.downloadlink));

        MfdcApp.pageCount = 1;
        OfflineVideolist list = Robolectric.buildActivity(OfflineVideolist.class).setup().get();
        ListView videoList = list.findViewById(R.id.videoList);
        for (long end = System.currentTimeMillis() + 10000; videoList.getAdapter() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(videoList.getAdapter());
        assertEquals("My Device ID:- " + app.getDeviceID(), ((TextView) list.findViewById(R.id.DeviceID_Temp)).getText().toString());
        list.findViewById(R.id.browse).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(list).getNextStartedActivity().getAction());

        app.setStreamUrl("Film One");
        app.setCustomerId(Environment.getExternalStorageDirectory() + "/Download/MFDC_Offline/Film One.mp4");
        OfflinePlayer player = Robolectric.buildActivity(OfflinePlayer.class).setup().get();
        assertNotNull(player.findViewById(R.id.simpleexoplayerview));
        assertEquals(app.getDeviceID(), ((TextView) player.findViewById(R.id.watermark)).getText().toString());
    }

    /** OfflinePlayer's data source gives the plain bytes from any offset of a file encrypted with the film's key. */
    @Test
    public void encryptedFileReadsPlainBytesAtAnOffset() throws Exception {
        String film = "Film One";
        byte[] plain = new byte[200000];
        new Random(7).nextBytes(plain);
        // the key and IV as OfflinePlayer builds them from the film name
        SecretKeySpec key = new SecretKeySpec((film.substring(0, 4).toLowerCase() + "567890123456").getBytes(), "AES");
        IvParameterSpec iv = new IvParameterSpec(("123456789012" + film.substring(0, 4).toLowerCase()).getBytes());
        Cipher encrypt = Cipher.getInstance("AES/CTR/NoPadding");
        encrypt.init(Cipher.ENCRYPT_MODE, key, iv);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), film + ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(encrypt.doFinal(plain));
        }

        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        DataSource source = new EncryptedFileDataSourceFactory(cipher, key, iv, null).createDataSource();
        int offset = 100003;
        assertEquals(plain.length - offset, source.open(new DataSpec(Uri.fromFile(file), offset, C.LENGTH_UNSET)));
        byte[] read = new byte[5000];
        int n = 0;
        while (n < read.length) {
            n += source.read(read, n, read.length - n);
        }
        source.close();
        assertArrayEquals(Arrays.copyOfRange(plain, offset, offset + read.length), read);
    }
}
