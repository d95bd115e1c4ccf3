package com.velroto.moa.ioa.project.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.common.fragment.WorkFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** What the project screens' tests share: the way in through the office menu, and reading lists. */
abstract class ProjectScreens extends Backend {

    /** Logs 10001 in, opens the Work tab's 项目管理 group and taps the named entry: the intent it starts. */
    protected Intent fromWorkMenu(String name) {
        return workMenu("10001", "123456", "项目管理", name).get(0);
    }

    /** The intent the activity started last, for the screen it opens. */
    protected static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    protected static int rows(ListView list) {
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** A list row as its adapter builds it, listeners set. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static List<String> texts(View view) {
        return Views.texts(view);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
