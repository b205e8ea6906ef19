/*
 * Resolves the app's working folders on external storage from two static fields set by init. init
 * must run first, because getStoragePath needs context and every directory getter needs rootPath.
 * Each getter appends a fixed subfolder and creates it if missing. If creation fails, it replaces
 * the shared rootPath with the first non-removable volume found by reflection, and that change
 * holds for every later call. Two static helpers list the readable entries of a directory.
 */
package com.hl.mromrs.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageUtil {
	private static Context context;
	private static String rootPath;
	
	/**
	 * The state is static, so each call overwrites it for every instance, old or new.
	 */
	public static StorageUtil init(Context c){
		context = c;
		rootPath = Environment.getExternalStorageDirectory().getPath();
		return new StorageUtil(); 
	}
	
	/** 获取指定类型的存储路径 
	 * @param isRemoval true代表外置T卡存储
	 */
	private static String getStoragePath(boolean isRemoval) {
		// Calls the non-public StorageManager.getVolumeList through reflection and returns the
		// path of the first volume whose isRemovable equals isRemoval. It returns null when no
		// volume matches or any reflective step fails.
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		String path = null;
		try {
			Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
			//1 得到 getVolumeList
			Method getVolumeList = sm.getClass().getMethod("getVolumeList");
			// 2 得到 StorageVolume 对象里的 getPath，isRemovable
			Method getPath = storageVolumeClazz.getMethod("getPath");
			Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
			// 3 执行 getVolumeList ,得到返回值
			Object result = getVolumeList.invoke(sm);

			final int length = Array.getLength(result);
			for (int i = 0; i < length; i++) {
				Object storageVolumeElement = Array.get(result, i);
				path = (String) getPath.invoke(storageVolumeElement);
				boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
				if (isRemoval == removable) {
					return path;
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String getDownloadDir() {
		File file = new File(rootPath + "/网优俱乐部/Download/");
		if (file.exists()) {
			return file.toString();
		}else {
			// The retry's mkdirs result is not checked, so callers cannot assume the returned
			// directory exists.
			if (!file.mkdirs()) {
				rootPath = getStoragePath(false);
				file = new File(rootPath + "/网优俱乐部/Download/");
				file.mkdirs();
			}
		}
		DebugLog.logError("路径", "=="+file.toString());
		return file.toString();
	}
	
	/**
	 * Same steps as getDownloadDir, for the RoadTest subfolder.
	 */
	public String getRoadTestDir() {
		File file = new File(rootPath+"/网优俱乐部/RoadTest/");
		if (file.exists()) {
			return file.toString();
		}else {
			if (!file.mkdirs()) {
				rootPath = getStoragePath(false);
				file = new File(rootPath + "/网优俱乐部/RoadTest/");
				file.mkdirs();
			}
		}
		DebugLog.logError("路径", "=="+file.toString());
		return file.toString();
	}
	
	/**
	 * Same steps as getDownloadDir, for the IndoorTest subfolder.
	 */
	public String getIndoorTestDir() {
		File file = new File(rootPath+"/网优俱乐部/IndoorTest/");
		if (file.exists()) {
			return file.toString();
		}else {
			if (!file.mkdirs()) {
				rootPath = getStoragePath(false);
				file = new File(rootPath + "/网优俱乐部/IndoorTest/");
				file.mkdirs();
			}
		}
		DebugLog.logError("路径", "=="+file.toString());
		return file.toString();
	}
	
	/**
	 * Same steps as getDownloadDir without the log, for the DTTest subfolder.
	 */
	public String getDtTestDir() {
		File file = new File(rootPath+"/网优俱乐部/DTTest/");
		if (file.exists()) {
			return file.toString();
		}else {
			if (!file.mkdirs()) {
				rootPath = getStoragePath(false);
				file = new File(rootPath + "/网优俱乐部/DTTest/");
				file.mkdirs();
			}
		}
		return file.toString();
	}
	
	/**
	 * Same steps as getDownloadDir without the log, for the CQTTest subfolder.
	 */
	public String getCqtTestDir() {
		File file = new File(rootPath+"/网优俱乐部/CQTTest/");
		if (file.exists()) {
			return file.toString();
		}else {
			if (!file.mkdirs()) {
				rootPath = getStoragePath(false);
				file = new File(rootPath + "/网优俱乐部/CQTTest/");
				file.mkdirs();
			}
		}
		return file.toString();
	}
	
	/**
	 * dirPath is appended directly to rootPath, so it needs a leading '/': "/abc" gives rootPath +
	 * "/abc". Only when the folder is newly made does this add an empty ".config.txt" and
	 * broadcast a media scan for it. Exceptions are logged and the path is still returned.
	 */
	public String ensureDir(String dirPath, Activity act) {
		File file = new File(rootPath + dirPath);
		if (file.exists()) {
			DebugLog.logError("存在", "===");
			return file.getAbsolutePath();
		}else {
			DebugLog.logError("不存在", "===");
			try {
				if (!file.mkdirs()) {
					rootPath = getStoragePath(false);
					file = new File(rootPath + dirPath);
					file.mkdirs();
				}
				File child = new File(file.getAbsolutePath() + "/.config.txt");
				child.createNewFile();
				scanMediaFile(child, act);
				
			} catch (Exception e) {
				e.printStackTrace();
				DebugLog.logError("异常", "=="+e.getMessage());
			}
		}
		return file.getAbsolutePath();
	}
	
	/**
	 * path must name a readable directory; otherwise File.listFiles returns null and the loop
	 * throws. Entries that cannot be read are skipped, and order follows File.listFiles.
	 */
	public static List<File> listFiles(String path) {
		List<File> fl = new ArrayList<File>();
		File[] files = new File(path).listFiles();
		for (File f : files) {
			if (f.canRead()) {
				fl.add(f);
			}
		}
		return fl;
	}
	
	/**
	 * Same preconditions as listFiles.
	 */
	public static List<String> listFileNames(String path) {
		List<String> fl = new ArrayList<String>();
		File[] files = new File(path).listFiles();
		for (File f : files) {
			if (f.canRead()) {
				fl.add(f.getName());
			}
		}
		return fl;
	}
	
	//更新系统文件，及时访问数据
	public void scanMediaFile(File f, Activity act) {
	    Uri contentUri = Uri.fromFile(f);
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
	    act.sendBroadcast(mediaScanIntent);
	}

}
