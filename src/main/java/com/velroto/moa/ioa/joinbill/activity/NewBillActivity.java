/*
 * Drives the screen for creating a handover bill: the user picks a receiving region and one or
 * more receiving departments, can mark the bill as mailed with a tracking number and an uploaded
 * bill photo, and then moves on to MortgagePackageListActivity. Creating the screen starts the
 * region request. Its reply, delivered through the handler, triggers the department request. The
 * photo upload runs on a worker thread and reports back through the same handler with codes 1001
 * or 1002, which refresh the preview or offer a retry. A result of 200 from the next screen closes
 * this one without the exit confirmation.
 */
package com.velroto.moa.ioa.joinbill.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velroto.moa.R;
import com.velroto.moa.common.photo.utils.ImageSelector;
import com.velroto.moa.ioa.joinbill.dialog.SelectDeptDialog;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.IOHelper;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.http.ScreenCallbackImpl;
import com.velroto.moa.util.permissions.PermissionsUtils;
import com.velroto.moa.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @desection 新建交接单
 */
public class NewBillActivity extends BaseActivity{
    /**
     * Shows the chosen region name; "Next" refuses to continue while it is empty.
     */
    @BindView(id = R.id.jan_receiving_area)//接收地域
    private EditText jan_receiving_area;
 
   

   

    /**
     * Shows the chosen department names joined with ";", as built by getdeptName.
     */
    @BindView(id=R.id.jan_receiving_department)
    private EditText jan_receiving_department;//接收部门
    @BindView(id=R.id.jan_btn_next)
    private Button jan_btn_next;
    


    /**
     * Server-side path returned by a successful upload. An empty string means no uploaded photo,
     * and "Next" requires it to be non-empty when mailing is checked.
     */
    private String file_path="";
    /**
     * The "region_number" of the chosen region map, sent to the next screen as "rece_num".
     */
    private String region_number = "";
    /**
     * Index of the last chosen region, handed back to the selection dialog as its preselected
     * position.
     */
    private int region_pos = 0 ;

    /**
     * Raw region maps. areaShowList holds their "region_name" values at the same indexes, so a
     * dialog position picks both.
     */
    private List<Map<String,Object>> areaList = new ArrayList<Map<String, Object>>();
    private List<String> areaShowList = new ArrayList<String>();
    /**
     * deptStrList keeps a "0"/"1" flag for each deptList index. The flags are copied into each
     * map's "is_selected" before the department dialog opens and are rewritten from those maps by
     * getdeptName afterwards.
     */
    private List<Map<String,Object>> deptList = new ArrayList<Map<String, Object>>();
    private List<String> deptStrList = new ArrayList<String>();

    private SelectDeptDialog	sdDialog = null;
    
    /**
     * List carried through the next screen: it is sent with every submit and replaced when that
     * screen returns RESULT_OK with "MPList".
     */
    private List<Map<String, Object>>MPList = new ArrayList<>();
    
    /**
     * Null whenever no progress dialog is showing; showProgress builds it lazily and dismissDialog
     * clears it.
     */
    private ProgressDialog dialog = null;
    /**
     * Denominator of the progress display; upload sets it to 1 before the first showProgress call.
     */
    private int sum_upload = 0;
    /**
     * Local path of the chosen photo; it is used for the upload, the preview bitmap and the
     * large-photo screen.
     */
    private  String picturePath ;
    /**
     * Static, so it is shared by every instance of this activity. upload resets it to 0 and the
     * worker thread adds 1, so a 1001 message carries 1.
     */
    private static int uploadAttempts = 0;//上传次数
    private ArrayList<String> selectPath  ; 
    /*
     * 控件
     */
    @BindView(id=R.id.fan_do_mail)
    private CheckBox fan_do_mail;
    @BindView(id=R.id.jan_bill_photo)
    private TextView jan_bill_photo;
    @BindView(id=R.id.jan_express_number)
    private TextView jan_express_number;
    @BindView(id=R.id.jan_tv_express_number)
    private EditText jan_tv_express_number;
    @BindView(id=R.id.jan_ll_express)
    private LinearLayout jan_ll_express;
    @BindView(id=R.id.jan_iv_bill)
    private ImageView jan_iv_bill;
    

