/*
 * Gives subclasses shared fragment helpers: the screen size and a Gson instance captured in
 * onCreate, one cancelable progress dialog, typed reads and writes to private SharedPreferences
 * files named by the caller, and toast shortcuts. Every helper goes through getActivity(), so they
 * are meant to be called while the fragment is attached.
 */
package com.fentadex.oldnoble.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fentadex.oldnoble.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment {
	/**
	 * Display size in pixels, read once in onCreate; nothing shown here updates it later.
	 */
	public int width;
	public int height;
	Gson gson;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		width = this.getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
		height = this.getActivity().getWindow().getWindowManager().getDefaultDisplay().getHeight();
		// Subclasses parse responses with gson, so it is non-null only after this onCreate has
		// run.
		gson = new Gson();
	}
	
	
	
	
	
	
	
	
	/**
	 * Only one dialog reference is kept, so dismissProgressDialog acts on whichever dialog was
	 * shown last.
	 */
	private Dialog progressDialog;
	/**
	 * 显示加载框
	 * 
	 * @param text
	 */
	protected void showProgressDialog(String text) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		dismissProgressDialog(); // a dialog still shown would lose its only reference
		progressDialog = new Dialog(getActivity(), R.style.MyDialogStyle);
		progressDialog.setContentView(R.layout.dialog_progress);
		progressDialog.setCancelable(true);
		progressDialog.setTitle(null);
		progressDialog.show();
	}

	/**
	 * 隐藏加载框
	 */
	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	protected String getStringFromSP(String spName, String parameter) {
		// A missing key reads as the empty string, and the int and boolean readers fall back to 0
		// and false, so an absent key cannot be told from a stored default.
		return getSharePre(spName).getString(parameter, "");
	}

	protected int getIntFromSP(String spName, String parameter) {
		return getSharePre(spName).getInt(parameter, 0);
	}

	protected boolean getBooleanFromSP(String spName, String parameter) {
		return getSharePre(spName).getBoolean(parameter, false);
	}

	protected boolean saveStringToSp(String spName, String key, String value) {
		// commit writes synchronously and returns whether the write succeeded, and each saver
		// passes that result back.
		return getSharePre(spName).edit().putString(key, value).commit();
	}

	protected boolean saveIntToSp(String spName, String key, int value) {
		return getSharePre(spName).edit().putInt(key, value).commit();
	}

	protected boolean saveBooleanToSp(String spName, String key, Boolean value) {
		return getSharePre(spName).edit().putBoolean(key, value).commit();
	}

	private SharedPreferences getSharePre(String spName) {
		return getActivity().getSharedPreferences(spName, Context.MODE_PRIVATE);
	}

	/**
	 * 显示Toast
	 * 
	 * @param msgString
	 *            提示文字
	 */
	protected void showLongToast(String msgString) {
		Toast.makeText(getActivity(), msgString, Toast.LENGTH_LONG).show();
	}

	/**
	 * 显示Toast
	 * 
	 * @param msgString
	 *            提示文字
	 */
	protected void showShortToast(String msgString) {
		Toast.makeText(getActivity(), msgString, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示Toast
	 * 
	 * @param jsonObject
	 *            从jsonObject里取msg的值
	 */
	protected void showErrorToast(JSONObject jsonObject) {
		String errorStr="异常处理中";
		try {
			// If the object has no msg entry, the fallback text set above is shown instead.
			errorStr =jsonObject.getString("msg");
		} catch (JSONException e) {
		}
		showShortToast(errorStr);
	}
	
	
}
