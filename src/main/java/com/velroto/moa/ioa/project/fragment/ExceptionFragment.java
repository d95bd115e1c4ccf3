/*
 * Displays rows passed in by the host under a header of names and a date range, or a no-data view
 * when the list is empty. Nothing is fetched here: getHttp only fills the views bound in
 * onCreateView.
 */
package com.velroto.moa.ioa.project.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.project.adapter.CompeletedAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class ExceptionFragment extends Fragment {

    private ListView lv_completed;
    private CompeletedAdapter adapter = null;

    /**
     * Bound in onCreateView; null until then.
     */
    private TextView tv_fill_name_time;
    private LinearLayout ll_no_data;

    private List<Map<String, Object>> list = new ArrayList<>();

    public ExceptionFragment() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_exception, container, false);
        // These views are found by ids with an _exce suffix, while ll_no_data shares its id with
        // the other list fragments.
        tv_fill_name_time = (TextView) convertView.findViewById(R.id.tv_fill_name_time_exce);
        ll_no_data = (LinearLayout) convertView.findViewById(R.id.ll_no_data);
        lv_completed = (ListView) convertView.findViewById(R.id.lv_completed_exce);

        return convertView;
    }

    /**
     * Needs onCreateView to have run. The header reads names + " " + start + "至" + end. A
     * non-empty list gets a fresh adapter and becomes visible. An empty list hides the ListView
     * and shows ll_no_data, and a null list throws on size().
     */
    public void getHttp(String names, String start, String end, List<Map<String, Object>> list) {
        tv_fill_name_time.setText(names + " " + start + "至" + end);
        if (list.size() > 0) {
            ll_no_data.setVisibility(View.GONE);
            lv_completed.setVisibility(View.VISIBLE);
            adapter = new CompeletedAdapter(getActivity(), list);
            lv_completed.setAdapter(adapter);
        } else {
            ll_no_data.setVisibility(View.VISIBLE);
            lv_completed.setVisibility(View.GONE);
        }
    }
}
