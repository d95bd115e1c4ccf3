/*
 * Lets the user pick a collage template for the pictures passed in the host activity's intent and
 * draws them with PuzzleView. The picture count chooses both the JSON asset of layouts
 * (pathFileName) and the thumbnail drawables shown in a horizontal RecyclerView. Tapping a
 * thumbnail or cycling the border button re-reads the asset, gives PuzzleView new coordinates for
 * the chosen layout and the border width in point, and redraws it. savePuzzle captures the whole
 * puzzle container as a bitmap and hands it to DonwloadSaveImg.
 */
package com.velroto.moa.puzzle.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velroto.moa.R;
import com.velroto.moa.puzzle.adapter.TemplateAdapter;
import com.velroto.moa.puzzle.entity.DonwloadSaveImg;
import com.velroto.moa.puzzle.entity.GetCoordinatesMethod;
import com.velroto.moa.puzzle.entity.ImageBean;
import com.velroto.moa.puzzle.entity.Puzzle;
import com.velroto.moa.puzzle.until.FileUtil;
import com.velroto.moa.puzzle.view.PuzzleView;
import com.velroto.moa.util.android.PopUpWindowCallBack;

import java.util.ArrayList;
import java.util.List;

public class PuzzleTemplateFragment extends Fragment {
	GetCoordinatesMethod gCoordinates;
	private PuzzleView puzzleView;
	private String pathFileName;
	private Puzzle puzzleEntity;
	private LinearLayout puzzleLL;
	private RecyclerView papm_review;//缩略图列表
	private TemplateAdapter templateAdapter;//模版适配器
	/**
	 * Drawable ids for the thumbnails in their selected look; untemplateList holds the unselected
	 * look in the same order, and calculatePics fills both.
	 */
	private List<Integer> templateList = new ArrayList<>();//已选列表
	private List<Integer> untemplateList = new ArrayList<>();//未选列表
	private RelativeLayout papm_re_review;
	private ImageView papm_iv_sp;
	private TextView papm_tv_side;
	private LinearLayout papm_ll_side;
	private Context context;
	private TextView papm_icon_side;
	private List<ImageBean> imageBeans;
	/**
	 * Shared by every instance: it is inflated once and then reused. onCreateView detaches it from
	 * any previous parent, since a view can have only one.
	 */
	public static View view;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_puzzle_template, null);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * context and gCoordinates must exist before initData, which passes them to SetWAndH, the
	 * adapter and initCoordinateData.
	 */
	private void init() {
		context = getActivity();
		gCoordinates = new GetCoordinatesMethod();
		initView();
		initData();
	}

	/**
	 * When op is 0, the thumbnail strip is always shown; any other value toggles it. The indicator
	 * icon becomes bill_point_blue when the strip is hidden and bill_point_blue2 when it is shown.
	 */
	public void setvisible(int op) {
		if (op != 0) {
			if (papm_re_review.getVisibility() == View.VISIBLE) {
				papm_re_review.setVisibility(View.GONE);
				papm_iv_sp.setImageDrawable(getResources().getDrawable(R.drawable.bill_point_blue));
			} else {
				papm_re_review.setVisibility(View.VISIBLE);
				papm_iv_sp.setImageDrawable(getResources().getDrawable(R.drawable.bill_point_blue2));
			}
		} else {
			papm_re_review.setVisibility(View.VISIBLE);
			papm_iv_sp.setImageDrawable(getResources().getDrawable(R.drawable.bill_point_blue2));
		}
	}

	private void initView() {
		puzzleLL = (LinearLayout) getActivity().findViewById(R.id.puzzle_ll);
		puzzleView = (PuzzleView) getActivity().findViewById(R.id.puzzle_view);

		papm_review = (RecyclerView) getActivity().findViewById(R.id.papm_review);
		papm_tv_side = (TextView) getActivity().findViewById(R.id.papm_tv_side);
		papm_ll_side = (LinearLayout) getActivity().findViewById(R.id.papm_ll_side);
		papm_icon_side = (TextView) getActivity().findViewById(R.id.papm_icon_side);
		papm_re_review = (RelativeLayout) getActivity().findViewById(R.id.papm_re_review);
		papm_iv_sp = (ImageView) getActivity().findViewById(R.id.papm_iv_sp);

		papm_ll_side.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Cycles the border width in point through 0, 10, 20, 30 and back to 0, updating
				// the label and icon; a value outside these four is left unchanged.
				if (point == 0) {
					point = 10;
					papm_tv_side.setText("小边框");
					papm_icon_side.setBackground(getActivity().getResources().getDrawable(R.drawable.side_s));
				} else if (point == 10) {
					point = 20;
					papm_tv_side.setText("中边框");
					papm_icon_side.setBackground(getActivity().getResources().getDrawable(R.drawable.side_m));
				} else if (point == 20) {
					point = 30;
					papm_tv_side.setText("大边框");
					papm_icon_side.setBackground(getActivity().getResources().getDrawable(R.drawable.side_l));
				} else if (point == 30) {
					point = 0;
					papm_tv_side.setText("无边框");
					papm_icon_side.setBackground(getActivity().getResources().getDrawable(R.drawable.side_null));
				}
				// Recomputes the current template's coordinates with the new border width;
				// invalidate then makes PuzzleView draw them.
				initCoordinateData(pathFileName, lastSelect);

				puzzleView.invalidate();
			}
		});
	}

	private void initData() {
		imageBeans = (List<ImageBean>) getActivity().getIntent().getSerializableExtra("pics");
		// A single picture is doubled with addAll of itself (size 1 becomes 2), so it gets the
		// two-picture templates.
		if (imageBeans != null && imageBeans.size() == 1) {
			imageBeans.addAll(imageBeans);
		}
		// Every later step is keyed on this count; a count outside 2 to 9 leaves pathFileName null
		// and both thumbnail lists empty.
		gCoordinates.SetWAndH(context, imageBeans.size());
		getFileName(imageBeans.size());
		calculatePics(imageBeans.size());
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		papm_review.setLayoutManager(linearLayoutManager);
		templateAdapter = new TemplateAdapter(context, templateList, untemplateList);
		templateAdapter.setOnRvItemClickListener(new TemplateAdapter.OnRvItemClickListener() {
			@Override public void onItemClick(int position) {
				// 判断是否被多次点选
				if (position != lastSelect) {
					initCoordinateData(pathFileName, position);
					puzzleView.invalidate();
					lastSelect = position;
				}
			}
		});
		papm_review.setAdapter(templateAdapter);
		puzzleView.setPics(imageBeans);
		// Shows the first template at start, matching lastSelect's initial value of 0.
		if (pathFileName != null) {
			initCoordinateData(pathFileName, 0);
		}

	}

	/**
	 * Index in the asset's style list of the template currently shown; the border button also uses
	 * it when the width changes.
	 */
	private int lastSelect = 0;
	/**
	 * Each count has two or three templates; for example, 4 pictures give select_4_1 to
	 * select_4_3, while counts 2, 3 and 9 have two.
	 */
	private void calculatePics(int piccount) {
		templateList.clear();
		switch (piccount) {
		case 2:
			templateList.add(R.drawable.select_2_1);
			templateList.add(R.drawable.select_2_2);
			untemplateList.add(R.drawable.unselect_2_1);
			untemplateList.add(R.drawable.unselect_2_2);
			break;
		case 3:
			templateList.add(R.drawable.select_3_1);
			templateList.add(R.drawable.select_3_2);
			untemplateList.add(R.drawable.unselect_3_1);
			untemplateList.add(R.drawable.unselect_3_2);
			break;
		case 4:
			templateList.add(R.drawable.select_4_1);
			templateList.add(R.drawable.select_4_2);
			templateList.add(R.drawable.select_4_3);
			untemplateList.add(R.drawable.unselect_4_1);
			untemplateList.add(R.drawable.unselect_4_2);
			untemplateList.add(R.drawable.unselect_4_3);
			break;
		case 5:
			templateList.add(R.drawable.select_5_1);
			templateList.add(R.drawable.select_5_2);
			templateList.add(R.drawable.select_5_3);
			untemplateList.add(R.drawable.unselect_5_1);
			untemplateList.add(R.drawable.unselect_5_2);
			untemplateList.add(R.drawable.unselect_5_3);
			break;
		case 6:
			templateList.add(R.drawable.select_6_1);
			templateList.add(R.drawable.select_6_2);
			templateList.add(R.drawable.select_6_3);
			untemplateList.add(R.drawable.unselect_6_1);
			untemplateList.add(R.drawable.unselect_6_2);
			untemplateList.add(R.drawable.unselect_6_3);
			break;
		case 7:
			templateList.add(R.drawable.select_7_1);
			templateList.add(R.drawable.select_7_2);
			templateList.add(R.drawable.select_7_3);
			untemplateList.add(R.drawable.unselect_7_1);
			untemplateList.add(R.drawable.unselect_7_2);
			untemplateList.add(R.drawable.unselect_7_3);
			break;
		case 8:
			templateList.add(R.drawable.select_8_1);
			templateList.add(R.drawable.select_8_2);
			templateList.add(R.drawable.select_8_3);
			untemplateList.add(R.drawable.unselect_8_1);
			untemplateList.add(R.drawable.unselect_8_2);
			untemplateList.add(R.drawable.unselect_8_3);
			break;
		case 9:
			templateList.add(R.drawable.select_9_1);
			templateList.add(R.drawable.select_9_2);
			untemplateList.add(R.drawable.unselect_9_1);
			untemplateList.add(R.drawable.unselect_9_2);
			break;
		}
	}

	private void getFileName(int picSize) {
		switch (picSize) {
		case 2:
			pathFileName = "num_two_style";
			break;
		case 3:
			pathFileName = "num_three_style";
			break;
		case 4:
			pathFileName = "num_four_style";
			break;
		case 5:
			pathFileName = "num_five_style";
			break;
		case 6:
			pathFileName = "num_six_style";
			break;
		case 7:
			pathFileName = "num_seven_style";
			break;
		case 8:
			pathFileName = "num_eight_style";
			break;
		case 9:
			pathFileName = "num_nine_style";
			break;
		}
	}

	/**
	 * Reads and parses the JSON asset on every call; if parsing throws, puzzleEntity keeps its
	 * previous value. position indexes the asset's style list, and point is passed to
	 * GetCoordinatesMethod.getPics as the border width. The caller must invalidate puzzleView
	 * afterwards.
	 */
	private void initCoordinateData(String pathFileName, int position) {
		String str = new FileUtil(context).readAsset(pathFileName);
		// 使用GSON解析
		Gson gson = new Gson();
		try {
			puzzleEntity = gson.fromJson(str, Puzzle.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (puzzleEntity != null) {
			if (puzzleEntity.getStyle() != null) {
				if (puzzleEntity.getStyle().get(position).getPic() != null) {
					puzzleView.setPathCoordinate(gCoordinates.getPics(puzzleEntity.getStyle(), position, point));
				}
			}
		}
	}

	/**
	 * Border width passed to getPics, one of 0, 10, 20 or 30 as set by the border button.
	 */
	int point = 0;

	/**
	 * Lays out the puzzle container at its natural size and copies its drawing cache into a new
	 * mutable RGB_565 bitmap (no alpha, two bytes per pixel). The saver's code 100 becomes 0 and
	 * 200 becomes 1 for pb; other codes are not forwarded.
	 */
	public void savePuzzle(final PopUpWindowCallBack pb) {
		buildDrawingCache(puzzleLL);
		puzzleLL.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
		Bitmap bitmap = puzzleLL.getDrawingCache().copy(Bitmap.Config.RGB_565, true);
		DonwloadSaveImg.donwloadImg(context, bitmap, new PopUpWindowCallBack() {
			@Override
			public void select(int type) {
				if (type == 100) {
					pb.select(0);
				} else if (type == 200) {
					pb.select(1);
				}
			}
		});
	}

	/**
	 * Measures with UNSPECIFIED in both directions so the view takes its full wanted size rather
	 * than the screen's, lays it out from the origin, then builds the cache. A measure or layout
	 * failure is only printed, and the cache is still built.
	 */
	private void buildDrawingCache(View v) {
		try {
			v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
					, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		} catch (Exception e) {
			e.printStackTrace();
		}
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
	}
}
