/* Stand-in for youth banner 1.4.x's OnBannerListener: tap on a banner page (position is 0-based in the image list). */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
