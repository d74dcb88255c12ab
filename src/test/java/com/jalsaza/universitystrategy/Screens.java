package com.jalsaza.universitystrategy;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.jalsaza.universitystrategy.activity.ThirdLoginActivity;
import com.jalsaza.universitystrategy.service.DLLessonService;
import com.jalsaza.universitystrategy.service.DownLoadService;
import com.jalsaza.universitystrategy.service.MusicService;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Drives screens the way a user and the clock would, and writes a PNG of each to target/screens. */
public class Screens {
    private static final File DIR = new File("target/screens");
    private static int count;
    private static Location fix;

    /**
     * A fresh start of the app's process on a phone: SpUtils' statics, AppUtils' network manager and
     * HttpUtils' request queue (with an earlier test's requests in flight), kept by the JVM from an
     * earlier test, are dropped and made anew, bindService reaches the app's services, and the
     * device has its storage, Wi-Fi and media.
     */
    public Screens() {
        try {
            for (String name : new String[]{"userInfo", "prefs"}) {
                Field cached = SpUtils.class.getDeclaredField(name);
                cached.setAccessible(true);
                cached.set(null, null);
            }
            Field network = AppUtils.class.getDeclaredField("connectivityManager");
            network.setAccessible(true);
            network.set(null, null);
            Field queue = HttpUtils.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            if (queue.get(null) != null) {
                ((RequestQueue) queue.get(null)).cancelAll(request -> true);
                ((RequestQueue) queue.get(null)).stop();
                queue.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SpUtils.init(RuntimeEnvironment.getApplication());
        fix = null;
        hostServices();
        device();
    }

    /**
     * The phone's storage, network and media: a mounted SD card, 8 GB free of 16 GB there and in the
     * app's data (StatFs), the active network on Wi-Fi, and ten minutes of media in every source the
     * app plays (Robolectric's MediaPlayer plays only a source it has media info for).
     */
    private static void device() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int blocks = 4 * 1024 * 1024, free = blocks / 2;
        for (File path : new File[]{Environment.getExternalStorageDirectory(), new File(app.getApplicationInfo().dataDir)}) {
            ShadowStatFs.registerStats(path, blocks, free, free);
        }
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /** Robolectric hands bindService no binder of its own: give it the app's services' binders. */
    public static void hostServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> type : Arrays.asList(MusicService.class, DLLessonService.class, DownLoadService.class)) {
            Intent intent = new Intent(app, type);
            IBinder binder = Robolectric.setupService(type).onBind(intent);
            ComponentName name = new ComponentName(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(intent).setPackage(app.getPackageName()), name, binder);
        }
    }

    /**
     * The phone is at lat,lng: its GPS's last known fix is there, a location request the app makes
     * gets that fix (see pump), and the user let the app use the location.
     */
    public static void locate(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Lets the main looper's clock run on by the given time while replies and GPS fixes arrive. */
    public static void pump(long millis) {
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (long t = 0; t < millis; t += 100) {
            if (fix != null && !shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty()) {
                shadowOf(gps).simulateLocation(fix);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public Activity open(Intent intent) throws IOException {
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(activityClass(intent), intent).setup();
        pump(3000);
        Activity activity = controller.get();
        snapshot(activity);
        return activity;
    }

    /** The screen the activity started last, opened in turn, or null when it started none. */
    public Activity follow(Activity from) throws IOException {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : open(next);
    }

    /** Signs the user in through the app's password login screen. */
    public void signIn(String mobile, String password) throws IOException {
        Activity login = open(new Intent(RuntimeEnvironment.getApplication(), ThirdLoginActivity.class));
        ((EditText) login.findViewById(R.id.etAccount)).setText(mobile);
        ((EditText) login.findViewById(R.id.etPsw)).setText(password);
        login.findViewById(R.id.tvLogin).performClick();
        for (int i = 0; i < 50 && !AppUtils.isUserLoggedIn(); i++) {
            pump(200);
        }
        snapshot(login);
        if (!AppUtils.isUserLoggedIn()) {
            throw new IllegalStateException("sign-in of " + mobile + " failed");
        }
        // The login screen went on to the main tabs; the caller decides what opens next.
        shadowOf(login).clearNextStartedActivities();
        login.finish();
    }

    public void snapshot(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = 720, height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        DIR.mkdirs();
        File file = new File(DIR, String.format("%02d-%s.png", ++count, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    /** Whether a visible TextView under the view shows the text. */
    public static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /** The first visible TextView under the view that shows the text, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
