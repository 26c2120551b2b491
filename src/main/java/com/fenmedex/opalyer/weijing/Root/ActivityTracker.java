/*
 * Keeps a process-wide set of thirteen generated ids and builds step records from them. The lazily
 * created singleton fills every slot with a timestamp-plus-random id when it is constructed. The
 * two step methods each read a fixed slot, optionally regenerating it first, and put the formatted
 * step into a JSON object alongside fixed actId and entryId values.
 */
package com.fenmedex.opalyer.weijing.Root;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTracker
{
    private String[] ids;

    private ActivityTracker()
    {
        ids = new String[13];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = generateId();
        }
    }

    private static ActivityTracker instance;

    public static ActivityTracker getInstance()
    {
        if (instance == null)
        {
            instance = new ActivityTracker();
        }
        return instance;
    }


    /**
     * Uses slot 3. With id 1, flag 2 and is3 true, the slot is regenerated first and step becomes
     * "<new id>.5.1.2".
     */
    public void reportStep(final int id, final int flag, final boolean is3)
    {
        final String activityId = getId(3, id, is3);
        String param = activityId + ".5." + id + "." + flag;
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("actId", "4");
            jsonObject.put("step", param);
            jsonObject.put("entryId", "21");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Works like reportStep but uses slot 6 and the ".1." infix, so with id 1 the slot is renewed
     * only when is3 is true.
     */
    public void reportLogoutStep(final int id, final int flag, final boolean is3)
    {
        final String activityId = getId(6, id, is3);
        String param = activityId + ".1." + id + "." + flag;
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("actId", "7");
            jsonObject.put("step", param);
            jsonObject.put("entryId", "21");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Produces a 26-digit string: 14 timestamp digits, then random parts in the ranges
     * 10001–99989, 1001–9989 and 101–989, each of which keeps a fixed width.
     */
    private String generateId()
    {
        SimpleDateFormat fdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String str = fdf.format(new Date(System.currentTimeMillis())); //时间戳生成器
        Random random = new Random();
        String result = str + (random.nextInt(89989) + 10001);
        result = result + (random.nextInt(8989) + 1001);
        result = result + (random.nextInt(889) + 101);
        return result;
    }

    /**
     * Returns an empty string for an index past the array; the slot is regenerated only when flag
     * is 1 and regent is true.
     */
    private String getId(int index, int flag, boolean regent)
    {
        try
        {
            if (index >= ids.length)
            {
                return "";
            }
            if (flag == 1 && regent)
            {
                ids[index] = generateId();
            }
            return ids[index];
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }
}
