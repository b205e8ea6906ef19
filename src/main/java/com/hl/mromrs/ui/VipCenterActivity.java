/*
 * Shows the user's VIP status and lets them submit an invitation code, join a QQ group, or open an
 * article in UserActivity. Status comes from the shared static AppConstants.isLogging flag: when
 * it is true the member label is shown and the invite input is hidden. submitInviteCode sends a
 * GET with the session id and the encoded code through OkHttp and maps the server's numeric "code"
 * to a message. Codes 1 and 2 set isLogging, and the reply is shown and the views updated back on
 * the UI thread via runOnUiThread. The three BaseActivity lifecycle hooks are left empty.
 */
package com.hl.mromrs.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.hl.mromrs.base.BaseActivity;
import com.hl.mromrs.util.AppConstants;
import com.hl.mromrs.util.HudFactory;
import com.hl.mromrs.util.DebugLog;
import com.hl.mromrs.util.ToastUtil;
import com.hl.mromrs.networkoptimize.R;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;

import org.json.JSONObject;

public class VipCenterActivity extends BaseActivity implements View.OnClickListener {
    //qq群的Key值
    private static String qqGroupKey = "YOUR_QQ_GROUP_KEY";
    private TextView vipText, inviteText;
    private EditText inviteCodeInput;
    private RelativeLayout inviteLayout;
    private KProgressHUD progressHud;
    private String inviteCode;
    /**
     * Default hint, overwritten in onResponse on the OkHttp worker thread and read afterwards
     * inside the runnable posted to the UI thread.
     */
    private String tipMessage = "温馨提示，输入邀请码可获得VIP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);
        initViews();
    }

    private void initViews() {
        vipText = findViewById(R.id.tv_vip);
        TextView vipDescriptionText = findViewById(R.id.tv_description);
        inviteText = findViewById(R.id.invite);
        inviteLayout = findViewById(R.id.input_invite);
        // setFlags replaces the paint's whole flag set with the underline flag, so the description
        // draws underlined like a link.
        vipDescriptionText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        inviteCodeInput = findViewById(R.id.et_invitation_code);
        TextView gotoQqText = findViewById(R.id.tv_gotoqq);
        gotoQqText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        progressHud = HudFactory.create(this, null);
        // The VIP label appears only when the shared flag is set; inviteText is additionally gated
        // by AppConstants.isRecording, and non-members see the code input instead.
        if (AppConstants.isLogging) {
            vipText.setText("会员身份：VIP会员");
            inviteLayout.setVisibility(View.GONE);
            if (AppConstants.isRecording)
                inviteText.setVisibility(View.VISIBLE);
            else
                inviteText.setVisibility(View.GONE);
        } else {
            inviteLayout.setVisibility(View.VISIBLE);
            inviteText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_description:
                // UserActivity reads the address from the "url" extra and loads it in its WebView.
                Intent intent = new Intent(this, UserActivity.class);
                intent.putExtra("url", AppConstants.articleUrl);
                startActivity(intent);
                break;
            case R.id.bt_sure:
                inviteCode = inviteCodeInput.getText().toString().trim();
                // The text is trimmed first, so whitespace-only input also counts as empty; both
                // conditions test the same thing.
                if (inviteCode.equals("") || inviteCode.length() == 0) {
                    ToastUtil.show(this, "邀请码不能为空!");
                } else {
                    // The keyboard is hidden before the request so the HUD and the result toast
                    // are not covered.
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    submitInviteCode();
                }
                break;
            case R.id.tv_gotoqq:
                openQqChat(qqGroupKey);
                break;

        }
    }
    /******************
     *
     * 发起手Q客户端申请加群流程
     *
     * @param key 由手Q提供
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    public boolean openQqChat(String key) {
        Intent intent = new Intent();
        // The group key is appended to a percent-encoded web address carried as the query of a
        // QQ-specific URI scheme.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            // Without an app registered for that scheme, startActivity throws
            // ActivityNotFoundException, which lands in the catch and yields false.
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            ToastUtil.show(this, "未检测到QQ聊天软件");
            return false;
        }
    }

    /**
     * 提交并验证邀请码
     */
    private void submitInviteCode() {
        progressHud.show();
        // Only the invite code is passed through Uri.encode, so characters such as & or spaces
        // cannot break the query; the session id is concatenated directly onto inviteVipUrl with
        // no separator of its own.
        String url = AppConstants.inviteVipUrl + AppConstants.sessionId + "&invitedCode=" + Uri.encode(inviteCode);
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // enqueue runs the call on OkHttp's background threads, so both callbacks run off the main
        // thread and reach toasts and views only through runOnUiThread.
        httpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        DebugLog.logError("发送验证码失败", e.getMessage());
                        progressHud.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(VipCenterActivity.this, "网络异常,请稍后重试!!!");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        progressHud.dismiss();
                        // The body is read once with string(); JSON that fails to parse or lacks
                        // an integer "code" falls into the catch, which only prints the stack
                        // trace and shows no toast.
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body().string());
                                DebugLog.logError("发送验证码成功", object.toString());
                                // Negative codes and 0 only change the message; 1 (new month) and
                                // 2 (extended month) also grant membership; any other value gets
                                // the generic error text.
                                switch (object.getInt("code")) {
                                    case -4:
                                        tipMessage = "用户名不存在！！";
                                        break;
                                    case -3:
                                        tipMessage = "每个用户最多只能被邀请一次！";
                                        break;
                                    case -2:
                                        tipMessage = "请填写正确的邀请码！";
                                        break;
                                    case -1:
                                        tipMessage = "请输入邀请码！";
                                        break;
                                    case 0:
                                        tipMessage = "先绑定微信！";
                                        break;
                                    case 1:
                                        tipMessage = "恭喜你，获得一个月VIP资格，你可以放心使用各种功能！";
                                        AppConstants.isLogging = true;
                                        break;
                                    case 2:
                                        tipMessage = "恭喜你，你的VIP已经延长一个月，请放心使用各种功能！";
                                        AppConstants.isLogging = true;
                                        break;
                                    default:
                                        tipMessage = "请异常,请稍后重试!!!";
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(VipCenterActivity.this, tipMessage);
                                        // The shared flag is checked rather than the code, so a
                                        // user who was already a member also gets the inputs
                                        // hidden again.
                                        if (AppConstants.isLogging) {
                                            vipText.setText("会员身份：VIP会员");
                                            inviteLayout.setVisibility(View.GONE);
                                            inviteCodeInput.setVisibility(View.GONE);
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } else runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(VipCenterActivity.this, "网络异常,请稍后重试!!!");
                            }
                        });
                    }
                });
    }

    /**
     * No WebView, analytics or other resources are held here, so the refresh, save and release
     * hooks have nothing to do.
     */
    @Override
    public void refreshData() {

    }

    @Override
    public void saveData() {
    }

    @Override
    public void releaseResources() {

    }
}
