/*
 * Shows a ranking list of departments or teams and opens a detail screen for the tapped row.
 * setList stores the rows and a parameter map, creating the adapter on its first call and
 * afterwards only passing new rows to it. The click listener set in onActivityCreated reads those
 * same fields at click time to pick the target screen and fill its extras. setList needs the list
 * view, so it must come after onCreateView.
 */
package com.velroto.moa.ioa.satisfaction.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.satisfaction.activity.SatisfactionDeptManagerActivity;
import com.velroto.moa.ioa.satisfaction.activity.SatisfactionViceManagerActivity;
import com.velroto.moa.ioa.satisfaction.adapter.SatisfactionRankListAdapter;
import com.velroto.moa.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListFragment extends Fragment {
    private ListView listview_rank;
    private SatisfactionRankListAdapter adapter = null;
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Shared parameters: fromOriginal picks the target screen, and start_date and end_date are
     * forwarded with each click.
     */
    private Map<String, Object> map = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank_list, null);
        listview_rank = (ListView) view.findViewById(R.id.list_rank);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listview_rank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String fromOriginal = CommonUtils.getO(map, "fromOriginal");
                Intent intent = new Intent();
                // "0" opens the vice-manager screen with the row's dept_name; any other value
                // opens the dept-manager screen with the row's team_name under the same extra key.
                if ("0".equals(fromOriginal)) {
                    intent.setClass(getActivity(), SatisfactionViceManagerActivity.class);
                    intent.putExtra("dept_name", CommonUtils.getO(list.get(position), "dept_name"));
                } else {
                    intent.setClass(getActivity(), SatisfactionDeptManagerActivity.class);
                    intent.putExtra("dept_name", CommonUtils.getO(list.get(position), "team_name"));
                }
                intent.putExtra("fromOriginal",fromOriginal);
                intent.putExtra("start_date", CommonUtils.getO(map, "start_date"));
                intent.putExtra("end_date", CommonUtils.getO(map, "end_date"));
                // position indexes list directly; the adapter was given the same list, so its rows
                // line up with these indexes.
                intent.putExtra("dept_id", CommonUtils.getO(list.get(position), "dept_id"));
                startActivity(intent);
            }
        });
    }

    public void setList(List<Map<String, Object>> list, Map<String, Object> map) {
        this.map = map;
        this.list = list;
        // The adapter receives fromOriginal only when it is created, so later calls change its
        // rows but not that value.
        if (adapter == null) {
            adapter = new SatisfactionRankListAdapter(getActivity(), this.list,CommonUtils.getO(map,"fromOriginal"));
            listview_rank.setAdapter(adapter);
        } else {
            adapter.setData(this.list);
        }
    }
}
