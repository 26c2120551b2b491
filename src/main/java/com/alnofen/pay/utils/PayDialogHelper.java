/*
 * Shows the payment-exception dialogs through the shared DialogHelper singleton and maps each
 * button to a payment action. Every method first passes the context to DialogHelper, then installs
 * a listener, then calls showDialog. Because DialogHelper is shared, each call replaces the
 * listener set by the previous one, so only the dialog shown last reacts to clicks. Buttons that
 * abandon the payment report state 106 to the callback, if one is given, and then call
 * PaySdkManager.stopPayRequestResult. Retry buttons stop the pending result first and then call
 * PaySdkManager.retryPayOrder.
 */
package com.alnofen.pay.utils;

import android.content.Context;
import android.util.Log;

import com.alnofen.pay.middlewareAdapter.PayStateCallback;
import com.alnofen.pay.paySdkManager.PaySdkManager;
import com.alnofen.pay.utility.dialog.DialogEnum;
import com.alnofen.pay.utility.dialog.PromDialog;
import com.alnofen.pay.utility.helper.BIHelper;
import com.alnofen.pay.utility.helper.DialogHelper;

public class PayDialogHelper{
	private static PayDialogHelper mInstance;
	private PayDialogHelper(){
		
	}
	
	/**
	 * Lazily creates the single instance; synchronized so two threads calling it at once cannot
	 * each create one.
	 */
	public static synchronized PayDialogHelper getInstance(){
		if(mInstance == null){
			mInstance = new PayDialogHelper();
		}
		return mInstance;
	}
	
	/**
	 * Asks whether to leave the payment. Title and content use the same string, and
	 * DIALOG_NO_CONTENT selects the dialog style. Only the confirm button acts: it ends the
	 * payment and uploads an "exit" status to BI. Cancel and back leave the payment running.
	 */
	public void showDialogIsLeave(Context context, final PayStateCallback cb){
		String title = PayDefine.PaySdkString.payment_exception_dont_leave_me;
		String content = PayDefine.PaySdkString.payment_exception_dont_leave_me;
		String operationBtn_text = PayDefine.PaySdkString.payment_exception_btn_ok;
		String cancleBtn_text = PayDefine.PaySdkString.payment_exception_btn_cancle;
		DialogHelper.getInstance().setContext(context);
		DialogHelper.getInstance().setKeyClickListener(new PromDialog.KeyClickListener() {
			
			@Override
			public void operation() {
				// Logs the callback's string form, which reads "null" when no callback was passed.
				Log.i("TAG==>","showDialogIsLeave= "+ String.valueOf(cb));
				if(cb!=null){
					// 中途退出，结束支付
					cb.onPayNormalState(106);
				}
				// 中途退出，结束支付
				PaySdkManager.stopPayRequestResult();
				// upload BI
				BIHelper.getInstance().upLoadPayStatus("exit");
				
			}
			
			@Override
			public void cancle() {
			}

			@Override
			public void backDismiss() {
			}
			
		});
		
		DialogHelper.getInstance().showDialog(title, content, operationBtn_text, cancleBtn_text, DialogEnum.DIALOG_NO_CONTENT);
	}
	
	/**
	 * Timeout dialog with one button. Confirm, cancel and back all run the same exit steps, so a
	 * timeout ends the payment however the dialog closes.
	 */
	public void showDialogTimeout(Context context,final PayStateCallback cb){
		String title = PayDefine.PaySdkString.payment_exception_pay_timeout;
		String operationBtn_text = PayDefine.PaySdkString.payment_exception_btn_ok;
		
		DialogHelper.getInstance().setContext(context);
		DialogHelper.getInstance().setKeyClickListener(new PromDialog.KeyClickListener() {
			
			@Override
			public void operation() {
				if(cb!=null){
					// 中途退出，结束支付
					cb.onPayNormalState(106);
				}
				// 中途退出，结束支付
				PaySdkManager.stopPayRequestResult();
			}
			
			@Override
			public void cancle() {
				if(cb != null){
					// 中途退出，结束支付
					cb.onPayNormalState(106);
				}
				// 中途退出，结束支付
				PaySdkManager.stopPayRequestResult();
			}

			@Override
			public void backDismiss() {
				if(cb != null){
					// 中途退出，结束支付
					cb.onPayNormalState(106);
				}
				// 中途退出，结束支付
				PaySdkManager.stopPayRequestResult();
			}
			
		});
		
		// Uses the one-button showDialog overload with empty content, so only the title and the OK
		// text are shown.
		DialogHelper.getInstance().showDialog(title, "", operationBtn_text);
	}
	
