/*
 * Holds one task's progress as strings and stores it in a small binary file named after the task
 * id. save writes isOver, pointMax, pointOver and taskName in that order and load reads them back
 * in the same order, so both methods must change together.
 */
package com.fenmedex.opalyer.engine.task;

import com.fenmedex.opalyer.engine.util.DataReader;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class TaskCache {
    public String taskId;
    public String isOver;
    public String pointMax;
    public String pointOver;
    public String taskName;

    /**
     * point_over goes through optInt, so a missing value becomes "0" while other missing fields
     * become empty strings; taskId is not set here.
     */
    public TaskCache(JSONObject jo)
    {
        this.isOver = jo.optString("is_over");
        this.pointMax = jo.optString("point_max");
        this.pointOver = String.valueOf( jo.optInt("point_over"));
        this.taskName = jo.optString("task_name");
    }

    public TaskCache()
    {
        this.taskId="";
        this.isOver="";
        this.pointMax="";
        this.pointOver="";
        this.taskName="";
    }

    /**
     * Returns true only after all four strings are read; a missing file resets every field to
     * empty and returns false.
     */
    public boolean load(String dir,String taskId,boolean checkTime)
    {
        boolean success=false;
        String cachePath=dir+taskId+".Cache";
        File file=new File(cachePath);
        try
        {
            if(file.exists())
            {
                // With checkTime, a file last modified more than 3000 ms ago is rejected and the
                // fields keep their previous values.
                if(checkTime)
                {
                    long lastTime=file.lastModified();
                    long checkTimeStamp=System.currentTimeMillis();
                    if(checkTimeStamp-lastTime>3000)
                    {
                        return false;
                    }
                }
                // taskId is set before reading, so a read error midway leaves it and any earlier
                // fields filled while false is returned.
                this.taskId=taskId;
                DataReader dataReader=new DataReader(cachePath,true);
                this.isOver=dataReader.readString();
                this.pointMax=dataReader.readString();
                this.pointOver=dataReader.readString();
                this.taskName=dataReader.readString();
                success=true;
            }
            else
            {
                this.taskId="";
                this.isOver="";
                this.pointMax="";
                this.pointOver="";
                this.taskName="";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Only the four fields are written, since taskId is carried by the file name; returns false if
     * any step throws.
     */
    public boolean save(String dir,String taskId)
    {
        boolean success=false;
        String cachePath=dir+taskId+".Cache";
        File file=new File(cachePath);
        try
        {
            // The old file is removed first, then the directory is created if it does not exist
            // yet.
            if(file.exists())
                file.delete();

            file=new File(dir);
            if(!file.exists())
                file.mkdirs();

            ArrayList<Byte> data=new ArrayList<>();
            DataReader.writeString(this.isOver,data);
            DataReader.writeString(this.pointMax,data);
            DataReader.writeString(this.pointOver,data);
            DataReader.writeString(this.taskName,data);

            DataReader.writeFile(cachePath,data);
            success=true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return success;
    }
}
