package com.alnofen.pay.utility.manager;

import android.content.Context;

import com.alnofen.pay.utility.dialog.DialogCallback;
import com.alnofen.pay.utility.dialog.DialogListener;
import com.alnofen.pay.utility.dialog.DialogType;
import com.alnofen.pay.utility.dialog.PayDialog;

/**
 * Dialog管理类<br>
 * 
 * <pre>
 * 需要先调用
 * {@link #setContext(Context) setContext}和
 * {@link #setDialogListener(DialogListener) setDialogListener}或
 * {@link #setDialogCallback(DialogCallback) setDialogCallback}，
 * 再调用相关dialog展示函数显示对话框
 * </pre>
 * 
 */
public class DialogManager {

	// ============ Private Member Variables ==============

	private Context context = null;
	/**
	 * Package-private so the forwarders read the current listener at callback time; setting a new
	 * one also affects a dialog that is already open.
	 */
	DialogListener dialogListener;
	DialogCallback dialogCallback;
	private DialogListener innerListener;
	private DialogCallback innerCallback;
	private PayDialog dialog = null;
	
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed instance
	 * to other threads.
	 */
	private volatile static DialogManager instance = null;
	
	private DialogManager() {
		super();
		innerListener = new ManagerDialogListener(this);
		innerCallback = new ManagerDialogCallback(this);
	}
	
	/**
	 * 获取DialogManager单例对象
	 * 
	 * @return DialogManager
	 */
	public static DialogManager getInstance() {
		if (instance == null) {
			synchronized (DialogManager.class) {
				if (instance == null) {
					instance = new DialogManager();
				}
			}
		}
		
		return instance;
	}
	
	
	// ============== Dialog ==============
	
	private void createDialog(String title, String content,
			String okBtnText, String editText, String cancelBtnText,
			int dialogType) {
		// Only one dialog is held at a time: any earlier one is dismissed before the new one
		// replaces it.
		if (dialog != null) {
			dismissDialog(false);
		}
		
		dialog = new PayDialog(context, dialogType);
		
		// Type 3 is the only type that takes editText. An unknown type still creates a dialog, but
		// with no data set.
		switch (dialogType) {
		case 0:
		case 1:
		case 2:
		case 4:
			dialog.setData(title, content, okBtnText, cancelBtnText);
			break;
			
		case 3:
			dialog.setCustomData(title, content, okBtnText, editText, cancelBtnText);
			break;

		default:
			break;
		}
		
	}
	
	
	
	// ================ Getter / Setter ================
	
	/**
	 * 设置上下文
	 * 
	 * <p>
	 * 函数调用完毕后，即可使用DialogManager展示Dialog
	 * 
	 * @param context
	 */
	public final void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * 设置DialogListener消息回调，一般和Normal Dialog一起使用
	 * 
	 * @param listener 消息回调
	 */
	public final void setDialogListener(DialogListener listener) {
		this.dialogListener = listener;
	}
	
	/**
	 * 设置DialogCallback消息回调，一般和Custom Dialog一起使用
	 * 
	 * @param callback 消息回调
	 */
	public final void setDialogCallback(DialogCallback callback) {
		this.dialogCallback = callback;
	}
	
	
	
	// ================ Public Functions ================
	
	/**
	 * 显示简单的提示Dialog
	 * 
	 * @param title Dialog标题
	 * @param content Dialog内容
	 * @param btn 按钮文字
	 */
	public final void showSimpleDialog(String title, String content,
			String btn) {
		// Type 4 gets only the cancel-side button text; okBtnText is null.
		createDialog(title, content, null, null, btn, 4);
		if (dialog != null) {
			dialog.setDialogListener(innerListener);
			dialog.show();
		}
	}
	
	/**
	 * 显示标准Dialog
	 * 
	 * @param title Dialog标题
	 * @param content Dialog内容
	 * @param okBtnText 确定按钮文字
	 * @param cancelBtnText 取消按钮文字
	 * @param type Dialog类型
	 */
	public final void showTypedDialog(String title, String content,
			String okBtnText, String cancelBtnText, DialogType type) {
		// A null type throws NullPointerException. A type matching none of these cases creates
		// nothing, so a dialog still held is shown again below.
		switch (type) {
		case DIALOG_NORMOL:
			createDialog(title, content, okBtnText, null, cancelBtnText, 0);
			break;
			
		case DIALOG_NO_CONTENT:
			createDialog(title, content, okBtnText, null, cancelBtnText, 1);
			break;
		case DIALOG_HAS_CONTENT:
			createDialog(title, content, okBtnText, null, cancelBtnText, 2);
		default:
			break;
		}
		
		if (dialog != null) {
			dialog.setDialogListener(innerListener);
			dialog.show();
		}
	}
	
	
	/**
	 * 显示含编辑框的Dialog
	 * 
	 * @param title Dialog标题
	 * @param content Dialog内容
	 * @param okBtnText 确定按钮文字
	 * @param editText 编辑框内容
	 * @param cancelBtnText 取消按钮文字
	 */
	public final void showCustomDialog(String title, String content,
			String okBtnText, String editText, String cancelBtnText) {
		createDialog(title, content, okBtnText, editText, cancelBtnText, 3);
		if (dialog != null) {
			dialog.setDialogCallback(innerCallback);
			dialog.show();
		}
	}
	
	
	/**
	 * Dismisses and drops the held dialog; does nothing when none is held.
	 */
	public final void dismissDialog(boolean isCurDialog) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;		
		} 
	}
	
	
	
}