	public void showDialogServerError(Context context,final PayStateCallback cb){
		String title = PayDefine.PaySdkString.payment_exception_system_fail;
		String content = PayDefine.PaySdkString.payment_exception_server_error;
		String operationBtn_text = PayDefine.PaySdkString.payment_exception_btn_retry;
		String cancleBtn_text = PayDefine.PaySdkString.payment_exception_btn_back;
		DialogHelper.getInstance().setContext(context);
		// Retry keeps the payment open and issues the order again. Cancel and back end the payment
		// with state 106.
		DialogHelper.getInstance().setKeyClickListener(new PromDialog.KeyClickListener() {
			
			@Override
			public void operation() {
				// 服务器错误，重试
				PaySdkManager.stopPayRequestResult();
				// Runs only after stopPayRequestResult, so the old request's result is dropped
				// before the new order starts.
				PaySdkManager.retryPayOrder();
			}
			
			@Override
			public void cancle() {
				if(cb!=null){
					// 中途退出，结束支付
					cb.onPayNormalState(106);
				}
				// 中途退出，结束支付
				PaySdkManager.stopPayRequestResult();
			}

			@Override
			public void backDismiss() {
				if(cb!=null){
					// 中途退出，结束支付
					cb.onPayNormalState(106);
				}
				// 中途退出，结束支付
				PaySdkManager.stopPayRequestResult();
			}
			
		});
		
		DialogHelper.getInstance().showDialog(title, content, operationBtn_text, cancleBtn_text, 
				DialogEnum.DIALOG_NORMOL);
	}
	
	/**
	 * Same button layout as the server-error dialog, but the cancel button uses the cancel text
	 * instead of the back text.
	 */
	public void showDialogNetworkError(Context context,final PayStateCallback cb){
		String title = PayDefine.PaySdkString.payment_exception_get_data_fail;
		String content = PayDefine.PaySdkString.payment_exception_network_disconnect;
		String operationBtn_text = PayDefine.PaySdkString.payment_exception_btn_retry;
		String cancleBtn_text = PayDefine.PaySdkString.payment_exception_btn_cancle;
		DialogHelper.getInstance().setContext(context);
		DialogHelper.getInstance().setKeyClickListener(new PromDialog.KeyClickListener() {
			
			@Override
			public void operation() {
				PaySdkManager.stopPayRequestResult();
				// 网络错误，重试
				PaySdkManager.retryPayOrder();
			}
			
			@Override
			public void cancle() {
				if(cb != null){
					// 中途退出，结束支付
					cb.onPayNormalState(106);
				}
				// 中途退出，结束支付
				PaySdkManager.stopPayRequestResult();
			}

			@Override
			public void backDismiss() {
				if(cb != null){
					// 中途退出，结束支付
					cb.onPayNormalState(106);
				}
				// 中途退出，结束支付
				PaySdkManager.stopPayRequestResult();
			}
			
		});
		
		DialogHelper.getInstance().showDialog(title, content, operationBtn_text, cancleBtn_text, 
				DialogEnum.DIALOG_NORMOL);
	}
	/*
	 * 提示支付失败
	 */
	public void showDialogPayFail(Context context,final PayStateCallback cb){
		// Payment-failed dialog with three buttons: retry, change payment method, and cancel.
		String title = PayDefine.PaySdkString.text_payment_result_hint_failure;
		String content = PayDefine.PaySdkString.payment_exception_pay_fail;
		String operationBtn_text = PayDefine.PaySdkString.payment_exception_btn_retry;
		String middleBtn_text = PayDefine.PaySdkString.payment_exception_pay_change;
		String cancleBtn_text = PayDefine.PaySdkString.payment_exception_btn_cancle;
		DialogHelper.getInstance().setContext(context);
		// Uses the three-key listener, which has no backDismiss method. The middle button calls
		// changePayMethod without stopPayRequestResult or the callback, so the payment stays open
		// while the user picks another method.
		DialogHelper.getInstance().setThreeKeyListener(new PromDialog.ThreeKeyListener() {
			
			@Override
			public void operation() {
				// 重新支付
				PaySdkManager.stopPayRequestResult();
				PaySdkManager.retryPayOrder();
			}
			
			@Override
			public void middle() {
				// 更换支付方式
				PaySdkManager.changePayMethod();
			}
			
			@Override
			public void cancle() {
				if(cb!=null){
					// 中途退出，结束支付
					cb.onPayNormalState(106);
				}
				// 中途退出，结束支付
				PaySdkManager.stopPayRequestResult();
			}
		});
		DialogHelper.getInstance().showDialog(title, content, 
				operationBtn_text, middleBtn_text, cancleBtn_text);
	}
}
