/*
 * Shows a list of customer service entries fetched once when the views are looked up. findViewById
 * sets the title, builds the Gson parser and the list type, shows a progress dialog and starts
 * getCustomerServiceListTask. The task encrypts the request and posts it, or reads a stored reply
 * when offline, then decrypts the reply in onPostExecute and binds the parsed list to the adapter,
 * or shows a toast. The left title button goes back.
 */
package com.hm.baoma;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hm.baoma.adapter.CustomerServicePhoneAdapter;
import com.hm.baoma.db.ExecSql;
import com.hm.baoma.info.Constants;
import com.hm.baoma.model.CustomerServiceModel;
import com.hm.baoma.net.Network_connection;
import com.hm.baoma.utils.AES;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceActivity extends BaseActivity{
	
	private ListView customerServiceList;
	private TextView title;
	private ImageButton leftBtn;
	private TextView rightBtn;
	
	private ProgressDialog progressDialog;
	
	/**
	 * This static field is assigned in findViewById, before the task that uses it in onPostExecute
	 * is started.
	 */
	public static Gson gson;
	private Type type;
	private List<CustomerServiceModel> customerServices = new ArrayList<>();
	
	private CustomerServicePhoneAdapter customerServicePhoneAdapter;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.customer_service);//在该方法中，设置布局
	}

	@Override
	public void findViewById() {
		leftBtn = (ImageButton) findViewById(R.id.title_left_btn);
		rightBtn = (TextView) findViewById(R.id.title_right_btn);
		title = (TextView) findViewById(R.id.title_textview);
		customerServiceList = (ListView) findViewById(R.id.customer_phone_list);
		
		title.setText(getResources().getString(R.string.customer_service));
		
		// The TypeToken keeps the List<CustomerServiceModel> generic type for Gson to parse into.
		type = new TypeToken<List<CustomerServiceModel>>() {}.getType();
		gson = new Gson();
		
		// The load is started here, so it runs once each time the views are looked up.
		progressDialog = ProgressDialog.show(this, "数据加载中...", "");
		progressDialog.show();
		new getCustomerServiceListTask().execute(ONLINE);
	}

	@Override
	public void setListener() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		customerServiceList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	@Override
	public void Jump_intent(Class<?> cla, Bundle bundle) {
		
	}

	@Override
	public String getJSONObject() throws JSONException {
		JSONObject msgObject = new JSONObject();
		msgObject.put("action", "getCustomerServiceList");
		// The request carries only the action name, with no paging or member fields.
		return msgObject.toString();
	}
	
	class getCustomerServiceListTask extends AsyncTask<String, String, String> {
		String request;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String str = "";

			if (ONLINE.equals(params[0])) {
				try {
					request = getJSONObject();
					String para = "para="
							+ AES.encrypt(Constants.key, Constants.iv, request);
					if (isInternetPresent) {
						try {
							str = Network_connection.postUrlData(
									Constants.new_url, para);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					} else {
						// Without a connection, the plain request JSON is the key for a stored
						// reply.
						str = ExecSql.selectData(request);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A non-ONLINE argument is treated as an already received reply and returned
				// unchanged.
				str = params[0];
			}

			return str;
		}

		protected void onPostExecute(String result) {
				try {
					String str = AES.decrypt(Constants.key, Constants.iv, result);
					JSONObject json = new JSONObject(str);
					String s_result = json.getString("result");
					// A result of "0" means success and the "data" array becomes the adapter's
					// list; any other result shows the server's "msg".
					if ("0".equals(s_result)) {
						customerServices = gson.fromJson(json.getString("data"),type);
						customerServicePhoneAdapter = new CustomerServicePhoneAdapter(CustomerServiceActivity.this, customerServices);
						customerServiceList.setAdapter(customerServicePhoneAdapter);
					} else {
						Toast.makeText(CustomerServiceActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Decrypt, JSON or parse errors all end here and show a fixed
					// connection-failure message.
					e.printStackTrace();
					Toast.makeText(CustomerServiceActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
				// The dialog is dismissed whatever the outcome.
				progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}
}
