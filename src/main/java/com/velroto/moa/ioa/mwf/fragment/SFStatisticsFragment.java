/*
 * Shows personnel statistics for a department and its sub-departments in three charts: a stacked
 * bar chart of headcount by state, a pie chart of star levels, and a stacked bar chart of unusual
 * changes. After init() binds the views, setParameter stores the department (and optionally the
 * region), sets the titles and starts a chain of three GET requests. Each success is posted to the
 * handler as what 100, 200 or 300, and each handled step fires the next request, so the charts
 * fill strictly in that order. getBarData turns a response list into stacked bar entries and axis
 * labels and records the tallest wrapped label in xlabelcount. showBarChart reads that value to
 * size the bottom margin, so the two must run in that order for the same chart.
 */
package com.velroto.moa.ioa.mwf.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.velroto.moa.R;
import com.velroto.moa.thirdLib.chart.CustomXAxisRenderer;
import com.velroto.moa.thirdLib.chart.DemoBase;
import com.velroto.moa.thirdLib.chart.MyMarkerView;
import com.velroto.moa.thirdLib.chart.MyPieFormatter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the value-selection listener of all three charts; tfLight, used for value
 * text below, comes from DemoBase.
 */
public class SFStatisticsFragment extends DemoBase implements
		OnChartValueSelectedListener {
	private PieChart chart2;
	private BarChart chart1, chart3;

	/**
	 * marker1 and marker3 hold the stack labels (state names and change names) taken from the
	 * responses; dept1 and dept3 hold one wrapped x-axis label per department and are filled by
	 * getBarData.
	 */
	public String[] marker1, marker3, dept1, dept3;

	private RelativeLayout rl_no_data;
	private TextView chart1_title, chart2_title, chart3_title, chart1_number,
			chart3_number, chart1_tv1, chart1_tv2, chart1_tv3, chart1_tv4,
			chart3_tv1, chart3_tv2, chart3_tv3, chart3_tv4;

	/**
	 * Maximum and Minximum bound how many departments showBarChart shows at once; xlabelcount is
	 * written by getBarData and read by the next showBarChart call.
	 */
	private int Maximum = 6, Minximum = 4, xlabelcount = 0;

	/**
	 * Sent with every request; only the three-argument setParameter writes it, so the two-argument
	 * form keeps whatever value was set before.
	 */
	private String region_number = "";// 地区编号
	private String dept_id = "";

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflated without a parent; init() looks views up through the activity, so the lookups
		// only succeed once this view is attached.
		return inflater.inflate(R.layout.ioa_fragment_statistics, null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	// Must run before setParameter, because setParameter and the handler write straight into the
	// views bound here.
	init();
	}
	/**
	 * Requires init() to have run; the titles are set before any data arrives, and getCountHttp
	 * starts the request chain.
	 */
	public void setParameter(String dept_id, String dept_name) {
		this.dept_id = dept_id;
		chart1_title.setText(dept_name + "及下级部门总人数");
		chart2_title.setText(dept_name + "及下级部门各星级人员分布");
		chart3_title.setText(dept_name + "及下级部门异动");

		getCountHttp();
	}
	/**
	 * Same as the two-argument form, but also replaces the region sent with all three requests.
	 */
	public void setParameter(String region_number, String dept_id, String dept_name) {
		this.region_number = region_number;
		this.dept_id = dept_id;
		chart1_title.setText(dept_name + "及下级部门总人数");
		chart2_title.setText(dept_name + "及下级部门各星级人员分布");
		chart3_title.setText(dept_name + "及下级部门异动");

		getCountHttp();
	}
	//请求数据
	public void getCountHttp() {
		// First link of the chain: its result (what 100) fills chart1, and that branch then calls
		// getStarHttp.
		Map<String, Object> map = new HashMap<>();
		map.put("region_number", region_number);
		map.put("dept_id", dept_id);
		HttpUtil.asyncGetMsg("ioa/personnelManageCount.do",  getActivity(),
				map, new HttpMsgCallbackImpl() {
					@Override
					public void onSuccess(Message msg) {
						// The what code is the only thing that tells the handler which chart a
						// response belongs to.
						msg.what = 100;
						handler.sendMessage(msg);
					}
				}, 0);
	}

	public void getStarHttp() {
		// Second link: the 200 branch draws the pie chart and then calls getUnusualHttp.
		Map<String, Object> map = new HashMap<>();
		map.put("region_number", region_number);
		map.put("dept_id", dept_id);
		HttpUtil.asyncGetMsg("/ioa/personnelStarInfo.do",  getActivity(),
				map, new HttpMsgCallbackImpl() {
					@Override
					public void onSuccess(Message msg) {
						msg.what = 200;
						handler.sendMessage(msg);
					}
				}, 0);
	}

	public void getUnusualHttp() {
		// Last link: the 300 branch draws chart3 and starts no further request.
		Map<String, Object> map = new HashMap<>();
		map.put("region_number", region_number);
		map.put("dept_id", dept_id);
		HttpUtil.asyncGetMsg("/ioa/personnelUnusual.do",  getActivity(),
				map, new HttpMsgCallbackImpl() {
					@Override
					public void onSuccess(Message msg) {
						msg.what = 300;
						handler.sendMessage(msg);
					}
				}, 0);
	}

	/**
	 * Every response is routed through this Handler, so view updates happen in handleMessage. The
	 * no-argument Handler binds to the Looper of the thread that constructs the fragment.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				@SuppressWarnings("unchecked")
				Map<String, Object> map1 = (Map<String, Object>) msg.obj;
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> state_list = (List<Map<String, Object>>) map1
						.get("state_list");
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> stateInfo_list = (List<Map<String, Object>>) map1
						.get("stateInfo_list");
				// state_list supplies the stack labels and the four summary lines. Because indexes
				// 0 to 3 are read directly, it needs at least four entries. stateInfo_list has one
				// entry per department.
				chart1_number.setText(CommonUtils.getO(map1, "count"));
				marker1 = new String[state_list.size()];
				for (int i = 0; i < state_list.size(); i++) {
					marker1[i] = CommonUtils.getO(state_list.get(i),
							"state_name");
				}
				chart1_tv1.setText(Html.fromHtml(marker1[0]
						+ "  <font color='#2D3236'>"
						+ CommonUtils.getO(state_list.get(0), "state_count")
						+ "</font>"));
				chart1_tv2.setText(Html.fromHtml(marker1[1]
						+ "  <font color='#2D3236'>"
						+ CommonUtils.getO(state_list.get(1), "state_count")
						+ "</font>"));
				chart1_tv3.setText(Html.fromHtml(marker1[2]
						+ "  <font color='#2D3236'>"
						+ CommonUtils.getO(state_list.get(2), "state_count")
						+ "</font>"));
				chart1_tv4.setText(Html.fromHtml(marker1[3]
						+ "  <font color='#2D3236'>"
						+ CommonUtils.getO(state_list.get(3), "state_count")
						+ "</font>"));

				// Sized to the department count so that getBarData can write one label per bar;
				// marker1.length sets how many stacked segments each bar has.
				dept1 = new String[stateInfo_list.size()];
				BarData data = getBarData(1, dept1, stateInfo_list, marker1,
						marker1.length);
				showBarChart(stateInfo_list, chart1, data, dept1, true);

				// Started only after chart1 has been drawn, which keeps the three requests
				// sequential.
				getStarHttp();
				break;
			case 200:
				@SuppressWarnings("unchecked")
				Map<String, Object> map2 = (Map<String, Object>) msg.obj;
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> list = (List<Map<String, Object>>) map2
						.get("list");
				// Integer.valueOf needs integer text here. A count of zero shows the no-data
				// overlay and leaves the pie chart untouched.
				int count = Integer.valueOf(CommonUtils.getO(map2,
						"count"));
				if (count == 0) {
					rl_no_data.setVisibility(View.VISIBLE);
				} else {
					rl_no_data.setVisibility(View.GONE);
					chart2.setCenterText(count + "");
					setPieChart(list);
				}

				// The unusual-change request runs whether or not the star count was zero.
				getUnusualHttp();
				break;
			case 300:
				@SuppressWarnings("unchecked")
				Map<String, Object> map3 = (Map<String, Object>) msg.obj;
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> list2 = (List<Map<String, Object>>) map3
						.get("list");
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> unusual_list = (List<Map<String, Object>>) map3
						.get("unusual_list");
				// Same layout as the 100 branch: list2 gives the change names and the four summary
				// lines (so at least four entries), and unusual_list gives one bar per department.
				chart3_number.setText(CommonUtils.getO(map3, "count"));

				marker3 = new String[list2.size()];
				for (int i = 0; i < list2.size(); i++) {
					marker3[i] = CommonUtils.getO(list2.get(i),
							"unusual_name");
				}
				chart3_tv1.setText(Html.fromHtml(marker3[0]
						+ "  <font color='#2D3236'>"
						+ CommonUtils.getO(list2.get(0), "unusual_count")
						+ "</font>"));
				chart3_tv2.setText(Html.fromHtml(marker3[1]
						+ "  <font color='#2D3236'>"
						+ CommonUtils.getO(list2.get(1), "unusual_count")
						+ "</font>"));
				chart3_tv3.setText(Html.fromHtml(marker3[2]
						+ "  <font color='#2D3236'>"
						+ CommonUtils.getO(list2.get(2), "unusual_count")
						+ "</font>"));
				chart3_tv4.setText(Html.fromHtml(marker3[3]
						+ "  <font color='#2D3236'>"
						+ CommonUtils.getO(list2.get(3), "unusual_count")
						+ "</font>"));

				dept3 = new String[unusual_list.size()];
				// chartType 3 makes getBarData read each department's "dept_list" and selects the
				// reversed colour order.
				BarData data2 = getBarData(3, dept3, unusual_list, marker3,
						marker3.length);
				showBarChart(unusual_list, chart3, data2, dept3, true);
				break;
			}
		}
	};

	private void init() {
		// Looked up through the activity rather than the fragment view, so the IDs must be unique
		// within the whole activity layout.
		chart1 = (BarChart) getActivity().findViewById(R.id.chart1);
		chart2 = (PieChart) getActivity().findViewById(R.id.chart2);
		chart3 = (BarChart) getActivity().findViewById(R.id.chart3);
		chart1_title = (TextView) getActivity().findViewById(
				R.id.chart1_title);
		chart2_title = (TextView) getActivity().findViewById(
				R.id.chart2_title);
		chart3_title = (TextView) getActivity().findViewById(
				R.id.chart3_title);
		chart1_number = (TextView) getActivity().findViewById(
				R.id.chart1_number);
		chart3_number = (TextView) getActivity().findViewById(
				R.id.chart3_number);

		chart1_tv1 = (TextView) getActivity().findViewById(R.id.chart1_tv1);
		chart1_tv2 = (TextView) getActivity().findViewById(R.id.chart1_tv2);
		chart1_tv3 = (TextView) getActivity().findViewById(R.id.chart1_tv3);
		chart1_tv4 = (TextView) getActivity().findViewById(R.id.chart1_tv4);

		chart3_tv1 = (TextView) getActivity().findViewById(R.id.chart3_tv1);
		chart3_tv2 = (TextView) getActivity().findViewById(R.id.chart3_tv2);
		chart3_tv3 = (TextView) getActivity().findViewById(R.id.chart3_tv3);
		chart3_tv4 = (TextView) getActivity().findViewById(R.id.chart3_tv4);

		rl_no_data = (RelativeLayout) getActivity().findViewById(R.id.rl_no_data);
	}

	private void setPieChart(List<Map<String, Object>> data) {
		// With percent values on, each slice's value is drawn as its share of the total;
		// MyPieFormatter then formats that number.
		chart2.setUsePercentValues(true);
		chart2.getDescription().setEnabled(false);
		chart2.setDragDecelerationFrictionCoef(1f);

		chart2.setCenterTextTypeface(Typeface.createFromAsset(
				getActivity().getAssets(), "OpenSans-Light.ttf"));
		chart2.setExtraOffsets(10, 10, 10, 10);

		chart2.setDrawHoleEnabled(true);
		chart2.setHoleColor(Color.WHITE);

		chart2.setTransparentCircleColor(Color.WHITE);
		chart2.setTransparentCircleAlpha(110);

		chart2.setDrawEntryLabels(false);

		// 绘制扇形区域中间的内径
		chart2.setHoleRadius(60f);
		// The transparent ring is drawn between the hole radius (60) and this radius (65), giving
		// a 5-percent-wide translucent band around the centre text.
		chart2.setTransparentCircleRadius(65f);
		chart2.setDrawCenterText(true);
		chart2.setCenterTextSize(12f);

		chart2.setRotationAngle(90);
		chart2.setRotationEnabled(false);// 禁止图形旋转
		chart2.setHighlightPerTapEnabled(true);
		chart2.setOnChartValueSelectedListener(this);// 设置选择监听

		chart2.animateY(1400, Easing.EaseInOutQuad);

		Legend l = chart2.getLegend();
		l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
		l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
		l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		l.setForm(Legend.LegendForm.LINE);
		// This form size is replaced by the setFormSize(8) call further down; only the later value
		// takes effect.
		l.setFormSize(0);
		l.setTextSize(12f);
		l.setTextColor(getResources().getColor(R.color.font_gray));
		l.setDrawInside(false);
		l.setFormSize(8);
		l.setFormToTextSpace(8);
		l.setXEntrySpace(15);
		l.setYEntrySpace(18);
		l.setYOffset(1f);

		// Styling is applied before the data, so the entry animation set above plays when the new
		// data is drawn.
		setData(data);
	}

	private void setData(List<Map<String, Object>> data) {
		ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

		for (int i = 0; i < data.size(); i++) {
			// Each slice's size is the parsed "num" and its legend label is "star"; the raw text
			// is kept as the entry data. A non-numeric num throws from Float.valueOf.
			String num = CommonUtils.getO(data.get(i), "num");
			String star = CommonUtils.getO(data.get(i), "star");
			entries.add(new PieEntry(Float.valueOf(num), star, num));
		}

		// 扇形区域显示颜色设置
		ArrayList<Integer> colors = new ArrayList<Integer>();
		// Only four colours are given; the chart library cycles through them by index when there
		// are more slices.
		colors.add(getResources().getColor(R.color.piechart_1));
		colors.add(getResources().getColor(R.color.piechart_2));
		colors.add(getResources().getColor(R.color.piechart_3));
		colors.add(getResources().getColor(R.color.piechart_4));
		
		PieDataSet dataSet = new PieDataSet(entries, "");

		dataSet.setSliceSpace(3f);
		dataSet.setSelectionShift(5f);
		dataSet.setColors(colors);
		dataSet.setValueLinePart1OffsetPercentage(50.f);// 虚线与扇形交点距离饼状图中心
		dataSet.setValueLinePart1Length(0.2f);
		dataSet.setValueLinePart2Length(1f);
		dataSet.setUsingSliceColorAsValueLineColor(true);// 虚线设置成饼状图中子块同样颜色
		// Values are drawn outside the slices on leader lines, whose offset and lengths are set
		// just above.
		dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

		PieData pieData = new PieData(dataSet);
		pieData.setValueFormatter(new MyPieFormatter());
		pieData.setValueTextSize(11f);
		pieData.setValueTextColor(Color.BLACK);
		pieData.setValueTypeface(tfLight);
		chart2.setData(pieData);

		// undo all highlights
		chart2.highlightValues(null);
		chart2.invalidate();
	}

	/**
	 * Selection needs no handling here; highlighting and the marker view are handled by the chart
	 * itself.
	 */
	@Override
	public void onValueSelected(Entry e, Highlight h) {

	}

	@Override
	public void onNothingSelected() {

	}

	/**
	 * BarData 拼装
	 */
	public BarData getBarData(int chartType, String[] dept,
			List<Map<String, Object>> ChartList, String[] marker,
			int markerlength) {

		// Reset per call, so the margin reflects only the chart being built now.
		xlabelcount = 0;
		String dept_list; // 根据异动及星级显示不同人员
		// The per-department breakdown sits under "list" in the headcount response and under
		// "dept_list" otherwise.
		if (chartType == 1) {
			dept_list = "list";
		} else {
			dept_list = "dept_list";
		}

		ArrayList<BarEntry> values = new ArrayList<BarEntry>();

		// 人员总数 几个部门就添加几个柱状体
		for (int i = 0; i < ChartList.size(); i++) {
			String mdeptName = CommonUtils.getO(ChartList.get(i),
					"dept_name"); // 部门名称

			// 部门名称每5个字换行显示
			List<String> listText = new ArrayList<String>();
			// Splits the name into 5-character chunks, each ending in a newline. For example, a
			// 12-character name gives chunks of 5, 5 and 2. A name of exactly 5 characters gives
			// "ABCDE\n" plus an empty last chunk, so it counts as 2 lines.
			int len = mdeptName.length();
			while (len >= 5) {
				listText.add(mdeptName.substring(0, 5) + "\n");
				mdeptName = mdeptName.substring(5);
				len = mdeptName.length();
			}
			listText.add(mdeptName);

			// x轴动态显示
			if (listText.size() > xlabelcount) {
				// Tracks the largest line count over all departments; showBarChart uses it for the
				// bottom offset.
				xlabelcount = listText.size();
			}
			// List.toString joins the chunks as "[a, b, c]". Stripping the brackets and all commas
			// leaves "ABCDE\n FGHIJ\n KL", and any comma in the name itself is removed too.
			dept[i] = listText.toString().replace("[", "").replace("]", "")
					.replaceAll(",", "");

			@SuppressWarnings("unchecked")
			List<Map<String, Object>> nameslist = (List<Map<String, Object>>) ChartList
					.get(i).get(dept_list);
			// 单个部门各类型人员数
			float[] vals = new float[markerlength];
			// Reads the first markerlength entries, so each department's breakdown must have at
			// least that many items; a non-numeric num throws from Float.valueOf.
			for (int j = 0; j < markerlength; j++) {
				float num = Float.valueOf(CommonUtils.getO(
						nameslist.get(j), "num"));
				vals[j] = num;
			}

			// 底部显示部门人员总和
			Map<String, Object> deptcont = new HashMap<String, Object>();
			deptcont.put("name", "合计");
			deptcont.put("num",
					CommonUtils.getO(ChartList.get(i),
							"dept_count"));
			// Appends a total row to the response's own list, so the entry data holds one more
			// item than the stacked values. This lets the marker view show the department total.
			nameslist.add(deptcont);

			// Bar i is centred at x = i + 0.5, between axis positions i and i + 1.
			values.add(new BarEntry(i + 0.5f, vals, nameslist));
		}

		BarDataSet set1;

		set1 = new BarDataSet(values, "");
		set1.setDrawIcons(false);
		// The colours are resource IDs, which setColors resolves through the activity context.
		set1.setColors(getColors(chartType), getActivity());
		set1.setStackLabels(marker);// 若不为空，单个部门累加显示
		set1.setDrawValues(false);

		BarData data = new BarData(set1);
		data.setValueTextSize(10f);
		data.setValueTypeface(tfLight);
		// A width of 0.5 puts bar i between i + 0.25 and i + 0.75.
		data.setBarWidth(0.5f);

		return data;
	}

	/**
	 * BarChart 绘制
	 */
	public void showBarChart(final List<Map<String, Object>> ChartList,
			BarChart chart, BarData data, final String[] dept,
			boolean interactive) {
		// The data is set first so that the range and axis settings below apply to these entries.
		chart.setData(data);
		chart.highlightValue(null);
		chart.setOnChartValueSelectedListener(this);// 设置点击监听
		chart.getDescription().setEnabled(false);
		chart.getXAxis().setDrawAxisLine(false);// 不显示X轴线条
		chart.getXAxis().setDrawGridLines(false);// 不显示X轴网格
		chart.setMaxVisibleValueCount(40);// 柱上是否显示数值
		chart.setPinchZoom(false);// 禁止x轴及y轴同时分别缩放
		chart.setDrawGridBackground(false);
		chart.setDrawBarShadow(false);
		chart.setDrawValueAboveBar(true);

		chart.setDoubleTapToZoomEnabled(false);// 禁止双击缩放
		chart.setScaleYEnabled(false); // 禁止y轴缩放
		chart.setScaleXEnabled(false); // 禁止x轴缩放
		chart.setTouchEnabled(interactive);// 是否允许触摸
		chart.setHighlightFullBarEnabled(true);// 高亮全部
		chart.setHighlightPerDragEnabled(false);// 禁止拖动时高亮
		chart.setHardwareAccelerationEnabled(true);// 允许使用硬件加速
		chart.setDrawMarkerViews(true);// 允许点击显示详情

		// 设置X轴显示最小及最大范围
		if (dept.length < Minximum) {
			chart.setVisibleXRangeMinimum(Minximum);// 设置最少显示 X 轴总数
		} else if (dept.length >= Minximum && dept.length < Maximum) {
			chart.setVisibleXRangeMinimum(dept.length);
		} else {
			chart.setVisibleXRangeMinimum(Maximum);
		}
		// For example, 2 departments give a minimum window of 4 x-units, so the bars do not widen.
		// 5 departments give a window of 5. With 10 departments the window is fixed at 6 and
		// dragging reveals the rest.
		chart.setVisibleXRangeMaximum(Maximum);// 设置最多显示 X 轴总数

		chart.setDragDecelerationEnabled(true); // 使拖拽具有减速效果，减速的多少由摩擦系数决定。
		chart.setDragEnabled(interactive);// 可拖拽
		chart.setScaleEnabled(false);
		chart.animateX(1500);
		chart.setExtraBottomOffset(10f);
		chart.setExtraTopOffset(0f);
		chart.setFitBars(true);// 确保首尾柱体完整显示
		// 自定义X轴文字换行显示
		chart.setXAxisRenderer(new CustomXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(YAxis.AxisDependency.LEFT)));
		// Overrides the 10f bottom offset set earlier. Each wrapped label line gets 9 units, so a
		// 3-line label reserves 27.
		chart.setExtraBottomOffset(xlabelcount * 9f);// 底部留白用来X轴文字显示

		// 设置X、Y轴属性
		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setDrawGridLines(true);
		rightAxis.setAxisMinimum(0f);// this replaces setStartAtZero(true)
		rightAxis.setEnabled(false);

		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setTextSize(9f); // set the text size
		leftAxis.setDrawGridLines(true);
		leftAxis.setSpaceTop(10f);
		leftAxis.setAxisMinimum(0f);// this replaces setStartAtZero(true)

		XAxis xAxis = chart.getXAxis();
		xAxis.setTextSize(9f);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		// Starts the axis just short of the first bar's left edge at 0.25.
		xAxis.setAxisMinimum(0.15f);
		xAxis.setGranularity(1f);
		// 支持x轴自定义显示
		xAxis.setDrawLabels(true);// 显示X轴文字
		xAxis.setLabelRotationAngle(0);
		xAxis.setAvoidFirstLastClipping(false);// 首尾标签不做防裁剪处理

		// One label per department; false lets the library place them instead of forcing an exact
		// count.
		xAxis.setLabelCount(dept.length, false);// 设置x轴等分
		xAxis.setCenterAxisLabels(true);// 设置标签居中显示
		xAxis.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				String values = "";
				// Axis values outside 0 to dept.length give an empty label; others are truncated
				// to an index, so 1.5 maps to dept[1].
				if (value < 0 || value >= dept.length)
					values = "";
				else
					values = dept[(int) value % dept.length];

				if (value >= dept.length)
					values = "";
				return values;
			}
		});

		// 底部图例
		Legend l = chart.getLegend();
		l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
		l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
		l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		l.setForm(Legend.LegendForm.LINE);
		l.setFormSize(0);
		l.setTextSize(12f);
		l.setTextColor(getResources().getColor(R.color.font_gray));
		l.setDrawInside(false);
		l.setFormSize(8);
		l.setFormToTextSpace(8);
		l.setXEntrySpace(15);
		l.setYEntrySpace(18);
		l.setYOffset(1f);

		MyMarkerView mv = new MyMarkerView(getActivity());
		// set the marker to the chart
		mv.setChartView(chart);
		chart.setMarker(mv);

		// The 1.5x horizontal scale through the viewport matrix starts an interactive chart zoomed
		// in along x, so fewer bars fill the width and dragging scrolls; both branches then
		// animate the y values.
		if (interactive) {
			chart.invalidate();
			Matrix matrix = new Matrix();
			matrix.postScale(1.5f, 1);
			chart.getViewPortHandler()
					.refresh(matrix, chart, false);

			chart.animateY(1000);

		} else {
			chart.animateY(1000);
		}
	}

	/**
	 * 按图表类型返回堆叠柱体颜色
	 * 
	 * @param chartType
	 *            1：人数统计，3：异动
	 * @return 颜色资源数组，其他类型返回 null
	 */
	private int[] getColors(int chartType) {
		// Chart type 1 gets the four blues in ascending order and type 3 in descending order. Any
		// other type returns null.
		if (chartType == 1) {
			return new int[] { R.color.chart_blue_1, R.color.chart_blue_2,
					R.color.chart_blue_3, R.color.chart_blue_4 };

		} else if (chartType == 3) {
			return new int[] { R.color.chart_blue_4, R.color.chart_blue_3,
					R.color.chart_blue_2, R.color.chart_blue_1 };
		}
		return null;
	}
}
