package com.velroto.moa.business.fol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.common.activity.SelectSingleDateActivity;
import com.velroto.moa.common.fragment.HomeFragment;
import com.velroto.moa.common.fragment.WorkFragment;
import com.velroto.moa.homefragment.fragment.WithMeFragment;
import com.velroto.moa.util.widget.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Steps the finance tests share: reaching the finance hub from the main screen, opening screens, dialogs. */
public abstract class FinanceSteps extends Backend {

    /** Logs in, opens the work tab and taps 财务管理 (office menu 0203). */
    protected FinanceManagerMenuActivity hub(String user, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, loginAs(user, password)).setup().get();
        tap(main.findViewById(R.id.rl_work_layout));
        ListView menu = (ListView) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WorkFragment).findFirst().get().getView().findViewById(R.id.lv_work);
        await(() -> menu.getAdapter() != null && Views.withText(menu, "财务管理") != null);
        View row = Views.withText(menu, "财务管理");
        while (row.getId() != R.id.rl_business_new) {
            row = (View) row.getParent();
        }
        tap(row);
        return opened(main, FinanceManagerMenuActivity.class);
    }

    /** Taps the hub's entry with that name and opens its screen. */
    protected <T extends Activity> T fromHub(FinanceManagerMenuActivity hub, String name, Class<T> type) {
        for (int grid : new int[]{R.id.gv_apply, R.id.gv_approval, R.id.gv_bill}) {
            AdapterView<ListAdapter> g = (AdapterView<ListAdapter>) hub.findViewById(grid);
            for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++) {
                View item = shown(g, i);
                if (Views.withText(item, name) != null) {
                    tap(item);
                    return opened(hub, type);
                }
            }
        }
        throw new AssertionError("no entry " + name);
    }


    /** Adds a one-day leg to the travel form: its date, the two cities and the long-distance fare. */
    protected static void leg(TravelReimBursementFormActivity form, String date, String from, String to, String fare) {
        tap(form.findViewById(R.id.fatr_add));
        TRExpenseDetailsActivity leg = opened(form, TRExpenseDetailsActivity.class);
        tap(leg.findViewById(R.id.faedt_rl1));
        answer(leg, SelectSingleDateActivity.class, 0, new Intent().putExtra("init_date", date));
        ((EditText) leg.findViewById(R.id.faedt_et12)).setText("1");
        ((EditText) leg.findViewById(R.id.faedt_et21)).setText(from);
        ((EditText) leg.findViewById(R.id.faedt_et22)).setText(to);
        ((EditText) leg.findViewById(R.id.faedt_et31)).setText(fare);
        tap(leg.findViewById(R.id.head_image));
        back(form, leg);
    }

    /** The home tab's approvals list (与我相关) of the main screen. */
    protected static ListView withMe(MainActivity main) {
        Fragment home = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragment).findFirst().get();
        Fragment withMe = home.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof WithMeFragment).findFirst().get();
        return (ListView) withMe.getView().findViewById(R.id.ioa_activity_task_list_content_view);
    }

    /** The screen the activity started last, created from its intent. */
    protected static <T extends Activity> T opened(Activity from, Class<T> type) {
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    protected static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Answers the screen the activity started last (a picker of another area) with a result. */
    protected static Intent answer(Activity parent, Class<?> type, int resultCode, Intent data) {
        Intent started = shadowOf(parent).getNextStartedActivity();
        if (type != null) {
            assertEquals(type.getName(), started.getComponent().getClassName());
        }
        shadowOf(parent).receiveResult(started, resultCode, data);
        ShadowLooper.idleMainLooper();
        return started;
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static View inDialog(String text) {
        return Views.withText(dialog().getWindow().getDecorView(), text);
    }

    /** Picks the row of the open wheel dialog and confirms it. */
    protected static void wheel(int row) {
        View root = dialog().getWindow().getDecorView();
        ((WheelView) root.findViewById(R.id.wheel_view_wv)).setSeletion(row);
        ShadowLooper.idleMainLooper();
        tap(root.findViewById(R.id.wheel_view_button));
    }

    /** The rows a list shows, each as its texts. */
    protected static List<List<String>> rows(AdapterView<?> list) {
        return Views.rows(list);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static Map<String, Object> bill(String id) {
        return server.db.find("fol_bills", "fol_fina_bill_id", id);
    }
}
