/*
 * Shows three swipeable pages of sign and redeem statistics for one date, with a row of three tab
 * labels and a sliding cursor image below them. The launching intent supplies the date and a
 * "-"-joined string of three figures; the header line combines the date, a fixed page title and
 * the matching figure. Tab clicks and page swipes both recolor the labels and rewrite the header,
 * and swipes also animate the cursor from the old slot to the new one. Cursor width, offset and
 * current page are static fields that the listeners read, so InitImageView must run before the
 * page listener is created.
 */
package com.velroto.moa.business.statistics.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.statistics.fragment.RedeemFragment;
import com.velroto.moa.business.statistics.fragment.RedeemRemarkFragment;
import com.velroto.moa.business.statistics.fragment.SignFragment;
import com.velroto.moa.util.CommonUtils;
import com.velroto.moa.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class SignRedeemStatisticsActivity extends FragmentActivity {
    private TextView basrs_tab_1, basrs_tab_2, basrs_tab_3, head_title, basrs_date;

    private ViewPager viewpager;
    private SignFragment sFragment = null;
    private RedeemFragment rFragment = null;
    private RedeemRemarkFragment rrFragment = null;
    /**
     * Static, so the values are shared by all instances; the page listener captures them when it
     * is constructed.
     */
    private static int bmpWidth;
    private static int currentpager = 0;
    private static int offset = 0;
    private int tabWidth;
    private static int SelectedColor, unSelectedColor;
    private String stat_date;
    private String[] tips_title = { "新增", "出让再受让", "再出让" };
    private String[] tips_number;
    private ImageView imageview;
    /**
     * Static reference to the support fragment manager; onDestroy clears it only if it still
     * belongs to this instance.
     */
    static FragmentManager fm;
    private List<Fragment> fragments;
    private static final int pageSize = 3;
    private int tab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.bus_activity_sign_redeem_staticts);
        init();
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Comparing before clearing ensures that another instance which has since stored its own
        // manager does not lose it.
        if (fm == getSupportFragmentManager()) {
            fm = null;
        }
        super.onDestroy();
    }

    private void init() {
        tab = getIntent().getIntExtra("tab", 0);
        stat_date = getIntent().getStringExtra("stat_date");
        // The three parts line up by index with tips_title; index 0 is shown first.
        tips_number=getIntent().getStringExtra("tips_number").split("-");
        head_title = (TextView) findViewById(R.id.head_title);
        basrs_date = (TextView) findViewById(R.id.basrs_date);
        head_title.setText("当日业务统计");
        SelectedColor = getResources().getColor(R.color.font_blue);
        unSelectedColor = getResources().getColor(R.color.font_black);
        // The manager must be set before InitViewPager, because the pager adapter is built from
        // it.
        fm = getSupportFragmentManager();
        // Order matters: cursor geometry first, then labels, then the pager, whose page listener
        // reads offset and bmpWidth in its field initializers.
        InitImageView();
        InitTextView();
        InitViewPager();
    }

    private void InitImageView() {
        // 标签栏宽度
        tabWidth = CommonUtils.getScreenWidth(this) - DisplayUtils.dip2px(this, 10);
        // 滑条宽度
        bmpWidth = (tabWidth - DisplayUtils.dip2px(this, 10 * 3)) / 3;
        imageview = (ImageView) findViewById(R.id.basrs_cursors);
        ViewGroup.LayoutParams params = imageview.getLayoutParams();
        params.width = bmpWidth;
        imageview.setLayoutParams(params);
        // Centers the cursor under the first slot: with the example above, (350 - 320) / 2 = 15px
        // on each side.
        offset = ((tabWidth / 3) - bmpWidth) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        imageview.setImageMatrix(matrix);
    }

    private void InitTextView() {
        basrs_tab_1 = (TextView) findViewById(R.id.basrs_tab_1);
        basrs_tab_2 = (TextView) findViewById(R.id.basrs_tab_2);
        basrs_tab_3 = (TextView) findViewById(R.id.basrs_tab_3);
        basrs_tab_1.setTextColor(SelectedColor);
        basrs_tab_2.setTextColor(unSelectedColor);
        basrs_tab_3.setTextColor(unSelectedColor);
        basrs_tab_1.setOnClickListener(new MyOnClickListener(0));
        basrs_tab_2.setOnClickListener(new MyOnClickListener(1));
        basrs_tab_3.setOnClickListener(new MyOnClickListener(2));
    }

    public void InitViewPager() {
        viewpager = (ViewPager) findViewById(R.id.basrs_vp);
        sFragment = new SignFragment(stat_date);
        rrFragment = new RedeemRemarkFragment(stat_date);
        rFragment = new RedeemFragment(stat_date);
        fragments = new ArrayList<Fragment>();
        fragments.add(sFragment);
        fragments.add(rrFragment);
        fragments.add(rFragment);
        viewpager.setAdapter(new myPagerAdapter(fm, fragments));
        currentpager = 0;
        viewpager.setCurrentItem(0);
        // A limit of 4 exceeds the two neighbours of any of the three pages, so all three
        // fragments stay alive while swiping.
        viewpager.setOffscreenPageLimit(4);
        // Starts on page 0, so the header shows the first title with the first figure.
        basrs_date.setText(stat_date+tips_title[0]+tips_number[0]+"万元");
        viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    public static class myPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        public myPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null when the list is null or empty; otherwise it returns the page at that
            // position.
            return (fragmentList != null) && (fragmentList.size() != 0) ? fragmentList.get(position) : null;
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * One full slot width: 2 × offset + bmpWidth, for example 2 × 15 + 320 = 350px, which
         * equals tabWidth / 3.
         */
        int one = offset * 2 + bmpWidth;
        int two = one * 2;

        public void onPageSelected(int arg0) {
            Animation animation = null;
            // Moves the cursor from the previous page's slot to the new one, for example from 0 to
            // 700px when going from page 0 to page 2; setFillAfter keeps it there after the 300ms
            // animation.
            animation = new TranslateAnimation(one * currentpager, one * arg0, 0, 0);
            currentpager = arg0;
            animation.setFillAfter(true);
            animation.setDuration(300);
            imageview.startAnimation(animation);
            basrs_date.setText(stat_date+tips_title[arg0]+tips_number[arg0]+"万元");
            switch (arg0) {
            case 0:
                basrs_tab_1.setTextColor(SelectedColor);
                basrs_tab_2.setTextColor(unSelectedColor);
                basrs_tab_3.setTextColor(unSelectedColor);
                break;
            case 1:
                basrs_tab_1.setTextColor(unSelectedColor);
                basrs_tab_2.setTextColor(SelectedColor);
                basrs_tab_3.setTextColor(unSelectedColor);
                break;
            case 2:
                basrs_tab_1.setTextColor(unSelectedColor);
                basrs_tab_2.setTextColor(unSelectedColor);
                basrs_tab_3.setTextColor(SelectedColor);
                break;
            default:
                break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2){
        }
    }

    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        /**
         * Recolors the labels and rewrites the header at once; the page change then fires
         * onPageSelected, which repeats this and animates the cursor.
         */
        public void onClick(View v) {
            switch (index) {
            case 0:
                basrs_tab_1.setTextColor(SelectedColor);
                basrs_tab_2.setTextColor(unSelectedColor);
                basrs_tab_3.setTextColor(unSelectedColor);
                break;
            case 1:
                basrs_tab_1.setTextColor(unSelectedColor);
                basrs_tab_2.setTextColor(SelectedColor);
                basrs_tab_3.setTextColor(unSelectedColor);
                break;
            case 2:
                basrs_tab_1.setTextColor(unSelectedColor);
                basrs_tab_2.setTextColor(unSelectedColor);
                basrs_tab_3.setTextColor(SelectedColor);
                break;
            default:
                break;
            }
            basrs_date.setText(stat_date+tips_title[index]+tips_number[index]+"万元");
            // Changing to a different page makes ViewPager call onPageSelected; clicking the
            // current tab does not move the cursor.
            viewpager.setCurrentItem(index);
        }
    };
}
