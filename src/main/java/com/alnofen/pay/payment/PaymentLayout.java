/*
 * Hosts the payment flow in one absolute layout, swapping its single visible child among a loading
 * view, a pay-method list and an account dialog, each created lazily and reused. Callers hand in
 * data through payMethodUi, payQrcodeUi, payResultUi and payExceptionUi, which store it in a field
 * and post a message. The handler then updates the views and notifies the PayStateCallback. QR
 * code and result display go to the PayUiBaseState picked by setPayUiState.
 */
package com.alnofen.pay.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.alnofen.pay.data.PayInfo;
import com.alnofen.pay.data.PayMethodInfo;
import com.alnofen.pay.data.PayResult;
import com.alnofen.pay.data.UserInfo;
import com.alnofen.pay.paySdkManager.PaySdkManager;
import com.alnofen.pay.payment.state.PayUiAliState;
import com.alnofen.pay.payment.state.PayUiAliyunState;
import com.alnofen.pay.payment.state.PayUiBaseState;
import com.alnofen.pay.payment.state.PayUiWechatState;
import com.alnofen.pay.utility.helper.BIHelper;
import com.alnofen.pay.utils.PayDefine;
import com.alnofen.pay.utils.PayDialogHelper;
import com.utility.account.AccountSuccessListener;
import com.utility.account.sdk.AccountDialog;

public class PaymentLayout extends PaymentBaseView {

	private String TAG = PaymentLayout.class.getName();
	
	private final int MSG_PAY_ERROR = 101;
	private final int MSG_PAY_DISPLAY_QRCODE = 102;
	private final int MSG_PAY_DISPLAY_RESULT = 103;
	private final int MSG_PAY_DISPLAY_METHOD = 104;
	
	public PaymentPayMethodsView mPaymentMethodView;
	public PaymentQRCodeView mPayQrcodeView;
	public PaymentLoadingView mPayLoadingView;
	public AccountDialog mAccountDialog;
	
	public PayInfo mPayInfo;
	private PayUiBaseState mPayUiState;
	private PayResult mPayResult;
	private PayMethodInfo mPayMethods;
	private int mPayStateException;
	
