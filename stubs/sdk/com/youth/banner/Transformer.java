/* Stand-in for youth banner 1.4.x's Transformer: page animations for Banner.setBannerAnimation.
 * Only Default (the plain ViewPager slide) is used by the app. */
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class Transformer {
    /** Plain slide: leaves every page as the ViewPager lays it out. */
    public static final ViewPager.PageTransformer Default = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            page.setTranslationX(0);
            page.setAlpha(1f);
        }
    };
}
