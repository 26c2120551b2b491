/*
 * A cell shown by a panel: it takes data, a state code and a type, and gives back one int.
 */
package com.utility.account.ui.baseCtrl;

public interface IItem {
	
	public void setData(Object obj);
	
	public void setState(int state);
	
	public void setType(int type);
	
	public int getExtraInfo();
}
