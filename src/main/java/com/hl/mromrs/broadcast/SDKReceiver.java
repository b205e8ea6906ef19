/*
 * Shows a toast for the key-check error and network-error broadcasts, matching actions by their
 * literal strings; the success action and every other action do nothing.
 */
package com.hl.mromrs.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hl.mromrs.util.ToastUtil;

public class SDKReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        String s = intent.getAction();

        switch (s) {
            case "permission check error":
                // The error code defaults to 0 when the intent carries none.
                ToastUtil.show(context, "key 验证出错! 错误码 :" + intent.getIntExtra("error_code", 0)
                        + " ; 请在 AndroidManifest.xml 文件中检查 key 设置");
                break;
            case "permission check ok":
                break;
            case "network error":
                ToastUtil.show(context, "网络出错");
                break;
            default:
                break;
        }
    }
}