	/**
	 * Created without a Looper, so it runs on the looper of the thread that builds the view.
	 * Messages carry no payload: each case reads the field set just before sending, so two quick
	 * calls both see the later value.
	 */
	private Handler mHander = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){

			case MSG_PAY_ERROR:
				Log.i(TAG, "mPayStateException=>MSG_PAY_ERROR: " + mPayStateException);
				// Each error code picks a dialog: 512 gives timeout, -200 network error, 404
				// payment failure, and anything else server error. Every path then clears the
				// loading view and reports a null result.
				if(mPayStateException == 512)
					PayDialogHelper.getInstance().showDialogTimeout(getContext(), mPayAppStateCb);
				else if(mPayStateException == -200){
					PayDialogHelper.getInstance().showDialogNetworkError(getContext(), mPayAppStateCb);
					if(mPayLoadingView != null){
						mPayLoadingView.releaseRes();
						mPayLoadingView.removeAllViews();
					}
						
					if(mPayAppStateCb!=null)
						mPayAppStateCb.onPayResult(null);
					// It returns after the same cleanup as the shared path below, so the dialog,
					// the cleanup and the null result each happen once.
					return;
					
				} else if(mPayStateException == 404)
					PayDialogHelper.getInstance().showDialogPayFail(getContext(), mPayAppStateCb);
				else
					PayDialogHelper.getInstance().showDialogServerError(getContext(), mPayAppStateCb);
				if(mPayLoadingView != null){
					mPayLoadingView.releaseRes();
					mPayLoadingView.removeAllViews();
				}
				if(mPayAppStateCb!=null)
					mPayAppStateCb.onPayResult(null);
				
				break;
			case MSG_PAY_DISPLAY_QRCODE:
				// The QR case needs a UI state from setPayUiState; with none, only the loading
				// view changes.
				if(mPayLoadingView != null)
					mPayLoadingView.getingPayResult();
				if(mPayUiState !=  null)
					mPayUiState.payQrcodeDisplay(mPayInfo);
				
				break;
			case MSG_PAY_DISPLAY_RESULT:
				if(mPayUiState !=  null)
					mPayUiState.payResultDisplay(mPayResult);
				break;
				
			case MSG_PAY_DISPLAY_METHOD:
				setPayMethod();
				break;
				
			default:
				break;
			}
		}
	};
	
	public PaymentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initView();
	}

	public PaymentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	public PaymentLayout(Context context) {
		super(context);

		initView();
	}

	private void initView() {
		// Shows the loading view without a request. The callback and goods data are still null
		// here, so the loading view gets them only when payLoadingUi runs again after they are
		// set.
		payLoadingUi(false);
	}
	
	/**
	 * Matches case-insensitively; an unknown method keeps the previous state, which may still be
	 * null.
	 */
	public void setPayUiState(String payMethod) {

		if (PayDefine.PayMethod.UPAY_ALIPAY_NOYUN.equalsIgnoreCase(payMethod)) {
			mPayUiState = new PayUiAliState(this);
			
		} else if (PayDefine.PayMethod.UPAY_ALIPAY_YUN.equalsIgnoreCase(payMethod)) {
			mPayUiState = new PayUiAliyunState(this);
			
		} else if (PayDefine.PayMethod.UPAY_WECHAT.equalsIgnoreCase(payMethod)) {
			mPayUiState = new PayUiWechatState(this);
		}
		Log.i(TAG, "payMethod = " + payMethod);
	}
	
	private void setPayMethod(){
		
		removeAllViews();
		
		if(mPaymentMethodView == null)
			mPaymentMethodView = new PaymentPayMethodsView(getContext());
		if(mPaymentMethodView.getParent() != null){
			mPaymentMethodView.setVisibility(View.VISIBLE);
		}else{
			addView(mPaymentMethodView);
		}
		mPaymentMethodView.setGoodsPayData(mGoodsPayData);
		mPaymentMethodView.setData(mPayMethods);
		mPaymentMethodView.setPayStateCallback(mPayAppStateCb);
	}
	
	public void setAccountData() {
		removeAllViews();
		if(mAccountDialog == null){
			mAccountDialog = new AccountDialog(getContext());
			mAccountDialog.setAccountSuccessListener(successDate);
		}
		if(mAccountDialog.getParent() != null){
			mAccountDialog.setVisibility(View.VISIBLE);
		}else{
			addView(mAccountDialog);
		}
	}

	AccountSuccessListener successDate = new AccountSuccessListener() {
		@Override
		public void Success(String uid, String name, String nickUrl) {
			Log.i(TAG, "Success: avatar:"+uid+" nickname: "+name+" avatar:"+nickUrl);
			if(mPayAppStateCb != null){
				UserInfo userInfo = new UserInfo();
				userInfo.userId = uid;
				userInfo.userName = name;
				userInfo.userAvatar = nickUrl;
				mPayAppStateCb.onPayAccountState(userInfo);
			}
			// Starts the payment through PaySdkManager even when no callback is set to receive the
			// user info.
			PaySdkManager.setPayStart();
		}
	};

	public void payLoadingUi(boolean ifloading) {
		
		removeAllViews();
		Log.i(TAG, "payLoadingUi==> " + ifloading);
		if(mPayLoadingView == null)
			mPayLoadingView = new PaymentLoadingView(getContext());
		if(mPayLoadingView.getParent() != null)
			mPayLoadingView.setVisibility(View.VISIBLE);
		else addView(mPayLoadingView);
		
		mPayLoadingView.resetUiState();
		mPayLoadingView.setPayStateCallback(mPayAppStateCb);
		mPayLoadingView.setGoodsPayData(mGoodsPayData);
		// Only a true flag asks the loading view to fetch, passing null as its data.
		if(ifloading){
			Log.i(TAG, "payLoadingUi ==> requestData=>null -->" + ifloading);
			mPayLoadingView.requestData(null);
		}
		
	}

	public void payMethodUi(PayMethodInfo info) {
		mPayMethods = info;
		Log.i(TAG, "PaymentLayout ==> payMethodUi : " + mPayMethods);
		// Dropping a pending method message first means a burst of calls redraws the list once,
		// with the latest info.
		mHander.removeMessages(MSG_PAY_DISPLAY_METHOD);
		mHander.sendEmptyMessage(MSG_PAY_DISPLAY_METHOD);
	}
	
	public void payQrcodeUi(PayInfo info) {
		mPayInfo = info;
		mHander.sendEmptyMessage(MSG_PAY_DISPLAY_QRCODE);
	}

	public void payResultUi(PayResult result) {
		this.mPayResult = result;
		mHander.sendEmptyMessage(MSG_PAY_DISPLAY_RESULT);
	}

	public void payExceptionUi(int state) {
		mPayStateException = state;
		Log.i(TAG, "payExceptionUi:"+state);
		mHander.sendEmptyMessage(MSG_PAY_ERROR);
	}
	
	public void releasePaymentLayout(){
		// Posted rather than run directly, so the release happens on the handler thread after
		// messages already queued.
		mHander.post(new Runnable() {
			
			@Override
			public void run() {
				if(mPayQrcodeView != null)
					mPayQrcodeView.releaseUi();
			}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		// Only key-down events are handled; other actions return false. setFocusDataLogin is
		// called only when the account dialog has at least one entry, and if both checks hold the
		// key skips exit and goes to the child forwarding below.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			// Back/escape exits the payment unless the account dialog takes the key
			if((PayDefine.KeyCode.getKeyCode(event) == KeyEvent.KEYCODE_BACK || PayDefine.KeyCode.getKeyCode(event) == KeyEvent.KEYCODE_ESCAPE)
					&& !(mAccountDialog != null && (mAccountDialog.setAccountListAllData() > 0) && mAccountDialog.setFocusDataLogin())){
				// Exit reports state 106 to the callback, stops the pending pay result request and
				// uploads an exit status.
				if(mPayAppStateCb != null){
					mPayAppStateCb.onPayNormalState(106);
				}
				PaySdkManager.stopPayRequestResult();
				BIHelper.getInstance().upLoadPayStatus("exit");
				ret = true;
			}
			else if(mPayLoadingView != null && mPayLoadingView.getParent() != null){
				// Non-exit keys go to the first attached child, checked in the order loading, pay
				// methods, QR code, account dialog, then the default dispatch.
				ret = mPayLoadingView.dispatchKeyEvent(event);
			}
				
			else if(mPaymentMethodView != null && mPaymentMethodView.getParent() != null){
				ret = mPaymentMethodView.dispatchKeyEvent(event);
			}
				
			else if(mPayQrcodeView != null && mPayQrcodeView.getParent() != null){
				ret = mPayQrcodeView.dispatchKeyEvent(event);
			}
			else
				if(mAccountDialog != null && mAccountDialog.getParent() != null)
					ret = mAccountDialog.dispatchKeyEvent(event);
				else
					ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
}
