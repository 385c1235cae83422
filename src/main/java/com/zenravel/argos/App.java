/*
 * Boots the application process. onCreate wires up crash reporting, the default font, the locale,
 * image loading and activity lifecycle tracking. The first time any settings entry is missing, it
 * copies per-type settings JSON from bundled assets into the default SharedPreferences. Other code
 * reads and writes those preferences through getPrefs and the PREFIX-based key constants, so every
 * key here shares one preference file. The class also hands out swipe-menu creators for list rows
 * and keeps the default ringtone in a static field. The settingsTypes names must match the
 * SHARED_SETTINGS_* constants, because each key is built as SHARED_SETTINGS_BASE plus a name.
 */
package com.zenravel.argos;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.util.ApplicationLifecycleManager;
import com.zenravel.argos.util.Util;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

@ReportsCrashes(
        formKey = "",
        formUri = "https://collector.tracepot.com/YOUR_TRACEPOT_ID",
        httpMethod = HttpSender.Method.PUT,
        reportType = HttpSender.Type.JSON
)
public class App extends MultiDexApplication {
    /**
     * Every stored key is this prefix plus a suffix, so SHARED_TOKEN becomes
     * "com.zenravel.argos.shared_token".
     */
    public static final String PREFIX = "com.zenravel.argos.";
    public static final String ROLE_ADMIN = "administrator";
    public static final String ROLE_USER = "user";
    public static final String ROLE_INSTALLER = "installer";
    public static final String ROLE_SUPERADMIN = "superadministrator";

    public static final String SHARED_USER_ID = PREFIX + "shared_user_id";
    public static final String SHARED_TOKEN = PREFIX + "shared_token";
    public static final String SHARED_ROLE = PREFIX + "shared_role";
    public static final String SHARED_BASE_URL = PREFIX + "shared_base_url";
    public static final String SHARED_LAST_VALID_EMAIL = PREFIX + "shared_last_valid_email";
    public static final String SHARED_LANGUAGE = PREFIX + "shared_language";
    public static final String SHARED_STORE_URL = PREFIX + "shared_store_url";
    /**
     * A settings key is this base plus a type name, so "deviceType" maps to
     * "com.zenravel.argos.shared_deviceType", the same value as SHARED_SETTINGS_DEVICE_TYPE.
     */
    public static final String SHARED_SETTINGS_BASE = PREFIX + "shared_";
    public static final String SHARED_SETTINGS_DEVICE_TYPE = SHARED_SETTINGS_BASE + "deviceType";
    public static final String SHARED_SETTINGS_ZONE_TYPE = SHARED_SETTINGS_BASE + "zoneType";
    public static final String SHARED_SETTINGS_LINK_TYPE = SHARED_SETTINGS_BASE + "linkZone";
    /**
     * This name is not in settingsTypes, so startup neither checks this key nor seeds it from
     * assets.
     */
    public static final String SHARED_SETTINGS_SUBSCRIBER_TYPE = SHARED_SETTINGS_BASE + "subscriberType";

    /**
     * Assigned once in onCreate and null until then; RingtoneManager may also return null when no
     * default ringtone resolves.
     */
    public static Ringtone ringTone;


    /**
     * Each name serves as the key suffix after SHARED_SETTINGS_BASE and also names the asset file
     * "settings/<name>.json" whose text is stored under that key.
     */
    private String[] settingsTypes = new String[]{
            "deviceType",
            "zoneType",
            "linkZone",
    };


