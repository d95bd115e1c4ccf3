/*
 * Builds the home screen: a header whose title fades in while scrolling, a paged grid of
 * quick-menu icons with an indicator, a notice marquee, and a tab ViewPager that holds a "with me"
 * list and, for most users, a "waiting tasks" list, with a sliding cursor image under the tabs.
 * Each time the fragment becomes visible it starts three asynchronous HTTP requests. Their
 * callbacks re-tag the returned Message and post it to one Handler, which updates badge counts,
 * the menu adapter, the child fragment lists and the marquee. init runs from onActivityCreated and
 * creates the adapters and child fragments; the handler null-checks them because responses can
 * arrive before init. A personnel_state of "7" drops the second tab and disables notice clicks.
 */
package com.velroto.moa.common.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.common.activity.NoticeActivity;
import com.velroto.moa.common.adapter.CagegoryViewPagerAdapter;
import com.velroto.moa.common.adapter.MyFragmentPagerAdapter;
import com.velroto.moa.common.adapter.QuickMenuAdapter;
import com.velroto.moa.homefragment.fragment.ScrollAbleFragment;
import com.velroto.moa.homefragment.fragment.WaitAssignmentFragment;
import com.velroto.moa.homefragment.fragment.WithMeFragment;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.MySharedPreferences;
import com.velroto.moa.util.http.HttpMsgCallbackImpl;
import com.velroto.moa.util.http.HttpUtil;
import com.velroto.moa.util.widget.GridSpacingItemDecoration;
import com.velroto.moa.util.widget.IndicatorView;
import com.velroto.moa.util.widget.MarqueeView;
import com.velroto.moa.util.widget.ScrollableLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment {
    private static final int pageSize = 2;

    private ScrollableLayout mHeadLayout;
    private ViewPager viewpager;
    private ImageView  imageview;
    private List<ScrollAbleFragment> fragments;
    private WaitAssignmentFragment waitAssignFragment;
    private WithMeFragment withMeFragment;
    private MyFragmentPagerAdapter mAdapter;
    private String personnel_state;
    /**
     * Message codes for the handler; each request callback writes one of these into msg.what so
     * handleMessage can tell the three responses apart.
     */
    private final int HANDLER_EXAIME = 0;
    private final int HANDLER_ASSIGN = 1;
    private final int HANDLER_MSG = 3;
    private TextView tab_EX,tab_WA;

    private TextView head_title;

    /**
     * Sent as the "page" parameter of the task request; it is only assigned here, so the request
     * always asks for page 1.
     */
    private int page = 1;
    /**
     * Left margin that centres the cursor image inside one tab's half of the screen, set in
     * InitImageView and used as a step size by MyOnPageChangeListener.
     */
    private int offset = 0;// 动画图片偏移量 
    /**
     * Index of the last selected tab, used as the start position of the next cursor animation.
     */
    private int currentpager = 0;// 当前页卡编号  
    private int bmpWidth;// 动画图片宽度 
    private int SelectedColor;// 选中的颜色
    private int unSelectedColor;// 未选中的颜色

    private TextView tv_wait_assign_count = null;//待办新任务
    /**
     * One map per menu slot, holding "icon" and, after a response, "count"; initMenu fills it with
     * 16 entries and the handler writes counts into entries 0 and 5.
     */
    private List<Map<String, Object>> menu_list = new ArrayList<>();

    private QuickMenuAdapter quickAdapterOne = null;
    private QuickMenuAdapter quickAdapterTwo = null;

    private IndicatorView menuIndicatorView;
    private ViewPager menuViewPager;

    private RelativeLayout mainLayout;
    private List<Map<String, Object>> notice_list;
    private MarqueeView mMarquee1;

    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Missing or empty counts stay 0; otherwise the string is parsed as an int.
                case HANDLER_EXAIME://待我审批
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    String order_total_number = CommonUtils.getO(map, "order_total_number");
                    int order_value = 0;
                    if(!TextUtils.isEmpty(order_total_number)){
                        order_value = Integer.valueOf(order_total_number);
                    }
                    String custom_total_number = CommonUtils.getO(map, "custom_total_number");
                    int custom_value = 0;
                    if(!TextUtils.isEmpty(custom_total_number)){
                        custom_value = Integer.valueOf(custom_total_number);
                    }

                    // quickAdapterOne is created only in initMenu after menu_list has been filled,
                    // so this check also guarantees that indexes 0 and 5 exist; before init the
                    // list is still empty.
                    if(menu_list != null && quickAdapterOne != null){
                        Map<String, Object> one = menu_list.get(0);
                        one.put("count", order_value);
                        menu_list.set(0, one);

                        Map<String, Object> five = menu_list.get(5);
                        five.put("count", custom_value);
                        menu_list.set(5, five);

                        // Both updated entries, 0 and 5, lie on the first page of 8, so only the
                        // page 0 adapter needs refreshing.
                        quickAdapterOne.setData(menu_list, 0);
                    }

                    // The "applyList" from the same response feeds the "with me" tab; it is
                    // skipped while that fragment has not been created yet.
                    List<Map<String, Object>> list =  (List<Map<String, Object>>) map.get("applyList");
                    if(withMeFragment != null){
                        withMeFragment.setList(list);
                    }
                    break;
                case HANDLER_ASSIGN://待处理事务
                    Map<String, Object> map2 = (Map<String, Object>) msg.obj;
                    String task_total_number = CommonUtils.getO(map2, "task_total_number");
                    int value = 0;
                    if(!TextUtils.isEmpty(task_total_number)){
                        value = Integer.valueOf(task_total_number);
                    }
                    // The badge follows setTextViewCount: for example 5 shows "5", 120 shows
                    // "120+" and 0 hides the badge.
                    setTextViewCount(tv_wait_assign_count, value);

                    if(waitAssignFragment != null){
                        List<Map<String, Object>> list2 =  (List<Map<String, Object>>) map2.get("applyList");
                        waitAssignFragment.setList(list2);
                    }
                    break;
                // A non-empty "noticeList" rebuilds the marquee; an empty or missing list hides
                // the whole notice bar.
                case HANDLER_MSG:
                    Map<String, Object> data = (Map<String, Object>) msg.obj;
                    notice_list = (List<Map<String, Object>>) data.get("noticeList");
                    if(notice_list != null && notice_list.size() > 0){
                        setNotice();
                    }else{
                        if(mainLayout != null) {
                            mainLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mHeadLayout = (ScrollableLayout)view.findViewById(R.id.myfloatscrollView);
        viewpager = (ViewPager)view.findViewById(R.id.vPager);

        tv_wait_assign_count = (TextView)view.findViewById(R.id.tv_wait_assign_count);
        mainLayout = (RelativeLayout) view.findViewById(R.id.rl_new_notice);
        head_title = (TextView) view.findViewById(R.id.tv_business_title);

        // Fades the title background in with scroll progress: for scrollY 50 and maxY 200 the
        // scale is 0.25 and the alpha is 63. At 0 or less the background is fully transparent and
        // the text is black; once scrolling starts the text turns white.
        mHeadLayout.setOnScrollListener( new ScrollableLayout.OnScrollListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onScroll(int scrollY, int maxY) {
                if(scrollY<=0){
                    head_title.setBackgroundColor(getActivity().getResources().getColor(R.color.font_blue));
                    head_title.getBackground().setAlpha(0);
                    head_title.setTextColor(getActivity().getResources().getColor(R.color.font_black));
                }else if(scrollY>0&&scrollY<=maxY){
                    head_title.setBackgroundColor(getActivity().getResources().getColor(R.color.font_blue));
                    float scale = (float) scrollY / maxY;
                    float alpha = (255 * scale);
                    head_title.getBackground().setAlpha((int)alpha);
                    head_title.setTextColor(getActivity().getResources().getColor(R.color.font_white));
                }else{
                    head_title.setBackgroundColor(getActivity().getResources().getColor(0));
                }
            }
        });
        return view;
    }

    /**
     * 初始化菜单列表数据
     */
    private void initMenu() {
        // 11 icons padded with five 0 entries to 16 slots, which is exactly two pages of 8.
        int[] menu_icon = {
                R.drawable.wait_approval,//待我审批
                R.drawable.my_document,//我的公文
                R.drawable.home_new_task,//新发任务
                R.drawable.home_task_list,//新发任务1
                R.drawable.scan_icon,//二维码
                R.drawable.line_queue,//排队
                R.drawable.attendance_apply,//请假
                R.drawable.line_sign_up,//报名
                R.drawable.contact_icon,//通讯录
                R.drawable.picture_group,//相册组
                R.drawable.coming_soon,
                0,
                0,
                0,
                0,
                0};

        // Cleared first so that running init again does not append a second set of 16 maps.
        if(menu_list != null && menu_list.size() > 0){
            menu_list.clear();
        }
        for (int i = 0; i < menu_icon.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("icon", menu_icon[i]);
            menu_list.add(map);
        }

        // Each menu page gets a fixed height of 160 pixels.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 160);

        // 每页8个菜单
        int pageCount = (int) Math.ceil(menu_list.size() * 1.0 / 8.0);
        List<View> vpItem = new ArrayList<>();
        vpItem.clear();

        if(getContext() != null) {
            // With 16 entries pageCount is ceil(16 / 8) = 2, so this loop inflates two pages, each
            // a RecyclerView laid out as a 4-column grid.
            for (int i = 0; i < pageCount; i++) {
                //讲局布局转换为View对象
                LinearLayout vpiLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_home_menu_vp, menuViewPager, false);
                if (vpiLayout != null) {
                    vpiLayout.setLayoutParams(params);

                    RecyclerView recyclerview = (RecyclerView) vpiLayout.findViewById(R.id.recyclerview);
                    GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 4);
                    recyclerview.setLayoutManager(mGridLayoutManager);
                    recyclerview.addItemDecoration(new GridSpacingItemDecoration(4, 1, false));
                    // Both adapters get the full menu_list plus the page index i. Page 0 is kept
                    // in quickAdapterOne, the one the handler refreshes; every later page
                    // overwrites quickAdapterTwo.
                    if (i == 0) {
                        quickAdapterOne = new QuickMenuAdapter(getActivity(), menu_list, i);
                        recyclerview.setAdapter(quickAdapterOne);
                    } else {
                        quickAdapterTwo = new QuickMenuAdapter(getActivity(), menu_list, i);
                        recyclerview.setAdapter(quickAdapterTwo);
                    }
                    vpItem.add(vpiLayout);
                }
            }

            if (menuViewPager != null && menuIndicatorView != null) {
                //开始设置
                CagegoryViewPagerAdapter vpAdapter = new CagegoryViewPagerAdapter(vpItem);
                menuViewPager.setAdapter(vpAdapter);
                //viewpager滑动切换监听器，要设置给viewpager
                menuIndicatorView.setIndicatorCount(menuViewPager.getAdapter().getCount());
                menuIndicatorView.setCurrentIndicator(menuViewPager.getCurrentItem());

                menuViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        menuIndicatorView.setCurrentIndicator(position);
                    }
                });
            }
        }
    }

    /**
     * Replaces the contents of the notice bar with a freshly inflated marquee that scrolls
     * notice_list. Unless personnel_state is "7", tapping an item opens NoticeActivity with that
     * item's "view_url" as the "url" extra.
     */
    protected void setNotice() {
        if(mainLayout == null){
            return;
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Old views are removed before the context check, so a repeated response never stacks a
        // second marquee; with no context the bar is simply left empty.
        mainLayout.removeAllViews();
        if(getContext() == null){
            return;
        }
        View view = View.inflate(getContext(), R.layout.notice_item_layout, null);
        mainLayout.addView(view, lp);

        mMarquee1 = (MarqueeView) view.findViewById(R.id.mar);
        if(mMarquee1 != null){
            mMarquee1.startWithList(notice_list);

            if (!"7".equals(personnel_state)) {
                mMarquee1.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, LinearLayout itemView) {
                        // notice_list is read when the item is clicked, so a later response that
                        // replaced the list decides which URL is opened.
                        if (notice_list != null && notice_list.size() > 0){
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), NoticeActivity.class);
                            String url = CommonUtils.getO(notice_list.get(position), "view_url");
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init looks up the tab, cursor and menu views through getActivity().findViewById, so it
        // has to wait until the activity has been created.
        init();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Requests are sent on every transition to visible, so each return to this page refreshes
        // the counts, the lists and the notices.
        if (isVisibleToUser) {
            System.out.println("HomeFragment,可见>做首页数据请求");
            getExamineHttp();
            getAssignHttp();
            getNotice();
        }
    }

    /**
     * Shows the exact number for 1 to 98 and appends "+" from 99 on (99 gives "99+", 150 gives
     * "150+"); zero or negative values hide the view.
     */
    private void setTextViewCount(TextView tv, int value){
        if(tv == null){
            return;
        }
        if (value > 0 && value < 99) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(value + "");
        } else if (value >= 99) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(value + "+");
        } else {
            tv.setVisibility(View.GONE);
        }
    }
    
    /** 
     * 初始化事件 
     */  
    private void init() {
        menuViewPager = (ViewPager) getActivity().findViewById(R.id.main_home_entrance_vp);
        menuIndicatorView = (IndicatorView) getActivity().findViewById(R.id.main_home_entrance_indicator);

        // Read before InitTextView and InitViewPager because both of them branch on the value "7".
        personnel_state = MySharedPreferences.getInstance(getActivity()).getPersonnelState();
        imageview = (ImageView) getActivity().findViewById(R.id.cursors);
        tab_EX = (TextView) getActivity().findViewById(R.id.tab_1);
        tab_WA = (TextView) getActivity().findViewById(R.id.tab_2);

        // Order matters: InitImageView sets offset and bmpWidth, which MyOnPageChangeListener
        // reads in its field initialisers when InitViewPager creates it.
        InitImageView();
        InitTextView();
        InitViewPager();

        SelectedColor = getResources().getColor(R.color.font_blue);
        unSelectedColor = getResources().getColor(R.color.font_black);
        // 默认选中第一个
        viewpager.setCurrentItem(0);

        // Colours are applied again here because InitTextView ran before SelectedColor and
        // unSelectedColor were loaded, while both were still 0.
        tab_EX.setTextColor(SelectedColor);
        tab_WA.setTextColor(unSelectedColor);
        initMenu();
    }
    
    /** 
     * 初始化动画 
     */  
    private void InitImageView() {
        bmpWidth= BitmapFactory.decodeResource(getResources(), R.drawable.tab_selected_bg).getWidth();// 获取图片宽度

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centres the cursor in the first half of the screen: with a screen 1080 pixels wide and a
        // bitmap 200 pixels wide, offset = (540 - 200) / 2 = 170.
        offset= (screenW/2-bmpWidth)/2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        imageview.setImageMatrix(matrix);// 设置动画初始位置
    }

    /**
     * 初始化头标
     */
    private void InitTextView() {
        tab_EX.setTextColor(SelectedColor);
        tab_WA.setTextColor(unSelectedColor);
        tab_EX.setText("与我相关");
        tab_WA.setText("待办任务");
        tab_EX.setOnClickListener(new MyOnClickListener(0));// 设置监听事件
        // The second tab only gets a click listener when InitViewPager also adds the second
        // fragment, so index 1 is never requested from a pager with a single page.
        if (!"7".equals(personnel_state)) {
            tab_WA.setOnClickListener(new MyOnClickListener(1));
        }
    }
    
    /** 
     * 初始化ViewPager 
     */
    private void InitViewPager() {
    	FragmentManager fm = getChildFragmentManager();
        fragments = new ArrayList<>();
        withMeFragment = new WithMeFragment();
        fragments.add(withMeFragment);

        if (!"7".equals(personnel_state)) {
            waitAssignFragment = new WaitAssignmentFragment();
            fragments.add(waitAssignFragment);
        }

        // Count and items come straight from the fragments list, so the pager shows 1 or 2 pages
        // depending on personnel_state.
        mAdapter = new MyFragmentPagerAdapter(fm, fragments) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        viewpager.setAdapter(mAdapter);
        // Tells the scrollable header which child fragment currently scrolls, so header collapse
        // follows that list; onPageSelected updates it on every tab change.
        mHeadLayout.getHelper().setCurrentScrollableContainer(fragments.get(0), getContext());
        viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
    }
    
    /** 
     * 头标点击监听 
     */  
    private class MyOnClickListener implements View.OnClickListener {  
        /**
         * Page index this listener selects: 0 is the "with me" tab and 1 is the waiting-tasks tab.
         */
        private int index = 0;  
  
        public MyOnClickListener(int i) {  
            index = i;  
        }  
  
        public void onClick(View v) {
            switch (index) {
                case 0:
                    tab_EX.setTextColor(SelectedColor);
                    tab_WA.setTextColor(unSelectedColor);
                    break;
                case 1:
                    tab_EX.setTextColor(unSelectedColor);
                    tab_WA.setTextColor(SelectedColor);
                    break;
            }
            // Selecting a different page also fires onPageSelected, which moves the cursor and
            // recolours the tabs again.
            viewpager.setCurrentItem(index);

        }
        
    }  
  
    /** 
     * 页卡切换监听 
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Distance between tab positions, computed once when the listener is built. With offset
         * 170 and bmpWidth 200 it is 540, which is half of a 1080-pixel screen.
         */
        int one = offset * 2 + bmpWidth;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量

        public void onPageScrollStateChanged(int arg0) {

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        public void onPageSelected(int arg0) {
            Animation animation = null;
            // Slides the cursor from the previous tab's position to the new one; moving from tab 0
            // to tab 1 with one = 540 animates x from 0 to 540.
            animation = new TranslateAnimation(one * currentpager, one * arg0, 0, 0);
            currentpager = arg0;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            imageview.startAnimation(animation);

            switch (arg0) {
                case 0:
                    tab_EX.setTextColor(SelectedColor);
                    tab_WA.setTextColor(unSelectedColor);
                    break;
                case 1:
                    tab_WA.setTextColor(SelectedColor);
                    tab_EX.setTextColor(unSelectedColor);
                    break;
            }
            // Points the header at the newly shown fragment; arg0 is always within fragments
            // because the pager's count is fragments.size().
            mHeadLayout.getHelper().setCurrentScrollableContainer(fragments.get(arg0), getContext());
        }
    }

    /**获取与我相关*/
    public void getExamineHttp(){
        HashMap<String, Object> pramsMap = new HashMap<>();
        // Requests the approval summary with no parameters; the reply is re-tagged HANDLER_EXAIME
        // and handled on the handler's thread.
        HttpUtil.asyncGetMsg("ioa/getApproveIndexList.do", getActivity(), pramsMap,
                new HttpMsgCallbackImpl() {
                    @Override
                    public void onSuccess(Message msg) {
                        msg.what = HANDLER_EXAIME;
                        handler.sendMessage(msg);
                    }
                }, 0);
    }

    /**获取待办任务*/
    public void getAssignHttp(){
        Map<String,Object> map = new HashMap<>();
        // Asks for the first 10 tasks; the reply is re-tagged HANDLER_ASSIGN.
        map.put("page", page);
        map.put("size", 10);
        HttpUtil.asyncGetMsg("ioa/taskIndexListSearch.do", getActivity(), map,
                new HttpMsgCallbackImpl() {
                    @Override
                    public void onSuccess(Message msg) {
                        msg.what = HANDLER_ASSIGN;
                        handler.sendMessage(msg);
                    }
                },
                0);
    }

    //获取首页是否展示的消息
    public void getNotice() {
        HashMap<String, Object> pramsMap = new HashMap<>();
        // Requests the notice list with no parameters; the reply is re-tagged HANDLER_MSG, which
        // either shows or hides the notice bar.
        HttpUtil.asyncGetMsg("ioa/getNoticeList.do", getActivity(), pramsMap,
                new HttpMsgCallbackImpl() {
                    @Override
                    public void onSuccess(Message msg) {
                        msg.what = HANDLER_MSG;
                        handler.sendMessage(msg);
                    }
                }, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears Fragment's private mChildFragmentManager field by reflection after the view is
        // destroyed. If the field is missing or cannot be written, the exception is rethrown as a
        // RuntimeException.
        Field childFragmentManager;
        try {
            childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to each fragment currently held by the child fragment
        // manager, so the tab lists also receive the result.
        if(getChildFragmentManager().getFragments() != null &&
                getChildFragmentManager().getFragments().size() > 0){
            for(Fragment fragment : getChildFragmentManager().getFragments()){
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
