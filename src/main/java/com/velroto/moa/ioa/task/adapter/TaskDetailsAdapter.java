/*
 * Renders task detail entries of three kinds in one ListView: text, voice and image.
 * getItemViewType maps each entry's info_type 1, 2 and 3 to view types 0, 1 and 2. getView uses
 * that type both to create or reuse the matching layout and holder and to choose how to bind the
 * entry. Text rows show task_info, voice rows show info_date as a formatted duration, and image
 * rows load the task_info URL through the shared image loader.
 */
package com.velroto.moa.ioa.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.SetToTimer;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;

import java.util.List;
import java.util.Map;

public class TaskDetailsAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;

	public TaskDetailsAdapter(List<Map<String, Object>> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * info_type must be present in every map, because its toString is parsed as an integer. The
	 * ListView relies on the returned type to hand back only a convertView built for the same
	 * layout.
	 */
	@Override
	public int getItemViewType(int position) {
		int tag = -1;
		switch (Integer.valueOf(list.get(position).get("info_type").toString())) {
		case 1:
			tag = 0;
			break;
		case 2:
			tag = 1;
			break;
		case 3:
			tag = 2;

			break;
		}
		return tag;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of distinct types returned by getItemViewType, 0 to 2.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 图片展示
		ImageHolder imageHolder = null;
		// 文字
		TextHolder textHolder = null;
		// 语音
		VoiceHolder voiceHolder = null;

		if (convertView == null) {
			switch (getItemViewType(position)) {
			case 0:
				textHolder = new TextHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.moa_item_task_details_text, null);
				textHolder.textView = (TextView) convertView
						.findViewById(R.id.moa_item_task_details_text_text);
				convertView.setTag(textHolder);
				break;
			case 1:
				voiceHolder = new VoiceHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.moa_item_task_details_voice, null);
				voiceHolder.timeText = (TextView) convertView
						.findViewById(R.id.moa_item_task_details_voice_time);
				convertView.setTag(voiceHolder);
				break;
			case 2:
				imageHolder = new ImageHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.moa_item_task_details_image, null);
				imageHolder.imageView = (ImageView) convertView
						.findViewById(R.id.moa_item_task_details_image_image);
				convertView.setTag(imageHolder);
				break;
			}
		} else {
			// The ListView recycles views per view type, so the tag on a reused view is the holder
			// class for this same type and the cast matches.
			switch (getItemViewType(position)) {
			case 0:
				textHolder = (TextHolder) convertView.getTag();
				break;
			case 1:
				voiceHolder = (VoiceHolder) convertView.getTag();
				break;
			case 2:
				imageHolder = (ImageHolder) convertView.getTag();
				break;
			}
		}

		switch (getItemViewType(position)) {
		case 0:
			String text = list.get(position).get("task_info").toString();
			textHolder.textView.setText(text);
			break;
		case 1:
			String time = CommonUtils.getO(list.get(position), "info_date");
			// A null or empty duration falls back to "0" before parsing; e.g. "75" is passed to
			// secToTime as 75.
			if (time == null || time.equals("")) {
				time = "0";
			}
			int Intime = Integer.parseInt(time);
			voiceHolder.timeText.setText(SetToTimer.secToTime(Intime));
			break;
		case 2:
			String url = list.get(position).get("task_info").toString();
			MyImageLoaderManager.getInstance(context).loadDisplayImage(url,
					imageHolder.imageView);
			break;
		}

		return convertView;
	}

	static class TextHolder {
		public TextView textView;
	}

	static class ImageHolder {
		public ImageView imageView;
	}

	static class VoiceHolder {
		public TextView timeText;
	}
}
