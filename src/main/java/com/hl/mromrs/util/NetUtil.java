/*
 * Checks connectivity through ConnectivityManager, finds the MAC of the interface holding the
 * first non-loopback IPv4 address, builds multipart upload bodies by hand over HttpURLConnection,
 * and copies a saved cookie string into the WebView CookieManager. Both upload methods use the
 * same fixed boundary and write every delimiter and header themselves.
 */
package com.hl.mromrs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;

@SuppressWarnings("deprecation")
public class NetUtil {
	
	public NetUtil() {
		
	}
	
	/**
	 * Returns true only when an active network exists and reports itself available. A null manager
	 * or no active network gives false.
	 */
	public static boolean isNetworkAvailable(ConnectivityManager manager,Context c) {
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null) {
			return info.isAvailable();
		}
		return false;
	}

	/**
	 * The active network must be Wi-Fi, so a Wi-Fi network that is not the active one gives false.
	 */
	public static boolean isWifiAvailable(ConnectivityManager manager,Context c) {
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return info.isAvailable();
		}
		return false;
	}

	/**
	 * Queries the mobile network directly instead of the active one, so this can return true while
	 * Wi-Fi is active.
	 */
	public static boolean isMobileAvailable(ConnectivityManager manager,Context c) {
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info != null) {
			return info.isAvailable();
		}
		return false;
	}
	
	/**
	 * Returns a ConnectivityManager.TYPE_* value, or -1 for a null manager, no active network, or
	 * an unavailable one.
	 */
	public static int getActiveNetworkType(ConnectivityManager manager,Context c){
		if (manager == null) {
	        return -1;
	    }
	    NetworkInfo info = manager.getActiveNetworkInfo();
	    if(info != null && info.isAvailable()){
	    	return info.getType();
	    }
	    return -1;
	}
	
	/**
     * 获取手机的MAC地址
     * @return MAC地址，获取失败时为空字符串
     */
	
    public static String getMacAddress() {
        try {
        	// An empty string is returned when no non-loopback IPv4 address exists.
        	InetAddress inetAddress = getLocalInetAddress();
        	if (inetAddress == null) {
        		return "";
			}
			NetworkInterface network = NetworkInterface.getByInetAddress(inetAddress);
			// A null interface or null hardware address throws here and ends in the catch below,
			// which returns an empty string.
			byte[] macAddress = network.getHardwareAddress();
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < macAddress.length; i++) {
				if(i != 0) {
					buf.append(':');
				}
				// The 0xFF mask turns negative bytes into 0..255. A single hex digit is padded
				// with "0", since int 0 plus a String concatenates. For example, bytes {0x0A,
				// 0xFF} give "0a:ff", which is returned as "0A:FF".
				String s = Integer.toHexString(macAddress[i] & 0xFF);
				buf.append(s.length() == 1 ? 0 + s : s);
			}
			String lowerCase = buf.toString();
			return lowerCase.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * 获取当前手机IP
     */
    private static InetAddress getLocalInetAddress() {
		// Walks interfaces in enumeration order and returns the first address that is not loopback
		// and contains no ':' in its text form, which excludes IPv6. It returns null when there is
		// no such address or when listing fails.
		InetAddress ip = null;
		try {
			Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
			while (en_netInterface.hasMoreElements()) {
				NetworkInterface ni = en_netInterface.nextElement();
				Enumeration<InetAddress> en_ip = ni.getInetAddresses();
				while (en_ip.hasMoreElements()) {
					ip = en_ip.nextElement();
					if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1) {
						break;
					}else{
						// Resetting the variable matters: otherwise the last rejected address of
						// an interface would be non-null and stop the outer loop early.
						ip = null;
					}
				}
				if (ip != null) {
					break;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return ip;
	}

    /**
     * Writes all file parts first, then the text fields, then the closing delimiter. The return
     * value is always null; the response is asked for, but its body is not read here.
     */
    public String postMultipart(String urlStr, Map<String, String> map, Map<String, File> files) throws IOException {
    	URL url = new URL(urlStr);
    	HttpURLConnection conn = (HttpURLConnection)url.openConnection();
    	conn.setDoOutput(true);
    	conn.setDoInput(true);
	    conn.setUseCaches(false);
	    conn.setRequestMethod("POST");
	    conn.setRequestProperty("Accept", "*/*");
	    conn.setRequestProperty("connection", "Keep-Alive");
	    conn.setRequestProperty("user-agent", "Android WYJ");
	    conn.setRequestProperty("Charsert", "UTF-8");
	    conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
	    // The part headers below hard-code "------WebKitFormBoundary...", which equals "--" plus
	    // this boundary. Changing the boundary means changing those literals too.
	    String boundary = "----WebKitFormBoundaryDwvXSRMl0TBsL6kW";
	    conn.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + boundary);

	    DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
	    try {
		    byte[] end_data = ("--" + boundary + "--\r\n").getBytes();
		    if (files != null && !files.isEmpty()) {
		    	for (Map.Entry<String, File> fileEntry : files.entrySet()) {
	    		
					File file = fileEntry.getValue();
					String filename = "Content-Disposition: form-data;name=\"" + fileEntry.getKey() + "\";filename=\"" + file.getName() + "\"\r\n";
					// Every file part is labeled image/jpg, whatever the file holds.
					String contentType = "Content-Type: image/jpg\r\n\r\n";
					ds.write(("------WebKitFormBoundaryDwvXSRMl0TBsL6kW\r\n" + filename + contentType).getBytes());
				
					DataInputStream fs = new DataInputStream(new FileInputStream(file));
					try {
						int bytes;
						byte [] bufferOut = new byte[1024]; 
						while((bytes = fs.read(bufferOut))!=-1)  
						{  
							ds.write(bufferOut, 0, bytes);  
						}
						// This CRLF ends the file content before the next delimiter.
						ds.write("\r\n".getBytes());
					} finally {
						fs.close();
					}
				}
		    }
		    if (map!=null && !map.isEmpty()) {
				for(Map.Entry<String, String> kv : map.entrySet())
				{
					String boundaryMessage1 = "Content-Disposition: form-data; name=\"" + kv.getKey() + "\"";
					// Keys and values are written with the platform default charset and no
					// escaping.
					ds.write(("------WebKitFormBoundaryDwvXSRMl0TBsL6kW\r\n" + boundaryMessage1 + "\r\n\r\n" + kv.getValue() + "\r\n").getBytes()); 
				}
			}
			ds.write(end_data);
		    ds.flush();
	    } finally {
	    	ds.close();
	    }
	    // The buffered body is sent only when the response is asked for; an error status
	    // throws here.
	    conn.getInputStream().close();
	    return null;
    }

    /**
     * 
     * @param params 文本参数，
     * @param fileParam 文件参数 控件id
     * @param uploadFile 上传文件
     * @param newFileName 上传的文件名，当newFileName为null或空时，取 uploadFile 的文件名
     * @param urlStr 上传地址
     * @param cookie 以分号分隔的cookie
     * @throws IOException
     */
	public static void uploadFile( Map<String, String> params, String fileParam,  
            File uploadFile, String newFileName, String urlStr, String cookie)  
            throws IOException {  
        // trim() makes a whitespace-only name count as empty, so "  " also falls back to the
        // file's own name.
        if (null == newFileName || newFileName.trim().equals("")) {  
            newFileName = uploadFile.getName();  
        }  
  
        String boundary = "----WebKitFormBoundaryDwvXSRMl0TBsL6kW";  
        // sb collects everything that precedes the file bytes: each text part, then the file part
        // header ending in its blank line.
        StringBuilder sb = new StringBuilder();  
          
        // 上传的表单参数部分
        if(params != null) {  
            for (String key : params.keySet()) {  
                sb.append("--" + boundary + "\r\n");  
                sb.append("Content-Disposition: form-data; name=\"" + key  
                        + "\"\r\n");  
                sb.append("\r\n");  
                sb.append(params.get(key) + "\r\n");  
            }  
        }  
  
        sb.append("--" + boundary + "\r\n");  
        sb.append("Content-Disposition: form-data; name=\"" + fileParam  
                + "\"; filename=\"" + newFileName + "\"\r\n");  
        sb.append("Content-Type: image/jpeg\r\n");  
        sb.append("\r\n");  
        /** 
        * 这里重点说明下，上面这部分数据是POST请求的数据， 
        * 这里主要介绍一下用POST进行文件上传的请求格式，以便理解后面的代码 
        * 
        * --$boundary //分界线，可以是任意字符串，建议写长一点 
        * Content-Disposition: form-data; name="参数一名称"//name对应的是你HTML中表单输入框的NAME 
        * 
        * 回车 
        * 参数一值 
        * --$boundary 
        * Content-Disposition: form-data; name="参数二名称" 
        * 
        * 回车 
        * 参数二值 
        * --$boundary 
        * Content-Disposition: form-data; name="文件表单域name" ; filename="文件名" 
        * Content-Type: 文件类型（这个是可选的，如果不知道文件类型可以不写） 
        * 
        * 回车 
        * 文件二进制数据 
        * 回车 
        *--$boundary-- 
        * 
        * 说明：Content-Disposition为固定字符串，后面 依次为Form表单的名称和文件的名称 
        * 
        *Content-Type为表单的类型 如：name=“file1” filename=“index.html” 结尾的为text、 
        *html Content-Type为测试文本， 那就写成：text、 html、 类型空格接着子类型 
        */  
        byte[] textEntityBoundaryBytes = sb.toString().getBytes("UTF-8");  
          
        // 结尾分界线
        byte[] fileEntityBoundaryBytes = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");  
          
        System.out.println(sb.toString()); //输出请求体文本信息  
  
        URL url = new URL(urlStr);  
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();  
        connection.setRequestMethod("POST"); 
        
        // cookie must not be null. Each ';'-separated piece becomes its own Cookie header with its
        // spacing kept, so "a=1; b=2" yields "a=1" and " b=2".
        String[] cookies = cookie.split(";");
        for (int i = 0; i < cookies.length; i++) {
        	 connection.addRequestProperty("Cookie",cookies[i]);
		}
        
        connection.setRequestProperty("Content-Type",  
                "multipart/form-data; boundary=" + boundary);  
          
 
        // Content-Length must equal exactly the bytes written below: header text, file, then
        // closing delimiter. The closing delimiter is 46 bytes, so a 200-byte header and a
        // 1,000-byte file give 1,246. Any change to the written bytes must be reflected here.
        long fileLength = uploadFile.length();  
        long textLength = textEntityBoundaryBytes.length;  
        long endLength = fileEntityBoundaryBytes.length;  
        connection.setRequestProperty("Content-Length", String.valueOf(fileLength + textLength + endLength));  
          
        connection.setDoOutput(true);  
        OutputStream out = connection.getOutputStream();  
        InputStream in = new FileInputStream(uploadFile);  
        try {
            out.write(textEntityBoundaryBytes);  
  
            byte[] buffer = new byte[1024];  
            int bytes = 0;  
            while ((bytes = in.read(buffer)) != -1) {  
                out.write(buffer, 0, bytes);  
            }  
  
            // The closing delimiter starts with CRLF, which terminates the file content.
            out.write(fileEntityBoundaryBytes);  
        } finally {
            in.close();  
            out.close();  
        }
  
        // HttpURLConnection throws from getInputStream for 4xx and 5xx statuses, so the HTTP_OK
        // check only filters the remaining codes. Only a 200 response is read and logged.
        InputStream input = connection.getInputStream();  
        int resLen = 0;  
        byte[] res = new byte[1024];  
        StringBuilder sb1 = new StringBuilder();  
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {  
            while ((resLen = input.read(res)) != -1) {  
                sb1.append(new String(res, 0, resLen));  
            }  
            DebugLog.logError("上传成功", "===" + sb1.toString());
        }  
        
    }
	
	/**
	 * Clears all WebView cookies, then sets each stored ';'-separated piece for
	 * AppConstants.webBaseUrl. Returns true only if CookieManager then reports a non-empty cookie
	 * for that URL.
	 */
	public static boolean syncCookies(CookieManager cookieManager, SharedPreferences p) {
		cookieManager.setAcceptCookie(true);// 允许接受 cookie
		cookieManager.removeAllCookie();// 移除旧的cookie
		// The default "123" is used when no cookie is saved, so the split always yields at least
		// one piece.
		String cookie = p.getString("cookie", "123");
		DebugLog.logError("取出cookie","=="+!TextUtils.isEmpty(cookie));
		String[] cookies = cookie.split(";");
		for (int i = 0; i < cookies.length; i++) {
			cookieManager.setCookie(AppConstants.webBaseUrl, ""+cookies[i]+"");
		}
		String newCookie = cookieManager.getCookie(AppConstants.webBaseUrl);// 拿到刚写入的 cookie
		DebugLog.logError("newCookie", String.valueOf(!TextUtils.isEmpty(newCookie)));
		return !TextUtils.isEmpty(newCookie);
	}
	
}
