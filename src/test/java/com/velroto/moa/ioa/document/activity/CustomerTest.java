/*
 * Exercises the customer list, search, detail and edit screens of ioa/document against the test
 * server of the BusinessScreens base. Each test logs in as 10001 and builds its first screen
 * directly with Robolectric. Later screens follow the intents earlier ones start, and results are
 * passed back by hand with receiveResult so the earlier screens refresh. Checks cover both the
 * texts shown and the crm_customers rows stored, including the numeric codes saved for the level,
 * state and source choices.
 */
package com.velroto.moa.ioa.document.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.Views;
import com.velroto.moa.business.BusinessScreens;
import com.velroto.moa.search.activity.CustomerListSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The customer screens of ioa/document: nothing in the app opens them, so they start by their intent. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest extends BusinessScreens {

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static String name(ListView list, int i) {
        // The first text of row i, as read by the base rows helper, is the customer's name.
        return rows(list).get(i).get(0);
    }

    /** The text of the last toast (the screens show their own toast view). */
    private static String toast() {
        // Validation toasts carry their text in toast_tv of a custom view, so it is read from
        // there. Server refusals below are read with getTextOfLatestToast instead.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    /** Opens the field's wheel once its dictionary has come (filled on the reply's thread) and picks row i. */
    private static void choose(View field, int i) {
        // Taps the field again on each poll until the dialog holds more than one text, so a tap
        // made before the dictionary arrived cannot leave an empty wheel open.
        await(() -> {
            tap(field);
            return Views.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).size() > 1;
        });
        wheel(i);
    }

    private CustomerListActivity customers() {
        loginAs("10001", "123456");
        // setup drives the list through create, start, resume and visible, so it is on screen when
        // it is returned.
        return Robolectric.buildActivity(CustomerListActivity.class).setup().get();
    }

    /** The detail of a customer, as a row of the list opens it. */
    private CustomerDetailActivity detail(int customerId) {
        loginAs("10001", "123456");
        // data_position and customer_id are the extras a list row puts on the detail intent; the
        // list test checks customer_id.
        Intent intent = new Intent(app, CustomerDetailActivity.class).putExtra("data_position", 0).putExtra("customer_id", customerId);
        return Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
    }

    @Test
    public void theListPagesFiltersAndOpensTheSearchAndTheDetail() {
        CustomerListActivity screen = customers();
        ListView list = (ListView) screen.findViewById(R.id.content_view);
        // The first page gives ten rows. Selecting the last row and dragging the refresh view up
        // by its own height loads the next page, bringing the list to 12.
        await(() -> count(list) == 10);
        assertEquals("王小明", name(list, 0));
        list.setSelection(9);
        ShadowLooper.idleMainLooper();
        View pull = screen.findViewById(R.id.refresh_view);
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, -pull.getHeight());
        await(() -> count(list) == 12);
        assertEquals("黄丽", name(list, 11));

        tap(screen.findViewById(R.id.tv_search_type));
        // The second filter choice leaves four rows.
        pick(1);
        await(() -> count(list) == 4);
        assertEquals("刘芳", name(list, 3));

        list.performItemClick(row(list, 2), 2, 2);
        // Clicking row 2 starts the detail with customer_id 3; peek reads that intent without
        // taking it off the queue.
        Intent toDetail = shadowOf(app).peekNextStartedActivity();
        CustomerDetailActivity detail = opened(CustomerDetailActivity.class);
        assertEquals(3, toDetail.getIntExtra("customer_id", 0));
        await(() -> text(detail, R.id.customer_name).equals("陈大伟"));

        tap(screen.findViewById(R.id.et_search_primary_word));
        CustomerListSearchActivity search = opened(CustomerListSearchActivity.class);
        await(() -> search.findViewById(R.id.tv_tip_info).getVisibility() == View.VISIBLE);
        // The search shows its tip before any query, and the single character typed here matches
        // two customers, the second with id 6.
        type(search, R.id.et_search_primary_word, "王");
        tap(search.findViewById(R.id.rl_search_button_layout));
        ListView found = (ListView) search.findViewById(R.id.lv_my_document_list);
        await(() -> count(found) == 2);
        assertEquals("王芳", name(found, 1));
        found.performItemClick(row(found, 1), 1, 1);
        assertEquals(6, opened(CustomerDetailActivity.class).getIntent().getIntExtra("customer_id", 0));
    }

    @Test
    public void pullingUpTheCustomerSearchBeforeItsFirstReplyShowsTheTip() {
        CustomerListActivity screen = customers();
        await(() -> count((ListView) screen.findViewById(R.id.content_view)) == 10);
        tap(screen.findViewById(R.id.et_search_primary_word));
        // shown before it is resumed, so that the request it sends on resume is still unanswered at the pull
        CustomerListSearchActivity search = Robolectric.buildActivity(CustomerListSearchActivity.class, shadowOf(app).getNextStartedActivity())
                .create().start().postCreate(null).visible().resume().get();
        View pull = search.findViewById(R.id.ll_transferrecord_refreshview);
        // Pulls up while the resume request is still unanswered. drainReplies then answers it, and
        // the tip must still be visible.
        drag(pull, pull.getWidth() / 2f, pull.getHeight() - 5, -pull.getHeight());
        drainReplies();
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_tip_info).getVisibility());
    }

    @Test
    public void theDetailShowsTheCustomerAndItsProfitCardsAndASignedOneIsEditedInPart() {
        // Customer 1 is signed and has two profit cards; the card at index 1 holds the bank,
        // holder and card number texts.
        CustomerDetailActivity screen = detail(1);
        await(() -> text(screen, R.id.customer_name).equals("王小明"));
        assertEquals("重要", text(screen, R.id.customer_level));
        assertEquals("签单", text(screen, R.id.customer_state));
        assertEquals("转介绍", text(screen, R.id.customer_sources));
        assertEquals("310101198001011010", text(screen, R.id.id_card_number));
        ListView cards = (ListView) screen.findViewById(R.id.lv_customer_profit_card);
        assertEquals(2, count(cards));
        assertTrue(rows(cards).get(1).containsAll(Arrays.asList("中国农业银行", "王小明", "6228480012345678910")));

        tap(screen.findViewById(R.id.head_image));
        CustomerEditActivity edit = opened(CustomerEditActivity.class);
        await(() -> text(edit, R.id.customer_state).equals("签单"));
        // For a signed customer, the edit screen disables name, id number and state; the other
        // fields stay editable.
        assertFalse(edit.findViewById(R.id.customer_name).isEnabled());
        assertFalse(edit.findViewById(R.id.id_card_number).isEnabled());
        assertFalse(edit.findViewById(R.id.customer_state).isEnabled());
    }

    @Test
    public void anEditedCustomerIsSavedAndShownAgainInTheDetailAndTheList() {
        CustomerListActivity customers = customers();
        ListView list = (ListView) customers.findViewById(R.id.content_view);
        await(() -> count(list) == 10);
        // Row 4 opens customer 5, whose edit screen starts at the level and state shown below.
        list.performItemClick(row(list, 4), 4, 4);
        Intent toDetail = shadowOf(app).peekNextStartedActivity();
        CustomerDetailActivity screen = opened(CustomerDetailActivity.class);
        await(() -> text(screen, R.id.customer_name).equals("张伟"));
        tap(screen.findViewById(R.id.head_image));
        Intent toEdit = shadowOf(app).peekNextStartedActivity();
        CustomerEditActivity edit = opened(CustomerEditActivity.class);
        await(() -> text(edit, R.id.customer_level).equals("普通"));
        assertEquals("意向", text(edit, R.id.customer_state));
        type(edit, R.id.customer_name, "张伟杰");
        tap(edit.findViewById(R.id.customer_level));
        // Wheel row 2 of the level is stored as code 1113 and shown as VIP.
        wheel(2);
        type(edit, R.id.remark, "年底回访");
        tap(edit.findViewById(R.id.head_image));
        await(edit::isFinishing);
        assertEquals("保存成功", toast());
        Map<String, Object> saved = server.db.find("crm_customers", "costomer_id", 5);
        assertEquals(1113, ((Number) saved.get("customer_level")).intValue());

        // Relays the edit's result into the detail, which then shows the new name, level and
        // remark.
        shadowOf(screen).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        await(() -> text(screen, R.id.customer_name).equals("张伟杰"));
        assertEquals("VIP", text(screen, R.id.customer_level));
        assertEquals("年底回访", text(screen, R.id.remark));
        tap(Views.withText(screen.getWindow().getDecorView(), "返回"));
        // The detail's back button sets a result; relaying it into the list updates row 4 in
        // place.
        shadowOf(customers).receiveResult(toDetail, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("张伟杰", name(list, 4));
    }

    @Test
    public void aNewCustomerNeedsANameAPhoneTheThreeChoicesAndAnIdNumberNoOtherHas() {
        CustomerListActivity customers = customers();
        ListView list = (ListView) customers.findViewById(R.id.content_view);
        await(() -> count(list) == 10);
        tap(customers.findViewById(R.id.head_image));
        Intent toEdit = shadowOf(app).peekNextStartedActivity();
        CustomerEditActivity edit = opened(CustomerEditActivity.class);
        // The done button validates in order: name, then a mobile or landline, then no duplicate
        // between them, then level, source and id number. Each failing check shows one toast and
        // stops there.
        View done = edit.findViewById(R.id.head_image);
        tap(done);
        assertEquals("客户名称不能为空", toast());
        type(edit, R.id.customer_name, "林晓");
        tap(done);
        assertEquals("手机号码和固定电话不能同时为空", toast());
        type(edit, R.id.contact_number, "13911112222");
        type(edit, R.id.other_contact_way, "13911112222");
        tap(done);
        assertEquals("手机号码和固定电话重复", toast());
        type(edit, R.id.other_contact_way, "");
        tap(done);
        assertEquals("客户等级不能为空", toast());
        choose(edit.findViewById(R.id.customer_level), 0);
        // The state wheel for a new customer offers the intent state but not the signed one.
        choose(edit.findViewById(R.id.customer_state), 1);
        List<String> states = Views.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(states.contains("意向") && !states.contains("签单"));
        tap(done);
        assertEquals("客户来源不能为空", toast());
        choose(edit.findViewById(R.id.customer_sources), 1);
        // This number differs from the one accepted later only in its last, check digit, so the
        // format check covers the check digit.
        type(edit, R.id.id_card_number, "310101198001011011");
        tap(done);
        assertEquals("身份证号格式错误", toast());
        type(edit, R.id.id_card_number, "310101198001011010");
        // A well-formed number that customer 1 already holds is refused by the server, and the
        // screen stays open.
        tap(done);
        await(() -> "证件号码已被其他受让人使用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());

        type(edit, R.id.id_card_number, "11010519491231002X");
        tap(done);
        await(edit::isFinishing);
        Map<String, Object> saved = server.db.find("crm_customers", "customer_name", "林晓");
        // Wheel rows 0, 1 and 1 of level, state and source are stored as codes 1111, 1102 and
        // 1122.
        assertEquals(Arrays.asList(1111, 1102, 1122), Arrays.asList(((Number) saved.get("customer_level")).intValue(),
                ((Number) saved.get("customer_state")).intValue(), ((Number) saved.get("customer_sources")).intValue()));
        // Relaying the edit's result makes the list show the new customer as row 0.
        shadowOf(customers).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        await(() -> name(list, 0).equals("林晓"));
    }
}
