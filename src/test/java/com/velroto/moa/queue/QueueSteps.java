package com.velroto.moa.queue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.util.widget.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Steps the due-assets, queue, enrolment and puzzle tests share: the ways in from the main screen, lists, dialogs. */
public abstract class QueueSteps extends Backend {

    protected MainActivity main;

    protected MainActivity openMain(String user, String password) {
        main = Robolectric.buildActivity(MainActivity.class, loginAs(user, password)).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Taps the business menu's child under its parent (NewBusinessFragment) and returns the intent it starts. */
    protected Intent businessMenu(String parent, String child) {
        tap(main.findViewById(R.id.rl_contacts_layout));
        await(() -> main.findViewById(R.id.lv_new_business) != null
                && Views.withText(main.findViewById(R.id.lv_new_business), parent) != null);
        ListView menu = (ListView) main.findViewById(R.id.lv_new_business);
        View row = Views.withText(menu, parent);
        while (row.getId() != R.id.rl_business_new) {
            row = (View) row.getParent();
        }
        tap(row);
        ShadowLooper.idleMainLooper();
        ((View) Views.withText(menu, child).getParent()).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the home page's quick-menu slot (8 a page) and returns the intent it starts, or null. */
    protected Intent quickMenu(int slot) {
        ViewPager pages = (ViewPager) main.findViewById(R.id.main_home_entrance_vp);
        for (int page = 0; page < slot / 8; page++) {
            drag(pages, pages.getWidth() - 10, pages.getHeight() / 2f, 10, pages.getHeight() / 2f);
        }
        ShadowLooper.idleMainLooper();
        RecyclerView page = (RecyclerView) pages.getChildAt(slot / 8).findViewById(R.id.recyclerview);
        tap(page.findViewHolderForAdapterPosition(slot % 8).itemView);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The screen the activity started last. */
    protected static <T extends Activity> T opened(Activity from, Class<T> type) {
        ShadowLooper.idleMainLooper();
        return open(type, shadowOf(from).getNextStartedActivity());
    }

    /** Hands a finished screen's result back to the screen that started it. */
    protected static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The texts of every row of a list, built by its adapter (footers left out). */
    protected static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Map) {
                out.addAll(Views.texts(adapter.getView(i, null, list)));
            }
        }
        return out;
    }

    protected static int count(Activity screen, int list) {
        AdapterView<?> view = (AdapterView<?>) screen.findViewById(list);
        return view.getAdapter() == null ? -1 : view.getAdapter().getCount();
    }

    protected static Dialog dialog() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    protected static List<String> dialogTexts() {
        return Views.texts(dialog().getWindow().getDecorView());
    }

    protected static void tapInDialog(String text) {
        tap(Views.withText(dialog().getWindow().getDecorView(), text));
        ShadowLooper.idleMainLooper();
    }

    /** Picks a row of the open wheel dialog and confirms it. */
    protected static void wheel(int row) {
        View root = dialog().getWindow().getDecorView();
        ((WheelView) root.findViewById(R.id.wheel_view_wv)).setSeletion(row);
        ShadowLooper.idleMainLooper();
        tap(root.findViewById(R.id.wheel_view_button));
    }

    protected static String toast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Pulls the screen's pull-to-refresh view down from its top, and lets its header go back a second later. */
    protected static void pullDown(View pull) {
        drag(pull, pull.getWidth() / 2f, 5, pull.getHeight() - 5);
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
    }
}
