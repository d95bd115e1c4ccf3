package com.velroto.moa.util.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velroto.moa.Backend;
import com.velroto.moa.R;
import com.velroto.moa.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ThisActivityTest extends Backend {

    /** Opened by its intent: title, dialog, toasts, the sample login reaching the server, and the popup of five choices. */
    @Test
    public void opensWithItsTitleDialogToastsAndPopup() {
        ThisActivity page = Robolectric.buildActivity(ThisActivity.class).setup().get();

        assertEquals("这是一个activity", ((TextView) page.findViewById(R.id.head_title)).getText().toString());
        assertEquals("编辑", ((TextView) page.findViewById(R.id.head_image)).getText().toString());
        List<String> dialogTexts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            dialogTexts.addAll(Views.texts(d.getWindow().getDecorView()));
        }
        assertTrue(dialogTexts.toString(), dialogTexts.contains("请确认是否提交单据"));
        List<String> toastTexts = new ArrayList<>();
        for (android.widget.Toast t : shadowOf(app).getShownToasts()) {
            if (t.getView() != null) {
                toastTexts.addAll(Views.texts(t.getView()));
            }
        }
        assertTrue(toastTexts.toString(), toastTexts.contains("文字提示信息") && toastTexts.contains("文字信息"));
        // the sample login is refused: its user is a placeholder
        await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.log.contains("login.do"));

        TextView choice = (TextView) page.findViewById(R.id.this_linearlayout_text);
        tap(choice);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.contactlist_spinner_list_listView);
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(null, 3, 3);
        assertEquals("你选择了3", ShadowToast.getTextOfLatestToast());
        assertEquals("请选择3", choice.getText().toString());
    }

    @Test
    public void uploadingBeforeAnImageIsPickedDoesNotCrash() {
        ThisActivity page = Robolectric.buildActivity(ThisActivity.class).setup().get();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            tap(page.findViewById(R.id.upload_image));
            long settle = System.currentTimeMillis() + 500;
            await(() -> System.currentTimeMillis() > settle);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }
}
