/*
 * Shows the attachments passed in the intent extra "img_path" as a list and opens the one tapped.
 * onCreate posts message 200, and the handler then builds the adapter and collects the
 * png/jpg/jpeg entries into two parallel lists: raw addresses and full URLs. Tapping an image
 * starts ImagePagerActivity at that image's index. Tapping any other file first looks for a local
 * copy through CommonUtils.getFile, or else downloads and saves it. Message 1 then hands the file
 * path back to the handler, which opens it.
 */
package com.velroto.moa.business.fol.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velroto.moa.R;
import com.velroto.moa.business.fol.adapter.EnclosureAdapter;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpStreamCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.loan.bean.ImageDemo.ImagePagerActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 显示流程中的所有附件的activity
 */
public class EnclosureActivity extends BaseActivity {

	@BindView(id = R.id.fae_listview)
	private ListView fae_listview;// 显示附件列表

	// 图片附件的地址
	private ArrayList<String> imgList = null;
	// 图片附件的完整url
	private ArrayList<String> imglist = null;

	/**
	 * Replaced by the intent extra when message 200 is handled; until then it is an empty list.
	 */
	private List<Map<String, Object>> list_path = new ArrayList<Map<String, Object>>();

	private EnclosureAdapter adapter = null;

	/**
	 * Both setup (200) and file opening (1) go through this handler, so the download callback
	 * reaches the UI only by posting a message here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 200:
				list_path = (List<Map<String, Object>>) getIntent()
						.getSerializableExtra("img_path");
				adapter = new EnclosureAdapter(EnclosureActivity.this,
						list_path, null);
				fae_listview.setAdapter(adapter);

				fae_listview.setSelector(new ColorDrawable(0));
				// Both image lists stay null when there are no attachments; the loop below then
				// runs zero times.
				if (list_path != null && list_path.size() > 0) {
					imgList = new ArrayList<String>();
					imglist = new ArrayList<String>();
				}
				// Example: types [jpg, pdf, png] put the addresses of positions 0 and 2 into
				// imgList, so list position 2 becomes image index 1.
				for (int i = 0, size = list_path == null ? 0 : list_path.size(); i < size; i++) {
					String a = CommonUtils.getO(list_path.get(i), "attachment_type");
					if (a.endsWith("png") || a.endsWith("jpg")
							|| a.endsWith("jpeg")) {
						imgList.add(CommonUtils.getO(list_path.get(i), "attachment_address"));
						imglist.add(HttpUtil.getIOAImageUrlWithPath(CommonUtils.getO(
								list_path.get(i), "attachment_address")));
					}
				}
				break;
			case 1:
				String fileName = "" + msg.obj;
				CommonUtils.getIntentForOpenFile(EnclosureActivity.this,
						new File(fileName));
				break;
			default:
				break;
			}
		}
	};

	
	
	@Override
	protected int getContentViewId() {
		return R.layout.fol_activity_enclosure;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("附件");

		// Posted rather than run inline, so the list is filled on a later message-loop pass after
		// onCreate returns.
		handler.sendEmptyMessage(200);

		fae_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String a = CommonUtils.getO(list_path.get(position),
								"attachment_type");
						if (a.endsWith("png") || a.endsWith("jpg")
								|| a.endsWith("jpeg")) {

							// 通过ImageUrl 跳入图片浏览器
							for (int i = 0; i < imgList.size(); i++) {
								String imgurl = imgList.get(i);
								String imgurl_clicked = CommonUtils.getO(
										list_path.get(position),
										"attachment_address");
								if (imgurl_clicked.equals(imgurl)) {
									Intent intent = new Intent(
											EnclosureActivity.this,
											ImagePagerActivity.class);
									// 图片url,即可下载
									intent.putExtra("image_urls", imglist);
									/**
									 * 打开指定图片在图片列表的位置
									 */
									intent.putExtra("image_index", i);
									startActivity(intent);
									break;
								}
							}

						} else {
							String fileName = CommonUtils.getO(list_path.get(position),
									"attachment_old_name");
							previewFile(fileName, position);
						}
					}
				});
	}

	/**
	 * Reuses a local copy found by CommonUtils.getFile. Otherwise it downloads from the entry's
	 * attachment_address.
	 */
	private void previewFile(String fileName, int position) {
		String filePath = CommonUtils.getFile(fileName);
		if (filePath != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = filePath;
			handler.sendMessage(msg);
		} else {
			getFileByNet(fileName, position);
		}
	}

	private void getFileByNet(final String fileName, int position) {
		HttpUtil.downloadFile(HttpUtil.getIOAImageUrlWithPath(CommonUtils.getO(
				list_path.get(position), "attachment_address")),
				EnclosureActivity.this, new HttpStreamCallbackImpl() {
					@Override
					public void onSuccess(InputStream in) {
						// The stream is saved under the attachment's old name, which is the same
						// name previewFile looks up locally.
						String filePath = CommonUtils.saveFile(in, fileName);

						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = filePath;
						handler.sendMessage(msg);
					}
				});
	}
}
