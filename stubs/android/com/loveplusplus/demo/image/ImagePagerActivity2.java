/*
 * Stand-in for ImagePagerActivity2 of the loveplusplus image-viewer demo, which no package
 * registry serves: like ImagePagerActivity, for images given as file paths.
 */
package com.loveplusplus.demo.image;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class ImagePagerActivity2 extends ImagePagerActivity {

	@Override
	protected void show(ImageView view, String image) {
		view.setImageBitmap(BitmapFactory.decodeFile(image));
	}
}
