/*
 * Stores and reads single String, Integer, Boolean, Float and Long values in a named
 * SharedPreferences file. The typed getter or setter is chosen from the value's runtime class
 * name. Each instance is bound to one file name and one Context, both fixed at construction, and
 * each call opens the file again and commits at once.
 */
package com.calnolor.framework.core.business.main.life;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnolor.framework.core.app.FrameWorkCore;

/**
 * 用此工具类进行数据的存储，使用时需要在进入的activity中手动进行初始工作。
 *
 */

public class SharedPreferencesUtils {
    /**
     * Default preference file name. The String constructor replaces it and uses the application
     * context.
     */
    private String FILE_NAME = "share_date";
    /**
     * Used for every getSharedPreferences call; with the String constructor it is the application
     * context from FrameWorkCore.
     */
    private Context context;

    /**
     * Keeps the default file name, so all instances made this way share one file.
     */
    public SharedPreferencesUtils(Context context){
        this.context=context;
    }
    public SharedPreferencesUtils(String file_name){
        FILE_NAME=file_name; //可通过自定义SharedPreferences文件名创建实例
        context=FrameWorkCore.getApplicationContext();
    }

    /**
     * 存入数据
     */
    public void setParam(String key, Object value){
        //获取值的类型
        String value_type=value.getClass().getSimpleName();

        SharedPreferences sharedPreferences=context.getSharedPreferences(FILE_NAME, Context.MODE_MULTI_PROCESS);// MODE_MULTI_PROCESS  多进程写入.
        SharedPreferences.Editor editor=sharedPreferences.edit();


        // The simple class name selects the typed put. A value of another type, such as a Double,
        // matches no branch, so nothing is stored but commit still runs. A null value has already
        // thrown NullPointerException at getClass.
        if("String".equals(value_type)){
            editor.putString(key, value.toString());
        }
        else if("Integer".equals(value_type)){
            editor.putInt(key, (Integer)value);
        }
        else if("Boolean".equals(value_type)){
            editor.putBoolean(key, (Boolean)value);
        }
        else if("Float".equals(value_type)){
            editor.putFloat(key, (Float)value);
        }
        else if("Long".equals(value_type)){
            editor.putLong(key, (Long)value);
        }
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    /**
     * 取出数据
     */
    public Object getParam(String key, Object defaultObject){
        // The default's class selects the getter and must match the type stored under the key.
        // Another type, for example Double, returns null, and a null default throws
        // NullPointerException here.
        String type=defaultObject.getClass().getSimpleName();
        SharedPreferences sharedPreferences=context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        if("String".equals(type)){
            return sharedPreferences.getString(key, (String)defaultObject);
        }
        else if("Integer".equals(type)){
            return sharedPreferences.getInt(key, (Integer)defaultObject);
        }
        else if("Boolean".equals(type)){
            return sharedPreferences.getBoolean(key, (Boolean)defaultObject);
        }
        else if("Float".equals(type)){
            return sharedPreferences.getFloat(key, (Float)defaultObject);
        }
        else if("Long".equals(type)){
            return sharedPreferences.getLong(key, (Long)defaultObject);
        }
        return null;
    }

    /**
     * 移除存储的值
     */
    public void remove(String key){
        SharedPreferences sharedPreferences=context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.remove(key);

        editor.commit();
    }

    /**
     * 清除所有存储的值
     */

    public void clear(){
        SharedPreferences sharedPreferences=context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        // Removes every key in this instance's file, not only the keys written through this class.
        editor.clear();

        editor.commit();
    }

}
