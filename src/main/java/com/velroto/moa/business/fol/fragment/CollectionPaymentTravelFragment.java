/*
 * Shows one travel-expense bill for the step where a payment is confirmed after it has been
 * received, and lets the user pick the confirmation date. onCreateView binds the widgets and
 * onActivityCreated attaches listeners; the host then calls refesh, which reads the bill from
 * CollectionPaymentTravelActivity.mp_map and fills five sections in turn: the confirmation row,
 * bill info, trip summary, an expense-detail pager, the payee card and attachments. The pager
 * keeps views, trip_detailList and trip_position in step, and each detail map carries a measured
 * "height" that sizes the pager. Detail edits, additions and the date pick come back through
 * onActivityResult, and getmap hands the confirmed date and amount back to the host.
 */
package com.velroto.moa.business.fol.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.fol.activity.CollectionPaymentTravelActivity;
import com.velroto.moa.business.fol.activity.TRExpenseDetailsActivity;
import com.velroto.moa.business.fol.adapter.EnclosureAdapter;
import com.velroto.moa.business.fol.adapter.TRExpenseDetailsTagAdapter;
import com.velroto.moa.business.fol.util.FomatEditText;
import com.velroto.moa.common.activity.SelectSingleDateActivity;
import com.velroto.moa.thirdLib.HorizontalListView;
import com.velroto.moa.thirdLib.NoScrollListView;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.http.HttpStreamCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.wms.loan.bean.ImageDemo.ImagePagerActivity;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 差旅费 收款后支付
 *
 */
public class CollectionPaymentTravelFragment extends Fragment {

    //扩展文本框
    private ScrollView scroll;
    /**
     * time and je are the labels of the date and amount rows and are greyed once the bill is
     * complete; star1, star2 and arr_hkrq are shown only while the date can still be chosen.
     */
    private TextView tv_tip,time,star1,tv_time,arr_hkrq,je,star2;
    private RelativeLayout rl_rq; //选择日期
    private EditText et_money; //金额

    //单据信息
    private TextView tv_data,tv_name,tv_dept,tv_duties;

    //出差摘要
    private TextView fatr_ccsy,tv_txy,tv_2level,tv_qzr,tv_ccts,tv_djs;

    //费用明细
    private LinearLayout fatr_add,ll_fymx;
    private HorizontalListView fatr_hListView;
    private ViewPager fatr_viewpager;
    private TextView tv_hjje;

    //收款人信息
    private RelativeLayout flpm_rl_onclick;
    private LinearLayout flpm_ll_details;
    private TextView flpm_cb_arrow;

    private LinearLayout fllm_ll_details;
    private TextView fllm_tv_details;
    private CheckBox fllm_cb_details;

    //附件信息
    private TextView flua_scfj;
    private NoScrollListView flua_list;

    //入账账户:
    private EditText flpm_ylh,flpm_sszh,flpm_skyh,flpm_city,flpm_province,flpm_skr;
    private FomatEditText flpm_skzh;
    private TextView flpm_cb_card,flpm_cb_newcard,flpm_arrow_province,flpm_arrow_city,flpm_arrow_ylh;

    /**
     * refesh fills init_date, start_date and end_date with getdate; they are passed to the date
     * picker as its initial value and range. is_complete "0" means the date can still be picked.
     */
    private String init_date,start_date="",end_date="",is_complete="";

    /**
     * Stays null until refesh copies CollectionPaymentTravelActivity.mp_map, so every setter that
     * reads it must run after that copy.
     */
    private Map<String, Object> map=null;
    private TRExpenseDetailsTagAdapter tagAdapter=null;
    /**
     * Comma-joined personnel_id values of the trip members, built by setFeedbackList in the same
     * order as the names shown in tv_txy.
     */
    private String business_trip_users;
    int status=1;
    /**
     * One map per expense-detail page, at the same index as its page in views; getItemView adds a
     * "height" entry to each map.
     */
    private List<Map<String, Object>> trip_detailList = new ArrayList<Map<String,Object>>();
    /**
     * Held by this fragment instance and replaced on each InitViewPager call.
     */
    private List<View> views;
    /**
     * Index of the page shown in fatr_viewpager. It is kept when the pager is rebuilt and is moved
     * by page swipes, deletions and additions.
     */
    private int trip_position=0;
    /**
     * Replaced rather than updated after a delete or an edit, so the pager drops the page views it
     * holds.
     */
    private MyViewPagerAdapter myViewPagerAdapter;
    /**
     * Trip members from business_trip_users_list; setinitView replaces a null value with an empty
     * list.
     */
    List<Map<String, Object>> feedbackList=new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> protocol_list=new ArrayList<Map<String,Object>>();

