package com.velroto.moa.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.util.widget.WheelView;
import com.velroto.moa.wms.businessRelevant.fragment.NewBusinessFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Opens the business screens as the app does (the business tab's menu, rows, buttons) and reads what they show. */
public abstract class BusinessScreens extends Backend {

    /** Logs in as 10001, taps the business tab's entry under its group and sets up the screen it opens. */
    protected <T extends Activity> T fromMenu(String group, String entry, Class<T> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, loginAs("10001", "123456")).setup().get();
        tap(main.findViewById(R.id.rl_contacts_layout));
        await(() -> menu(main) != null && Views.withText(menu(main), group) != null);
        ListView menu = menu(main);
        View groupRow = Views.withText(menu, group);
        while (groupRow.getParent() != menu) {
            groupRow = (View) groupRow.getParent();
        }
        tap(groupRow.findViewById(R.id.rl_business_new));
        ShadowLooper.idleMainLooper();
        ((View) Views.withText(menu, entry).getParent()).performClick();
        return opened(type);
    }

    private static ListView menu(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewBusinessFragment && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.lv_new_business);
            }
        }
        return null;
    }

    /** Sets up the screen the app started last, which must be of the given type. */
    protected <T extends Activity> T opened(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static int count(AdapterView<?> list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** Row i of a list, as its adapter draws it. */
    protected static View row(AdapterView<?> list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** The texts of each row of a list. */
    protected static List<List<String>> rows(AdapterView<?> list) {
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            out.add(Views.texts(row(list, i)));
        }
        return out;
    }

    /** Picks row i of the drop-down list that is showing. */
    protected void pick(int i) {
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.contactlist_spinner_list_listView);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        ShadowLooper.idleMainLooper();
    }

    /** Picks row i of the wheel dialog that is showing and confirms it. */
    protected static void wheel(int i) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((WheelView) root.findViewById(R.id.wheel_view_wv)).setSeletion(i);
        ShadowLooper.idleMainLooper();
        tap(root.findViewById(R.id.wheel_view_button));
    }

    /** Taps the button with this text in the dialog that is showing. */
    protected static void inDialog(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(Views.withText(dialog.getWindow().getDecorView(), button));
    }
}
