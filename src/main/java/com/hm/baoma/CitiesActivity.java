/*
 * Reads region codes from assets once, then takes the user down three list levels, filtering
 * regions by level and code prefix. Each tap stores the chosen code and name for the current level
 * in preferences; the tap at the third level sets the result and closes the screen. The fields
 * level and parent hold the state between taps, and show rebuilds the list from them.
 */
package com.hm.baoma;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 省、市、区选择：依次选省、市、区，选好后存入 mCurrent...Id / mCurrent...Name 偏好并返回结果 0。
 * 地区取自 assets/regions.txt，每行“行政区划代码 名称”：省的代码以 0000 结尾，市以 00 结尾，
 * 其余为区，上级由代码前几位得出。
 */
public class CitiesActivity extends BaseActivity {

	/**
	 * Indexed by level to build preference keys such as mCurrentCityId; the spellings are used as
	 * they stand.
	 */
	private static final String[] LEVELS = { "Provice", "City", "Area" };
	private static final String[] TITLES = { "选择省", "选择市", "选择区" };

	private ImageButton leftBtn;
	private TextView title;
	private ListView cities_list;
	/**
	 * Each entry is one asset line split at its first space, giving code then name.
	 */
	private final List<String[]> regions = new ArrayList<String[]>();
	private final List<String[]> shown = new ArrayList<String[]>();
	/** 0 省，1 市，2 区 */
	private int level;
	/**
	 * Code prefix of the chosen parent; it is empty at the province level, so every province
	 * matches.
	 */
	private String parent = "";

	@Override
	public void setContentView() {
		setContentView(R.layout.cities);
		try {
			// Loaded in the setContentView hook because BaseActivity calls it before findViewById,
			// whose show() needs the regions.
			BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("regions.txt"), "UTF-8"));
			for (String line; (line = reader.readLine()) != null;) {
				if (line.trim().length() > 0) {
					regions.add(line.trim().split(" ", 2));
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void findViewById() {
		leftBtn = (ImageButton) findViewById(R.id.title_left_btn);
		title = (TextView) findViewById(R.id.title_textview);
		findViewById(R.id.title_right_btn).setVisibility(View.GONE);
		cities_list = (ListView) findViewById(R.id.cities_list);
		show();
	}

	/** 列出当前级别中上级为 parent 的地区 */
	private void show() {
		shown.clear();
		List<String> names = new ArrayList<String>();
		for (String[] region : regions) {
			// Example: at level 1 with parent "12", code "120100" ends in "00" but not "0000", so
			// it is a city and is listed.
			if (level(region[0]) == level && region[0].startsWith(parent)) {
				shown.add(region);
				names.add(region[1]);
			}
		}
		title.setText(TITLES[level]);
		cities_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	/**
	 * "120000" gives 0, "120100" gives 1 and "120101" gives 2; "0000" is tested first because such
	 * a code also ends in "00".
	 */
	private static int level(String code) {
		return code.endsWith("0000") ? 0 : code.endsWith("00") ? 1 : 2;
	}

	@Override
	public void setListener() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cities_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
				// shown holds the regions in list order, so position maps straight back to a
				// region.
				String[] region = shown.get(position);
				shared_editor.putString("mCurrent" + LEVELS[level] + "Id", region[0]);
				// One commit saves both the id and the name.
				shared_editor.putString("mCurrent" + LEVELS[level] + "Name", region[1]).commit();
				if (level == 2) {
					// Result code 0 comes with an empty intent; the choices are passed through
					// preferences, not the intent.
					setResult(0, new Intent());
					finish();
					return;
				}
				// 省取代码前两位、市取前四位作为下一级的前缀
				parent = region[0].substring(0, level == 0 ? 2 : 4);
				// Choosing "120000" sets parent to "12" and level to 1; choosing "120100" next
				// sets "1201" and level 2.
				level++;
				show();
			}
		});
	}

	@Override
	public String getJSONObject() throws JSONException {
		return null;
	}

	@Override
	public void Jump_intent(Class<?> cla, Bundle bundle) {
	}
}
