/*
 * Replacement for the banner library's image loader (no registry here serves the library): the
 * caller fills each page's ImageView with the image at path.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
