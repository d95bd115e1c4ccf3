/*
 * Binds a list of SortModel contacts to rows: each getView call inflates a fresh row, fills the
 * name and department, and picks one of two looks from the row's sort letter. Rows whose letter is
 * "@" show a blue name, no short code and the R.drawable.moa icon, and a tap offers to dial the
 * row's name as a number. Other rows show the short number and a sex-based placeholder icon that
 * MyImageLoaderManager replaces with the remote picture, and a tap opens
 * ContactPeopleDetailActivity. setData swaps the backing list and redraws.
 */
package com.velroto.moa.ioa.contact.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.velroto.moa.R;
import com.velroto.moa.ioa.contact.activity.ContactPeopleDetailActivity;
import com.velroto.moa.thirdLib.contact.SortModel;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;
import com.velroto.moa.util.imageLoaderManager.SimpleImageLoadingCallBack;
import com.velroto.moa.util.permissions.PermissionsUtils;
import com.velroto.moa.util.permissions.request.IRequestPermissions;
import com.velroto.moa.util.permissions.request.RequestPermissions;

import java.util.HashMap;
import java.util.List;

public class DeptPersonAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Read directly by getCount, getItem and getView, so it must not be null; setData replaces it.
	 */
	private List<SortModel> list = null;
	/**
	 * Set from the tapped "@" row just before the dialog opens and read later by the dial callback
	 * to build the tel: URI.
	 */
	private String number = "";
	private String picture_url;// 用户图片地址
	private String sex = "";
	private IRequestPermissions requestPermissions = RequestPermissions.getInstance();

	HashMap<Integer, View> lmap = new HashMap<Integer, View>();

	ViewHolder viewHolder = null;

	public DeptPersonAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void setData(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever setData supplies a new list.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		// A row is inflated on every call and the passed-in view is not reused, so the holder only
		// groups this call's lookups.
		viewHolder = new ViewHolder();
		view = LayoutInflater.from(this.mContext).inflate(R.layout.item, null);
		viewHolder.tv_name = (TextView)view.findViewById(R.id.tv_person_name); 
		viewHolder.tv_shortcode = (TextView) view
				.findViewById(R.id.tv_shortcode);
		viewHolder.tv_dept = (TextView) view.findViewById(R.id.tv_dept);
		viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
		viewHolder.iv_contact = (ImageView) view.findViewById(R.id.iv_contact);
		// The catalog letter header is hidden for every row in this list.
		viewHolder.tvLetter.setVisibility(View.GONE);

		picture_url = list.get(position).getPicture();
		viewHolder.tv_dept.setText(list.get(position).getDept());
		// 得到姓名
		viewHolder.tv_name.setText(this.list.get(position).getName());
		String catalog = list.get(position).getSortLetters();
		// 获取人员信息表中的性别
		sex = list.get(position).getPersonnel_sex();

		// The "@" letter selects the dial-entry look; for these rows the name is also the number
		// dialled on click.
		if (catalog.equals("@")) {
			viewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.font_blue));
			viewHolder.tv_shortcode.setVisibility(View.GONE);
			viewHolder.iv_contact.setImageResource(R.drawable.moa);
		} else {
			viewHolder.tv_shortcode.setVisibility(View.VISIBLE);
			viewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.font_black));
			viewHolder.tv_shortcode.setText(list.get(position)
					.getContact_shortnumber());
			// "0" gives the boy icon and any other value gives the girl icon; this placeholder
			// stays unless the remote picture loads.
			if (sex.equals("0")) {
				viewHolder.iv_contact.setImageResource(R.drawable.sex_boy_icon);
			} else {
				viewHolder.iv_contact
						.setImageResource(R.drawable.sex_girl_icon);
			}
			
			if (!TextUtils.isEmpty(picture_url)) {
				// A value with no "http" anywhere in it is treated as a server-relative path and
				// expanded by HttpUtil; any value containing "http" is loaded as is.
				if (picture_url.indexOf("http") == -1) {
					picture_url = HttpUtil.getIOAImageUrlWithPath(picture_url);
				}

				// 加载失败时回退到本行的默认头像
				final ImageView contactImage = viewHolder.iv_contact;
				// Final local copies are needed because the load is asynchronous and the
				// picture_url and sex fields are overwritten by the next getView call before it
				// finishes.
				final String personSex = sex;
				MyImageLoaderManager.getInstance(mContext).loadDisplayImage(
						picture_url, viewHolder.iv_contact,
						new SimpleImageLoadingCallBack() {
							@Override
							public void onLoadingStarted(String imageUri,
														 View view) {
								super.onLoadingStarted(imageUri, view);
							}

							@Override
							public void onLoadingFailed(String imageUri,
														View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view, failReason);
								// On failure the placeholder is set again from the captured sex,
								// not from the shared field.
								if (personSex.equals("0")) {
									contactImage
											.setImageResource(R.drawable.sex_boy_icon);
								} else {
									contactImage
											.setImageResource(R.drawable.sex_girl_icon);
								}
							}

							@Override
							public void onLoadingComplete(String imageUri,
														  View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
							}
						});
			}

		}

		view.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				// When CommonUtils.filter() returns true the tap is dropped with no action.
				if (CommonUtils.filter()) {
					return;
				}
				if (list.get(position).getSortLetters().equals("@")) {
					number = list.get(position).getName();
					BaseActivity.showDialogTwoButtonNotip(mContext, number,
							"拨打", "取消", new PopUpWindowCallBack() {
								@Override
								public void select(int tag) {
									// Only the dial button calls back. Without the call permission
									// this only requests it, so the user taps again once it is
									// granted; with it the call is placed with ACTION_CALL.
									if (!requestPermissions.checkPermissionAllGranted(mContext, PermissionsUtils.BaseCallPermissions)) {
										requestPermissions.requestPermissions((Activity) mContext, PermissionsUtils.BaseCallPermissions, PermissionsUtils.codeCall);
										return;
									}
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri.parse("tel:"
													+ number));
									mContext.startActivity(intent);
								}
							});
				} else {
					// The detail screen receives the row's sort letter, personnel id and raw
					// picture value (before any URL expansion) as extras.
					Intent intent = new Intent(mContext,
							ContactPeopleDetailActivity.class);
					intent.putExtra("letter_start", list.get(position)
							.getSortLetters());
					intent.putExtra("personnel_id", list.get(position)
							.getPersonnel_id());
					intent.putExtra("image_mini_url", list.get(position)
							.getPicture());
					mContext.startActivity(intent);
				}

			}
		});
		return view;

	}
	/**
	 * Holds one row's views for the duration of a single getView call.
	 */
	final static class ViewHolder {
		TextView tvLetter, tv_shortcode, tv_dept;
		TextView tv_name;
		ImageView iv_contact;
	}

}
