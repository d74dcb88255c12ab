/*
 * Inflates every layout that R.layout lists, each into a throwaway FrameLayout parent. It records
 * every failure with its deepest cause and fails once at the end with the whole list. Layouts
 * whose field names carry the appcompat prefixes get an inflater themed with
 * Theme.AppCompat.Light; the rest use the activity's own inflater. isMerge reads a layout's root
 * tag to decide whether it must be attached to the parent.
 */
package com.jalsaza.universitystrategy;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jalsaza.universitystrategy.activity.FMActivity;
import android.content.res.XmlResourceParser;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app inflates: its views' classes exist and take the layout's attributes. */
@RunWith(ServerRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // Binders are registered before the activity is set up, so any bindService its setup makes
        // gets one.
        Screens.hostServices();
        Activity activity = Robolectric.buildActivity(FMActivity.class).setup().get();
        // appcompat's own layouts (R.layout holds the libraries' layouts too) need its theme, as in Main2Activity
        LayoutInflater appCompat = LayoutInflater.from(new ContextThemeWrapper(activity, R.style.Theme_AppCompat_Light));
        List<String> failures = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            int id = field.getInt(null);
            boolean ownedByAppCompat = field.getName().matches("(abc|select_dialog|support_simple)_.*");
            LayoutInflater inflater = ownedByAppCompat ? appCompat : LayoutInflater.from(activity);
            try {
                // A merge root has no view of its own and must attach to the parent, so
                // attachToRoot is true only then; other layouts take the parent just for their
                // layout params.
                inflater.inflate(id, new FrameLayout(inflater.getContext()), isMerge(activity, id));
            } catch (Throwable t) {
                Throwable cause = t;
                while (cause.getCause() != null) cause = cause.getCause();
                // The entry shows the outer throwable and, when it differs, the innermost cause
                // after "<-".
                failures.add(field.getName() + ": " + t + (cause != t ? " <- " + cause : ""));
            }
        }
        // Failures are collected instead of thrown at once, so one run reports every broken
        // layout.
        assertTrue(failures.size() + " layouts fail:\n" + String.join("\n", failures), failures.isEmpty());
    }

    /** A layout whose root is <merge> can only be inflated into its parent. */
    private static boolean isMerge(Activity activity, int id) throws Exception {
        XmlResourceParser parser = activity.getResources().getLayout(id);
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) ;
            // The loop stops at the first start tag, the root element; an empty document stops at
            // END_DOCUMENT, where getName gives null, so it counts as not a merge.
            return "merge".equals(parser.getName());
        } finally {
            parser.close();
        }
    }
}
