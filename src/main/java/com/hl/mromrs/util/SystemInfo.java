/*
 * Static getters for build fields, traffic totals and memory, formatted by SizeUtils.formatBytes.
 * getUsedMemory subtracts availableMemory, stored by getAvailableMemory, from totalMemory, which
 * it refreshes itself. getAvailableMemory must therefore run earlier, or available stays 0 and
 * used equals total.
 */
package com.hl.mromrs.util;

import android.app.ActivityManager;
import android.net.TrafficStats;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SystemInfo {
	private static long totalMemory;
	private static long availableMemory;

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getBuildId() {
		return Build.ID;
	}

	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getRxTotal() {
		return SizeUtils.formatBytes(TrafficStats.getTotalRxBytes());
	}

	public static String getTxTotal() {
		return SizeUtils.formatBytes(TrafficStats.getTotalTxBytes());
	}

	public static String getAvailableMemory(ActivityManager am) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		availableMemory = mi.availMem;
		// total is in MB and is only logged: 3,221,225,472 bytes gives 3072.
		double total =  Long.valueOf(mi.totalMem /1024 / 1024).doubleValue();
		String str = SizeUtils.formatBytes(availableMemory);
		DebugLog.logError("total", "==="+total);
		return str;
	}

	public static String getTotalMemory() {
		String result = "";
		String path = "/proc/meminfo";
		try {
			FileReader fr = new FileReader(path);
			BufferedReader br = new BufferedReader(fr, 8192);
			String line = br.readLine();
			String[] arrayOfStrings = line.split("\\s+");
			// Reads the first line of /proc/meminfo, such as "MemTotal: 3906052 kB". Splitting on
			// whitespace puts the kB figure at index 1, and multiplying by 1024 gives bytes. On
			// IOException, "" is returned and totalMemory keeps its old value.
			totalMemory = Long.valueOf(arrayOfStrings[1]) * 1024;
			DebugLog.logError("read", "===" + totalMemory);
			result = SizeUtils.formatBytes(totalMemory);
			br.close();
		} catch (IOException e) {
			return result;
		}
		return result;
	}

	public static String getUsedMemory() {
		getTotalMemory();
		return SizeUtils.formatBytes(totalMemory - availableMemory);

	}
}
