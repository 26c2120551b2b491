/*
 * Keeps cloud-save and flower state for the running game in one lazily created instance, plus
 * static permission fields shared by all callers. init asks CloudArchive for permission and then
 * refreshes flower counts. uploadInBackground later snapshots the game's variable table and
 * uploads it through saveToCloud on a new thread, but only once permission was granted. reset
 * clears the static fields and drops the instance, so the next getInstance starts over.
 */
package com.fenmedex.opalyer.engine.cloud;

import android.graphics.Bitmap;
import android.util.Log;

import com.fenmedex.opalyer.engine.cloud.model.SaveData;
import com.fenmedex.opalyer.engine.data.SaveManager;
import com.fenmedex.opalyer.engine.info.GameInfoFetcher;
import com.fenmedex.opalyer.engine.task.FlowerTask;
import com.fenmedex.opalyer.engine.util.AudioState;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.weijing.MyApplication;

import java.util.List;

public class CloudState
{
	public static CloudState instance;
	public Bitmap titleBitmap;
	public int permissionStatus;
	public int[] permissionFlags;
	public int flowerLimit;// 鲜花的限免值
	public List<SaveData> cloudFiles;
	public boolean hasFlowers = false;
	public long lastSyncTime = 0l;
	public CloudArchive cloudArchive;
	public Boolean[] boolFlags;

	private CloudState()
	{
		permissionState = 0;
		cloudArchive = new CloudArchive();
	}

	/**
	 * Creates the instance on first use; after reset, a new one with a new CloudArchive is built.
	 */
	public static CloudState getInstance()
	{
		if (instance == null)
		{
			instance = new CloudState();
		}
		return instance;
	}

	public static int permissionState = 0; // 0 未调用，1有权限，2无权限
	public static int pendingCount = 0;
	public static boolean loaded = false;
	public int saveSlot;

	public void requestCloudFlag()
	{
		cloudArchive.checkCloudPermission(this, MyApplication.webConfig.cloud_url + "cloud_flag?");
	}

	public void saveToCloud(String saveJson)
	{
		if (saveJson != null && !"".equals(saveJson))
		{
			// Limit -1 keeps trailing empty fields; the first field must parse as an integer or
			// NumberFormatException is thrown. A save starting with "0|" is not uploaded, one
			// starting with "3|" is, with the game path as guid.
			String[] saves = saveJson.split("\\|", -1);
			if(Integer.valueOf(saves[0]) != 0)
			{
				cloudArchive.uploadSave(this, saveJson, MyApplication.webConfig.cloud_url + "cloud_save_ex?", GameState.gamePath);
			}
		}
	}

	public Object isBlocked(int index)
	{
		// Always returns Boolean false.
		return false;
	}
	
	public void reset()
	{
		if (cloudFiles != null)
		{
			cloudFiles.clear();
			cloudFiles = null;
		}
		if(GameState.loadCallback != null)
		{
			GameState.loadCallback = null;
		}

		CloudState.loaded = false;
		// Clearing instance makes later getInstance calls build a fresh object, while this object
		// still recycles its own bitmap below.
		CloudState.instance = null;
		CloudState.permissionState = 0;
		CloudState.pendingCount = 0;
		SaveManager.savePrefix = "";

		if (titleBitmap != null && !titleBitmap.isRecycled())
		{
			titleBitmap.recycle();
			titleBitmap = null;
		}
	}

	public void init()
	{
		Log.d("WEB", "开始 初始化 云存档权限 鲜花限免数据");
		// Resetting to 0 first means a failed request leaves the state as not called, since
		// checkCloudPermission does not change it on request exceptions.
		permissionState = 0;
		requestCloudFlag();
		refreshFlowers();
		Log.d("WEB", "完成 初始化 云存档权限 鲜花限免数据；限免信息：" + this.limitFree);
		if (permissionState != CloudState.PERMISSION_YES)
		{
		}
	}

	public double flowerTotal;
	public double tanhuaFlowers;
	public boolean limitFree;

	public void refreshFlowers()
	{
		double[] flowerCount = FlowerTask.fetchFlowers(GameState.iconIndex, MyApplication.appUtility.login.token,
				true);
		flowerTotal = flowerCount[0];
		tanhuaFlowers = flowerCount[1];
		// -2 means no usable local fc.in, so the limit is taken from fetched game info instead.
		int limitCount = FlowerTask.readOrgFlower(GameState.iconIndex);
		if (limitCount == -2)
		{
			limitCount = new GameInfoFetcher().fetchGameInfo(String.valueOf(GameState.iconIndex)).flowerLimit;
		}
		this.flowerLimit = limitCount;

		if (flowerCount[0] > 0)
		{
			// hasFlowers is only ever set to true here, never back to false.
			hasFlowers = true;
		}
		Log.d("DEVTAG", flowerCount[0] + " " + flowerCount[1] + " " + limitCount);
		// Example: total 3, tanhua 1 and limit 5 give limitFree true; total 5 or tanhua 0 gives
		// false.
		if (flowerCount[1] > 0 && flowerCount[0] < limitCount)
		{
			this.limitFree = true;
		}
		else
		{
			this.limitFree = false;
		}
	}

	public void uploadInBackground()
	{
		if (AudioState.ready)
		{
			if (permissionState == CloudState.PERMISSION_YES)
			{
				// 上传存档
				final String saveJson = GameState.saveData.variableTable.toText();
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						CloudState.this.saveToCloud(saveJson);
					}
				}).start();
			}
		}
	}

	public final static int PERMISSION_NO = 2;
	public final static int PERMISSION_YES = 1;
	/**
	 * Equal to PERMISSION_YES, so checks against it act as checks for granted permission.
	 */
	public final static int PERMISSION_CALLED = 1;
}
