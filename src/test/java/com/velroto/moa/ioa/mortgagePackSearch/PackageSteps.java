package com.velroto.moa.ioa.mortgagePackSearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.common.activity.MainActivity;
import com.velroto.moa.wms.businessRelevant.fragment.NewBusinessFragment;
import com.velroto.moa.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Steps the package, storage and handover tests share. The phone's position comes from the AMap SDK
 * (GPS and AMap's servers), which can't run here: its client is shadowed to report {@link #city}.
 */
@Config(shadows = PackageSteps.ShadowLocationClient.class, instrumentedPackages = "com.amap.api.location")
public abstract class PackageSteps extends Backend {

    /** Where the phone is: city code and city, or null when no position can be had. */
    protected static String[] city;

    @Implements(AMapLocationClient.class)
    public static class ShadowLocationClient {
        private AMapLocationListener listener;

        @Implementation
        protected void __constructor__(Context context) {
        }

        @Implementation
        protected void setLocationOption(AMapLocationClientOption option) {
        }

        @Implementation
        protected void setLocationListener(AMapLocationListener listener) {
            this.listener = listener;
        }

        @Implementation
        protected void startLocation() {
            AMapLocation location = new AMapLocation("lbs");
            if (city == null) {
                location.setErrorCode(4);
                location.setErrorInfo("网络异常，定位失败");
            } else {
                location.setCityCode(city[0]);
                location.setCity(city[1]);
            }
            new Handler(Looper.getMainLooper()).post(() -> listener.onLocationChanged(location));
        }

        @Implementation
        protected void stopLocation() {
        }
    }

    @Before
    public void inShanghaiWithCameraAndLocation() {
        city = new String[]{"021", "上海市"};
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Logs in and forgets the screens the login started, so that a test sees only what it starts. */
    protected Intent login(String user, String password) {
        Intent intent = loginAs(user, password);
        forget(Robolectric.buildActivity(Activity.class).get());
        return intent;
    }

    /**
     * Forgets the record of screens started for a result (Robolectric keeps one for every start, most
     * recent first); a test reads the request code of a start right after it and then forgets it.
     */
    protected static void forget(Activity from) {
        while (shadowOf(from).getNextStartedActivityForResult() != null) {
            // dropped
        }
    }

    /** The request code of the screen started last. */
    protected static int requestCode(Activity from) {
        return shadowOf(from).peekNextStartedActivityForResult().requestCode;
    }

    protected MainActivity main(String user, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login(user, password)).setup().get();
        idle();
        return main;
    }

    /** Opens the business tab and taps the 抵押包 entry with that name. */
    protected <T extends Activity> T business(MainActivity main, String name, Class<T> type) {
        tap(main.findViewById(R.id.rl_contacts_layout));
        await(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof NewBusinessFragment));
        ListView menu = (ListView) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NewBusinessFragment).findFirst().get().getView().findViewById(R.id.lv_new_business);
        await(() -> menu.getAdapter() != null && Views.withText(menu, "抵押包") != null);
        View row = Views.withText(menu, "抵押包");
        while (row.getId() != R.id.rl_business_new) {
            row = (View) row.getParent();
        }
        tap(row);
        idle();
        ((View) Views.withText(menu, name).getParent()).performClick();
        return opened(main, type);
    }

    /** The screen the activity started last, created from its intent. */
    protected static <T extends Activity> T opened(Activity from, Class<T> type) {
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        forget(from);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The scanner the activity opened (request 100) reads the code and hands it back as CaptureActivity does. */
    protected static void scan(Activity from, String code) {
        idle();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(100, requestCode(from));
        forget(from);
        shadowOf(from).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("codedContent", code));
        idle();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    protected static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog shown last that is still showing (loading dialogs come and go between). */
    protected static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Waits for a dialog holding the view, and returns the view. */
    protected static View inDialog(int id) {
        await(() -> dialog() != null && dialog().findViewById(id) != null);
        return dialog().findViewById(id);
    }

    /** Taps the button with that text in the open dialog. */
    protected static void inDialog(String text) {
        tap(Views.withText(dialog().getWindow().getDecorView(), text));
        idle();
    }

    protected static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The rows a list shows, each as its texts. */
    protected static List<List<String>> rows(AdapterView<?> list) {
        return Views.rows(list);
    }

    protected static Map<String, Object> pkg(String id) {
        return server.db.find("cp_packages", "wms_inve_credit_pkg_id", id);
    }
}
