/*
 * Lets the user pick a city from the bundled cities.txt asset, listed by pinyin initial, and
 * passes the choice back through shared preferences rather than through the result intent.
 * onCreate reads the asset into the cities array, turns it into sorted CitySortModel rows with
 * filledData, and wires up the side bar, the search box, the list and the located-city label.
 * Every way out sets result code 0 with an empty intent and finishes. A pick writes city_id_temp
 * and city_name_temp, while a cancel clears those two and city_tag_temp. GetDataTask posts an
 * AES-encrypted memberCity request built by getJSONObject and toasts any non-zero result.
 */
package com.hm.baoma;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hm.baoma.adapter.CitySortAdapter;
import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.model.CitySortModel;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;
import com.hm.baoma.widget.CharacterParser;
import com.hm.baoma.widget.CityPinyinComparator;
import com.hm.baoma.widget.ClearEditText;
import com.hm.baoma.widget.SideBar;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityChoose_RegeditActivity extends BaseActivity {
	
	ImageButton title_left_btn;
	TextView title_textview;
	TextView title_right_btn;
	/**
	 * Parsed cities.txt: objects with Name and cityID keys. It stays null if reading or parsing
	 * fails, and both filledData and the located-city click loop over it.
	 */
	private JSONArray cities;
	
	/**
	 * The layout, views and listeners are all set up in onCreate, so these BaseActivity hooks stay
	 * empty.
	 */
	@Override
	public void setContentView() {
	}
	
	@Override
	public void findViewById() {
	}
	
	@Override
	public void setListener() {
	}
	
	@Override
	public void Jump_intent(Class<?> cla, Bundle bundle) {
	}
	
	
	private CharacterParser characterParser;
	/**
	 * Full sorted city list. filterData builds narrower lists from it, and for an empty filter it
	 * hands this same list to the adapter.
	 */
	private List<CitySortModel> SourceDateList;
	private SideBar sideBar;
	private TextView dialog;
	private CitySortAdapter adapter;
	private ClearEditText mClearEditText;
	private TextView city;
	private ListView sortListView;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private CityPinyinComparator cityPinyinComparator;

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_choose_insurance);
        try {
        	InputStream is = getAssets().open("cities.txt");
            // available() is taken as the whole file length, so a single read fills the buffer;
            // the bytes are decoded as GB2312 before JSON parsing.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String text = new String(buffer,"GB2312");
			cities = new JSONArray(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // An empty stored cityName means no located city, so the label shows a prompt to choose
        // and is made unclickable.
        String cityName = mSharedPreferences.getString("cityName", "");
        
        characterParser = CharacterParser.getInstance();
        
        cityPinyinComparator = new CityPinyinComparator();
        
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        city = (TextView) findViewById(R.id.city);
        if("".equals(cityName)){
        	city.setText("定位失败,请选择所在城市");
        	city.setClickable(false);
        }else{
        	city.setText(cityName);
        	city.setClickable(true);
        }
        city.setTextColor(Color.BLACK);
        sideBar.setTextView(dialog);
        
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter is asked for the row of the touched letter's first char; -1 means no
				// row has that letter, so the list does not move.
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					sortListView.setSelection(position);
				}
				
			}
		});
        
        title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
		title_left_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A cancel clears all three temporary keys and uses the same result code 0 as a
				// pick, so the caller can only tell them apart by the empty preference values.
				shared_editor.putString("city_id_temp", "").commit();
				shared_editor.putString("city_tag_temp", "").commit();
				shared_editor.putString("city_name_temp", "").commit();
				Intent i = new Intent();
				setResult(0,i);
				finish();
			}
		});
		title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText("城市选择");
		title_right_btn = (TextView) findViewById(R.id.title_right_btn);
		title_right_btn.setVisibility(View.GONE);
        
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView titleView = (TextView) view.findViewById(R.id.title);
				city.setText(""+((CitySortModel) adapter.getItem(position)).getName());
				city.setTextColor(Color.BLACK);
				// The id comes from the row title's tag and the name from its text, not from the
				// model, so the row layout must keep the city id in that tag.
				shared_editor.putString("city_id_temp", titleView.getTag().toString().trim()).commit();
				shared_editor.putString("city_name_temp", titleView.getText().toString().trim()).commit();
				Intent i = new Intent();
				setResult(0,i);
				finish();
			}
        });
        city.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				// The label loses its 市 suffix and is matched as a substring of each Name, and the
				// first match wins: label 深圳市 becomes 深圳 and matches an entry named 深圳.
				for(int i = 0 ; i < cities.length() ; i++){
					try {
						if(cities.getJSONObject(i).getString("Name").contains(city.getText().toString().replace("市","").trim())){
							shared_editor.putString("city_id_temp", cities.getJSONObject(i).getString("cityID").toString().trim()).commit();
							shared_editor.putString("city_name_temp", cities.getJSONObject(i).getString("Name").toString().trim()).commit();
							Intent j = new Intent();
							setResult(0,j);
							finish();
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// last entry checked without a match
					if(i == cities.length() - 1){
						Toast.makeText(CityChoose_RegeditActivity.this, "定位失败,请重新选择所在城市", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
        // This must run after cities is loaded. The list is sorted once here, before the adapter
        // is built on it.
        SourceDateList = filledData();
        
        Collections.sort(SourceDateList, cityPinyinComparator);
        adapter = new CitySortAdapter(this, SourceDateList);
        sortListView.setAdapter(adapter);
        
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        
        mClearEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Re-filters the list on every text change.
				filterData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
    }
    
    @Override
	public String getJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		// The memberCity request carries the stored member id, city id, URL-encoded city name and
		// push token, with phone type fixed at 1.
		msgObject.put("action", "memberCity");	
		msgObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		msgObject.put("member_city_id", mSharedPreferences.getString("city_id", ""));
		msgObject.put("member_city_name", Uri.encode(mSharedPreferences.getString("city_name", "")));	
		msgObject.put("push_token", mSharedPreferences.getString("token", ""));	
		msgObject.put("member_phone_type", 1);	 
		return msgObject.toString();
	}
    
    class GetDataTask extends AsyncTask<String, String, String> {
		String request;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String str = "";
			// ONLINE sends the encrypted request, or passes the plain request to
			// ExecSql.selectData when there is no connection. Any other argument is returned as
			// the response itself.
			if (ONLINE.equals(params[0])) {
				try {
					request = getJSONObject();
					String para = "para=" + AES.encrypt(Constants.key, Constants.iv, request);	
					if (isInternetPresent) {
						try {
							str = Network_connection.postUrlData(Constants.new_url, para);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}else {
						str =ExecSql.selectData(request);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				str = params[0];
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The reply is decrypted before parsing. Result "0" does nothing, any other result
				// toasts the server's msg, and decrypt or parse errors are only logged.
				String str = AES.decrypt(Constants.key,Constants.iv,result);
				JSONObject json = new JSONObject(str);
				String s_result = json.getString("result");
				if ("0".equals(s_result)) {
					
				} else {
					Toast.makeText(CityChoose_RegeditActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
    
    private List<CitySortModel> filledData(){
    	List<CitySortModel> mSortList = new ArrayList<CitySortModel>();
    	
    	for(int i = 0 ; i < cities.length() ; i++){
    		CitySortModel sortModel = new CitySortModel();
    		// An entry missing Name or cityID is skipped by the catch, so the list can be shorter
    		// than cities.
    		try {
    			String name = cities.getJSONObject(i).getString("Name");
				sortModel.setName(name);
				sortModel.setId(cities.getJSONObject(i).getString("cityID"));
				String pinyin = characterParser.getSelling(name);	
	    		// The section letter is the upper-cased first pinyin character: if getSelling
	    		// gives "beijing", the letter is "B". Anything outside A-Z falls under "#".
	    		String sortString = pinyin.substring(0, 1).toUpperCase();
	    		if(sortString.matches("[A-Z]")){
					sortModel.setSortLetters(sortString.toUpperCase());
				}else{
					sortModel.setSortLetters("#");
				}			
	    		mSortList.add(sortModel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return mSortList;
    	
    }

    private void filterData(String filterStr){
    	List<CitySortModel> filterDateList = new ArrayList<CitySortModel>();
    	
    	if(TextUtils.isEmpty(filterStr)){
    		filterDateList = SourceDateList;
    	}else{
    		filterDateList.clear();
    		for(CitySortModel sortModel : SourceDateList){
    			String name = sortModel.getName();
    			// A city is kept if the typed text appears anywhere in its name or if its pinyin
    			// starts with it. The pinyin test is case-sensitive, so the text must match the
    			// case that getSelling produces.
    			if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())){
    				filterDateList.add(sortModel);
    			}
    		}
    	}
    	
    	// Sorting keeps the filtered rows grouped by letter. For an empty filter this sorts
    	// SourceDateList itself in place.
    	Collections.sort(filterDateList, cityPinyinComparator);
    	adapter.updateListView(filterDateList);
    	
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key-down cancels, so a held key does not repeat it; false is
		// returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			shared_editor.putString("city_id_temp", "").commit();
			shared_editor.putString("city_tag_temp", "").commit();
			shared_editor.putString("city_name_temp", "").commit();
			Intent i = new Intent();
			setResult(0,i);
			finish();
		}
		return false;
	}
}
