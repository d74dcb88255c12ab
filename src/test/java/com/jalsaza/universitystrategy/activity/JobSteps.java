package com.jalsaza.universitystrategy.activity;

import android.app.Activity;
import android.widget.AbsListView;

import com.jalsaza.universitystrategy.Screens;

/** Steps the job tests share: wait for a text to show, and tap the list row that shows a text. */
final class JobSteps {

    private JobSteps() {
    }

    /** Lets replies arrive for up to ten seconds until the screen shows the text. */
    static boolean waitFor(Activity activity, String text) {
        for (int i = 0; i < 50 && !Screens.shows(activity.getWindow().getDecorView(), text); i++) {
            Screens.pump(200);
        }
        return Screens.shows(activity.getWindow().getDecorView(), text);
    }

    /** Taps the first row of the list that shows the text, once it shows, as a finger would. */
    static void tapRow(AbsListView list, String text) {
        for (int i = 0; i < 50 && !Screens.shows(list, text); i++) {
            Screens.pump(200);
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.shows(list.getChildAt(i), text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
