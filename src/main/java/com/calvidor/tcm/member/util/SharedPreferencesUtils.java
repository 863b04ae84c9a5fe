/*
 * Wraps Android SharedPreferences to read and write single strings and booleans, and to copy a
 * JavaBean's properties into a preferences file and back by reflection. Every access opens the
 * named file with MODE_MULTI_PROCESS, and every write is committed synchronously with commit.
 * saveBean stores each value returned by a getter whose name matches a declared field, as a string
 * under the lowercased field name. getBean builds a new instance through the public no-argument
 * constructor and passes those strings back through matching setters, parsing them for String,
 * int, boolean, float, double and long fields. deleteBean removes every key in the file.
 */
package com.calvidor.tcm.member.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SharedPreferencesUtils {
	/**
	 * 删除字符串
	 * @param context
	 * @param fileName
	 * @param key
	 */
	public static void deleteString(Context context, String fileName, String key)
	{
		// Each call uses its own editor and commits right away; commit's boolean result is
		// ignored.
		SharedPreferences.Editor edit = getEditor(context, fileName);
		edit.remove(key);
		edit.commit();
	}
	/**
	 * 保存字符串
	 * @param context
	 * @param fileName
	 * @param key
	 * @param value
	 */
	public static void saveString(Context context, String fileName, String key, String value)
	{
		SharedPreferences.Editor edit = getEditor(context, fileName);
		edit.putString(key, value);
		edit.commit();
    }
	/**
	 * 保存boolean
	 * @param context
	 * @param fileName
	 * @param key
	 * @param value
	 */
	public static void saveBoolean(Context context, String fileName, String key, boolean value)
	{
		SharedPreferences.Editor edit = getEditor(context, fileName);
		edit.putBoolean(key, value);
		edit.commit();
    }
	/**
	 * 获取已存放的字符串
	 * @param context
	 * @param fileName
	 * @param key
	 * @return
	 */
	public static String getString(Context context, String fileName, String key) 
	{
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS);
		// A missing key yields an empty string rather than null, so a stored "" and an absent key
		// look the same to callers.
		return sp.getString(key, "");
    }
	/**
	 * 获取已存放的boolean
	 * @param context
	 * @param fileName
	 * @param key
	 * @return
	 */
	public static boolean getBoolean(Context context, String fileName, String key) 
	{
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS);
		// A missing key yields false, the same as a stored false.
		return sp.getBoolean(key, false);
    }
	
	/**
	 * Shared by the three single-value write methods, so they all open the file in the same mode.
	 */
	private static SharedPreferences.Editor getEditor(Context context, String fileName)
	{
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS);
		return sp.edit();
	}
	
	/**
	 * 存放一个javaBean
	 * @param context
	 * @param filename
	 * @param t
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
    @SuppressLint("CommitPrefEdits")
	public static <T> void saveBean(Context context, String filename, T t) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        SharedPreferences sp = context.getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        //获取该类
        Class<?> tClass = t.getClass();
        //获取全部域
        Field[] declaredFields = tClass.getDeclaredFields();
        //遍历全部域
        for (Field field : declaredFields) {
            //获取域名称
            String name = field.getName();
            //由于可能有大小写松散性问题需要转化成lower然后去比较上
            name= name.toLowerCase(Locale.CHINESE);
            //获取全部方法
            Method[] methods = tClass.getMethods();
            //遍历全部方法
            for (Method method : methods) {
                //获取方法名,同样存在松散性问题,需要转换成小写
                String methodName = method.getName();
                // Matching example: field userName becomes username, and getUserName becomes
                // getusername, which ends with it and has length 11 = 8 + 3. The length check
                // rejects a longer getter such as getFullUserName.
                methodName= methodName.toLowerCase(Locale.CHINESE);
                //如果匹配到了类似于getXXX或isXXX的方法("is"前缀比"get"少一个字符)
                if((methodName.startsWith("get")||methodName.startsWith("is"))&&methodName.endsWith(name)
                        &&methodName.length()==name.length()+(methodName.startsWith("is") ? 2 : 3)){
                    //那么使用反射进行方法的调用并获取该返回值
                    Object invoke = method.invoke(t, null);
                    //将返回值类型全部转化成string存入到sp中
                    // A null value removes the key, so getBean reads it back as empty.
                    edit.putString(name,invoke == null ? null : invoke.toString());
                    // Commit runs once per matched getter inside the loop, so the properties are
                    // written to disk one at a time and not as a single batch.
                    edit.commit();
                }
            }
        }
    }

    /**
     * 获得一个javabean
      * @param context
   * @param filename
   * @param clazz 需要获取的javabean的class类型
   * @return
   * @throws NoSuchMethodException
   * @throws InstantiationException
   * @throws IllegalAccessException
   * @throws IllegalArgumentException
   * @throws InvocationTargetException
       */
    public static <T>T getBean(Context context, String filename, Class<?> clazz) throws NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        SharedPreferences sp = context.getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
        //创建一个空的构造反射对象并获取实例
        Constructor<?> constructor = clazz.getConstructor(null);
        // Needs a public no-argument constructor; otherwise getConstructor throws
        // NoSuchMethodException, which reaches the caller.
        Object instance = constructor.newInstance(null);
        //获取全部域
        Field[] declaredFields = clazz.getDeclaredFields();
        //遍历域,查看set方法
        for (Field field : declaredFields) {
            String name = field.getName();
            //由于可能有大小写松散性问题需要转化成lower然后去比较下
            name= name.toLowerCase(Locale.CHINESE);
            //获取全部方法
            Method[] methods = clazz.getMethods();
            //遍历方法
            for (Method method : methods) {
                //获取该方法名,进行处理
                String methodName = method.getName();
                // Setter example: setUserName becomes setusername, length 11 = 8 + 3. After the
                // first matching setter the method scan stops, so with overloaded setters only the
                // first one in getMethods order is used.
                methodName=methodName.toLowerCase(Locale.CHINESE);
                //如果是set方法,且方法名与域名相对应
                if(methodName.startsWith("set")&&methodName.endsWith(name)
                        &&methodName.length()==name.length()+3){
                    //通过sp获取值,方法需要的是String值并转换成域类型,如果不同类型还要进行不同的转换
                    String valueofsp = sp.getString(name,"");
                    //使用Field对象获取到域类型
                    Class<?> type = field.getType();
                    //判断类型是否跟某一些类相同
                    if(type.equals(String.class)){
                        //如果域类型是string就直接回调方法执行set,set方法的参数类型是string
                        method.invoke(instance,valueofsp);
                    }else if(type.equals(int.class)){
                        //如果是int参数,就需要的将值强转成int类型
                        int valuetoInt=0;
                        // An empty or missing value becomes 0; other text goes to parseInt, so
                        // "12" gives 12 and non-numeric text throws NumberFormatException out of
                        // getBean.
                        if(valueofsp.equals("")){
                            valuetoInt=0;
                        }else{
                            valuetoInt=Integer.parseInt(valueofsp);
                        }
                        //回调set方法设置参数
                        method.invoke(instance,valuetoInt);
                    }else if(type.equals(boolean.class)){
                        //boolean参数的方法,先获取boolean参数类型
                        boolean valuetoBoolean = false;
                        //对sp值进行处理,为空则为false
                        if(valueofsp.equals("")){
                            valuetoBoolean = false;
                        }else{
                            // parseBoolean gives true only for "true" in any letter case; any
                            // other text gives false.
                            valuetoBoolean = Boolean.parseBoolean(valueofsp);
                        }
                        //回调set方法进行set
                        method.invoke(instance,valuetoBoolean);
                    }else if(type.equals(float.class)){
                        //float参数的方法
                        //定义float值
                        float valuetoFloat=0;
                        //处理sp值
                        if(valueofsp.equals("")){
                            valuetoFloat=0;
                        }else{
                            // Parsed as a double and then narrowed to float, so "3.5" gives 3.5f.
                            valuetoFloat= (float)Double.parseDouble(valueofsp);
                        }
                        //回调set方法进行set
                        method.invoke(instance,valuetoFloat);
                    }else if(type.equals(double.class)){
                        //double参数的方法
                        double valuetoDouble = 0;
                        if(valueofsp.equals("")){
                            valuetoDouble = 0;
                        }else{
                            // As with int, non-numeric text throws NumberFormatException to the
                            // caller.
                            valuetoDouble = Double.parseDouble(valueofsp);
                        }
                        method.invoke(instance,valuetoDouble);
                    }else if(type.equals(long.class)){
                        //long参数的方法
                        long valuetoLong = 0;
                        if(valueofsp.equals("")){
                            valuetoLong=0;
                        }else{
                            // A stored value with a decimal point, such as "2.0", also makes
                            // parseLong throw.
                            valuetoLong = Long.parseLong(valueofsp);
                        }
                        method.invoke(instance,valuetoLong);
                    }
               //所有类型匹配完毕需要跳出
                    break;
                }
            }

        }
        // The cast is unchecked, so if T does not match clazz the ClassCastException appears where
        // the caller assigns the result.
        return (T)instance;
    }

    /**
     * 删除一个javabean
     * @param context
     * @param filename
     */
    public void deleteBean(Context context, String filename) {
        // Unlike the other methods this one is an instance method, so it needs an object to be
        // called.
        SharedPreferences sp = context.getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
        Map<String, ?> all = sp.getAll();
        Set<String> strings = all.keySet();
        //拿到所有的key键,然后全部删除
        for (String string : strings) {
            // Each key is removed through a new editor with its own commit, so there is one disk
            // write per key.
            sp.edit().remove(string).commit();
        }
    }
}
