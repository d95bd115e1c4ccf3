/*
 * Drives the put-into-cabinet screen under Robolectric with the package-scanning helpers of
 * PackageSteps. Each test opens the storage screen for a starting cabinet and scans package codes
 * through the header button. Each scan opens a confirm screen, and once that screen is confirmed
 * and finished, its result is handed back to the storage list. Scanning a cabinet code instead of
 * a package code switches the target cabinet. After the list is submitted, the test checks each
 * package's status and cabinet in the backend package records.
 */
package com.velroto.moa.ioa.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.mortgagePackSearch.PackageSteps;
import com.velroto.moa.ioa.storage.activity.CreditPackageStorageActivity;
import com.velroto.moa.ioa.storage.activity.PutInStorageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Putting signed packages into a cabinet: scanning packages and cabinets, confirming each, submitting. */
@RunWith(RobolectricTestRunner.class)
public class PackageStorageTest extends PackageSteps {

    private PutInStorageActivity storage() {
        // Logs in first, then starts the storage screen with cabinet id 1 and its name as extras.
        // The name appears as the screen title.
        login("10001", "123456");
        return Robolectric.buildActivity(PutInStorageActivity.class, new Intent()
                .putExtra("wms_inve_credit_cabinet_id", "1").putExtra("cabinet_name", "A柜-01")).setup().get();
    }

    /** Scans a package into the screen and opens its confirm screen once its details show. */
    private static CreditPackageStorageActivity confirmScreen(PutInStorageActivity storage, String code) {
        // The header button starts scanning, and the scanned code is then fed to the screen.
        tap(storage.findViewById(R.id.head_ohter_btn));
        scan(storage, code);
        await(() -> shadowOf(storage).peekNextStartedActivity() != null);
        // The confirm screen must have been started for a result with request code 200, so back()
        // can deliver its result to the storage screen.
        assertEquals(200, requestCode(storage));
        CreditPackageStorageActivity confirm = opened(storage, CreditPackageStorageActivity.class);
        // The package number starts with DYB. The title changing to it shows that the package
        // details have loaded.
        await(() -> text(confirm, R.id.head_title).startsWith("DYB"));
        return confirm;
    }

    private static void add(PutInStorageActivity storage, String code) {
        CreditPackageStorageActivity confirm = confirmScreen(storage, code);
        tap(confirm.findViewById(R.id.tv_ok));
        // The storage list only gains the package after the confirm screen has finished and its
        // result has been delivered back.
        await(confirm::isFinishing);
        back(storage, confirm);
    }

    private static ListView list(Activity storage) {
        return (ListView) storage.findViewById(R.id.listview_package);
    }


    @Test
    public void scannedPackagesGoIntoTheScannedCabinet() {
        PutInStorageActivity storage = storage();
        assertEquals("A柜-01", text(storage, R.id.head_title));
        assertEquals(View.VISIBLE, storage.findViewById(R.id.ll_no_information).getVisibility());

        CreditPackageStorageActivity confirm = confirmScreen(storage, "CP1012");
        assertEquals("DYB20261012", text(confirm, R.id.head_title));
        assertEquals("罗兰", text(confirm, R.id.tv_package_name));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.listview_credit_package).getVisibility());
        tap(confirm.findViewById(R.id.tv_ok));
        await(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        back(storage, confirm);
        assertEquals("抵押包数量：1", text(storage, R.id.tv_package_count));
        assertEquals(View.GONE, storage.findViewById(R.id.ll_no_information).getVisibility());

        tap(storage.findViewById(R.id.head_ohter_btn));
        scan(storage, "CAB-B02");
        // A cabinet code changes the title to the new cabinet and shows a toast. Packages
        // submitted afterwards go to this cabinet.
        await(() -> "B柜-02".equals(text(storage, R.id.head_title)));
        assertEquals("已更换档案柜位置为【B柜-02】!", toast());
        add(storage, "CP1013");
        // The second row's first text is the second package's number, so new packages are appended
        // after earlier ones.
        assertEquals("DYB20261013", rows(list(storage)).get(1).get(0));

        tap(storage.findViewById(R.id.tv_putinstorage));
        await(storage::isFinishing);
        // Backend ids 5012 and 5013 belong to the two scanned packages. After submit, both have
        // status "3" and the new cabinet's name.
        for (String id : new String[]{"5012", "5013"}) {
            assertEquals("3", pkg(id).get("status"));
            assertEquals("B柜-02", pkg(id).get("cabinet_name"));
        }
    }

    @Test
    public void onlySignedPackagesOfTheDepartmentGoInOnce() {
        PutInStorageActivity storage = storage();
        tap(storage.findViewById(R.id.tv_putinstorage));
        // Submitting an empty list only shows a toast.
        assertEquals("无抵押包数据！", toast());

        // Each pair holds a code and the refusal it must bring: one package is already stored, and
        // the other is not among this user's pending packages. In both cases the confirm screen
        // stays open.
        for (String[] refused : new String[][]{{"CP1014", "该抵押包已入库"}, {"CP1001", "该抵押包不在您的待入库中"}}) {
            CreditPackageStorageActivity confirm = confirmScreen(storage, refused[0]);
            tap(confirm.findViewById(R.id.tv_ok));
            await(() -> refused[1].equals(toast()));
            assertFalse(confirm.isFinishing());
        }
        add(storage, "CP1012");
        // Scanning a package that is already in the list is refused when confirmed.
        CreditPackageStorageActivity twice = confirmScreen(storage, "CP1012");
        tap(twice.findViewById(R.id.tv_ok));
        await(() -> "该抵押包已在列表中".equals(toast()));

        // Swiping the first row reveals its delete menu. Deleting empties the list and shows the
        // empty view again, while the package's backend status stays "2".
        tap(swiped(list(storage), 0).findViewById(R.id.jidl_meau));
        assertEquals(0, list(storage).getAdapter().getCount());
        assertEquals(View.VISIBLE, storage.findViewById(R.id.ll_no_information).getVisibility());
        assertTrue("2".equals(pkg("5012").get("status")));
    }
}
