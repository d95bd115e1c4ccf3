/*
 * Shows one card image by path and, when opened for taking a picture, lets the user replace it
 * with a new photo. The header button checks camera permissions and opens the image selector.
 * onActivityResult takes the chosen file, compressPicture shrinks it, upload sends it on a
 * background thread, and updateBankCard saves the returned server path against the card id. Each
 * step reports back through handler with what codes 1001 to 1004, so the chain runs compress,
 * upload, display-and-save, confirm. Leaving through back returns result code 200.
 */
package com.velroto.moa.business.customermanager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.business.customermanager.callback.FileCallbackImpl;
import com.velroto.moa.common.photo.utils.ImageSelector;
import com.velroto.moa.util.BitmapUtils;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;
import com.velroto.moa.util.permissions.PermissionsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: LookCardActivity
 * @Description: 图像查看器
 */
public class LookCardActivity extends BaseActivity implements View.OnClickListener{

    @BindView(id = R.id.iv_card)
    private ImageView iv_card;
    private ArrayList<String> selectPath;
    /**
     * Local path of the picked photo; upload falls back to this file when compression produced
     * none.
     */
    private String bank_path = "";
    /**
     * Reset to null before each compression so a failed compression never reuses an older
     * compressed file.
     */
    private File compressFile;
    /**
     * Read from the intent only in picture-taking mode; otherwise it stays empty.
     */
    private String mwf_inve_customer_card_id = "";
    /**
     * Server path returned by the upload, used both to display the new image and in the card
     * update request.
     */
    private String file_path = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("图片查看器");

        //如果是进入拍照界面
        if(getIntent().getBooleanExtra("is_take_picture",true)){
            TextView txt_head_image = (TextView) findViewById(R.id.head_image);
            txt_head_image.setText("重拍");
            txt_head_image.setOnClickListener(this);
            mwf_inve_customer_card_id = getIntent().getStringExtra("mwf_inve_customer_card_id");
        }


        // The intent's path is turned into a full image URL by the HTTP helper before loading.
        String path = HttpUtil.getWFCImageUrlWithPath(getIntent().getStringExtra("path"), "1");
        MyImageLoaderManager.getInstance(LookCardActivity.this).loadDisplayImage(path, iv_card);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_look_card;
    }

    @Override
    public void onClick(View v) {

        if(v.getId()==R.id.head_image){
            // When any camera permission is missing, only the permission request is made here and
            // the selector is not opened.
            if(!requestPermissions.checkPermissionAllGranted(this, PermissionsUtils.BaseCameraPermissions)){
                requestPermissions.requestPermissions(this,PermissionsUtils.BaseCameraPermissions,PermissionsUtils.codeCamera);
            }else {
                // Only one image can be picked; onActivityResult uses the first path in
                // select_result.
                ImageSelector.builder()
                        //是否使用照相功能
                        .useCamera(true)
                        //是否单选
                        .setSingle(false)
                        //是否可预览图片
                        .setViewImage(true)
                        .setMaxSelectCount(1)
                        //启动相册界面
                        .start(this, 0, 2);
            }
        }
    }

    /**
     * @Title: compressPicture
     * @Description: 压缩图片
     */
    private void compressPicture(){
        //显示加载dialog
        HttpUtil.showDialog(this);
        compressFile = null;
        // On success the compressed file is passed on with 1003, which starts upload through the
        // handler; on error upload is called directly and sends the original file.
        BitmapUtils.lubanCompressImage(LookCardActivity.this, bank_path, new FileCallbackImpl() {
            @Override
            public void onFile(File file) {
                compressFile = file;
                handler.sendEmptyMessage(1003);
            }

            @Override
            public void onError() {
                upload();
            }
        });
    }

    /**
     * @Title: 上传图片
     */
    @SuppressLint("HandlerLeak")
    private void upload() {
        new Thread() {
            @Override
            public void run() {
                // compressFile is still null when compression failed, so the picked original is
                // uploaded instead.
                if (compressFile == null) {
                    compressFile = new File(bank_path);
                }
                String result = "";
                try {
                    result = HttpUtil.uploadFile("/inve/uploadFileToFolder.do", compressFile,"image/jpeg");
                    System.out.println(result+"==========图片路径");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> mapdata = CommonUtils.handleMsg(result, Map.class);
                // 关闭加载
                HttpUtil.closeDialog(LookCardActivity.this);
                // ret_code "000" marks a successful upload; ret_data then holds the stored file
                // path.
                if (CommonUtils.getO(mapdata, "ret_code").equals("000")) {

//返回的路径
                    file_path = CommonUtils.getO(mapdata,"ret_data");
                    handler.sendEmptyMessage(1001);
                } else {
                    handler.sendEmptyMessage(1002);
                }
            }
        }.start();
    }

    /**
     * @Title: updateBankCard
     * @Description: 更新收益卡图片
     */
    private void updateBankCard(){
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("bank_card_file_path", file_path);
        paramMap.put("mwf_inve_customer_card_id",mwf_inve_customer_card_id);
        HttpUtil.asyncGetMsg("/wfc/inve/editCustomerCardInfoMoa.do", LookCardActivity.this,
                paramMap, new HttpMsgCallbackImpl(){
                    @Override
                    public void onSuccess(Message msg) {
                        msg.what = 1004;
                        handler.sendMessage(msg);
                    }
                }, 0);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    // The new image is displayed from the uploaded copy before the card record
                    // update is sent.
                    String path = HttpUtil.getWFCImageUrlWithPath(file_path, "1");
                    MyImageLoaderManager.getInstance(LookCardActivity.this).loadDisplayImage(path, iv_card);
                    //更新收益卡图片
                    updateBankCard();
                    break;

                case 1002:
                    Toast.makeText(LookCardActivity.this, "图片上传失败!", Toast.LENGTH_SHORT).show();
                    break;

                case 1003:
                    upload();
                    break;

                // 1004 only logs; the activity stays open until the user goes back.
                case 1004:
                    System.out.println("收益卡图片变更成功!");
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without result data nothing happens and the current image stays.
        if (requestCode == 0 && data != null) {
            // 选择返回图片
            selectPath = data.getStringArrayListExtra("select_result");
            bank_path = selectPath.get(0);

            compressPicture();
        }
    }

    @Override
    public void back(View v) {
        // Result code 200 is returned on every back, whether or not the image was replaced.
        setResult(200,new Intent());
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to the shared helper together with the request code.
        requestPermissionsResult.doRequestPermissionsResult(this, permissions, grantResults, requestCode);
    }

}
