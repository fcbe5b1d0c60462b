/*
 * Common base for screens. onCreate prepares shared helpers, then calls the subclass hooks in a
 * fixed order: layout, view lookup, listeners. Because the helpers are ready first, any hook can
 * use mContext, the preferences editor, the progress dialog and the connectivity flag.
 */
package com.hm.baoma;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.google.gson.Gson;
import com.hm.baoma.db.ExecSql;
import com.hm.baoma.net.ConnectionDetector;

import org.json.JSONException;

@SuppressLint("NewApi")
public abstract class BaseActivity extends FragmentActivity {

    public Context mContext;
    /**
     * Static and reassigned in each activity's onCreate, so all screens share one "data"
     * preferences object.
     */
    public static SharedPreferences mSharedPreferences;
    public static Gson gson;
    public static String ONLINE = "online";
    public SharedPreferences.Editor shared_editor;
    ProgressDialog progress_Dialog;
    public ConnectionDetector cd;
    /**
     * Read once at creation; a screen does not see later connectivity changes.
     */
    public Boolean isInternetPresent = false;
    /**
     * Starts as an empty Bundle; subclasses may replace it, for example with the intent extras.
     */
    public Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before any content is set, which is why it comes ahead of super.onCreate and
        // the setContentView hook.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        bundle = new Bundle();
        cd = new ConnectionDetector(mContext);
        isInternetPresent = cd.isConnectingToInternet();
        mSharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        shared_editor = mSharedPreferences.edit();
        progress_Dialog = new ProgressDialog(mContext);
        // 初始化 Gson
        gson = new Gson();
        ExecSql.DB(mContext);
        super.onCreate(savedInstanceState);
        // The order matters: findViewById needs the inflated layout, and setListener needs the
        // views it found.
        setContentView();
        findViewById();
        setListener();
    }

    /** 加载布局 */
    public abstract void setContentView();

    /** 查找控件 */
    public abstract void findViewById();

    /** 设置监听 */
    public abstract void setListener();

    /** 构建请求参数 */
    public abstract String getJSONObject() throws JSONException;

    /** 界面跳转 */
    public abstract void Jump_intent(Class<?> cla, Bundle bundle);
}
