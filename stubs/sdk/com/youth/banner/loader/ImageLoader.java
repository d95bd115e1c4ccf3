/* Stand-in for youth banner 1.4.x's loader.ImageLoader: the app subclasses it to show one banner image
 * (an element of Banner.setImages) in the ImageView the Banner made for that page. */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
