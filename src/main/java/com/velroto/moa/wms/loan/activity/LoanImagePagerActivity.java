package com.velroto.moa.wms.loan.activity;

import com.velroto.moa.wms.loan.bean.ImageDemo.ImagePagerActivity;

/**
 * 图片查看（任务详情等）：参数 image_urls、image_index，同 ImagePagerActivity
 */
public class LoanImagePagerActivity extends ImagePagerActivity {
}
