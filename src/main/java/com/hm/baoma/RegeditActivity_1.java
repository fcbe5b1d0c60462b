/*
 * Collects the first page of a registration form (user name, password, WeChat nickname, WeChat ID,
 * QQ number and city) and passes it to RegeditActivity_2 in a Bundle once every field passes its
 * checks. On creation it asks the Android LocationManager for a network position and sends it to
 * AMap's GeocodeSearch. The asynchronous reverse-geocode callback stores the city name in
 * cityName. Tapping the city row saves that name to shared preferences and opens
 * CityChoose_RegeditActivity for a result, and onActivityResult reads the chosen city id and name
 * back from shared preferences. Each text field has a clear icon whose visibility follows whether
 * the field holds text.
 */
package com.hm.baoma;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import org.json.JSONException;

public class RegeditActivity_1 extends BaseActivity implements
		GeocodeSearch.OnGeocodeSearchListener {

	/**
	 * Set to the current activity in onCreate; this class never clears it.
	 */
	public static RegeditActivity_1 instance = null;

	/** 上方导航条button */
	ImageButton title_left_btn;
	/** 上方导航条文字 */
	TextView title_textview;
	/** 上方导航条文字 */
	TextView title_right_btn;

	/** 编辑框 姓名、密码、微信号、微信昵称、QQ号 */
	EditText et_name, et_pass, et_wechat, et_qq, et_wechat_ni;
	/** 编辑框后面的删除 */
	ImageView iv_delete_1, iv_delete_1_0, iv_delete_2, iv_delete_3,
			iv_delete_2_0;
	/**
	 * Shows the chosen city; an empty label is what the next-step check treats as no city chosen.
	 */
	TextView tv_city;
	/**
	 * Row the user taps to open the city picker.
	 */
	RelativeLayout rl_4;

	/**
	 * Tapping it opens CustomerServiceActivity.
	 */
	TextView tv_getcount;

	/** 登录按钮 */
	Button login;

	/** 选择的城市信息返回code */
	String city_id, city_name;

	/** 定位 */
	private double latitude = 0, longitude = 0;
	/**
	 * City from the latest successful reverse geocode; it stays null until the callback fills it,
	 * and it is handed to the city picker through shared preferences.
	 */
	private String cityName;
	/** 没有可用 provider 时注册的定位监听，退出时注销 */
	private LocationListener locationListener;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 0 is handled, which equals Activity.RESULT_CANCELED, so this branch
		// runs whenever the picker returns that default code; any other code leaves the label as
		// it was.
		switch (resultCode) {
		case 0:
			// The id and name come from shared preferences under temporary keys, not from the
			// returned Intent, which is not read.
			city_id = mSharedPreferences.getString("city_id_temp", null);
			city_name = mSharedPreferences.getString("city_name_temp", null);
			// A missing or empty id clears the label and greys it, so the next-step check then
			// reports that no city is set.
			if ("".equals(city_id) || city_id == null) {
				tv_city.setText("");
				tv_city.setTextColor(getResources().getColor(R.color.line_gray));
			} else {
				tv_city.setText(city_name);
				tv_city.setTextColor(getResources().getColor(R.color.black));
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Stops location updates if the fallback listener was registered, then blanks four form keys
	 * in shared preferences.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (locationListener != null) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		}
		shared_editor.putString("et_realname", "").commit();
		shared_editor.putString("et_ipay", "").commit();
		shared_editor.putString("et_phone", "").commit();
		shared_editor.putString("et_yaoqing", "").commit();
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// getLatLng runs before instance is set and before saved state is restored; its geocode
		// reply arrives later on the callback.
		getLatLng();
		instance = this;
		// Restores the typed values and the city after recreation, such as a rotation, using the
		// keys written in onSaveInstanceState.
		if (savedInstanceState != null) {
			// 恢复EditText的值
			et_name.setText(savedInstanceState.getString("et_name"));
			et_pass.setText(savedInstanceState.getString("et_pass"));
			et_wechat.setText(savedInstanceState.getString("et_wechat"));
			et_qq.setText(savedInstanceState.getString("et_qq"));
			et_wechat_ni.setText(savedInstanceState.getString("et_wechat_ni"));
			tv_city.setText(savedInstanceState.getString("city_name"));
			city_name = savedInstanceState.getString("city_name");
			city_id = savedInstanceState.getString("city_id");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 把EditText的值保存
		super.onSaveInstanceState(outState);
		outState.putString("et_name", et_name.getText().toString());
		outState.putString("et_pass", et_pass.getText().toString());
		outState.putString("et_wechat_ni", et_wechat_ni.getText().toString());
		outState.putString("et_wechat", et_wechat.getText().toString());
		outState.putString("et_qq", et_qq.getText().toString());
		outState.putString("city_name", city_name);
		outState.putString("city_id", city_id);
		// onCreate reads the label back from the city_name key, not from this one.
		outState.putString("tv_city", tv_city.getText().toString());
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_regedit_activity_1);
	}

	@Override
	public void findViewById() {
		title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
		// INVISIBLE keeps the button's space in the title bar, but the button takes no taps while
		// hidden.
		title_left_btn.setVisibility(View.INVISIBLE);
		title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText("注册");
		title_right_btn = (TextView) findViewById(R.id.title_right_btn);
		title_right_btn.setText("下一步");

		et_name = (EditText) findViewById(R.id.et_name);
		et_pass = (EditText) findViewById(R.id.et_pass);
		et_wechat = (EditText) findViewById(R.id.et_wechat);
		et_qq = (EditText) findViewById(R.id.et_qq);
		et_wechat_ni = (EditText) findViewById(R.id.et_wechat_ni);

		iv_delete_1 = (ImageView) findViewById(R.id.iv_delete_1);
		iv_delete_1_0 = (ImageView) findViewById(R.id.iv_delete_1_0);
		iv_delete_2 = (ImageView) findViewById(R.id.iv_delete_2);
		iv_delete_3 = (ImageView) findViewById(R.id.iv_delete_3);
		iv_delete_2_0 = (ImageView) findViewById(R.id.iv_delete_2_0);

		tv_city = (TextView) findViewById(R.id.tv_city);
		rl_4 = (RelativeLayout) findViewById(R.id.rl_4);

		tv_getcount = (TextView) findViewById(R.id.tv_getcount);

		login = (Button) findViewById(R.id.login);
	}

	@Override
	public void setListener() {
		title_left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		title_right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Fields are checked in the order name, password, WeChat nickname, WeChat ID, QQ,
				// city, and the first failing check shows its toast and stops. Name and password
				// lengths must each be 5 to 16 characters inclusive. For example, a 4-character
				// name goes to the length toast and a 16-character one passes.
				if ("".equals(et_name.getText()) || et_name.getText() == null
						|| et_name.getText().toString().length() == 0) {
					Toast.makeText(mContext, "用户名不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (et_name.getText().toString().length() >= 5
						&& et_name.getText().toString().length() <= 16) {
					// The password is checked only after the name has passed both its checks.
					if ("".equals(et_pass.getText()) || et_pass.getText()==null
							|| et_pass.getText().toString().length() == 0) {
						Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT)
								.show();
					} else if (et_pass.getText().toString().length() >= 5
							&& et_pass.getText().toString().length() <= 16) {
						// The remaining fields only need to be non-empty; no length or format is
						// enforced.
						if ("".equals(et_wechat_ni.getText())||et_wechat_ni.getText() == null
								|| et_wechat_ni.getText().toString().length() == 0) {
							Toast.makeText(mContext, "微信昵称不能为空", Toast.LENGTH_SHORT)
									.show();
						} else if ("".equals(et_wechat.getText())||et_wechat.getText() == null
								|| et_wechat.getText().toString().length() == 0) {
							Toast.makeText(mContext, "微信号不能为空", Toast.LENGTH_SHORT)
									.show();
						} else if ("".equals(et_qq.getText())||et_qq.getText() == null
								|| et_qq.getText().toString().length() == 0) {
							Toast.makeText(mContext, "QQ号不能为空", Toast.LENGTH_SHORT)
									.show();
						} else if ("".equals(tv_city.getText())||tv_city.getText() == null
								|| tv_city.getText().toString().length() == 0) {
							Toast.makeText(mContext, "城市不能为空", Toast.LENGTH_SHORT)
									.show();
						}else{
							// All checks passed. The values go into the bundle held by the base
							// class under these keys.
							bundle.putString("et_name", et_name.getText()
									.toString());
							bundle.putString("et_pass", et_pass.getText()
									.toString());
							// Nickname and ID are joined into one value; for example, nickname Tom
							// and ID tom88 give "Tom(tom88)".
							bundle.putString("et_wechat", et_wechat_ni
									.getText().toString()
									+ "("
									+ et_wechat.getText().toString()
									+ ")");
							bundle.putString("et_qq", et_qq.getText().toString());
							// city_name holds the picker or restored value, while tv_city holds
							// the label text; both are sent, with the id under tv_cityid.
							bundle.putString("city_name", city_name);
							bundle.putString("tv_cityid", city_id);
							bundle.putString("tv_city", tv_city.getText()
									.toString());

						// Navigates without finishing, so going back from the second page shows
						// this form with its input kept.
						Jump_intent(RegeditActivity_2.class,bundle);

						}


					} else {
						// Reached when the password has 1 to 4 characters or more than 16.
						Toast.makeText(mContext, "密码6-15位", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					// Reached when the name has 1 to 4 characters or more than 16.
					Toast.makeText(mContext, "用户名6-15位", Toast.LENGTH_SHORT)
							.show();
				}

			}

		});

		// Shows the name's clear icon only while the field has text. When the field is empty, the
		// icon is GONE and disabled, so it takes no space and no taps.
		et_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					iv_delete_1.setClickable(true);
					iv_delete_1.setEnabled(true);
					iv_delete_1.setVisibility(View.VISIBLE);
				} else {
					iv_delete_1.setClickable(false);
					iv_delete_1.setEnabled(false);
					iv_delete_1.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Same show-or-hide rule for the password's clear icon.
		et_pass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					iv_delete_1_0.setClickable(true);
					iv_delete_1_0.setEnabled(true);
					iv_delete_1_0.setVisibility(View.VISIBLE);
				} else {
					iv_delete_1_0.setClickable(false);
					iv_delete_1_0.setEnabled(false);
					iv_delete_1_0.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Same rule for the WeChat nickname's clear icon.
		et_wechat_ni.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					iv_delete_2_0.setClickable(true);
					iv_delete_2_0.setEnabled(true);
					iv_delete_2_0.setVisibility(View.VISIBLE);
				} else {
					iv_delete_2_0.setClickable(false);
					iv_delete_2_0.setEnabled(false);
					iv_delete_2_0.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Same rule for the WeChat ID's clear icon.
		et_wechat.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					iv_delete_2.setClickable(true);
					iv_delete_2.setEnabled(true);
					iv_delete_2.setVisibility(View.VISIBLE);
				} else {
					iv_delete_2.setClickable(false);
					iv_delete_2.setEnabled(false);
					iv_delete_2.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Same rule for the QQ number's clear icon.
		et_qq.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					iv_delete_3.setClickable(true);
					iv_delete_3.setEnabled(true);
					iv_delete_3.setVisibility(View.VISIBLE);
				} else {
					iv_delete_3.setClickable(false);
					iv_delete_3.setEnabled(false);
					iv_delete_3.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Clearing the field fires the matching watcher above, which then hides this icon.
		iv_delete_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				et_name.setText("");
			}
		});

		iv_delete_1_0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				et_pass.setText("");
			}
		});

		iv_delete_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				et_wechat.setText("");
			}
		});

		iv_delete_2_0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				et_wechat_ni.setText("");
			}
		});

		iv_delete_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				et_qq.setText("");
			}
		});

		// Saves the geocoded city name for the picker before opening it with request code 0. If
		// the geocode has not answered yet, the stored value is null.
		rl_4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				shared_editor.putString("cityName", cityName).commit();
				Jump_intent_for_result(CityChoose_RegeditActivity.class, 0);
			}
		});

		tv_getcount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,
						CustomerServiceActivity.class);
				startActivity(intent);
			}
		});
		// Opens the login page and finishes, so this form is not left on the back stack.
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public String getJSONObject() throws JSONException {
		// Returns null; this screen supplies no JSON object.
		return null;
	}

	/**
	 * 最常用的无结果返回界面跳转
	 * 
	 * @param cls
	 * @param bundle
	 */
	@Override
	public void Jump_intent(Class<?> cls, Bundle bundle) {
		// Extras are attached only when the bundle is non-null; the activity is started without a
		// result.
		Intent intent = new Intent(mContext, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * 带结果返回的界面跳转
	 * 
	 * @param cls
	 * @param bundle
	 * @param requestcode
	 */
	public void Jump_intent_result(Class<?> cls, Bundle bundle, int requestcode) {
		Intent intent = new Intent(mContext, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Like Jump_intent, but the started activity's result comes back to onActivityResult under
		// requestcode.
		startActivityForResult(intent, requestcode);
	}

	/** 不带参数的带结果返回界面跳转 */
	private void Jump_intent_for_result(Class<?> cls, int requestCode) {
		// Starts the target with no extras; the city picker gets its input through shared
		// preferences instead.
		Intent intent = new Intent(this, cls);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Gets a position for the city lookup in one of two ways, depending on whether the network
	 * provider is enabled.
	 */
	public void getLatLng() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// With the network provider on, only the last cached fix is used. If there is none, no
		// geocode runs and cityName stays null.
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			// 通过WiFi获取
			Location location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
				GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
				geocoderSearch.setOnGeocodeSearchListener(this);
				// Reverse-geocode query within 200 metres of the point in AMap's coordinate
				// system; the reply goes to onRegeocodeSearched.
				RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
						GeocodeSearch.AMAP);// 坐标周围200米之内
				geocoderSearch.getFromLocationAsyn(query);// 异步逆地理编码请求

			}
		} else {
			// 当前没有可用的provider
			locationListener = new LocationListener() {

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {

				}

				@Override
				public void onProviderEnabled(String provider) {

				}

				@Override
				public void onProviderDisabled(String provider) {

				}

				@Override
				public void onLocationChanged(Location location) {
					// Each update starts a new reverse geocode, so cityName follows whichever
					// reply arrives last.
					if (location != null) {
						Log.e("Map", "Location changed : Lat: "
								+ location.getLatitude() + " Lng: "
								+ location.getLongitude());
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						new LatLng(latitude, longitude);
						LatLonPoint latLonPoint = new LatLonPoint(latitude,
								longitude);
						GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
						geocoderSearch
								.setOnGeocodeSearchListener(RegeditActivity_1.this);
						RegeocodeQuery query = new RegeocodeQuery(latLonPoint,
								200, GeocodeSearch.AMAP);// 坐标周围200米之内
						geocoderSearch.getFromLocationAsyn(query);// 异步逆地理编码请求

					}
				}
			};
			// 进行注册
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000, 0,
					locationListener);
			locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
	}

	/*
	 * 地址转换坐标返回回调函数
	 * 
	 * @see
	 * com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener
	 * #onGeocodeSearched(com.amap.api.services.geocoder.GeocodeResult, int)
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	/*
	 * 坐标转换地址回调函数
	 * 
	 * @see
	 * com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener
	 * #onRegeocodeSearched(com.amap.api.services.geocoder.RegeocodeResult,
	 * int)
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only result code 0 is taken as success here; other codes leave cityName unchanged.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// The city is read only when a formatted address exists; otherwise the previous
				// value is kept.
				cityName = result.getRegeocodeAddress().getCity();

			}
		}
	}
}
