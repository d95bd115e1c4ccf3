/*
 * Shows a department's own satisfaction summary above a ranked list of teams, and opens
 * SatisfactionDeptManagerActivity for a tapped row. The host pushes data in through setList, which
 * stores the row list and the query map in fields. The click listener registered in
 * onActivityCreated reads those same fields at tap time, so a tap uses whatever setList delivered
 * last. setList writes to the views, so onCreateView must have run before it is called.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.ioa.satisfaction.activity.SatisfactionDeptManagerActivity;
import com.velroto.moa.ioa.satisfaction.adapter.SatisfactionRankListAdapter;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViceListFragment extends Fragment {
	private NoScrollListView listview_rank;
	private TextView tv_dept_persent;
	private LinearLayout ll_dept_vice;
	private TextView tv_satisfaction_vice_title;
	private TextView tv_dept_count;
	private TextView tv_dept_score;
	private SatisfactionRankListAdapter adapter = null;
	/**
	 * Replaced as a whole by setList; row positions from the list view index into it.
	 */
	private List<Map<String, Object>> list = new ArrayList<>();
	/**
	 * Query parameters from the host; only start_date and end_date from it are forwarded on a row
	 * tap.
	 */
	private Map<String, Object> map = new HashMap<>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_rank_list_vice, null);
		listview_rank = (NoScrollListView) view.findViewById(R.id.list_rank);
		tv_dept_persent = (TextView) view.findViewById(R.id.tv_dept_persent);
		ll_dept_vice = (LinearLayout) view.findViewById(R.id.ll_dept_vice);
		tv_satisfaction_vice_title= (TextView) view.findViewById(R.id.tv_satisfaction_vice_title);
		tv_dept_count = (TextView) view.findViewById(R.id.tv_dept_count);
		tv_dept_score = (TextView) view.findViewById(R.id.tv_dept_score);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listview_rank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CommonUtils.getO(map,"fromOriginal");
				Intent intent = new Intent();
				intent.setClass(getActivity(), SatisfactionDeptManagerActivity.class);

        // The dept_name extra is taken from the row's team_name key, while the date range comes
        // from the shared map rather than the row.
        intent.putExtra("dept_name", CommonUtils.getO(list.get(position),"team_name"));
				intent.putExtra("fromOriginal", "1");
				intent.putExtra("start_date", CommonUtils.getO(map,"start_date"));
				intent.putExtra("end_date", CommonUtils.getO(map,"end_date"));
        intent.putExtra("dept_id", CommonUtils.getO(list.get(position),"dept_id"));
				startActivity(intent);
			}
		});
	}
	public void setList(List<Map<String, Object>> selfList, List<Map<String, Object>> list, Map<String, Object> map) {
		this.map = map;
		// Only the first entry of selfList feeds the header; a null or empty selfList hides the
		// whole header block instead of leaving stale text.
		if (selfList != null && selfList.size() != 0) {
			Map<String, Object> selfMap = selfList.get(0);
			ll_dept_vice.setVisibility(View.VISIBLE);
			tv_satisfaction_vice_title.setText(CommonUtils.getO(selfMap,"dept_name")+"满意度情况");
			// The value is joined to the sign as text, so a survey_rate of "85" shows as "85%".
			tv_dept_persent.setText(CommonUtils.getO(selfMap,"survey_rate")+"%");
			tv_dept_score.setText(CommonUtils.getO(selfMap,"score"));
			tv_dept_count.setText(CommonUtils.getO(selfMap,"join_num"));
		} else {
			ll_dept_vice.setVisibility(View.GONE);
		}

		this.list = list;
		// The adapter is built once, with the "1" flag, on the first call; later calls hand it the
		// new list through setData instead of rebuilding it.
		if (adapter == null) {
			adapter = new SatisfactionRankListAdapter(getActivity(), this.list,"1");
			listview_rank.setAdapter(adapter);
		} else {
			adapter.setData(this.list);
		}
	}
}
