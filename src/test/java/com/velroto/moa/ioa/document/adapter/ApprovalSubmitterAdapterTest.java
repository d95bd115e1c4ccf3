/*
 * Builds one submitter row through ApprovalSubmitterAdapter.getView and checks the name,
 * department and content texts. The person number is stored as the double 1024.0, yet the row must
 * show it as the whole number 1024, joined to the name by two spaces.
 */
package com.velroto.moa.ioa.document.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;


import com.velroto.moa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApprovalSubmitterAdapterTest {

    @Test
    public void submitterRowShowsNameWithWholePersonNumber() {
        Map<String, Object> submitter = new HashMap<>();
        submitter.put("apply_personnel_name", "张三");
        submitter.put("apply_personnel_no", 1024.0);
        submitter.put("apply_personnel_dept_name", "财务部");
        submitter.put("apply_timestamp", "2026-12-01 09:30");
        submitter.put("approve_content", "请审批");
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(submitter);
        Application app = RuntimeEnvironment.getApplication();

        // A FrameLayout is passed as the parent so the row layout is inflated with real layout
        // params.
        View row = new ApprovalSubmitterAdapter(app, list).getView(0, null, new FrameLayout(app));

        assertEquals("张三  1024", ((TextView) row.findViewById(R.id.tv_pserson_name)).getText().toString());
        assertEquals("财务部", ((TextView) row.findViewById(R.id.tv_dept)).getText().toString());
        assertEquals("请审批", ((TextView) row.findViewById(R.id.tv_info)).getText().toString());
    }
}
