/*
 * Shows one local photo full screen and lets the user discard it. The file path arrives as the
 * photo_file extra and is loaded through the app's image loader as a file URI. Confirming in the
 * two-button dialog hides the image, returns RESULT_OK to the caller and closes the screen; the
 * file on disk is left as it is.
 */
package com.velroto.moa.ioa.joinbill.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;
import com.velroto.moa.util.photoView.PhotoView;

/**
 * 
 * <p><b>融资卷拍照添加相关--查看大图页面</b></p>
 */
public class LookBigPhotoActivity extends BaseActivity {
	@BindView(id = R.id.head_title)private TextView head_title;
	@BindView(id = R.id.head_image)private TextView deleteImg;
	@BindView(id = R.id.jalb_photoView)private PhotoView jalb_photoView;
	private String photo_file; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	private void initView() {
		// Reassigns the header views by the same ids used in their BindView annotations.
		head_title = ((TextView) findViewById(R.id.head_title));
		deleteImg = ((TextView) findViewById(R.id.head_image));
		head_title.setText("图片查看器");
		// The second call wins, so the delete button ends up visible.
		deleteImg.setVisibility(TextView.INVISIBLE);
		deleteImg.setVisibility(View.VISIBLE);
		deleteImg.setBackground(getResources().getDrawable(R.drawable.image_look_delect));
		photo_file = getIntent().getStringExtra("photo_file");
		displayFromSDCard(photo_file, jalb_photoView);
		//点击事件
		deleteImg.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				System.out.println("交接单删除图片");
				showDialogTwoButtonNotipnew(LookBigPhotoActivity.this,
						"要删除这张照片吗?", "删除", "取消", new PopUpWindowCallBack() {
							@Override
							public void select(int position) {
								// Only position 0 acts; any other position leaves the photo shown
								// and the screen open.
								switch (position) {
								case 0:
									jalb_photoView.setBackground(null);
									jalb_photoView.setVisibility(View.GONE);
									Intent intent=new Intent();
									// RESULT_OK tells the caller to drop this photo;
									// the file itself is not deleted here.
									setResult(RESULT_OK, intent);
									finish();
									break;
								}
							}
						});
			}
		});
	}
	
	public void displayFromSDCard(String path,ImageView imageView) {
		String imageUri = "file://" + path;
		MyImageLoaderManager.getInstance(LookBigPhotoActivity.this).loadDisplayImage(imageUri, imageView);
	}
	@Override
	protected int getContentViewId() {
		return R.layout.joinbill_activity_look_bigphoto;
	}
}