    @Override
    public void onCreate() {
        super.onCreate();

        ringTone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));

        ACRA.init(this);
        MultiDex.install(this);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Vaud.otf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // Runs before configureLanguage and before any activity starts, so screens can read the
        // settings keys as soon as they open.
        processSettings();

        configureLanguage();


        // Clears both static selections to null on every process start.
        Subscriber.setCurrentInstallationId(null);
        Subscriber.setCurrentSubscriberId(null);

        Picasso.Builder builder = new Picasso.Builder(this);
        // Integer.MAX_VALUE is the disk cache size in bytes for the OkHttp-backed downloader,
        // which leaves the cache effectively unbounded.
        builder.downloader(new OkHttpDownloader(this, Integer.MAX_VALUE));
        Picasso built = builder.build();
        // Picasso's indicators tint a corner of each image to show where it came from (memory,
        // disk or network), and logging writes its load events to the log.
        built.setIndicatorsEnabled(true);
        built.setLoggingEnabled(true);
        // Picasso accepts this only before its default singleton is first created, which is why it
        // runs in Application.onCreate.
        Picasso.setSingletonInstance(built);

        registerActivityLifecycleCallbacks(new ApplicationLifecycleManager());


    }

    public static Ringtone getRingTone() {
        return ringTone;
    }

    private void configureLanguage() {

        SharedPreferences prefs = getPrefs(this);

        // The value must be present and non-null; otherwise the device locale stays as it is.
        if(prefs.contains(SHARED_LANGUAGE) && prefs.getString(SHARED_LANGUAGE, null) != null) {

            // The stored string is used as a language code, so "es" yields Locale("es"). Setting
            // both the JVM default and the resources configuration makes later formatting and
            // resource lookups use that locale.
            Locale locale = new Locale(prefs.getString(SHARED_LANGUAGE, null));
            Locale.setDefault(locale);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = locale;
            res.updateConfiguration(conf, dm);
        }
    }

    /**
     * All the keys above live in the package's default preference file, so any Context reaches the
     * same store.
     */
    public static SharedPreferences getPrefs(Context ctx) {

        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public SwipeMenuCreator getSwipeMenuCreator() {
        SwipeMenuCreator mCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // Items are added edit first and delete second, so a click listener sees edit at
                // menu index 0 and delete at index 1.
                SwipeMenuItem editItem = new SwipeMenuItem(getBaseContext());
                editItem.setBackground(R.color.background_2);
                editItem.setWidth(getResources().getDimensionPixelSize(R.dimen.width_list_swipe_items));
                editItem.setIcon(R.mipmap.ic_edit);
                menu.addMenuItem(editItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(getBaseContext());
                deleteItem.setBackground(R.color.background_2);
                deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.width_list_swipe_items));
                deleteItem.setIcon(R.mipmap.ic_bin);
                menu.addMenuItem(deleteItem);
            }
        };
        return mCreator;
    }

    /**
     * Builds a menu with only the edit item, which therefore sits at index 0.
     */
    public SwipeMenuCreator getSwipeEditItem() {
        SwipeMenuCreator mCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem editItem = new SwipeMenuItem(getBaseContext());
                editItem.setBackground(R.color.background_2);
                editItem.setWidth(getResources().getDimensionPixelSize(R.dimen.width_list_swipe_items));
                editItem.setIcon(R.mipmap.ic_edit);
                menu.addMenuItem(editItem);
            }
        };
        return mCreator;
    }

    /**
     * Delete-only variant, with the bin item at index 0.
     */
    public SwipeMenuCreator getSwipeDeleteItem() {
        SwipeMenuCreator mCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(getBaseContext());
                deleteItem.setBackground(R.color.background_2);
                deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.width_list_swipe_items));
                deleteItem.setIcon(R.mipmap.ic_bin);
                menu.addMenuItem(deleteItem);
            }
        };
        return mCreator;
    }

    public String getStoredUserId() {
        SharedPreferences prefs = getPrefs(this);
        // Returns null when no user id has been stored.
        return prefs.getString(App.SHARED_USER_ID, null);
    }

    public static void removeTokenSaved(Context ctx) {
        // commit writes synchronously, so the token is already gone from disk when this returns.
        getPrefs(ctx).edit().remove(App.SHARED_TOKEN).commit();
    }

    private void processSettings() {
        // Seeds from assets only when at least one settings key is missing.
        if (!loadedSettingsFirstTime()) {
            loadSettingsFromAssets();
        }
    }

    /**
     * Returns true only if every settingsTypes key exists, and stops at the first missing one; the
     * key only has to be present.
     */
    private boolean loadedSettingsFirstTime() {
        boolean res = true;
        for (int i = 0; i < settingsTypes.length; i++) {
            if (!getPrefs(this).contains(SHARED_SETTINGS_BASE + settingsTypes[i])) {
                res = false;
                break;
            }
        }
        return res;
    }

    private void loadSettingsFromAssets() {
        SharedPreferences prefs = getPrefs(this);
        String settingsJson = "";
        // All three entries are rewritten, including any already present. For example, if only
        // linkZone were missing, deviceType and zoneType would also be overwritten with the asset
        // copies.
        for (int i = 0; i < settingsTypes.length; i++) {
            settingsJson = Util.getStringFromAssets(this, "settings/" + settingsTypes[i] + ".json");
            // Each key is committed on its own. If a later step throws, the earlier keys stay
            // saved, the missing key makes the next start's check fail, and all of them are
            // reloaded.
            prefs.edit().putString(SHARED_SETTINGS_BASE + settingsTypes[i], settingsJson).commit();
        }
    }


}
