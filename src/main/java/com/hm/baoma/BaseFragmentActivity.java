/*
 * Gives fragment-hosting activities the same setup as the fragment base. onCreate hides the window
 * title, then fills in the context, resources, package name, an empty bundle, a one-time
 * connectivity check, the data preferences and editor, a progress dialog and Gson, and opens the
 * database through ExecSql before the superclass onCreate runs. Subclasses implement getJSONObject
 * and the abstract onCreateView declared here.
 */
package com.hm.baoma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.gson.Gson;
import com.hm.baoma.db.ExecSql;
import com.hm.baoma.net.ConnectionDetector;
import com.hm.baoma.utils.ApplicationClass;

import org.json.JSONException;

@SuppressLint("NewApi")
public abstract class BaseFragmentActivity extends FragmentActivity {

    public Context mContext;
    public String pkgName;
    /**
     * Static and shared by every subclass instance; each onCreate replaces it, as it does gson.
     */
    public static SharedPreferences mSharedPreferences;
    public static Gson gson;
    public static String ONLINE = "online";
    public SharedPreferences.Editor shared_editor;
    ProgressDialog progress_Dialog;
    public ConnectionDetector cd;
    public Boolean isInternetPresent = false;
    public Resources resource;
    public Bundle bundle;

    LayoutInflater inflater;
    ViewGroup container;
    Bundle savedInstanceState;

    /**
     * Its signature matches no Activity callback, so this is a new method rather than an override,
     * and nothing in this class calls it.
     */
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature must run before any content view is set, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        resource=mContext.getResources();
        pkgName = mContext.getPackageName();
        bundle = new Bundle();
        cd = new ConnectionDetector(mContext);
        // A snapshot taken once at creation that does not follow later connectivity changes.
        isInternetPresent = cd.isConnectingToInternet();
        mSharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        shared_editor = mContext.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        progress_Dialog = new ProgressDialog(mContext);
        // 初始化 Gson
        gson = new Gson();
        ExecSql.DB(mContext);
        super.onCreate(savedInstanceState);

    }

    /** 构建请求参数 */
    public abstract String getJSONObject() throws JSONException;

    /**
     * Adds the given activity to the ApplicationClass singleton, whose exit method ApplicationExit
     * calls.
     */
    public void ApplicationAddActivity(Activity thisActivity) {

        ApplicationClass.getInstance().addActivity(thisActivity);
    }

    public void ApplicationExit() {
        ApplicationClass.getInstance().exit();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return null;
    }

}
