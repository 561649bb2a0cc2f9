/*
 * Keeps app-wide state for every screen in static fields behind instance getters and setters, so a
 * value one activity sets through the MfdcApp from getApplicationContext() is what any other
 * activity reads, for as long as the process lives. onCreate runs once before any activity: it
 * starts Firebase, hands this context to DbTools, makes sure two tables exist, builds the HTTP
 * user-agent string and restores the stored device id. For playback, buildDataSourceFactory chains
 * an HTTP factory, a default factory and a cache over one lazily created download folder. That
 * chain depends on onCreate having set cacheKey first.
 */
package com.lanmevio;

import android.app.Application;
import android.database.Cursor;

import java.io.File;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.FirebaseApp;

public class MfdcApp extends Application {
    /**
     * Every field from here down to price is static, so a setter called on any MfdcApp instance
     * and a direct write to MfdcApp.field change the same single value; string fields start as ""
     * so their getters return an empty string, not null, until set.
     */
    public static String offlineFilePath = "";
    public static String filmName = "";
    public static String mediaTitle = "";
    public static String browserUrl = "";
    public static String playlistId = "";
    public static String tempFilePath = "";
    public static String sortOrder = "";
    public static String updateData = "";
    public static String channelName = "";
    public static String mediaType = "";
    public static String logoUrl = "";
    public static String preBookingData = "";
    public static String playerTitle = "";
    public static String castType = "";
    public static String mediaBaseUrl = "";
    public static String productCode = "";
    public static String offlineFilmName = "";
    public static String seatsLeft = "";
    public static String logFilePath = "";
    /**
     * The int and long fields below start at 0 until a setter or a direct write changes them.
     */
    public static int totalCount;
    public static int bufferSize;
    public static String lastUpdated = "";
    public static String premiereData = "";
    public static String videoQuality = "";
    public static String releaseDate = "";
    public static String imageUrl = "";
    public static String downloadFilmName = "";
    public static String sessionKey = "";
    public static String categoryId = "";
    public static String orderId = "";
    public static String nextPageToken = "";
    public static String shareUrl = "";
    public static String channelId = "";
    public static String deviceName = "";
    public static int timeoutMillis = 60000;
    public static String streamUrl = "";
    public static String authToken = "";
    public static String pendingAction = "";
    public static int pageIndex;
    public static int pageCount;
    public static int resumeWindow;
    public static long resumePosition;
    public static int screenOrientation;
    public static int muted;
    public static String updateFilePath = "";
    public static String deviceId = "";
    /**
     * phoneNumber, webPlayerUrl and deviceToken start null, unlike the other strings, which start empty.
     * Their getters return null until a setter runs.
     */
    public static String phoneNumber;
    public static String webPlayerUrl;
    public static String deviceToken;
    public static String contentMode = "";
    public static String notificationTitle = "";
    public static String price = "";
    /**
     * Holds the user-agent string built in onCreate; buildHttpDataSourceFactory passes it to the
     * HTTP factory, and it is null if that factory is built before onCreate has run.
     */
    protected String cacheKey;
    /**
     * Memo for getStorageDir, filled on first use and never reset.
     */
    private File externalFilesDir;
    /**
     * The one download cache, created on first use by getDownloadCache and shared by every factory
     * buildDataSourceFactory returns.
     */
    private Cache downloadCache;
    /**
     * Receives the result of the device-id query in onCreate.
     */
    Cursor cursor = null;
    /**
     * onCreate sets DbTools.context before this helper's first createTable or rawQuery call.
     */
    private DbTools db = new DbTools();

    /**
     * Reads cached spans through a FileDataSourceFactory and everything else through
     * upstreamFactory; the null data-sink factory leaves the cache read-only for this source, flag
     * 2 (FLAG_IGNORE_CACHE_ON_ERROR) sends reads to upstream after a cache read error, and the
     * last null means no event listener.
     */
    private static CacheDataSourceFactory createCacheDataSource(DefaultDataSourceFactory upstreamFactory, Cache cache) {
        return new CacheDataSourceFactory(cache, upstreamFactory, new FileDataSourceFactory(), null, 2, null);
    }

