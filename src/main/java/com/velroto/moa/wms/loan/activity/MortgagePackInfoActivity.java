/*
 * Shows the details of one package, looked up by the crp_unique_identifier in the launching
 * Intent. inItView wires the two print buttons and the upload button, then getMsg posts the
 * identifier to the server. The HTTP callback passes the raw reply to handler as a what-0 Message.
 * handler parses it and calls setMsg with ret_data, and setMsg fills the picture banner, text
 * fields, both list adapters and printer_map, and picks which button bar shows. The scroll
 * listener fades the title bar in over the first 242 pixels, and returning from the upload screen
 * (request 666) closes this screen.
 */
package com.velroto.moa.wms.loan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.velroto.moa.R;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.android.PopUpWindowCallBack;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.http.HttpCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.imageLoaderManager.MyImageLoaderManager;
import com.velroto.moa.util.setPrinter.HDPrinterManager;
import com.velroto.moa.util.setPrinter.commonUtils.HDCommonCallBack;
import com.velroto.moa.util.widget.NoScrollListview;
import com.velroto.moa.wms.loan.adapter.MortgagePackAddressAdapter;
import com.velroto.moa.wms.loan.adapter.MortgagePackInfoProcedureAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 抵押包详情界面
 */
@SuppressLint("NewApi")
public class MortgagePackInfoActivity extends BaseActivity {

    // 个人信息
    @BindView(id = R.id.tv_mp_name)
    private TextView tv_mp_name;

    @BindView(id = R.id.tv_mp_money)
    private TextView tv_mp_money;

    @BindView(id = R.id.tv_mp_term_of_validity)
    private TextView tv_mp_term_of_validity;

    // 贷款详情
    @BindView(id = R.id.tv_mortgage_pack_id)
    private TextView tv_mortgage_pack_id;

    @BindView(id = R.id.tv_mortgage_pack_contract)
    private TextView tv_mortgage_pack_contract;

    @BindView(id = R.id.tv_mortgage_pack_city)
    private TextView tv_mortgage_pack_city;

    @BindView(id = R.id.tv_big)
    private TextView tv_big;

    @BindView(id = R.id.tv_small)
    private TextView tv_small;

    // 底部按钮
    @BindView(id = R.id.tv_mp_printing_one)
    private TextView tv_mp_printing_one;

    @BindView(id = R.id.tv_mp_printing_two)
    private TextView tv_mp_printing_two;
    
    @BindView(id = R.id.tv_mp_image_up_load)
    private TextView tv_mp_image_up_load;

    // 顶部滑动
    @BindView(id = R.id.sl_mp)
    private ScrollView sl_mp;

    @BindView(id = R.id.title)
    private RelativeLayout rl_head_title;

    @BindView(id = R.id.banner)
    private Banner banner;

    @BindView(id = R.id.tv_mp_now)
    private TextView tv_mp_now;

    @BindView(id = R.id.tv_mp_count)
    private TextView tv_mp_count;

    /**
     * These three lists are rebuilt in setMsg in the same order as pic_list. path holds variant
     * "2" image URLs for the banner, info_path holds variant "1" URLs for the full-screen viewer,
     * and title holds each picture's pic_unique_identifier.
     */
    private List<String> path;
    private List<String> info_path;
    private List<String> title;
    private List<Map<String, Object>> pic_list;

    // 抵押信息
    List<Map<String, Object>> address_list = null;
    private MortgagePackAddressAdapter mpa_adapter = null;

    // 审批流程信息
    private MortgagePackInfoProcedureAdapter mpp_adapter = null;

    @BindView(id = R.id.lv_mp_address)
    private NoScrollListview lv_mp_address;

    @BindView(id = R.id.lv_approval_hierarchy_receive)
    private NoScrollListview lv_approval_hierarchy_receive;
    
    @BindView(id = R.id.ll_one_button)
    private LinearLayout ll_one_button;
    @BindView(id = R.id.ll_two_button)
    private LinearLayout ll_two_button;

