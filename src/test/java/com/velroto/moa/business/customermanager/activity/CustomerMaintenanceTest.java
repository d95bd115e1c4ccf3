/*
 * Covers the customer screens: the paged, filtered customer list and its search, creating and
 * editing a customer, and a customer's income cards (edit, delete, retake photo and add with bank
 * and union number lookups). Screens are reached from the menu or built directly with the intent
 * extras a list row would pass. Results between separately built screens are handed back with
 * receiveResult, using intents peeked before opened takes them. Checks combine shown texts, toasts
 * and rows read from the stub server's tables.
 */
package com.velroto.moa.business.customermanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velroto.moa.R;
import com.velroto.moa.business.BusinessScreens;
import com.velroto.moa.util.permissions.PermissionsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Map;

/**
 * Runs under the Robolectric runner and builds on BusinessScreens for login, navigation, pickers
 * and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerMaintenanceTest extends BusinessScreens {

    /**
     * Sets the text directly, without key events or focus changes. Where the screen reacts to
     * focus, the tests move focus themselves.
     */
    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /** Opens the customer's information as a row of the customer list does. */
    private CustomerInformationActivity information(String costomerId) {
        // Login comes first, so the screen's first load has a session.
        loginAs("10001", "123456");
        Intent intent = new Intent(app, CustomerInformationActivity.class).putExtra("costomer_id", costomerId);
        return Robolectric.buildActivity(CustomerInformationActivity.class, intent).setup().get();
    }

    @Test
    public void theCustomerListPagesFiltersAndSearches() {
        CustomerManagerActivity customers = fromMenu("客户管理", "我的客户", CustomerManagerActivity.class);
        ListView list = (ListView) customers.findViewById(R.id.listview_customer_manager);
        // 10 is one full first page. The list is scrolled to its last row before the pull-up, and
        // the second page adds 2 more, giving 12.
        await(() -> count(list) == 10);
        assertTrue(rows(list).get(0).contains("王小明"));
        list.setSelection(9);
        ShadowLooper.idleMainLooper();
        View pull = customers.findViewById(R.id.refresh_view);
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, 5);
        await(() -> count(list) == 12);

        tap(customers.findViewById(R.id.tv_search_type));
        pick(1);
        // Type option 1 leaves 4 customers and option 2 leaves 2.
        await(() -> count(list) == 4);
        tap(customers.findViewById(R.id.tv_search_type));
        pick(2);
        await(() -> count(list) == 2);
        assertTrue(rows(list).get(1).contains("陈大伟"));

        tap(customers.findViewById(R.id.ll_search_waitapp));
        CustomerManagerSearchActivity search = opened(CustomerManagerSearchActivity.class);
        type(search, R.id.head_input, "陈");
        tap(search.findViewById(R.id.head_search));
        ListView found = (ListView) search.findViewById(R.id.listview_customer_manager);
        await(() -> count(found) == 2);
        found.performItemClick(row(found, 1), 1, 1);
        // The second search match must open the information screen with the id 9 as a string
        // extra.
        assertEquals("9", opened(CustomerInformationActivity.class).getIntent().getStringExtra("costomer_id"));
    }

    @Test
    public void aNewCustomerIsSavedWithItsUrgentContactAndOpened() {
        CustomerManagerActivity customers = fromMenu("客户管理", "我的客户", CustomerManagerActivity.class);
        tap(customers.findViewById(R.id.head_image));
        NewAndEditCustomerActivity edit = opened(NewAndEditCustomerActivity.class);
        // The wheel choices come from dictionary replies. Picking before they arrive would open
        // empty wheels.
        awaitDictionaries(edit);
        type(edit, R.id.customer_name, "林晓");
        type(edit, R.id.contact_number, "13911112222");
        tap(edit.findViewById(R.id.customer_level));
        wheel(2);
        tap(edit.findViewById(R.id.customer_state));
        wheel(1);
        tap(edit.findViewById(R.id.customer_sources));
        wheel(0);
        tap(edit.findViewById(R.id.tv_id_style));
        wheel(2);
        // Focus is moved onto and away from the id and contact fields around typing, as a user
        // would, before saving.
        edit.findViewById(R.id.id_card_number).requestFocus();
        type(edit, R.id.id_card_number, "11010519491231002X");
        type(edit, R.id.contact_name, "林大");
        edit.findViewById(R.id.contact_telephone).requestFocus();
        type(edit, R.id.contact_telephone, "13933334444");
        edit.findViewById(R.id.contact_name).requestFocus();
        tap(edit.findViewById(R.id.contact_relation));
        wheel(0);

        tap(edit.findViewById(R.id.head_image));
        await(edit::isFinishing);
        Map<String, Object> saved = server.db.find("crm_customers", "customer_name", "林晓");
        // The level is read through Number because the store may hold it as any numeric type.
        // Wheel option 2 must store 1113.
        assertEquals(1113, ((Number) saved.get("customer_level")).intValue());
        assertEquals("11010519491231002X", saved.get("id_card"));
        assertEquals("林大", saved.get("urgent_contact_name"));
        assertEquals("01", saved.get("urgent_contact_relation"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        CustomerInformationActivity info = opened(CustomerInformationActivity.class);
        // String.valueOf matches the stored id, which may be numeric, against the string extra the
        // new screen was started with.
        assertEquals(String.valueOf(saved.get("costomer_id")), info.getIntent().getStringExtra("costomer_id"));
    }

    @Test
    public void aCustomersDetailsAreShownAndEdited() {
        CustomerInformationActivity info = information("1");
        await(() -> text(info, R.id.contact_relation).equals("父母") && text(info, R.id.customer_name).equals("王小明"));
        // Values must match exactly, including the leading space in the star text.
        assertEquals(" x 3", text(info, R.id.star_level));
        assertEquals("重要", text(info, R.id.customer_level));
        // An 11-digit phone is shown with its first 3 and last 4 digits, the middle 4 replaced by
        // asterisks.
        assertEquals("139****0001", text(info, R.id.contact_number));

        tap(info.findViewById(R.id.rl_edit_customer));
        Intent toEdit = shadowOf(app).peekNextStartedActivity();
        NewAndEditCustomerActivity edit = opened(NewAndEditCustomerActivity.class);
        await(() -> text(edit, R.id.contact_name).equals("王大明"));
        // The 18-character id keeps its first 3 and last 4 characters and masks the 11 between.
        assertEquals("310***********1010", text(edit, R.id.id_card_number));
        // The name cannot be edited once the customer exists.
        assertEquals(false, edit.findViewById(R.id.customer_name).isEnabled());
        type(edit, R.id.remark, "年底到期需回访");
        tap(edit.findViewById(R.id.head_image));
        await(edit::isFinishing);
        assertEquals("年底到期需回访", server.db.find("crm_customers", "costomer_id", 1).get("remark"));

        // The info screen sees the edit only once the edit screen's result is handed back with
        // RESULT_OK.
        shadowOf(info).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        await(() -> text(info, R.id.remark).equals("年底到期需回访"));
    }

    @Test
    public void pullingUpOnTheCustomerSearchBeforeSearchingListsNothing() {
        CustomerManagerActivity customers = fromMenu("客户管理", "我的客户", CustomerManagerActivity.class);
        await(() -> count((ListView) customers.findViewById(R.id.listview_customer_manager)) == 10);
        tap(customers.findViewById(R.id.ll_search_waitapp));
        CustomerManagerSearchActivity search = opened(CustomerManagerSearchActivity.class);
        View pull = search.findViewById(R.id.ll_customer_manager);
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, 5);
        drainReplies();
        assertTrue(rows((ListView) search.findViewById(R.id.listview_customer_manager)).isEmpty());
    }

    /** A photo taken for a card: the picker returns the file of the seeded card picture. */
    private Intent photo() throws Exception {
        // The seed picture is copied into the app's cache so the picker result points at a file
        // the app can read. REPLACE_EXISTING stops Files.copy from throwing when the file is
        // already there. The source path is relative to the working directory.
        File file = new File(app.getCacheDir(), "card_photo.png");
        Files.copy(new File("stubs/server/seed/files/card_1.png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getPath());
        return new Intent().putStringArrayListExtra("select_result", paths);
    }

    @Test
    public void incomeCardsAreEditedDeletedAndTheirPhotoRetaken() throws Exception {
        // The camera permissions are granted up front so the photo actions do not stop at a
        // permission request.
        shadowOf(app).grantPermissions(PermissionsUtils.BaseCameraPermissions);
        CustomerInformationActivity info = information("1");
        tap(info.findViewById(R.id.customer_tab_2));
        ListView cards = (ListView) info.findViewById(R.id.listview_profit_card);
        // Both checks are needed: the adapter count and the laid-out children. The swipe and
        // getChildAt work on real child views.
        await(() -> count(cards) == 2 && cards.getChildCount() == 2);
        // A card's delete action stays hidden until its row is swiped.
        assertEquals(View.GONE, cards.getChildAt(0).findViewById(R.id.menu_delete).getVisibility());

        tap(swiped(cards, 1).findViewById(R.id.menu_edit));
        Intent toEdit = shadowOf(app).peekNextStartedActivity();
        NewAddProfitActivity edit = opened(NewAddProfitActivity.class);
        assertEquals("6228480012345678910", text(edit, R.id.et_bank_cardnumber));
        // A 7-digit phone is refused on save with a toast, and the 11-digit one is accepted.
        type(edit, R.id.et_phone, "1380000");
        tap(edit.findViewById(R.id.head_image));
        assertEquals("请输入正确手机号!", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_phone, "13800000001");
        tap(edit.findViewById(R.id.head_image));
        await(edit::isFinishing);
        assertEquals("13800000001", server.db.find("income_cards", "mwf_inve_customer_card_id", "2").get("reserved_phone"));
        // The result is handed back with code 200 and the edit screen's result intent.
        shadowOf(info).receiveResult(toEdit, 200, shadowOf(edit).getResultIntent());
        // After the reload, the second row's edit action is hidden again, so the list has been
        // redrawn with the row closed.
        await(() -> count(cards) == 2 && cards.getChildAt(1) != null
                && cards.getChildAt(1).findViewById(R.id.menu_edit).getVisibility() == View.GONE);

        tap(swiped(cards, 1).findViewById(R.id.menu_delete));
        // Deleting needs the confirm button in the dialog before the server record goes.
        inDialog("删除");
        await(() -> count(cards) == 1);
        assertEquals(null, server.db.find("income_cards", "mwf_inve_customer_card_id", "2"));

        tap(swiped(cards, 0).findViewById(R.id.menu_take));
        LookCardActivity look = opened(LookCardActivity.class);
        tap(look.findViewById(R.id.head_image));
        shadowOf(look).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, photo());
        // The retaken photo counts as saved once the card's stored file path points under upload/.
        await(() -> String.valueOf(server.db.find("income_cards", "mwf_inve_customer_card_id", "1").get("bank_card_file_path")).startsWith("upload/"));
    }

    /** Looks the union number up by the branch typed and takes the first one found. */
    private void unionNumber(NewAddProfitActivity add) {
        tap(add.findViewById(R.id.rl_search_unionpay_number));
        Intent toNumbers = shadowOf(app).peekNextStartedActivity();
        SelectUnionpayNumberActivity numbers = opened(SelectUnionpayNumberActivity.class);
        ListView found = (ListView) numbers.findViewById(R.id.lv_unionpay);
        // Two numbers are expected for the branch typed, and the first one is taken.
        await(() -> count(found) == 2);
        found.performItemClick(row(found, 0), 0, 0);
        shadowOf(add).receiveResult(toNumbers, shadowOf(numbers).getResultCode(), shadowOf(numbers).getResultIntent());
        assertEquals("102290012345", text(add, R.id.et_unionpay_number));
    }

    @Test
    public void aNewIncomeCardTakesItsBankNumberAndPhotoAndIsSaved() throws Exception {
        shadowOf(app).grantPermissions(PermissionsUtils.BaseCameraPermissions);
        CustomerInformationActivity info = information("1");
        tap(info.findViewById(R.id.customer_tab_2));
        await(() -> count((ListView) info.findViewById(R.id.listview_profit_card)) == 2);
        tap(info.findViewById(R.id.tv_add));
        NewAddProfitActivity add = opened(NewAddProfitActivity.class);
        assertEquals("王小明", text(add, R.id.tv_customer));
        // Until the province row has a click listener, tapping it would do nothing.
        await(() -> add.findViewById(R.id.rl_province).hasOnClickListeners());

        type(add, R.id.et_bank_cardnumber, "6225880012345678");
        add.findViewById(R.id.et_phone).requestFocus();
        // After the card number is typed and focus moves away, the open-bank field is filled in
        // from the number.
        await(() -> text(add, R.id.et_open_bank).equals("招商银行"));
        type(add, R.id.et_phone, "13800001111");
        tap(add.findViewById(R.id.rl_province));
        ShadowLooper.idleMainLooper();
        wheel(0);
        tap(add.findViewById(R.id.rl_city));
        // The city wheel opens after an asynchronous load, so the test waits for its wheel view
        // before picking.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.wheel_view_wv) != null);
        wheel(0);
        assertEquals("上海市", text(add, R.id.tv_city));
        type(add, R.id.et_branches_bank, "徐汇支行");
        unionNumber(add);

        tap(add.findViewById(R.id.iv_add_card_picture));
        shadowOf(add).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, photo());
        await(() -> !android.text.TextUtils.isEmpty(ReflectionHelpers.<String>getField(add, "file_path"))
                && add.findViewById(R.id.iv_card_picture).getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper();

        tap(add.findViewById(R.id.head_image));
        // Saving with the first card's bank is refused and the card number is cleared. The test
        // then enters a second card number and redoes the bank and union number.
        assertEquals("系统暂不支持招商银行!", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(add, R.id.et_bank_cardnumber));

        add.findViewById(R.id.et_bank_cardnumber).requestFocus();
        type(add, R.id.et_bank_cardnumber, "6222020200001234567");
        add.findViewById(R.id.et_phone).requestFocus();
        await(() -> text(add, R.id.et_open_bank).equals("中国工商银行"));
        tap(add.findViewById(R.id.rl_search_openbank));
        Intent toBanks = shadowOf(app).peekNextStartedActivity();
        SelectOpenBankActivity banks = opened(SelectOpenBankActivity.class);
        type(banks, R.id.et_bank_name, "工商");
        ListView bankList = (ListView) banks.findViewById(R.id.lv_bankname);
        // Typing filters the bank list at once, so the count is asserted without waiting.
        assertEquals(1, count(bankList));
        bankList.performItemClick(row(bankList, 0), 0, 0);
        shadowOf(add).receiveResult(toBanks, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        unionNumber(add);

        tap(add.findViewById(R.id.head_image));
        await(add::isFinishing);
        Map<String, Object> card = server.db.find("income_cards", "card_no", "6222020200001234567");
        assertEquals("中国工商银行", card.get("bank_of_deposit"));
        assertEquals("102290012345", card.get("bank_num"));
        // The city picked from the wheels is stored as its code, 310100.
        assertEquals("310100", card.get("bank_of_deposit_city_code"));
        assertTrue(String.valueOf(card.get("bank_card_file_path")).startsWith("upload/"));
    }

    @Test
    public void aNewCustomerNeedsANameAValidIdNumberAndOneNoOtherCustomerHas() {
        loginAs("10001", "123456");
        NewAndEditCustomerActivity edit = Robolectric.buildActivity(NewAndEditCustomerActivity.class).setup().get();
        awaitDictionaries(edit);
        tap(edit.findViewById(R.id.head_image));
        // An empty form is refused, and this toast is the first check the save runs.
        assertEquals("他项资产受让人不能为空", ShadowToast.getTextOfLatestToast());

        type(edit, R.id.customer_name, "林晓");
        type(edit, R.id.contact_number, "13911112222");
        // The three dictionary wheels each take their first option.
        for (int id : new int[] {R.id.customer_level, R.id.customer_state, R.id.customer_sources}) {
            tap(edit.findViewById(id));
            wheel(0);
        }
        tap(edit.findViewById(R.id.tv_id_style));
        wheel(2);
        edit.findViewById(R.id.id_card_number).requestFocus();
        type(edit, R.id.id_card_number, "310101198001011011");
        edit.findViewById(R.id.remark).requestFocus();
        tap(edit.findViewById(R.id.head_image));
        assertEquals("证件号码格式错误!", ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.id_card_number).requestFocus();
        type(edit, R.id.id_card_number, "310101198001011010");
        edit.findViewById(R.id.remark).requestFocus();
        tap(edit.findViewById(R.id.head_image));
        await(() -> "证件号码已被其他受让人使用".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal stored anything.
        assertEquals(null, server.db.find("crm_customers", "customer_name", "林晓"));
    }

    /** Both dictionary replies handled: the level and the contact relation choices are there. */
    private static void awaitDictionaries(NewAndEditCustomerActivity edit) {
        // Reads the screen's private choice lists by reflection. Both must be non-empty, since
        // each reply fills its own list.
        await(() -> !((java.util.List<?>) ReflectionHelpers.getField(edit, "customer_level_list_select")).isEmpty()
                && !((java.util.List<?>) ReflectionHelpers.getField(edit, "contact_relation_list_select")).isEmpty());
    }
}
