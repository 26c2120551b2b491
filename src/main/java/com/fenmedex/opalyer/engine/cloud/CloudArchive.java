/*
 * Talks to the cloud-save server for the current game: it asks whether the logged-in user may use
 * cloud saves, uploads one save string, and downloads a title image. checkCloudPermission first
 * fills in SaveManager.savePrefix and, when needed, the game path and save slot from fetched game
 * info. It then posts a signed request and writes the answer both into the passed CloudState and
 * into the static CloudState.permissionState. Each request takes one server-clock second count and
 * uses it for both the base URL parameters and the auth value. Request and parsing failures are
 * caught and logged, so callers see only the changed state or no change.
 */
package com.fenmedex.opalyer.engine.cloud;

import android.graphics.Bitmap;

import com.fenmedex.opalyer.engine.data.SaveManager;
import com.fenmedex.opalyer.engine.util.AudioItem;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;
import com.fenmedex.opalyer.engine.info.GameInfoFetcher;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.NetWork.Data.DParamValue;
import com.fenmedex.opalyer.weijing.NetWork.Data.UrlParam;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.OrgWeb;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.WebFac.DefaultHttp;
import com.fenmedex.opalyer.weijing.Root.log.Logger2;
import com.fenmedex.opalyer.weijing.util.common.ServerClock;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudArchive
{
	private String logTag="CloudModel";


	/**
	 * Sets permission from login state and the server answer: permissionStatus ends as 1 when not
	 * logged in, 0 when the server grants access and 2 when it refuses. A non-1 status or a parse
	 * error only sets the static state to PERMISSION_NO, and a request exception leaves both
	 * untouched.
	 */
	public void checkCloudPermission(CloudState cloudState,String cloudURL)
	{
		if(!MyApplication.appUtility.login.isLogin)
		{
			cloudState.permissionStatus=1;
			cloudState.permissionState=CloudState.PERMISSION_NO;
		}
		else
		{
			// The prefix is the user's uid plus a slash, e.g. uid 42 gives "42/"; an existing
			// non-empty prefix is kept.
			if (SaveManager.savePrefix == null || "".equals(SaveManager.savePrefix))
			{
				SaveManager.savePrefix=MyApplication.appUtility.login.uid+"/";
			}
			
			// PERMISSION_CALLED has the same value as PERMISSION_YES, so path and slot are
			// resolved again on every call until permission has been granted.
			if(CloudState.permissionState!=CloudState.PERMISSION_CALLED)
			{
				GameState.gamePath=GameState.gameProject.info.gamePath;
				String str = GameState.gamePath;
				// Game info is fetched only when the path is empty or shorter than two characters,
				// or no slot is known, and loadCallback is still null; an earlier result is
				// reused.
				if ((str == null || "".equals(str)
                        || CloudState.getInstance().saveSlot == 0 || GameState.gamePath.length() < 2)
                        && GameState.loadCallback == null)
                {
                    GameState.loadCallback = new AudioItem();
                    GameState.loadCallback = new GameInfoFetcher().fetchGameInfo(String.valueOf(GameState.iconIndex));
                }
                // Whatever loadCallback holds overrides the slot and game path, and the title
                // image below is requested with these values.
                if (GameState.loadCallback != null)
                {
                    CloudState.getInstance().saveSlot = GameState.loadCallback.saveSlot;
                    GameState.gamePath = GameState.loadCallback.gamePath;
                }
			}

			// Seconds, not milliseconds, from the server clock; the same value feeds the base
			// parameters and the auth value.
			long t=ServerClock.currentTimeMillis()/1000;
			boolean check = true;

			List<DParamValue> p=UrlParam.getBaseUrlInfo(MyApplication.appUtility.login.token,"","",t);

			HashMap<String,String> hs=new HashMap<>();
			String auth=buildPermissionAuth(t);
			hs.put("auth",auth);

			try
			{
				String json=new DefaultHttp()
						.createPostEncrypt()
						.url(cloudURL)
						.setExpress(UrlParam.getHashValues(p))
						.setParam(hs)
						.getResultSynBeString();
				try
				{
					JSONObject jo=new JSONObject(json);
					// Only status 1 carries a usable answer; data is read with optBoolean, so a
					// missing field counts as refused.
					int status=jo.optInt("status");
					if (status == 1)
					{
						check=jo.optBoolean("data");
						if (check)
						{
							CloudState.permissionState=CloudState.PERMISSION_YES;
							Logger2.debug(logTag,"有云存档权限");
							cloudState.permissionStatus=0;
							// The title image is downloaded here on the calling thread; null is
							// stored if the download fails.
							cloudState.titleBitmap = loadTitleBitmap(GameState.gamePath,String.valueOf(CloudState.getInstance().saveSlot));
						}
						else
						{
							cloudState.permissionStatus=2;
							CloudState.permissionState=CloudState.PERMISSION_NO;
							cloudState.permissionFlags=new int[1];
						}
					}
					else
					{
						String msg=jo.optString("msg");
						CloudState.permissionState=CloudState.PERMISSION_NO;
						Logger2.debug(logTag,"无云存档权限："+msg);
					}
				}
				catch (Throwable throwable)
				{
					// Any parse problem, caught as Throwable, is treated as no permission.
					CloudState.permissionState=CloudState.PERMISSION_NO;
					Logger2.debug(logTag,"无云存档权限，发生异常："+throwable.toString());
				}
			}
			catch (Exception e)
			{
				// Request failures are only printed; permission state keeps its previous value.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Puts UrlParam.getMiS(t) under key "r" in a JSON object and signs its text with
	 * UrlParam.EncrySign; any exception yields an empty string, which is still sent as auth.
	 */
	private String buildPermissionAuth(long t)
	{
		String ret="";
		JSONObject jsonObjectTotal=new JSONObject();
		try
		{
			jsonObjectTotal.put("r", UrlParam.getMiS(Long.valueOf(t)));
			ret=UrlParam.EncrySign(jsonObjectTotal.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ret="";
		}
		return ret;
	}
	
	/**
	 * Posts one save string to cloudUrl under the given game index and only logs the outcome;
	 * nothing is returned or stored.
	 */
	public void uploadSave(CloudState cloudState,String saveJson,String cloudUrl,String gindex)
	{
		long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        if (year == 2016 && month == 9 && date == 21)
        {
            now = now - 24 * 60 * 60 * 1000l;
        }
		// Auth and base parameters use server-clock seconds, while the time field in the payload
		// comes from the local clock.
		long t=ServerClock.currentTimeMillis()/1000;
		List<DParamValue> p= UrlParam.getBaseUrlInfo(MyApplication.appUtility.login.token,"","",t);
		
		// varsType reflects the limit-free flower state that CloudState.refreshFlowers computed.
		String varsType="normal";
		if(cloudState.limitFree)
			varsType="limitfree";

        // Example: saveJson "2|x", now 5000 ms and limitFree false give
        // "varsEx=2|x|&time=5&limit=0", which is then URL-encoded into the varsEx parameter.
        String original = "varsEx=" + saveJson + "|" + "&time=" + now / 1000 + "&limit=" + (cloudState.limitFree ? 1 : 0);
		
		HashMap<String,String> hs=new HashMap<>();
		String auth=buildUploadAuth(t);
		hs.put("auth",auth);
		hs.put("guid",gindex);
		hs.put("varsType",varsType);
		// The one-argument URLEncoder.encode uses the platform default charset.
		hs.put("varsEx", URLEncoder.encode(original));
		
		try
		{
			String json = new DefaultHttp()
					.createPostEncrypt()
					.url(cloudUrl)
					.setExpress(UrlParam.getHashValues(p))
					.setParam(hs)
					.getResultSynBeString();

            try
            {
                if (json != null)
				{
					JSONObject jo=new JSONObject(json);
					// getInt throws JSONException when status is missing; that is caught below and
					// logged as a failed upload.
					int status=jo.getInt("status");
					if (status == 1)
					{
						Logger2.debug(logTag,"上传二周目成功");
					}
					else
					{
						Logger2.debug(logTag,"上传二周目失败" + status);
					}
				}
				else
				{
					Logger2.debug(logTag,"上传二周目失败post null");
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
                Logger2.debug(logTag,"上传二周目失败");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same construction as buildPermissionAuth: the signed JSON text of {"r": getMiS(t)}, or an
	 * empty string on failure.
	 */
	private String buildUploadAuth(long t)
	{
		String ret="";
		JSONObject jsonObjectTotal=new JSONObject();
		try
		{
			jsonObjectTotal.put("r", UrlParam.getMiS(Long.valueOf(t)));
			ret=UrlParam.EncrySign(jsonObjectTotal.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ret="";
		}
		return ret;
	}
	/**
	 * Downloads the image named gameGindex_slot.jpg plus a fixed suffix and decodes it; returns
	 * null on any exception, so callers must accept a missing image.
	 */
	public Bitmap loadTitleBitmap(String gameGindex,String slot)
	{
		try
		{
			String url="http://pic.example/orange/title/"+gameGindex+"_"+slot+".jpg!470x270";
			return ImageUtils.decodeBytes(OrgWeb. downFile(url));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

}