    /**
     * Created on the thread that constructs the activity, so its messages are handled there and
     * can touch views. It handles codes 1 and 2 for the list replies and 1001/1002 for the upload.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Map<String,Object> mapOne = null;
            Bitmap bitmap;//图片
            BitmapDrawable bd;//转换成背景图
            switch (msg.what) {
                // Region names are appended in list order, keeping areaShowList aligned with
                // areaList. The department request is only started here, after regions arrive.
                case 1:
                    areaList = (List<Map<String, Object>>) msg.obj;
                    for (int i = 0; i < areaList.size(); i++) {
                        mapOne = areaList.get(i);
                        areaShowList.add(CommonUtils.getO(mapOne,"region_name"));
                    }

                    getHttpScreenDept();
                    break;
                case 2:
                    // Every department starts unselected, one "0" flag per map.
                    deptList = (List<Map<String, Object>>) msg.obj;
                    
                    for (int i = 0; i < deptList.size(); i++) {
                        deptStrList.add("0");
                    }
                    break;
                // The progress dialog is shown at the attempt count (1 of 1, so 100%). The preview
                // is then decoded from picturePath and set as the background before the dialog
                // closes.
                case 1001:
                    showProgress((Integer)msg.obj);
                    bitmap = IOHelper.loadBitmap(picturePath,true);
                    bd = new BitmapDrawable(getResources(), bitmap);// 转换成背景图
                    jan_iv_bill.setBackground(bd);
                    dismissDialog();
                    break;
                // Choosing button 0 reruns upload with the same picturePath. Any other choice
                // resets the icon and hides the preview, but file_path keeps whatever value it
                // had.
                case 1002:
                    dismissDialog();
                    BaseActivity.showDialogTwoButtonNotipMP(NewBillActivity.this, "单据照片上传失败，是否重新上传", "重新上传", "取消",new PopUpWindowCallBack() {
                        @Override
                        public void select(int type) {
                            if(type==0){
                               upload();
                            }else{
                                setphotobg(false);
                                jan_iv_bill.setVisibility(View.GONE);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        };
    };
    
    /**
     * The success callback relabels the reply as code 1 and forwards it to the handler, which
     * casts msg.obj to a list of maps.
     */
    private void getHttpScreenArea() {
        String url = "/inve/getCreditDeliverReceptRegionListMoa.do";
        HttpUtil.asyncGetMsg(url, this, null, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    /**
     * Same pattern as getHttpScreenArea, but tagged as code 2 for the department list.
     */
    private void getHttpScreenDept() {
        String url = "/inve/getCreditDeliverReceptDeptListMoa.do";
        HttpUtil.asyncGetMsg(url, this, null, new HttpMsgCallbackImpl() {
            @Override
            public void onSuccess(Message msg) {
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }, 0);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.joinbill_activity_newbill;
    }

    /**
     * The request can be started before initView because its reply only reaches the views later,
     * through the handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         setTitle("新建交接单");
        getHttpScreenArea();
       
        
        initView();
    }

    private void initView() {
        sdDialog = new SelectDeptDialog(this);
        
           //接收地域
        jan_receiving_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The picked position indexes areaList and areaShowList together, and region_pos
                 // remembers it for the next opening.
                 showSelectDialog(areaShowList, region_pos, new PopUpWindowCallBack() {
                    @Override
                    public void select(int pos) {

                        region_pos = pos;
                        region_number = CommonUtils.getO(areaList.get(pos),"region_number");
                        jan_receiving_area.setText(areaShowList.get(pos));
                    }
                    
                });

            }
        });
        //接收部门
        jan_receiving_department.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the saved flags into the maps so the dialog opens with the previous
                // selection. getdeptid and getdeptName later read "is_selected" back from these
                // same maps.
                Map<String,Object> one = null;
                for (int i=0;i<deptList.size();i++){
                    one=deptList.get(i);
                    one.put("is_selected",deptStrList.get(i));
                    deptList.set(i,one);
                }
                sdDialog.showDialog( deptList, new ScreenCallbackImpl() {
                    @Override
                    public void oncallback(List<Map<String, Object>> serviceStateList) {
                        // getdeptName joins the selected names for display and also resynchronises
                        // deptStrList with the maps.
                        jan_receiving_department.setText(getdeptName("dept_name"));
                    }
                });
            }
        });
        // 是否邮寄
        fan_do_mail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking clears the tracking number, preview and file_path, so a non-mail
                // submit carries none of the earlier mail data.
                if(isChecked){
                    jan_ll_express.setVisibility(View.VISIBLE);
                }else{
                    jan_ll_express.setVisibility(View.GONE);
                    jan_tv_express_number.setText("");
                    setphotobg(false);
                    jan_iv_bill.setBackground(null);
                    jan_iv_bill.setVisibility(View.GONE);
                    file_path="";
                }
            }
        });
        // 扫描
        jan_express_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission the request is made and the tap ends; the user has to
                // tap again after granting. A scan result returns under request code 100.
                boolean result =requestPermissions.checkPermissionAllGranted(NewBillActivity.this, PermissionsUtils.BaseCameraPermissions);
                if (!result){
                    requestPermissions.requestPermissions(NewBillActivity.this,PermissionsUtils.BaseCameraPermissions, PermissionsUtils.codeCamera);
                    return;
                }
                Intent goIntent = new Intent();
                goIntent.setClass(NewBillActivity.this, CaptureActivity.class);
                startActivityForResult(goIntent,100);
            }
        });
        jan_bill_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty file_path means there is no photo yet, so the tap picks one. Otherwise
                // the same button acts as delete, matching the icon set by setphotobg.
                if("".equals(file_path)){
                    String permission[] = PermissionsUtils.BaseCameraPermissions;
                    boolean result = requestPermissions.checkPermissionAllGranted(NewBillActivity.this, permission);
                    if (!result){
                        requestPermissions.requestPermissions(NewBillActivity.this,permission, PermissionsUtils.codeCamera);
                        return;
                    }
                    ImageSelector.builder()
                            .useCamera(true)
                            .setSingle(false)
                            .setViewImage(true)
                            .setMaxSelectCount(1)
                            .start(NewBillActivity.this, 0, 2);
                }else {
                    // Deleting clears file_path but leaves picturePath as it was.
                    showDialogTwoButtonNotipnew(NewBillActivity.this, "要删除这张照片吗?", "删除", "取消",new PopUpWindowCallBack() {
                        @Override
                        public void select(int type) {
                            if(type==0){//删除
                                setphotobg(false);
                                jan_iv_bill.setBackground(null);
                                jan_iv_bill.setVisibility(View.GONE);
                                file_path="";
                            }
                        }
                        
                    });
                }
            }
        });
        jan_iv_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              
                // The large-photo screen returns under request code 300, where RESULT_OK is
                // treated as a request to delete the photo.
                Intent intent = new Intent();
                intent.setClass(NewBillActivity.this, LookBigPhotoActivity.class);
                intent.putExtra("photo_file", picturePath);
                startActivityForResult(intent, 300);
            }
        });
        // 下一步
        jan_btn_next.setOnClickListener(new View.OnClickListener() {
            // The suppression covers passing 500 as the toast duration instead of a LENGTH
            // constant.
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // Checks run in order: region, then department, then, only when mailing, the
                // tracking number and the uploaded photo.
                if(TextUtils.isEmpty(jan_receiving_area.getText())) {
                    Toast.makeText(NewBillActivity.this, "请选择接收地域", 500).show();
                }else if(TextUtils.isEmpty(jan_receiving_department.getText())) {
                    Toast.makeText(NewBillActivity.this, "请选择接收部门", 500).show();
                }else if(fan_do_mail.isChecked()){
                    if(TextUtils.isEmpty(jan_tv_express_number.getText())) {
                        Toast.makeText(NewBillActivity.this, "请填写邮寄单号", 500).show();
                    }else if(file_path.equals("")){
                        Toast.makeText(NewBillActivity.this, "请上传单据照片", 500).show();
                    }else{
                        sumbit();
                    }
                }else{
                    sumbit();
                }
            }
        });

    }
    //设置拍照和删除照片的图标
    private  void setphotobg(boolean isPhoto){
        // true shows the delete icon once a photo is present; false restores the camera icon.
        if (isPhoto){//添加照片
            jan_bill_photo.setBackground(getResources().getDrawable(com.velroto.moa.R.drawable.icon_detele));
        }else {
            jan_bill_photo.setBackground(getResources().getDrawable(com.velroto.moa.R.drawable.icon_camera));
        }

    }
    
   
    
  
    /**
     * While true, finish asks for confirmation first; it is set false after a successful
     * submission so the screen closes directly.
     */
    private boolean isDialog=true;
	@Override
	public void finish() {
        if(isDialog){
            showDialogTwoButtonNotipnew(this, "是否退出新建交接单?", "确定", "取消",new PopUpWindowCallBack() {
                @Override
                public void select(int type) {
                    if(type==0){
                        // Calls the superclass finish, because calling this class's finish again
                        // would reopen the dialog.
                        NewBillActivity.super.finish();
                    }
                }
            });
        }else {
        	super.finish();
        }
		
	}

    /**
     * @desection 跳转到下一步，传递接收地域、部门和邮寄信息
     */

   private void sumbit() {
       // "rece_depts" is the comma-joined id list from getdeptid. The tracking number and file
       // path are added only with "is_post" 1, and the result returns under code 20.
       Intent intent = new Intent();
       intent.setClass(this,MortgagePackageListActivity.class);
       intent.putExtra("rece_num", region_number);
       intent.putExtra("rece_depts", getdeptid("dept_id"));
       if (fan_do_mail.isChecked()) {
           intent.putExtra("is_post", 1);
           intent.putExtra("post_num", jan_tv_express_number.getText().toString());
           intent.putExtra("file_path", file_path);
       }else{
           intent.putExtra("is_post", 0);
       }
       intent.putExtra("MPList", (Serializable) MPList);
       startActivityForResult(intent,20);
   }
    
    /**
     * Joins the key of every map flagged "1" with commas, then drops the trailing comma: ids 3 and
     * 7 give "3,7," and then "3,7". With nothing selected, substring(0, -1) throws, and the catch
     * returns "".
     */
    private String getdeptid(String key) {
        try {
            String ret = "";
            for (int i = 0; i < deptList.size(); i++) {
                if("1".equals(CommonUtils.getO(deptList.get(i),"is_selected"))){
                    ret += CommonUtils.getO(deptList.get(i),key)+",";
                }
            }
            return ret.substring(0, ret.length() - 1);
        }catch (Exception e){
            return "";
        }
    }
   
    /**
     * Builds the ";"-joined list the same way and rewrites every deptStrList flag from the maps,
     * so the next opening of the dialog restores this selection. With no selection the result is
     * "".
     */
    private String getdeptName(String key) {
        try {
            String ret = "";
            for (int i = 0; i < deptList.size(); i++) {
                if("1".equals(CommonUtils.getO(deptList.get(i),"is_selected"))){
                    ret += CommonUtils.getO(deptList.get(i),key)+";";
                    deptStrList.set(i,"1");
                }else{
                    deptStrList.set(i,"0");
                }
            }
            return ret.substring(0, ret.length() - 1);
        }catch (Exception e){
            return "";
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 20:
                // 200 means the next screen finished the bill, so this screen reports 200 to its
                // caller and closes without asking.
                if (resultCode == 200) {//提交成功
                    setResult(200);
                    isDialog=false;
                    finish();
                }else if(resultCode == RESULT_OK && data != null) {
                    MPList = (List<Map<String, Object>>) data.getSerializableExtra("MPList");
                }
                break;
            case 0:
                // Permissions are checked again before the picked file is used. Only the first
                // entry of "select_result" is taken, matching the maximum selection count of 1.
                if (resultCode == RESULT_OK && data != null) {
                    boolean result = requestPermissions.checkPermissionAllGranted(this, PermissionsUtils.BaseCameraPermissions);
                    if (!result){
                        requestPermissions.requestPermissions(this,PermissionsUtils.BaseCameraPermissions, PermissionsUtils.codeCamera);
                        return;
                    }
                    selectPath= data.getStringArrayListExtra("select_result");
                    picturePath = selectPath.get(0);
                    // An empty path is treated as no photo; otherwise the preview becomes visible
                    // and the upload starts straight away.
                    if("".equals(picturePath)){
                        setphotobg(false);
                        jan_iv_bill.setVisibility(View.GONE);
                    }else{
                        setphotobg(true);
                        jan_iv_bill.setVisibility(View.VISIBLE);
                        upload();
                    }
                }
                break;
            case 100:
                if (resultCode == RESULT_OK && data != null) {
                    String scanResult = data.getStringExtra("codedContent");
                    jan_tv_express_number.setText(scanResult);
                }
                break;
            case 300:
                // RESULT_OK from the large-photo screen clears both paths, so neither the upload
                // state nor the preview source remains.
                if(resultCode == RESULT_OK){
                    setphotobg(false);
                    jan_iv_bill.setBackground(null);
                    jan_iv_bill.setVisibility(View.GONE);
                    file_path="";
                    picturePath="";
                }
                break;
            default:
                break;
        }
    }

    /**
     * @desection 图片上传
     */
    private void upload(){
        // sum_upload and uploadAttempts are reset before the thread starts, so the progress shows
        // 0/1 and then 1/1. On ret_code "000" the thread stores "ret_data" in file_path and posts
        // 1001; any other result posts 1002.
        sum_upload = 1;
        uploadAttempts = 0;
        showProgress(0);
        new Thread() {
            @Override
            public void run() {
                String json_ss="";
                try {
                    uploadAttempts+=1;
                    json_ss = HttpUtil.uploadFile("/inve/uploadFileToFolder.do", new File(picturePath), "image/jpeg");
                    System.out.println(json_ss+"==========图片路径");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Map<String,Object> json_ret = CommonUtils.handleMsg(json_ss, Map.class);
                if(CommonUtils.getO(json_ret,"ret_code").equals("000")){
                    file_path = CommonUtils.getO(json_ret,"ret_data");
                    Message msg=new Message();
                    msg.obj=uploadAttempts;
                    msg.what=1001;
                    handler.sendMessage(msg);
                }else{
                    Message msg=new Message();
                    msg.what=1002;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission results on to the shared handler object kept by BaseActivity.
        requestPermissionsResult.doRequestPermissionsResult(this,permissions,grantResults,requestCode);
    }

    /**
     * @desection 弹出进度条对话框
     */
    private void showProgress(int progress){
        // The dialog is only configured when newly built; later calls just update the progress.
        if (dialog == null){
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.setMessage("正在上传图片");
        }
        // Percent is progress / sum_upload × 100, so 0 of 1 gives 0 and 1 of 1 gives 100, shown as
        // "1/1".
        float p = (float) progress / sum_upload;
        dialog.setProgress((int) (p * 100.0));
        dialog.setProgressNumberFormat(progress+"/"+sum_upload);
        if (!dialog.isShowing()) dialog.show();
    }

    /**
     * @desection 关闭对话框
     */
    private void dismissDialog(){
        // Nulling the field makes the next showProgress build a fresh dialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
