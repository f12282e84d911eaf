/*
 * Sends one signed XML request built from card-holder fields and shows its outcome in ResultInfo.
 * The constructor builds and signs the XML, and onPreExecute shows a modal progress dialog. The
 * background step hands a SessionRequest to a new TaskExecutor and polls CPGlobaInfo.responseXml,
 * which that request fills in on another thread, while CPGlobaInfo.currentRequest signals failure.
 * A reply is verified and parsed into a PayResult, and onPostExecute turns it into resultCode and
 * resultDesc extras, starts ResultInfo and finishes the activity.
 */
package com.valbedor.authplugin.other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.valbedor.authplugin.activity.ResultInfo;
import com.valbedor.authplugin.util.CPGlobaInfo;
import com.valbedor.authplugin.util.Utils;

import java.io.StringReader;

public class LoginTask extends AsyncTask{

	Activity activity;
	ProgressDialog progressDialog;
	String requestXml = "";
	String signedXml = "";
	public LoginTask(Activity activity,String certType,String certNo,String usrName,
			String pin,String cardCvn2,String cardExpire,String cardPhone,String msgExt,String misc) {
		this.activity = activity;
		
		// The arguments and CPGlobaInfo values are concatenated into the markup as given. If
		// signing throws, signedXml keeps its initial value, and that is what gets sent.
		requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><CpPay application=\"AuthName.Req\" version=\"" + CPGlobaInfo.version + "\" pluginVersion=\"" + CPGlobaInfo.pluginVersion + "\" terminalModel=\"" + CPGlobaInfo.terminalModel + "\" terminalOs=\"" + CPGlobaInfo.terminalOs + "\" pluginSerialNo=\"" + CPGlobaInfo.pluginSerialNo + "\" terminalPhysicalNo=\"" + CPGlobaInfo.terminalPhysicalNo + "\"><appSysId>" + CPGlobaInfo.appSysId + "</appSysId><bankId>" + CPGlobaInfo.bankId + "</bankId><keyVersion>" + CPGlobaInfo.keyVersion + "</keyVersion><dcType>" + CPGlobaInfo.dcType + "</dcType><cardNo>" + CPGlobaInfo.cardNo + "</cardNo>" +
				"<certType>"+certType+"</certType>"+
				"<certNo>"+certNo+"</certNo>"+
				"<usrName>"+usrName+"</usrName>"+
				"<pin>"+pin+"</pin>"+
				"<cardCvn2>"+cardCvn2+"</cardCvn2>"+
				"<cardExpire>"+cardExpire+"</cardExpire>"+
				"<cardPhone>"+cardPhone+"</cardPhone>"+
				
				"<msgExt>" + msgExt + "</msgExt><misc>" + misc + "</misc></CpPay>";
		
		try {
			signedXml = Utils.encodeRequest(requestXml);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	protected PayResult requestInBackground(Integer... params) {
		SessionRequest sessionrequest;
		PayResult payresult;
		int i = 0;
		sessionrequest = Utils.createSessionRequest(ServerConfig.baseUrl + "/cpServer", signedXml);
		CPGlobaInfo.taskExecutor = new TaskExecutor(activity);
		// currentRequest must be set before enqueueing, because the polling loop below treats a
		// null currentRequest as failure and would otherwise return at once.
		CPGlobaInfo.currentRequest = sessionrequest;
		CPGlobaInfo.taskExecutor.enqueue(sessionrequest);

		// wait for the response; the request clears currentRequest on failure
		while(CPGlobaInfo.responseXml == null){
			// SessionRequest clears currentRequest on an empty reply or an exception. Returning
			// null then makes showResult report the network-timeout result.
			if(CPGlobaInfo.currentRequest == null){
				CPGlobaInfo.currentRequest = null;
				
				return null;
			}
			if(i > 300){
				break;
			}
			else{
				i++;
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if(CPGlobaInfo.responseXml == null){
			payresult = null;

		}
		else if(CPGlobaInfo.responseXml != null && !Utils.verifyResponse(CPGlobaInfo.responseXml)){
			CPGlobaInfo.responseXml = null;
			payresult = new PayResult(new ErrorInfo());
		}
		else{
			ResponseParser rp = new ResponseParser();
			try {
				rp.setMode(3);
				// A parse exception is only printed; whatever result the parser holds is still
				// returned.
				rp.parse(new StringReader(CPGlobaInfo.responseXml));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			payresult = rp.getResult();
		}
		return payresult;
	}
	/**
	 * Runs on the UI thread after the background step. It maps null to code "9901" with a timeout
	 * text. An empty result code becomes ServerConfig's error code, or "9903" with a parse-failure
	 * text when that is empty too. Clearing responseXml lets the next request start from null.
	 */
	protected void showResult(PayResult payResult) {
		progressDialog.dismiss();
		CPGlobaInfo.responseXml = null;

		Intent intent = new Intent(activity,ResultInfo.class);
		if(payResult == null){
			Bundle bundle = new Bundle();
			bundle.putString("resultCode", "9901");
			bundle.putString("resultDesc", "网络链接超时");
			intent.putExtras(bundle);
		}
		else if(payResult.getResultCode() == null || payResult.getResultCode().equals("")){
			if(ServerConfig.errorCode == null || ServerConfig.errorCode.equals("")){
				Bundle bundle = new Bundle();
				bundle.putString("resultCode", "9903");
				bundle.putString("resultDesc", "报文解析失败");
				intent.putExtras(bundle);
			}
			else{
				Bundle bundle = new Bundle();
				bundle.putString("resultCode", ServerConfig.errorCode);
				bundle.putString("resultDesc", ServerConfig.errorDesc);
				intent.putExtras(bundle);
			}
		}
		else{
			Bundle bundle = new Bundle();
			bundle.putString("resultCode", payResult.getResultCode());
			bundle.putString("resultDesc", payResult.getResultDesc());
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
		this.activity.finish();
	}
	@Override
	protected Object doInBackground(Object... arg0) {
		return requestInBackground();
	}
	@Override
	protected void onPostExecute(Object result) {
		showResult((PayResult)result);
	}
	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("联网中,请稍后...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

}
