/*
 * Stand-in for ImagePagerActivity of the loveplusplus image-viewer demo, which no package
 * registry serves: shows the "images" extra (image URLs), one per page, starting at "position".
 */
package com.loveplusplus.demo.image;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ImagePagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final List<String> images = getIntent().getStringArrayListExtra("images");
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView view = new ImageView(ImagePagerActivity.this);
				show(view, images.get(position));
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
		setContentView(pager);
	}

	/** Puts one image on its page. */
	protected void show(ImageView view, String image) {
		FinalBitmap.create(this).display(view, image);
	}
}
