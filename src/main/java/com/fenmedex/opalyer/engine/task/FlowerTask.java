/*
 * Fetches flower counts and task progress from the web API and reads a per-game flower limit from
 * a local file. fetchTaskPoint caches each successful task result through TaskCache and falls back
 * to that cache when the request or parsing fails. The static counters offlineFlowerCount and
 * flowerCount are only read in this file, through getFlowerCount.
 */
package com.fenmedex.opalyer.engine.task;

import com.fenmedex.opalyer.engine.util.DataReader;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;
import com.fenmedex.opalyer.weijing.Data.OrgHasnMap;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.WebFac.DefaultHttp;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowerTask {
	public static String flowerPath=OrgConfigPath.PathBase+"flower/";
	public static int offlineFlowerCount=0;
	public static int flowerCount=0;

	/**
	 * Returns the integer that follows the "orgflw" tag in PathBase/gameId/fc.in, or -2 when the
	 * file is missing, the tag differs or reading throws.
	 */
	public static int readOrgFlower(int gameId)
	{
		int count=-2;
		String configPath=OrgConfigPath.PathBase+String.valueOf(gameId)+"/fc.in";
		File file=new File(configPath);
		if(!file.exists())
			return count;
		try
		{
			DataReader dr = new DataReader(configPath, true);
			String str6=dr.readString6();
			if(str6.equals("orgflw"))
			{
				count=dr.readInt();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * False only for four fixed game indices, true for every other value.
	 */
	public static boolean isAllowedGame(int iconIndex)
	{
		return  iconIndex!=50116 && iconIndex!=220105 && iconIndex!=71703 && iconIndex!=495223;
	}
	
	/**
	 * Those four games get flowerCount; every other game gets offlineFlowerCount.
	 */
	public static int getFlowerCount()
	{
		if(!isAllowedGame(GameState.iconIndex))
			return flowerCount;

		return offlineFlowerCount;
	}
	
	/**
	 * Status 1 builds a TaskCache from data.task_info and saves it to
	 * flowerPath/task/gindex/taskId.Cache; any other status returns an empty TaskCache without
	 * reading or writing the cache.
	 */
	public static TaskCache fetchTaskPoint(String gindex,String taskId)
	{
		TaskCache tc=new TaskCache();
		String dir=FlowerTask.flowerPath+"task/"+gindex+"/";
		OrgHasnMap ohm=new OrgHasnMap()
                .put("action", "game_task_point")
                .put("gindex", gindex)
                .put("task_id", taskId)
                .put("token", MyApplication.appUtility.login.token);
		try
		{
			DefaultHttp http = new DefaultHttp();
			String json=http.createGet().url(MyApplication.webConfig.api_base_new)
					.setParam(ohm.getHashMap())
					.setTimeout(3000)
					.getResultSynBeString();
			if(json!=null)
			{
				try
				{
					JSONObject jo=new JSONObject(json);
					int status=jo.optInt("status");
					
					if(status==1)
					{
						JSONObject data=jo.optJSONObject("data");
						// A missing data or task_info object throws NullPointerException, which
						// the outer catch turns into a cache load.
						JSONObject taskInfo=data.optJSONObject("task_info");
						tc=new TaskCache(taskInfo);
						tc.save(dir, taskId);
					}
					else
					{
						return tc;
					}
				}
				catch(JSONException ex)
				{
					ex.printStackTrace();
					tc.load(dir, taskId,false);
				}
			}
			else
			{
				// Cache loads here pass checkTime false, so a saved copy is used however old it
				// is.
				tc.load(dir, taskId,false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			tc.load(dir, taskId,false);
		}
		return tc;
	}

	/**
	 * Returns {fresh + wild/100, tanhua}; e.g. fresh 2, wild 150 and tanhua 1 give {3.5, 1}. Any
	 * exception or a non-1 status leaves both entries at 0.
	 */
	public static double[] fetchFlowers(int newGameId,String token,boolean save)
	{
		double[] flowerCount=new double[2];
		try
		{
            OrgHasnMap ohm=new OrgHasnMap()
                    .put("action",  "game_have_flowers")
                    .put("token", token)
                    .put("gindex", String.valueOf(newGameId));
            DefaultHttp http=new DefaultHttp();
            String json=http.createGet().url(MyApplication.webConfig.api_base)
                    .setParam(ohm.getHashMap())
                    .getResultSynBeString();
            if(json!=null)
            {
                JSONObject jo = new JSONObject(json);
                int status=jo.getInt("status");
                if(status==1)
                {
                    JSONObject data=jo.getJSONObject("data");
                    Double fresh_flower_num=data.getDouble("fresh_flower_num");
                    Double wild_flower_num=data.getDouble("wild_flower_num")/100;
                    Double tanhua_flower_num=data.getDouble("tanhua_flower_num");
                    flowerCount[0]=fresh_flower_num+wild_flower_num;
                    flowerCount[1]=tanhua_flower_num;
                }
            }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return flowerCount;
	}

}