    /**
     * Synchronized so two threads asking at once still share one SimpleCache over the folder;
     * NoOpCacheEvictor never removes entries, so the folder keeps growing until files are deleted
     * some other way.
     */
    private synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            File file = new File(getStorageDir(), "downloads");
            downloadCache = new SimpleCache(file, new NoOpCacheEvictor());
        }
        return downloadCache;
    }

    /**
     * Prefers the app's external files folder; getExternalFilesDir returns null when shared
     * storage is unavailable, and then the internal files folder is used; the first answer is
     * memoized, so a later change in storage state does not switch folders.
     */
    private File getStorageDir() {
        if (externalFilesDir == null) {
            externalFilesDir = getExternalFilesDir(null);
            if (externalFilesDir == null) {
                externalFilesDir = getFilesDir();
            }
        }
        return externalFilesDir;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setOfflineFilePath(String value) {
        offlineFilePath = value;
    }

    public String getPlayerTitle() {
        return playerTitle;
    }

    public void setFilmName(String value) {
        filmName = value;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setPlaylistId(String value) {
        playlistId = value;
    }

    public String getUpdateData() {
        return updateData;
    }

    public void setTempFilePath(String value) {
        tempFilePath = value;
    }

    public String getWebPlayerUrl(){
        return webPlayerUrl;
    }

    /**
     * Always false.
     */
    public boolean isTestMode() {
        return false;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDownloadFilmName() {
        return downloadFilmName;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getBrowserUrl() {
        return browserUrl;
    }

    public String getSeatsLeft() {
        return seatsLeft;
    }

    public String getOfflineFilePath() {
        return offlineFilePath;
    }

    public String getFilmName() {
        return filmName;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getTempFilePath() {
        return tempFilePath;
    }

    public void setSortOrder(String value) {
        sortOrder = value;
    }

    public void setPremiereData(String value) {
        MfdcApp.premiereData = value;
    }

    public void setReleaseDate(String value) {
        releaseDate = value;
    }

    public void setMediaTitle(String value) {
        mediaTitle = value;
    }

    public void setChannelName(String value) {
        MfdcApp.channelName = value;
    }

    public void setDeviceId(String value) {
        MfdcApp.deviceId = value;
    }

    public void setContentMode(String value) {
        MfdcApp.contentMode = value;
    }

    public void setLogFilePath(String value) {
        logFilePath = value;
    }

    public void setLogoUrl(String value) {
        MfdcApp.logoUrl = value;
    }

    public void setOfflineFilmName(String value) {
        offlineFilmName = value;
    }

    public void setShareUrl(String value) {
        MfdcApp.shareUrl = value;
    }

    /**
     * Each call returns new factories that all share the one download cache: a request is served
     * from the downloads folder where cached data exists and otherwise from
     * DefaultDataSourceFactory, which passes http and https addresses to the HTTP factory and
     * opens local ones itself.
     */
    public DataSource.Factory buildDataSourceFactory() {
        return createCacheDataSource(new DefaultDataSourceFactory(this, buildHttpDataSourceFactory()), getDownloadCache());
    }

    public void setCastType(String value) {
        castType = value;
    }

    /**
     * A new factory on each call, using cacheKey as the user agent.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        return new DefaultHttpDataSourceFactory(cacheKey);
    }

    public void setPrice(String value) {
        MfdcApp.price = value;
    }

    public void setNotificationTitle(String value) {
        MfdcApp.notificationTitle = value;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setOrderId(String value) {
        MfdcApp.orderId = value;
    }

    public String getPremiereData() {
        return premiereData;
    }

    public void setPhoneNumber(String value) {
        MfdcApp.phoneNumber = value;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setSessionKey(String value) {
        MfdcApp.sessionKey = value;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public void setMediaType(String value) {
        mediaType = value;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setBufferSize(int value) {
        bufferSize = value;
    }

    /**
     * Matches setDeviceId despite the different capitalisation; onCreate may also fill this value
     * from the database.
     */
    public String getDeviceID() {
        return deviceId;
    }

    public void setNextPageToken(String value) {
        MfdcApp.nextPageToken = value;
    }

    public String getContentMode() {
        return contentMode;
    }

    public void setPreBookingData(String value) {
        preBookingData = value;
    }

    public void setMediaBaseUrl(String value) {
        mediaBaseUrl = value;
    }

    public void setVideoQuality(String value) {
        videoQuality = value;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setTotalCount(int value) {
        totalCount = value;
    }

    public String getOfflineFilmName() {
        return offlineFilmName;
    }

    public void setImageUrl(String value) {
        imageUrl = value;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setProductCode(String value) {
        productCode = value;
    }

    @Override
    public void onCreate() {
        // The order below matters: DbTools.context must be set before the createTable calls that
        // follow, and cacheKey must be set before any player builds a data source.
        super.onCreate();
        // Firebase (push messages, token) with the settings in res/values/strings_firebase.xml
        FirebaseApp.initializeApp(this);
        DbTools.context = this;
        // Play history and purchases are used online and offline, so they exist from the start.
        db.createTable("ID INTEGER PRIMARY KEY AUTOINCREMENT,ProductName TEXT,PlayIndex TEXT,PlayPosition TEXT,PlayDate TEXT", "tblPlayerHistory");
        db.createTable("ID INTEGER PRIMARY KEY AUTOINCREMENT,ProductName TEXT,DID TEXT,ViewStatus TEXT,Pcode TEXT", "tblMyActiveContent");
        // Util.getUserAgent gives a string such as MFDCPlayer/versionName (Linux;Android release)
        // ExoPlayerLib/libraryVersion, built from this app's version name and the device's Android
        // release.
        cacheKey = Util.getUserAgent(this, "MFDCPlayer");
        // restore the stored device id
        try {
            // Reads every row of tblMyDID_2023 and takes column index 1 (the second column) of the
            // first row; if the table has no rows, or the query throws (for example when the table
            // has not been created yet), deviceId keeps its value, which is "" on a fresh start.
            if ((cursor = db.rawQuery("Select *from tblMyDID_2023")).getCount() > 0) {
                cursor.moveToFirst();
                deviceId = cursor.getString(1);
            }
        } catch (Exception e) {}
    }

    public String getCastType() {
        return castType;
    }

    public void setPlayerTitle(String value) {
        playerTitle = value;
    }

    public String getPrice() {
        return price;
    }

    public void setCategoryId(String value) {
        MfdcApp.categoryId = value;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setUpdateData(String value) {
        updateData = value;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setWebPlayerUrl(String value) {
        MfdcApp.webPlayerUrl = value;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setChannelId(String value) {
        MfdcApp.channelId = value;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setDeviceName(String value) {
        MfdcApp.deviceName = value;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setDownloadFilmName(String value) {
        MfdcApp.downloadFilmName = value;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setDeviceToken(String value) {
        MfdcApp.deviceToken = value;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setBrowserUrl(String value) {
        browserUrl = value;
    }

    public String getVideoQuality() {
        return videoQuality;
    }

    public void setSeatsLeft(String value) {
        seatsLeft = value;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setLastUpdated(String value) {
        lastUpdated = value;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String value) {
        streamUrl = value;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMediaBaseUrl() {
        return mediaBaseUrl;
    }

    public void setPendingAction(String value) {
        pendingAction = value;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String value) {
        authToken = value;
    }

    public int getMuted() {
        return muted;
    }

    public void setMuted(int value) {
        muted = value;
    }

    /**
     * updateFilePath has no setter in this class, so it changes only by direct assignment to
     * MfdcApp.updateFilePath.
     */
    public String getUpdateFilePath() {
        return updateFilePath;
    }
}