    /**
     * Message 111 scrolls the page to the bottom. It is posted rather than run directly, so it
     * runs after the click handling that changed visibility has returned. Message 1 opens the
     * attachment file at the path it carries.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 111) {
                scroll.fullScroll(ScrollView.FOCUS_DOWN);
            } else if (msg.what == 1) {
                CommonUtils.getIntentForOpenFile(getActivity(), new File(msg.obj + ""));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_collection_payment_travel,
                container, false);
        // Every widget field is bound here, so onActivityCreated and refesh, which dereference
        // them, must not run before this.
        scroll=(ScrollView) view.findViewById(R.id.scroll);
        tv_tip=(TextView) view.findViewById(R.id.tv_tip);
        rl_rq = (RelativeLayout) view.findViewById(R.id.rl_rq);
        time = (TextView) view.findViewById(R.id.time);
        star1 = (TextView) view.findViewById(R.id.star1);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        arr_hkrq = (TextView) view.findViewById(R.id.arr_hkrq);
        je = (TextView) view.findViewById(R.id.je);
        star2 = (TextView) view.findViewById(R.id.star2);
        et_money = (EditText) view.findViewById(R.id.et_money);

        tv_data=(TextView) view.findViewById(R.id.tv_data);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_dept = (TextView) view.findViewById(R.id.tv_dept);
        tv_duties=(TextView) view.findViewById(R.id.tv_duties);

        fatr_ccsy=(TextView) view.findViewById(R.id.fatr_ccsy);
        tv_txy=(TextView) view.findViewById(R.id.tv_txy);
        tv_2level=(TextView) view.findViewById(R.id.tv_2level);
        tv_qzr=(TextView) view.findViewById(R.id.tv_qzr);
        tv_ccts=(TextView) view.findViewById(R.id.tv_ccts);
        tv_djs=(TextView) view.findViewById(R.id.tv_djs);
        
        fatr_add=(LinearLayout) view.findViewById(R.id.fatr_add);
        ll_fymx=(LinearLayout) view.findViewById(R.id.ll_fymx);
        fatr_hListView = (HorizontalListView)view.findViewById(R.id.fatr_hListView);
        fatr_viewpager=(ViewPager) view.findViewById(R.id.fatr_viewpager);
        tv_hjje=(TextView) view.findViewById(R.id.tv_hjje);

        flpm_rl_onclick=(RelativeLayout) view.findViewById(R.id.flpm_rl_onclick);
        flpm_ll_details=(LinearLayout) view.findViewById(R.id.flpm_ll_details);
        flpm_cb_arrow=(TextView) view.findViewById(R.id.flpm_cb_arrow);

        fllm_ll_details=(LinearLayout) view.findViewById(R.id.fllm_ll_details);
        fllm_tv_details=(TextView) view.findViewById(R.id.fllm_tv_details);
        fllm_cb_details=(CheckBox) view.findViewById(R.id.fllm_cb_details);

        flua_scfj=(TextView) view.findViewById(R.id.flua_scfj);
        flua_list=(NoScrollListView) view.findViewById(R.id.flua_list);

        flpm_ylh=(EditText) view.findViewById(R.id.flpm_ylh);
        flpm_sszh=(EditText) view.findViewById(R.id.flpm_sszh);
        flpm_skyh=(EditText) view.findViewById(R.id.flpm_skyh);
        flpm_city=(EditText) view.findViewById(R.id.flpm_city);
        flpm_province=(EditText) view.findViewById(R.id.flpm_province);
        flpm_skzh=(FomatEditText) view.findViewById(R.id.flpm_skzh);
        flpm_skr=(EditText) view.findViewById(R.id.flpm_skr);
        flpm_cb_card=(TextView) view.findViewById(R.id.flpm_cb_card);
        flpm_cb_newcard=(TextView) view.findViewById(R.id.flpm_cb_newcard);
        flpm_arrow_province=(TextView) view.findViewById(R.id.flpm_arrow_province);
        flpm_arrow_city=(TextView) view.findViewById(R.id.flpm_arrow_city);
        flpm_arrow_ylh=(TextView) view.findViewById(R.id.flpm_arrow_ylh);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rl_rq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When CommonUtils.filter() returns true the click is dropped and no picker opens.
                if (CommonUtils.filter()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), SelectSingleDateActivity.class);
                // The range spans 50 years either side of today (see getdate), and init_date makes
                // the picker open on the date chosen last time.
                intent.putExtra("start_date", start_date);
                intent.putExtra("end_date", end_date);
                intent.putExtra("init_date", init_date);
                // Request code 100 is handled in onActivityResult, which accepts the picked date
                // only with resultCode 0.
                startActivityForResult(intent, 100);
            }
        });
        
        // Caps the amount at two decimals and tidies leading zeros. setText in setView also fires
        // this watcher, so formatted server amounts pass through these rules too.
        et_money.addTextChangedListener(new TextWatcher() {
            @SuppressLint("NewApi")
			@Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s.toString().contains(".")) {
                    // Counts the digits after the point, e.g. "12.345" has 3, so it is cut to
                    // "12.34" and the cursor moved to the end. The nested setText re-enters this
                    // watcher with the shortened text, which then passes.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        et_money.setText(s);
                        et_money.setSelection(s.length());
                    }
                }
                // A lone "." clears the field; the reassignment of s only changes the local value,
                // and the setText("") is what the user sees.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    et_money.setText("");
                }
                // A leading zero followed by anything but a decimal point is cut back to "0", e.g.
                // "05" becomes "0".
                if (s.toString().startsWith("0") && !s.toString().startsWith("0.")
                        && s.toString().trim().length() > 1) {
                    et_money.setText(s.subSequence(0, 1));
                    et_money.setSelection(1);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //收款人信息点击事件
        flpm_rl_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the payee details and swaps the arrow drawable. Both branches post
                // message 111, so the page scrolls to the bottom after the layout has changed.
                if (flpm_ll_details.getVisibility() == View.VISIBLE) {
                    flpm_cb_arrow.setBackgroundResource(R.drawable.arrow_close);
                    flpm_ll_details.setVisibility(View.GONE);
                    handler.sendEmptyMessage(111);
                } else {
                    flpm_cb_arrow.setBackgroundResource(R.drawable.arrow_open);
                    flpm_ll_details.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(111);

                }
            }

        });

        // Hides the add-detail entry on this page.
        fatr_add.setVisibility(View.GONE);
    }

    /**
     * Entry point for the host and must run after onActivityCreated. setView and setinitView need
     * map, and cardList and list_path are read before switchCard and the attachment listener use
     * them.
     */
    public void refesh(String is_complete){
        map = CollectionPaymentTravelActivity.mp_map;
        this.is_complete=is_complete;
        init_date=getdate(1);
        start_date=getdate(2);
        end_date=getdate(3);
        setView();
        setinitView();
        // Unchecked casts of server lists; a missing key gives null, which switchCard treats like
        // an empty card list.
        cardList =(List<Map<String, Object>>) map.get("collection_information_list");
        list_path=(List<Map<String, Object>>) map.get("img_List");
        setCusInfo();
        switchCard();
        setEnclosure();
    }

