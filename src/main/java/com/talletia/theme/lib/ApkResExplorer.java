/*
 * Reads resources out of another installed package by name, and also its classes when that package
 * is signed like the host. getInstance keeps one cached explorer, whose package context supplies
 * the Resources behind every typed getter. Each getter turns a name into an id with getIdentifier
 * and then reads it. getClassInstance builds an object through the remote class loader, and
 * callMethod invokes public methods on it; both match parameters through accepts.
 */
package com.talletia.theme.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 从APK文件中加载资源
 */
public class ApkResExplorer {
    private Resources mRemoteRes;				
    private Context mRemoteContext;				
    /**
     * This field is static and every constructor call overwrites it, so it names the package of
     * the most recently built explorer. getResourceId on any instance resolves against it.
     */
    private static String mRemotePackageName; 
    private static ApkResExplorer mExplorer = null;
    private static final String TAG = "LoaderApkRes";  
    
    public ApkResExplorer(Context hostCtx,String packageName) throws PackageManager.NameNotFoundException {
        mRemotePackageName = packageName;
        // 只有与宿主签名相同的包才连同代码装载，其余只读取资源
        int flags = hostCtx.getPackageManager().checkSignatures(hostCtx.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH
                ? Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY : 0;
        // Throws NameNotFoundException when the package is not installed, and getInstance passes
        // it on to its caller.
        mRemoteContext = hostCtx.createPackageContext(mRemotePackageName,flags);
        mRemoteRes = mRemoteContext.getResources();
		Log.i(TAG, "mRemotePackageName="+mRemotePackageName+", mRemoteContext="+mRemoteContext+",mRemoteRes="+mRemoteRes);
    }
    
    /*
     * 生成远程类实例
     */
    public static ApkResExplorer getInstance(Context hostCtx,String packageName) throws PackageManager.NameNotFoundException{
		 // 包名变化时重新创建
		 if(mExplorer == null || !packageName.equals(mRemotePackageName)){
				// After getInstance(ctx, "a"), a call with "b" builds a new explorer, and a later
				// call with "a" builds yet another. Repeated calls with the same name reuse the
				// cached explorer and ignore the new hostCtx.
				if(mExplorer != null) {
					mRemotePackageName = null;
					mExplorer  = null;
				}
			 mExplorer  = new ApkResExplorer(hostCtx, packageName);
			 Log.i("zx", "ApkResExplorer____mExplorer = "+mExplorer);
		 } 
        return mExplorer;
    }
    
    /**
     * 通过资源名称、类型获得资源ID
     * @param 资源名称
     * @param 资源类型
     */
    private int getResourceId(String resName,String resType){
        // getIdentifier returns 0 when the name is not found. The getters below pass that 0
        // straight to Resources, which then throws Resources.NotFoundException.
        return this.mRemoteRes.getIdentifier(resName,resType,mRemotePackageName);
    }
    
    /**
     * 直接返回已经处理好的view
     */
    public View inflateView(String layoutName, ViewGroup root, boolean attachToRoot) {
    	Log.i(TAG, "Enter inflateView 000");
    	// The inflater comes from the remote context, so the layout and the resources it
    	// references resolve inside the remote package.
    	LayoutInflater inflator = (LayoutInflater) mRemoteContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
    	int layoutID = getResourceId(layoutName, "layout");
    	return inflator.inflate(layoutID, root, attachToRoot);
    }
    
    /**
     * 按ID名称查找视图
     */
    public View findViewByIdName(View parent, String idName) {
		int id = getResourceId(idName, "id");
		// Found ids are positive, so 0 short-circuits to null.
		return id > 0 ? parent.findViewById(id) : null;
	}
    
    /**
     * 通过资源名称获得资源
     * @param 资源名称
     */
    public Drawable getDrawable(String drawableName){
        int id =  getResourceId(drawableName,"drawable");
        return mRemoteRes.getDrawable(id);
    }
    
    /**
     * 返回字符串
     * @param 字符名称
     */
    public String getString(String strName){
    	int strID = getResourceId(strName, "string");
    	return mRemoteRes.getString(strID);
    }
    
    /**
     * 返回尺寸
     * @param 尺寸名称
     */
    public float getDimension(String dimName){
    	int dimId = getResourceId(dimName,"dimen");
    	return mRemoteRes.getDimension(dimId);
    }
    
    /**
     * 返回字符数组
     */
    public String[] getStringArray(String arrayName){
    	int arrayId = getResourceId(arrayName,"array");
    	return mRemoteRes.getStringArray(arrayId);
    }
    
    /**
     * 返回int数组
     */
    public int[] getIntArray(String arrayName){
    	int arrayId = getResourceId(arrayName,"array");
    	return mRemoteRes.getIntArray(arrayId);
    }
    
    /**
     * 返回color
     */
    public int getColor(String colorName){
    	int colorId = getResourceId(colorName,"color");
    	return mRemoteRes.getColor(colorId);
    }
    
    /**
     * 返回整数
     */
    public int getInteger( String intName){
    	int id = getResourceId(intName,"integer");
    	return mRemoteRes.getInteger(id);
    }
    
    /**
     * 打开Raw资源
     */
    public InputStream openRawResources(String name, String type) {
    	int id = getResourceId(name, type);
        // type is a resource type name such as raw, and the stream yields the file's bytes, not a
        // parsed resource.
        return mRemoteRes.openRawResource(id);
    }
    
    public InputStream openRawDrawable(String name){
    	int id = getResourceId(name,"drawable");
    	return mRemoteRes.openRawResource(id);
    }


    /**
     * 装载远程类
     * @param fullClassName 全路径由包名+类名
     */
    private Class<?> loadClass(String fullClassName){
        try {
            return mRemoteContext.getClassLoader().loadClass(fullClassName);
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
        // Returns null when the class is missing; getClassInstance then fails inside its try block
        // and returns null.
        return null;        
    }
    

    /*
     * 实例化远程对象
     */
    public Object getClassInstance(String className,Object... args){
    	//先通过反射获取有参构造函数
        Object reflator = null;
    	if(className != null){
    		try {
		    	Class<?> cls = loadClass(className);
				// Argument types come from the runtime classes, so a null argument throws here and
				// the call returns null.
				Class<?>[] argTypes = new Class<?>[args.length];
				int count = 0;
				for (Object ob : args) {   
					argTypes[count++] = ob.getClass();
				}   
		    	Constructor<?> con = null;
		    	// When several public constructors accept the arguments, the last one listed wins.
		    	// When none does, con stays null and the call below fails into the catch.
		    	for (Constructor<?> c : cls.getConstructors()) {
		    		if (accepts(c.getParameterTypes(), argTypes)) con = c;
		    	}
		    	//使用有参构造函数构造对象
		    	reflator = con.newInstance(args);
		    	Log.i(TAG, "this is reflator object=" + reflator);
    		}catch(Throwable e){
    	    	Log.i(TAG, "craeteLockScreen111 :" + e );
    			Log.i(TAG, "this is reflatore error" );
    		}
    	}
    	return reflator;		
    }

    /**
     * 反射执行对象方法
     * @param hostObj 由getClassInstance()返回的对象
     * @param methodName 要执行的方法名
     * @param args 要执行的方法参数
     */
    public void callMethod(Object hostObj,String methodName, Object... args) {
        // A null hostObj or a null argument throws NullPointerException to the caller, while
        // failures during invoke are only printed. A missing method does nothing, and any return
        // value is dropped.
        Class<?> mClass = hostObj.getClass();
        Class<?>[] paramsTypes = new Class[args.length]; 
        int count = 0;
        for (Object o : args) {
            paramsTypes[count++] = o.getClass();
        }
        Method mMethod = null;
        for (Method m : mClass.getMethods()) {
            // getMethods includes inherited public methods; among accepting overloads, the last
            // one found is used.
            if (m.getName().equals(methodName) && accepts(m.getParameterTypes(), paramsTypes)) mMethod = m;
        }
        if(mMethod != null){
            try{
                mMethod.invoke(hostObj, args);
            }catch(IllegalArgumentException e){
                e.printStackTrace();
            }catch(IllegalAccessException e){
                e.printStackTrace();
            }catch(InvocationTargetException e){
                e.printStackTrace();
            }

        }
    }

    /**
     * 形参能否接收这些类型的实参：子类、接口实现，基本类型取其包装类
     */
    private static boolean accepts(Class<?>[] paramTypes, Class<?>[] argTypes) {
        if (paramTypes.length != argTypes.length) return false;
        for (int i = 0; i < paramTypes.length; i++) {
            // A primitive parameter is compared through its wrapper class, taken from the boxed
            // default element of a one-element array. For int, new int[1] gives Integer 0 through
            // Array.get, so the type is Integer.class. No widening is applied, so an Integer
            // argument does not match a long parameter.
            Class<?> type = paramTypes[i].isPrimitive()
                    ? Array.get(Array.newInstance(paramTypes[i], 1), 0).getClass() : paramTypes[i];
            if (!type.isAssignableFrom(argTypes[i])) return false;
        }
        return true;
    }
}