    private List<Map<String, Object>> procedure_list = null;
    /**
     * Replaced in inItView by the Intent extra. It is sent by getMsg and passed on to
     * MortgagePackMakeActivity.
     */
    private String crp_unique_identifier = "";

    /**
     * setMsg fills this with crp_id, cre_per_name and cre_pledge_mon, and both print buttons hand
     * the same map to HDPrinterManager. A print tapped before the reply arrives uses the map as it
     * stands then.
     */
    private Map<String, Object> printer_map = new HashMap<>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Map<String, Object> map = new HashMap<>();
                map = CommonUtils.handleMsg(msg.obj.toString(), Map.class);
                // Only ret_code "000" counts as success; any other code shows the server's ret_msg
                // instead of filling the page.
                if (CommonUtils.getO(map, "ret_code").equals("000")) {
                    setMsg((Map<String, Object>) map.get("ret_data"));
                } else {
                    showToast_Bottom(CommonUtils.getO(map, "ret_msg"));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inItView();
        sl_mp.setOnScrollChangeListener(new View.OnScrollChangeListener() {

            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
                    int oldScrollY) {
                // At the top of the page the title bar keeps its color but is fully transparent,
                // so the banner shows through.
                if (scrollY <= 0) {
                    rl_head_title
                            .setBackgroundColor(getResources().getColor(R.color.font_blue));
                    rl_head_title.getBackground().setAlpha(0);
                } else if (scrollY > 0 && scrollY <= 242) {
                    rl_head_title
                            .setBackgroundColor(getResources().getColor(R.color.font_blue));
                    // Fades the header in as the page scrolls. For example, scrollY 121 gives f =
                    // 0.5 and alpha 127, and scrollY 242 gives the full 255. Offsets above 242
                    // keep the full 255.
                    float f = scrollY / 242F;
                    int a = (int) (f * 255);
                    rl_head_title.getBackground().setAlpha(a);
                } else {
                    rl_head_title
                            .setBackgroundColor(getResources().getColor(R.color.font_blue));
                    rl_head_title.getBackground().setAlpha(255);
                }
            }
        });
    }

    private void inItView() {
        setTitle("查看详情");
        // getStringExtra gives null when the launcher did not set this extra, replacing the ""
        // default.
        crp_unique_identifier = getIntent().getStringExtra("crp_unique_identifier");
        tv_mp_printing_one.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // When CommonUtils.filter() returns true the click is ignored.
                if (CommonUtils.filter()) {
                    return;
                }
                // The printer manager reports its connection state through onConnSateType. Type 0
                // asks the user to connect a Bluetooth printer, a selection of 0 opens printer
                // setup through setPrinter, and any other selection does nothing.
                HDPrinterManager.getInstance(MortgagePackInfoActivity.this).printer(printer_map,
                        new HDCommonCallBack() {

                            @Override
                            public void onConnSateType(int type) {
                                if (type == 0) {
                                    showDialogTwoButtonNotipMP(v.getContext(), "MOA需连接蓝牙打印设备?",
                                            "去连接", "拒绝", new PopUpWindowCallBack() {

                                                @Override
                                                public void select(int select) {
                                                    if (select == 0) {
                                                        HDPrinterManager.getInstance(v.getContext())
                                                                .setPrinter();
                                                    }
                                                }
                                            });
                                }
                            }
                        });
            }
        });
        // Same handler as the first print button, with the same printer_map. Both buttons share
        // one action.
        tv_mp_printing_two.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (CommonUtils.filter()) {
                    return;
                }
                HDPrinterManager.getInstance(MortgagePackInfoActivity.this).printer(printer_map,
                        new HDCommonCallBack() {

                            @Override
                            public void onConnSateType(int type) {
                                if (type == 0) {
                                    showDialogTwoButtonNotipMP(v.getContext(), "MOA需连接蓝牙打印设备?",
                                            "去连接", "拒绝", new PopUpWindowCallBack() {

                                                @Override
                                                public void select(int select) {
                                                    if (select == 0) {
                                                        HDPrinterManager.getInstance(v.getContext())
                                                                .setPrinter();
                                                    }
                                                }
                                            });
                                }
                            }
                        });
            }
        });
        tv_mp_image_up_load.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonUtils.filter()) {
                    return;
                }
                // Opens the package-making screen for the same identifier with isback "0", under
                // request code 666. onActivityResult closes this screen for that code.
                Intent intent = new Intent();
                intent.putExtra("crp_unique_identifier", crp_unique_identifier);
                intent.putExtra("isback", "0");
                intent.setClass(MortgagePackInfoActivity.this, MortgagePackMakeActivity.class);
                startActivityForResult(intent, 666);
            }
        });
        // Called last, after every listener is set, so the reply finds the buttons ready.
        getMsg();
    }

    /**
     * Fills the whole page from ret_data. It is called once per successful reply and builds new
     * lists and adapters on each call.
     */
    private void setMsg(Map<String, Object> map) {
        //banner
        pic_list = (List<Map<String, Object>>) map.get("pictureList");
        // A missing pictureList becomes an empty list, so the loop runs zero times and the counter
        // shows "0".
        if (pic_list == null) {
            pic_list = new ArrayList<>();
        }
        path = new ArrayList<>();
        info_path = new ArrayList<>();
        title = new ArrayList<>();
        // With three pictures, title and path each get three entries in pic_list order, and
        // tv_mp_count shows "3".
        for (int i = 0; i < pic_list.size(); i++) {
            title.add(CommonUtils.getO(pic_list.get(i), "pic_unique_identifier") );
            String tPath = CommonUtils.getO(pic_list.get(i), "pic_address");
            // The banner loads variant "2" URLs, while the click handler below builds variant "1"
            // URLs of the same addresses for the viewer.
            String panthe = HttpUtil.getIFCImageUrlWithPath(tPath, "2");
            path.add(panthe);
        }
        // The page counter starts at "1"; onPageSelected overwrites it as the user swipes.
        tv_mp_now.setText("1");
        tv_mp_count.setText(pic_list.size()+"");
        if (pic_list.size() > 0 && pic_list != null) {
            banner.setBannerStyle(0);
            banner.setImageLoader(new MyLoader());
            banner.setBannerAnimation(Transformer.Default);

            banner.setBannerTitles(title);
            // With auto-play on, the banner advances every 3000 ms.
            banner.setDelayTime(3000);
            banner.isAutoPlay(true);
            banner.setImages(path);
            // A click rebuilds info_path and opens MortgagePackLookBannerActivity. It passes the
            // zero-based position, the picture count and the URL list as strings and a
            // Serializable. For example, tapping the second of three pictures sends now "1" and
            // count "3".
            banner.setOnBannerListener(new OnBannerListener() {

                @Override
                public void OnBannerClick(int position) {
                    if (!CommonUtils.filter()) {
                        info_path.clear();
                        for (int i = 0; i < pic_list.size(); i++) {
                            title.add(CommonUtils.getO(pic_list.get(i), "pic_unique_identifier") );
                            String tPath = CommonUtils.getO(pic_list.get(i), "pic_address");
                            String panthe = HttpUtil.getIFCImageUrlWithPath(tPath, "1");
                            info_path.add(panthe);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("now", "" + position);
                        intent.putExtra("count", "" + pic_list.size() + "");
                        intent.putExtra("path", (Serializable) info_path);
                        intent.setClass(MortgagePackInfoActivity.this,
                                MortgagePackLookBannerActivity.class);
                        startActivity(intent);
                    }
                }
            });
            banner.start();
            // The banner reports zero-based positions, so position 0 shows "1" and position 2
            // shows "3".
            banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    tv_mp_now.setText("" + (position + 1));
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        // Only these three fields are copied for printing, and they overwrite any values from an
        // earlier reply.
        printer_map.put("crp_id", CommonUtils.getO(map, "crp_id"));
        printer_map.put("cre_per_name", CommonUtils.getO(map, "cre_per_name"));
        printer_map.put("cre_pledge_mon", CommonUtils.getO(map, "cre_pledge_mon"));

        tv_mp_name.setText(CommonUtils.getO(map, "cre_per_name"));

        tv_mp_money.setText(CommonUtils.getO(map, "cre_pledge_mon"));

        // The validity period is shown as the start date, "至", then the end date.
        tv_mp_term_of_validity.setText(CommonUtils.getO(map, "other_start_date") + "至"
                + CommonUtils.getO(map, "other_end_date"));

        tv_mortgage_pack_id.setText(CommonUtils.getO(map, "cre_per_card_id"));

        // With more than one "、"-separated contract, the first one is marked as main. For "A、B、C",
        // s2 is [A, B, C], and s4 grows to "、B、C、". The substring drops the last "、", giving
        // "A（主抵）、B、C" with the marker in red. A value without "、", such as "A", splits to one
        // element and is shown as it is.
        String s = CommonUtils.getO(map, "protocol_id_year_nums");
        String s2[] = s.split("、");
        if (s2.length <= 1) {
            tv_mortgage_pack_contract.setText(s);
        } else {
            String s3 = s2[0];
            String s4 = "、";
            for (int i = 0; i < s2.length; i++) {
                if (i > 0) {
                    s4 = s4 + s2[i] + "、";
                }
            }
            String s5 = s3 + "（主抵）" + s4.substring(0, s4.length() - 1);

            tv_mortgage_pack_contract.setText(getSpannableTextColor(this, s5, "（主抵）"));
        }

        tv_mortgage_pack_city.setText(CommonUtils.getO(map, "loca_num"));

        tv_big.setText(CommonUtils.getO(map, "product_top_type_name"));
        tv_small.setText(CommonUtils.getO(map, "product_sub_type_name"));

        // The houseList and flow_info lists from the reply go straight to new adapters each time
        // setMsg runs.
        address_list = (List<Map<String, Object>>) map.get("houseList");
        mpa_adapter = new MortgagePackAddressAdapter(this, address_list);
        lv_mp_address.setAdapter(mpa_adapter);

        procedure_list = (List<Map<String, Object>>) map.get("flow_info");
        mpp_adapter = new MortgagePackInfoProcedureAdapter(this, procedure_list);
        lv_approval_hierarchy_receive.setAdapter(mpp_adapter);
        // is_back "0" shows the one-button bar and "1" shows the two-button bar. Any other value
        // leaves both bars as the layout or an earlier reply set them.
        String is_back = CommonUtils.getO(map, "is_back");
        if("0".equals(is_back)){
            ll_one_button.setVisibility(View.VISIBLE);
            ll_two_button.setVisibility(View.GONE);
        } else if ("1".equals(is_back)){
            ll_one_button.setVisibility(View.GONE);
            ll_two_button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the package details. Only onSuccess is overridden here. Its return_msg string is
     * forwarded through handler, so parsing and view updates happen in handleMessage.
     */
    private void getMsg() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("crp_unique_identifier", crp_unique_identifier);

        HttpUtil.asyncGetMsg("/ifcm/getMortgageClaimPackageInfo.do", this, param,
                new HttpCallbackImpl() {

                    @Override
                    public void onSuccess(Map<String, Object> it) {
                        String return_msg = (String) it.get("return_msg");
                        Message msg = new Message();
                        msg.obj = return_msg;
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_mortgage_pack_info;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result for request 666 closes this screen, whatever resultCode the upload screen
        // returns.
        if (requestCode == 666) {
            finish();
        }
    }

    /**
     * Colors only the first occurrence of inputStr in red and returns the text unchanged when it
     * is absent. For "A（主抵）、B", start is 1 and end is 5. SPAN_EXCLUSIVE_INCLUSIVE also extends the
     * color to text later inserted at the span's end.
     */
    public static SpannableStringBuilder getSpannableTextColor(Context context, String str,
            String inputStr) {
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        if (str.contains(inputStr)) {
            int start = str.indexOf(inputStr);
            int end = start + inputStr.length();
            // 设置该段文本颜色
            style.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(R.color.font_red)),
                    start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return style;
    }

    /**
     * The banner calls displayImage for each entry of path, so each path object is the URL string
     * built in setMsg.
     */
    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            MyImageLoaderManager.getInstance(context).loadDisplayImage((String) path, imageView);
        }
    }
}