    /**
     * confirm_date is taken from the visible tv_time text, either the picked date or the stored
     * one. confirm_amount comes from map rather than from et_money.
     */
    public Map<String,Object> getmap(){
        Map<String,Object> maps=new HashMap<String,Object>();
        maps.put("confirm_date", tv_time.getText().toString());
        maps.put("confirm_amount", CommonUtils.getO(map,"confirm_amount"));
        return maps;
    }

    private void setView() {

        // Only "0" enables the date row; any other value, including "", shows the stored
        // confirm_date read-only. The amount field is disabled in both cases, and in the "0" case
        // tv_time keeps its layout text until a date is picked.
        if("0".equals(is_complete)){
            rl_rq.setEnabled(true);
            et_money.setEnabled(false);
            et_money.setText(CommonUtils.m4(CommonUtils.getO(map,"confirm_amount")));
            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.VISIBLE);
            arr_hkrq.setVisibility(View.VISIBLE);
            }else{
            time.setTextColor(getActivity().getResources().getColor(R.color.font_gray));
            je.setTextColor(getActivity().getResources().getColor(R.color.font_gray));
            tv_time.setText(CommonUtils.getO(map,"confirm_date"));
            et_money.setText(CommonUtils.m4(CommonUtils.getO(map,"confirm_amount")));
            rl_rq.setEnabled(false);
            et_money.setEnabled(false);
            star1.setVisibility(View.GONE);
            star2.setVisibility(View.GONE);
            arr_hkrq.setVisibility(View.GONE);
        }
        //设置单据信息
        tv_data.setText(CommonUtils.getO(map,"apply_date"));
        tv_name.setText(CommonUtils.getO(map,"apply_user_name"));
        // Shown as parent department, a dash, then department.
        tv_dept.setText(CommonUtils.getO(map,"apply_user_pdeptname")+"-"+
                CommonUtils.getO(map,"apply_user_deptname"));
        tv_duties.setText(CommonUtils.getO(map,"apply_user_postname"));
    }

    private void setinitView() {
        // May be null when the key is absent; the else branch below replaces it with an empty list
        // so that a later add through request 501 has a list to append to.
        trip_detailList = (List<Map<String, Object>>) map.get("trip_detailList");
        fatr_ccsy.setText(CommonUtils.getO(map,"bill_cause"));
        feedbackList=(List<Map<String, Object>>) map.get("business_trip_users_list");
        // setFeedbackList runs only for a non-empty list, so tv_txy and tv_2level keep their
        // layout visibility otherwise.
        if (feedbackList != null && feedbackList.size() > 0){
           setFeedbackList();
        } else {
            feedbackList= new ArrayList<Map<String, Object>>();
        }
        // Start and end dates are placed on two lines in one view.
        tv_qzr.setText(CommonUtils.getO(map,"business_trip_startdate")+"\n"+CommonUtils.getO(map,"business_trip_enddate"));
        tv_ccts.setText(CommonUtils.getO(map,"business_trip_days_total"));
        tv_djs.setText(CommonUtils.getO(map,"business_trip_bill"));

        // The detail section is made visible only when there is at least one detail. The pager is
        // built first, then the tag strip, then the total.
        if (trip_detailList != null && trip_detailList.size() > 0) {
            ll_fymx.setVisibility(View.VISIBLE);
            InitViewPager();
            setTagAdapter();
            tv_hjje.setText("￥"+getAmount());
        } else {
            trip_detailList = new ArrayList<Map<String, Object>>();
        }
    }
    /**
     * Joins members as "name shortcode" pairs and their ids with commas, e.g. two members give "A
     * 01,B 02" and "11,12". tv_txy is measured at screen width minus 20dp, and more than two lines
     * reveals fllm_ll_details.
     */
    private void setFeedbackList() {
        StringBuffer sb = new StringBuffer();
        StringBuffer sb1 = new StringBuffer();
        for (int i = 0; i < feedbackList.size(); i++) {
            if (i != 0) {
                sb.append(",");
                sb1.append(",");
            }
            sb.append(feedbackList.get(i).get("personnel_name") + " "
                    + feedbackList.get(i).get("personnel_shortcode"));
            sb1.append(feedbackList.get(i).get("personnel_id"));
        }
        if(!"".equals(sb.toString())){
            tv_txy.setVisibility(View.VISIBLE);
            tv_2level.setVisibility(View.VISIBLE);
            tv_txy.setText(sb.toString());
        }else{
            tv_txy.setText("");
            tv_txy.setVisibility(View.GONE);
            tv_2level.setVisibility(View.GONE);
        }
        business_trip_users=sb1.toString();
        // Example: a 1080px screen at density 3.0 gives 1080 - 60 = 1020px for the line count.
        int width1=CommonUtils.getScreenWidth(getActivity())-dip2px(20f);
        int lines=CommonUtils.getTextViewLines(tv_txy, width1);
        if(lines>2){
            fllm_ll_details.setVisibility(View.VISIBLE);
        }else{
            fllm_ll_details.setVisibility(View.GONE);
        }
    }
    
    /**
     * Returns a zero-padded yyyy-MM-dd date: 1 gives today, 2 the same day 50 years back, 3 the
     * same day 50 years ahead, and any other value "". Calendar.MONTH counts from 0, hence the +1;
     * month 3 and day 7 become "03" and "07".
     */
    public static String getdate(int s) {
        String date = "";
        String y = "";
        String m = "";
        String d = "";
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        if (month < 10) {
            m = "0" + month;
        } else {
            m = month + "";
        }
        if (day < 10) {
            d = "0" + day;
        } else {
            d = day + "";
        }

        switch (s) {
            case 1:
                date = year + "-" + m + "-" + d;
                break;
            case 2:
                y = (year - 50) + "";
                date = y + "-" + m + "-" + d;
                break;
            case 3:
                y = (year + 50) + "";
                date = y + "-" + m + "-" + d;
                break;
        }
        return date;
    }
    
    /**
     * Rounds to the nearest pixel: 20dp at density 2.0 gives 20 * 2 + 0.5 = 40.5, truncated to 40.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    
    /**
     * Sums total_cost over all entries as a double (an empty total_cost counts as 0) and formats
     * the result with m4.
     */
    private String getAmount() {
        double amount=0;
        for (int i = 0; i < trip_detailList.size(); i++) {
            String cost_text = CommonUtils.getO(trip_detailList.get(i), "total_cost");
            // Example: costs "100", "" and "20.5" sum to 120.5. Any non-empty text that is not a
            // number makes Double.valueOf throw NumberFormatException.
            amount+="".equals(cost_text) ? 0 : Double.valueOf(cost_text) ;
        }
        
        // The double is turned into text with Double.toString, e.g. 120.5 becomes "120.5", before
        // m4 formats it.
        return CommonUtils.m4(amount+"");
    }
    /**
     * Builds one page per detail. getItemView writes each page's measured height into its map,
     * which setHeight then reads, so the pages must be built before the height is set.
     * trip_position keeps its old value, so after a rebuild it must still be a valid index.
     */
    public void InitViewPager() {
        
        views = new ArrayList<View>();
        for (int i = 0; i < trip_detailList.size(); i++) {
            views.add(getItemView(trip_detailList.get(i), i));
        }
        myViewPagerAdapter=new MyViewPagerAdapter(views);
        fatr_viewpager.setAdapter(myViewPagerAdapter);
        // ViewPager does not size itself to its pages, so the height of the current page is
        // applied explicitly here and on each page change.
        setHeight(trip_position);
        fatr_viewpager.setCurrentItem(trip_position);
        fatr_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }
            
            @Override
            public void onPageSelected(int arg0) {
                // A swipe updates the shared position, resizes the pager to the new page and moves
                // the tag strip marker.
                trip_position=arg0;
                setHeight(arg0);
                setTagAdapter();
            }
        });
    }

    /**
     * Inflates one detail card and fills it from the detail map; position is where the map sits in
     * trip_detailList. The rl_edit row is hidden on this page.
     */
    private View getItemView(final Map<String, Object> map,final int position) {
        
        getActivity().getLayoutInflater();
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.fol_view_expense_details_tr, null);
        
        TextView fved_fy1=(TextView) view.findViewById(R.id.fved_fy1);//长途交通费
        TextView fved_fy2=(TextView) view.findViewById(R.id.fved_start_city);//城市区间
        TextView fved_fy3=(TextView) view.findViewById(R.id.fved_end_city);//城市区
        TextView fved_fy4=(TextView) view.findViewById(R.id.fved_date);//日期
        TextView fved_fy5=(TextView) view.findViewById(R.id.fved_days);//天数
        TextView fved_fy6=(TextView) view.findViewById(R.id.fved_fy2);//本地
        TextView fved_fy7=(TextView) view.findViewById(R.id.fved_fy3);//住宿
        TextView fved_fy8=(TextView) view.findViewById(R.id.fved_fy4);//伙食
        TextView fved_fy9=(TextView) view.findViewById(R.id.fved_fy5);//其他
        TextView fved_fy10=(TextView) view.findViewById(R.id.fved_all_amount);//合计
        
        TextView fved_edit=(TextView) view.findViewById(R.id.fved_bj);
        TextView fved_delect=(TextView) view.findViewById(R.id.fved_delect);
        
        RelativeLayout fved_rl2=(RelativeLayout) view.findViewById(R.id.fved_rl2);
        RelativeLayout fved_rl3=(RelativeLayout) view.findViewById(R.id.fved_rl3);
        RelativeLayout fved_rl4=(RelativeLayout) view.findViewById(R.id.fved_rl4);
        RelativeLayout fved_rl5=(RelativeLayout) view.findViewById(R.id.fved_rl5);
        RelativeLayout  rl_edit=(RelativeLayout) view.findViewById(R.id.rl_edit);
        
        rl_edit.setVisibility(View.GONE);
        
        // Each amount is shown as "￥" plus the formatted value, and a missing amount is shown as
        // ￥0.00.
        setVisible(fved_fy1,CommonUtils.getO(map,"longDistance_cost"));
        setVisible(fved_fy6,CommonUtils.getO(map,"city_cost"));
        setVisible(fved_fy7,CommonUtils.getO(map,"hotel_cost"));
        setVisible(fved_fy8,CommonUtils.getO(map,"meals_cost"));
        setVisible(fved_fy9,CommonUtils.getO(map,"other_cost"));

        setVisible(fved_fy10, CommonUtils.getO(map,"total_cost"));
        fved_fy2.setText(CommonUtils.getO(map,"start_address"));
        fved_fy3.setText(CommonUtils.getO(map,"end_address"));
        fved_fy4.setText(CommonUtils.getO(map,"business_trip_date"));
        // The trip day count is shown with the 天 (day) suffix.
        fved_fy5.setText(CommonUtils.getO(map,"business_trip_days")+"天");
        
        // measure(0, 0) uses UNSPECIFIED specs and yields the card's natural height. It is stored
        // in the map itself, so the "height" entry also travels in detailsMap to the edit screen.
        view.measure(0, 0);
        map.put("height", view.getMeasuredHeight());
        trip_detailList.set(position, map);
        fved_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(),TRExpenseDetailsActivity.class);
                // Sends the detail map to the edit screen. Request 502 writes the result back at
                // trip_position.
                intent.putExtra("detailsMap",(Serializable) trip_detailList.get(position));
                startActivityForResult(intent, 502);
            }
        });
        fved_delect.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Removes the page and its detail at trip_position, the page currently shown. The
                // view then steps back one page unless it was on the first, and a new adapter
                // forces the pager to rebuild its pages.
                views.remove(trip_position);
                trip_detailList.remove(trip_position);
                if(views.size()==0){
                    // With no details left the section is hidden, and the total below becomes the
                    // formatted value of 0.
                    ll_fymx.setVisibility(View.GONE);
                }else{
                    if(trip_position!=0){
                        trip_position=trip_position-1;
                    }
                    myViewPagerAdapter=new MyViewPagerAdapter(views);
                    fatr_viewpager.setAdapter(myViewPagerAdapter);
                    fatr_viewpager.setCurrentItem(trip_position);
                    setTagAdapter();
                }
                tv_hjje.setText("￥"+getAmount());
            }
        });
        return view;
    }
    /**
     * The strip adapter is created once and afterwards only receives the current position and
     * detail count. It therefore outlives later refesh calls.
     */
    private void setTagAdapter() {
        if(tagAdapter==null){
            tagAdapter=new TRExpenseDetailsTagAdapter(getActivity(),trip_position,trip_detailList.size());
            fatr_hListView.setAdapter(tagAdapter);
        }else{
            tagAdapter.setData(trip_position,trip_detailList.size());
        }
        
    }
    /**
     * Formats an amount as "￥" followed by m4's output, and shows "￥0.00" for an empty value.
     */
    private void setVisible(TextView tv,String money){
        if("".equals(money)){
            tv.setText("￥0.00");
        }else{
            tv.setText("￥"+CommonUtils.m4(money));
        }
    }
    /**
     * Reads the "height" that getItemView stored, so position must refer to a detail whose page
     * was built; without the entry Integer.valueOf throws.
     */
    private void setHeight(int position) {
            int height=Integer.valueOf(CommonUtils.getO(trip_detailList.get(position), "height"));
            ViewGroup.LayoutParams params=fatr_viewpager.getLayoutParams();
            params.height=height;
            fatr_viewpager.setLayoutParams(params);
            fatr_viewpager.requestLayout();
        
    }
    /**
     * Pages come from a ready-made view list. instantiateItem adds the stored view and returns
     * that same view as the key, which isViewFromObject compares by identity. destroyItem removes
     * the view again so it can be re-added later.
     */
    public class MyViewPagerAdapter extends PagerAdapter{

        private List<View> views;
        public MyViewPagerAdapter(List<View> views) {
            this.views=views;
        }
        /**
         * Used when a page is appended; notifyDataSetChanged makes the pager read the new count.
         */
        public void setData(List<View> views) {
            this.views = views;
            this.notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return views.size();
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0==arg1;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = views.get(position);
            container.addView(v);
            
            return v;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Request 100 returns a picked date with resultCode 0. Requests 501 (add) and 502 (edit)
     * return a detailsMap with resultCode 5.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 100 && resultCode == 0){
            if(data!=null){
                init_date = data.getStringExtra("init_date");//被选中的日期
                tv_time.setText(init_date);
            }
        }

        if(resultCode==5&&data!=null){
            if(requestCode==501){
                ll_fymx.setVisibility(View.VISIBLE);
                Map<String, Object> map =(Map<String, Object>) data.getSerializableExtra("detailsMap");
                trip_detailList.add(map);
                // With no adapter yet, the pager is built from the whole list; otherwise only the
                // new page is appended and shown.
                if(myViewPagerAdapter==null){
                    InitViewPager();
                    setTagAdapter();
                }else{
                    // The new detail is the last entry, e.g. with three details trip_position
                    // becomes 2. setTagAdapter uses only the list size, which already includes it.
                    trip_position=trip_detailList.size()-1;
                    setTagAdapter();
                    views.add(getItemView(map, trip_position));
                    myViewPagerAdapter.setData(views);
                    fatr_viewpager.setCurrentItem(trip_position);
                }
            }else if(requestCode==502){
                Map<String, Object> map =(Map<String, Object>) data.getSerializableExtra("detailsMap");
                // Replaces the edited detail and its page. A new adapter is set because the
                // default getItemPosition keeps existing pages, so notifyDataSetChanged alone
                // would leave the old card on screen.
                trip_detailList.set(trip_position, map);
                views.set(trip_position, getItemView(map, trip_position));
                myViewPagerAdapter=new MyViewPagerAdapter(views);
                fatr_viewpager.setAdapter(myViewPagerAdapter);
                fatr_viewpager.setCurrentItem(trip_position);
                // Re-applies the height because the rebuilt card may be taller or shorter than
                // before.
                setHeight(trip_position);
            }
            // The total is recomputed after both an add and an edit.
            tv_hjje.setText("￥"+getAmount());
        }
        
    }

    //附件信息
    private ArrayList<String> imgList=null;
    private ArrayList<String> imglist=null;
    /**
     * Replaced in refesh with the img_List entry of the bill map.
     */
    public List<Map<String, Object>> list_path = new ArrayList<Map<String, Object>>();  // 附件列表
    private EnclosureAdapter adapter=null;
    /**
     * Hides the upload entry and wires attachment taps. Images open in a swipeable viewer over
     * every image attachment, and other files go to previewFile.
     */
    private void setCusInfo() {

        flua_scfj.setVisibility(View.GONE);
        flua_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    final int position, long id) {
                String type = CommonUtils.getO(list_path.get(position), "attachment_type");
                // The type is tested by suffix and the check is case-sensitive, so an upper-case
                // type takes the file branch.
                if (type.endsWith("png") || type.endsWith("jpg") || type.endsWith("jpeg")) {
                    imgList = new ArrayList<String>();
                    imglist = new ArrayList<String>();
                    for (Map<String, Object> item : list_path) {
                        String t = CommonUtils.getO(item, "attachment_type");
                        if (t.endsWith("png") || t.endsWith("jpg") || t.endsWith("jpeg")) {
                            String address = CommonUtils.getO(item, "attachment_address");
                            imgList.add(address);
                            imglist.add(HttpUtil.getFOLImageUrlWithPath(address, "1"));
                        }
                    }

                    // Finds the tapped image's index among the images only, e.g. for [a.pdf,
                    // b.png, c.jpg] a tap on c.jpg opens index 1. With duplicate addresses the
                    // first match wins.
                    for (int i = 0; i < imgList.size(); i++) {
                        String img = imgList.get(i);
                        if (CommonUtils.getO(list_path.get(position), "attachment_address").equals(img)) {
                            Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                            intent.putExtra("image_urls", imglist);
                            intent.putExtra("image_index", i);
                            startActivity(intent);
                            break;
                        }
                    }

                } else {
                    // attachment_old_name is the name used both to look up and to save the local
                    // copy.
                    String filename = CommonUtils.getO(list_path.get(position), "attachment_old_name");
                    previewFile(filename, position);// 预览
                }
            }
        });
        
        flpm_skzh.bankCardNumAddSpace(flpm_skzh);
    }

    /**
     * 设置收款人信息
     */
    public List<Map<String,Object>> cardList=new ArrayList<Map<String,Object>>();  // 读取的所有卡
    public void switchCard() {

        // 隐藏三角
        flpm_arrow_province.setVisibility(View.INVISIBLE);
        flpm_arrow_city.setVisibility(View.INVISIBLE);
        flpm_arrow_ylh.setVisibility(View.INVISIBLE);

        Map<String, Object> card=null;  // 默认卡
        String card_default=CommonUtils.getO(map, "card_default");
        // No card leaves the fields empty, and a single card is always shown as the first entry.
        // With more than one card, card_default "2" selects the second entry and any other value
        // selects the first. setCardType marks which of the two boxes is highlighted.
        if (cardList == null || cardList.isEmpty()) {
            setCardType(1);
        } else if (cardList.size()==1) {
            card = cardList.get(0);
            setCardType(1);
        }else{
            if ("2".equals(card_default)) {
                card = cardList.get(1);
                setCardType(2);
            }else{
                card = cardList.get(0);
                setCardType(1);
            }
        }

        // 银联号
        String bank_num=CommonUtils.getO(card, "bank_num");
        // Each payee field is filled from the selected card and disabled, so this section is
        // display-only.
        setEnableText(flpm_ylh, false, bank_num);

        // 所属支行
        String receivables_bank_branch=CommonUtils.getO(card, "receivables_bank_branch");
        setEnableText(flpm_sszh, false, receivables_bank_branch);

        // 收款银行
        String receivables_bank=CommonUtils.getO(card, "receivables_bank");
        setEnableText(flpm_skyh, false, receivables_bank);

        // 省份地区
        String receivables_bank_pro_name=CommonUtils.getO(card, "receivables_bank_pro_name");
        setEnableText(flpm_province, false, receivables_bank_pro_name);

        // 市县区
        String receivables_bank_city_name=CommonUtils.getO(card, "receivables_bank_city_name");
        setEnableText(flpm_city, false, receivables_bank_city_name);

        // 收款账号
        String receivables_bank_number=CommonUtils.getO(card, "receivables_bank_number");
        // Inserts a space after every four characters, e.g. "12345678" becomes "1234 5678 ",
        // including a trailing space.
        receivables_bank_number=receivables_bank_number.replaceAll("(.{4})", "$1 ");
        setEnableText(flpm_skzh, false, receivables_bank_number);

        // 收款人名字
        String receivables_name=CommonUtils.getO(card, "receivables_name");
        setEnableText(flpm_skr, false, receivables_name);

    }

    /**
     * 设置附件信息
     */
    public void setEnclosure() {
        handler.sendEmptyMessage(5);
    }
    /**
     * The attachment adapter is created once over list_path and afterwards only receives the list
     * again. The transparent selector removes the pressed-row highlight.
     */
    private void setAdapter() {
        if(adapter==null){
            adapter=new EnclosureAdapter(getActivity(), list_path,
                    null);
            flua_list.setAdapter(adapter);
            flua_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
        }else{
            adapter.setData(list_path);
        }
        
    }
    
    /**
     * Sets the enabled state before the text; every call in switchCard passes false.
     */
    private void setEnableText(EditText editText ,boolean state, String text) {
        editText.setEnabled(state);
        editText.setText(text);
    }
    
    /**
     * Type 1 highlights flpm_cb_card, and any other value highlights flpm_cb_newcard.
     */
    private void setCardType(int type) {

        if (type == 1) {
            flpm_cb_card.setBackgroundResource(R.drawable.releaser_selection_box);
            flpm_cb_newcard.setBackgroundResource(R.drawable.releaser_unselection_box);
        } else {
            flpm_cb_card.setBackgroundResource(R.drawable.releaser_unselection_box);
            flpm_cb_newcard.setBackgroundResource(R.drawable.releaser_selection_box);
        }
        
    }
    
    /*
     *  预览附件
     */
    private void previewFile(String filename, int index) {
        // Opens a local copy through message 1 when CommonUtils.getFile finds one, otherwise
        // downloads the file. index selects the attachment address used for the download.
        String path = CommonUtils.getFile(filename);
        if (path != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = path;
            handler.sendMessage(msg);
        } else {
            getFileByNet(filename, index);
        }        
    }

    /**
     *  根据文件名通过接口读取文件
     */
    private void getFileByNet(final String fileName, final int index) {
        // Uses the same URL builder and "1" argument as the image viewer URLs.
        final String url = HttpUtil.getFOLImageUrlWithPath(CommonUtils.getO(list_path.get(index), "attachment_address"), "1");

        HttpUtil.downloadFile(url, getActivity(),
                new HttpStreamCallbackImpl() {

                    @Override
                    public void onSuccess(InputStream is) {
                        // The stream is saved under fileName, and the open request is posted
                        // through the handler so that opening runs on the handler's thread,
                        // whatever thread this callback runs on.
                        String path = CommonUtils.saveFile(is, fileName);
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = path;
                        handler.sendMessage(msg);
                    }
                    
                });
    }

}
