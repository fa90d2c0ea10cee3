/*
 * Drives the phone-number verification step of trade registration in one of two modes, chosen by
 * an intent flag. In download mode the user types a phone number, asks the server for a code and
 * then submits it, optionally only after reading a risk disclosure and ticking its checkbox. In
 * upload mode the screen shows a generated code and a target number; the user texts the code from
 * the SMS app and then asks the server to confirm it. Each request runs on a new thread with a
 * 10-second Timer, and its reply arrives as a message to MyHandler, which stops the timer and
 * shows success or failure. On success the phone number is saved to preferences and the activity
 * finishes.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.NolineClickSpan;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbTimeButton;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.ytz.pbytzui.PbRiskBookDialog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 手机验证码
 */
public class PbTradeSmsVerificationActivity extends PbBaseActivity implements View.OnClickListener {

    /**
     * Static handler holding only a weak reference to this activity; it is also handed to the base
     * class as mBaseHandler and used by the Timer to post results back.
     */
    private final MyHandler handler = new MyHandler(this);
    private TextView headTitleView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView phoneNumberView;
    private TextView codeMessageView;
    private PbAlertDialog alertDialog;
    private PbTimeButton getCodeButton;
    private ImageView backButton;
    private Button registerUpButton;
    private Button verifyUpButton;
    private Button verifyDownButton;
    private Timer verifyTimer;

    /**
     * Shared by both flows: phoneNum is read from the phone field before each request, and
     * verifyCode holds either the typed code or, in upload mode, the generated one.
     */
    private String phoneNum = "";
    private String verifyCode = "";
    private String loginType;
    /**
     * Id returned by the get-code request; -1 means no code was requested or the request failed,
     * and verifySmsCode refuses to check while it is negative.
     */
    private int requestId = -1;
    /**
     * Request numbers of the two check variants: index 0 for mode 0 from checkSmsCodeDown, index 1
     * for mode 1 from checkSmsCodeUp; MyHandler matches replies against them and resets both to -1
     * once one matches.
     */
    public int[] mRequestCode = new int[2];
    /**
     * True selects the upload layout, false the download layout; read once in onPreCreated.
     */
    private boolean uploadType;
    //是否禁用测试手机验证码
    private boolean disableTestVerify;

    //是否要展示风险揭示书
    private boolean showRiskBook;
    /**
     * Gate for submitting in download mode; it becomes true only through the disclosure dialog's
     * confirm button, or at once when the risk book is not shown.
     */
    private boolean riskBookRead = false;
    /**
     * Cached disclosure text, filled on first use by loadRiskDisclosure.
     */
    private String riskDisclosureText;
    private CheckBox riskBookCheckBox;
    private TextView riskNoticeView;

    private final static int timeoutSeconds = 10;
    private PbRiskBookDialog riskBookDialog;
    /**
     * Seconds the disclosure's confirm button counts down on first viewing, shown in the label as
     * "确认(3)".
     */
    final static int countdownSeconds = 3;
    RiskBookClickListener riskBookListener = new RiskBookClickListener();

    //终端发起验证取短信的号码
    private String smsNumber;

    /**
     * Reads the launch options before any view setup, because initViews branches on uploadType and
     * showRiskBook. disableTestVerify defaults to true, so the test shortcut in isTestAccount
     * works only when the caller passes false explicitly.
     */
    @Override
    public void onPreCreated() {
        super.onPreCreated();

        setContentView(R.layout.pb_jy_sms_verify_activity);

        Intent intent = getIntent();
        loginType = intent.getStringExtra("LoginType");
        uploadType = intent.getBooleanExtra("IsUploadType", false);
        //是否禁用测试手机验证码
        disableTestVerify = intent.getBooleanExtra("disabletestverify", true);

        //是否要展示风险揭示书
        showRiskBook = intent.getBooleanExtra("showriskbook", false);

        //终端发起验证取短信的号码
        smsNumber = intent.getStringExtra("smsnumber");
        // A null or empty extra falls back to a built-in number, which upload mode displays and
        // texts to.
        if(TextUtils.isEmpty(smsNumber)){
            //默认号码
            smsNumber = "10690000000";
        }

        mPagerId = PbUIPageDef.PBPAGE_ID_TRADE_SMS_REGIS;
        // Hands MyHandler to the base activity so replies for this page reach it.
        mBaseHandler = handler;

        initViews();
    }

    /**
     * Sets up the shared header, then only the views of the chosen mode; the other mode's fields
     * stay null, so download-only code such as verifySmsCode must not run in upload mode, and the
     * reverse.
     */
    private void initViews() {
        headTitleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        headTitleView.setVisibility(View.VISIBLE);
        headTitleView.setText("交易注册");

        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        if (uploadType) {
            initUpViews();
        } else {
            initDownViews();
        }
        PbActivityUtils.screenSecureForActivity(PbTradeSmsVerificationActivity.this,true);
        applyThemeColors();
    }

    private void initDownViews() {
        findViewById(R.id.ll_smsverify_down_type).setVisibility(View.VISIBLE);
        phoneEdit = (EditText) findViewById(R.id.edit_register_phonenum);
        codeEdit = (EditText) findViewById(R.id.edit_register_yzm);

        getCodeButton = (PbTimeButton) findViewById(R.id.btn_register_hqyzm);
        // The countdown length passed is 60 * 1000 = 60000, paired with a "seconds until retry"
        // suffix.
        getCodeButton.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLenght(60 * 1000);
        getCodeButton.setOnClickListener(this);

        verifyDownButton = (Button) findViewById(R.id.btn_sms_verify_down);
        verifyDownButton.setOnClickListener(this);

        //下载验证是否展示风险揭示书
        initRiskBook();

    }

    //下载验证是否展示风险揭示书
    private void initRiskBook() {
        // Both views are looked up in download mode whether or not the risk book is enabled, so
        // riskBookCheckBox is not null there.
        riskBookCheckBox = (CheckBox) findViewById(R.id.checkbox_risk_book);
        riskNoticeView = (TextView) findViewById(R.id.tv_notice_risk_book);

        // riskBookRead is reset to false whenever the feature is on, so each opening of the screen
        // needs the disclosure read again; when off it is set true and nothing waits on it.
        if (isRiskBookEnabled()) {
            //风险提示已开启
            riskBookCheckBox.setVisibility(View.VISIBLE);
            riskNoticeView.setVisibility(View.VISIBLE);

            riskBookRead = false;
            riskBookCheckBox.setOnCheckedChangeListener(riskBookListener);
            String bookTitle = getString(R.string.IDS_sms_verify_risk_book_text1);
            String bookLink = getString(R.string.IDS_sms_verify_risk_book_text3);
            setRiskNoticeText(bookTitle, bookLink);
        } else {
            //风险提示不要展示
            riskBookCheckBox.setVisibility(View.GONE);
            riskNoticeView.setVisibility(View.GONE);
            //默认已阅读过，不值得每次去提醒用户读一遍
            riskBookRead = true;
        }
    }

    /**
     * Concatenates the plain title and the link text, then puts a colour span and a click span on
     * the link part only. With a 7-character title and a 6-character link, both spans cover
     * offsets 7 to 13. LinkMovementMethod lets the TextView deliver taps to the click span, and
     * the transparent highlight hides the tap highlight.
     */
    private void setRiskNoticeText(String title, String linkText) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(title);
        builder.append(linkText);

        //链接部分设置字体颜色
        builder.setSpan(new ForegroundColorSpan(PbThemeManager.getInstance().getColorById("c_1_1")),
                title.length(), title.length() + linkText.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        //绑定点击触发事件
        builder.setSpan(new NolineClickSpan() {
            @Override
            public void onClick(View view) {
                showRiskBookDialog();
            }
        }, title.length(), title.length() + linkText.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        riskNoticeView.setText(builder);
        riskNoticeView.setMovementMethod(LinkMovementMethod.getInstance());
        riskNoticeView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Shows a one-button warning made of the given message plus the disclosure's link text in
     * bold. Any alert still showing is dismissed first, so repeated warnings replace each other
     * instead of stacking. The confirm handler does nothing itself.
     */
    private void showBoldAlert(String title) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(title);
        String link = getResources().getString(R.string.IDS_sms_verify_risk_book_text3);
        builder.append(link);
        builder.setSpan(new StyleSpan(Typeface.BOLD), title.length(), title.length() + link.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        alertDialog = new PbAlertDialog(this).builder()
                .setMsg(builder)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
        alertDialog.show();
    }


    /**
     * 判断风险提示是否要校验
     *
     * @return true-需要校验; false-不需要校验
     */
    private boolean isRiskBookEnabled() {
        // Only the intent flag decides this; no other state is checked.
        return showRiskBook;
    }

    /**
     * Resource title used for the disclosure dialog, separate from the link text shown in the
     * notice.
     */
    private String getRiskBookTitle() {
        return getResources().getString(R.string.IDS_sms_verify_risk_book_text2);
    }

    /**
     * Reads the disclosure from a text file in the resource config directory and caches it; if the
     * result is null or empty, showRiskBookDialog reads the file again on the next opening.
     */
    private String loadRiskDisclosure() {
        //read from file
        String filePath = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbOptionRiskDisclosure.txt");
        PbFileService fileService = new PbFileService(this);
        riskDisclosureText = fileService.readFileWithPath(filePath);
        return riskDisclosureText;
    }

    /**
     * Closes any warning alert and any earlier disclosure dialog before building a new one, so at
     * most one of each is open.
     */
    private void showRiskBookDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        if (riskBookDialog != null && riskBookDialog.isShowing()) {
            riskBookDialog.dismiss();
            riskBookDialog = null;
        }

        String disclosure = TextUtils.isEmpty(riskDisclosureText) ? loadRiskDisclosure() : riskDisclosureText;
        // On first viewing the label carries the countdown and the dialog's countdown is started;
        // after a confirmed reading the button is enabled right away with plain text.
        String btnText = riskBookRead ? "确认" : String.format("确认(%d)", countdownSeconds);

        riskBookDialog = new PbRiskBookDialog(this).builder()
                .setTitle(getRiskBookTitle())
                .setMsg(disclosure)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(btnText, view -> onRiskBookConfirmed(view));

        riskBookDialog.show();

        if (riskBookRead == false) {
            //start countdown
            riskBookDialog.startCountDown(countdownSeconds);
        } else {
            //read already, just enable the button
            riskBookDialog.setPosBtnEnable(true);
        }
    }

    /**
     * riskBookRead must be set before the box is checked: the checkbox listener unchecks the box
     * again whenever riskBookRead is still false.
     */
    private void onRiskBookConfirmed(View v) {
        //check
        riskBookRead = true;
        riskBookCheckBox.setChecked(true);
    }


    /**
     * Upload mode: one button opens the SMS app, the other asks the server whether the message
     * arrived.
     */
    private void initUpViews() {
        findViewById(R.id.ll_smsverify_up_type).setVisibility(View.VISIBLE);

        registerUpButton = (Button) findViewById(R.id.btn_sms_register_up);
        registerUpButton.setOnClickListener(this);

        verifyUpButton = (Button) findViewById(R.id.btn_sms_verify_up);
        verifyUpButton.setOnClickListener(this);

        codeMessageView = (TextView) findViewById(R.id.yhmsg);
        phoneNumberView = (TextView) findViewById(R.id.yhphone);
        fillUpViews();
    }

    /**
     * A fresh code is generated each time the upload views are built, and that same verifyCode is
     * later both the SMS body and the value compared with the server reply.
     */
    private void fillUpViews() {
        //终端发起验证取短信的号码
        phoneNumberView.setText(smsNumber);
        verifyCode = generateRandomCode();
        codeMessageView.setText(verifyCode);
    }

    /**
     * Returns an 8-character string: six digits from SecureRandom, then the last two characters of
     * the identity hash of the first string, or two more random digits if that hash prints shorter
     * than two characters. Example: digits 4,8,3,9,2,0 give "483920"; an identity hash of
     * 123456789 adds "89", giving "48392089".
     */
    private String generateRandomCode() {
        SecureRandom rand = new SecureRandom();
        //产生6位数字随机数
        String randomCode = new String();
        for (int i = 0; i < 6; i++) {
            // String concatenation appends each int from 0 to 9 as one character.
            randomCode += rand.nextInt(10);
        }
        //取identityHashCode末2位作为补充
        String randomCode2 = String.valueOf(System.identityHashCode(randomCode));
        if (randomCode2.length() >= 2) {
            randomCode = randomCode + randomCode2.substring(randomCode2.length() - 2, randomCode2.length());
        } else {
            randomCode = randomCode + rand.nextInt(10) + rand.nextInt(10);
        }
        return randomCode;
    }

    /**
     * Cancels any pending timeout so no timeout dialog or retry fires while the screen is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopVerifyTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops queued server replies and runnables posted by the timer, so nothing reaches the
        // activity after destruction.
        handler.removeCallbacksAndMessages(null);

        //页面关闭时
        if (riskBookDialog != null) {
            //停止风险揭示书弹框倒计时
            riskBookDialog.stopCounter();
        }
    }

    /**
     * Dispatches by view id; only the buttons of the chosen mode had this listener attached.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            finish();
        } else if (id == R.id.btn_register_hqyzm) {
            requestSmsCode();
        } else if (id == R.id.btn_sms_verify_down) {
            verifySmsCode(false);
        } else if (id == R.id.btn_sms_register_up) {
            openSmsApp();
        } else if (id == R.id.btn_sms_verify_up) {
            startUpVerify();
        }
    }

    /**
     * Clears requestId first so an older id cannot stay usable. With a number typed, it starts the
     * button countdown and a 10-second timeout that shows "请求超时" unless MyHandler stops it on the
     * reply, then sends the request off the UI thread.
     */
    private void requestSmsCode() {
        requestId = -1;
        phoneNum = phoneEdit.getText().toString();
        if (!TextUtils.isEmpty(phoneNum)) {
            getCodeButton.setWorkFlag(true);
            startVerifyTimer(false);
            Thread thread = new Thread(() -> {
                requestSmsCodeRemote();
            });
            thread.start();
        } else {
            getCodeButton.setWorkFlag(false);
            showMessageDialog("手机号码不能为空，请重新输入！");
        }
    }

    /**
     * The returned id is written from the worker thread; verifySmsCode reads it later from the UI
     * thread.
     */
    private void requestSmsCodeRemote() {
        requestId = PbJYDataManager.getInstance().Request_GetSMSVerifyCode(mPagerId, mPagerId, phoneNum, loginType);
    }

    /**
     * Shared check path. up false comes from the button: it sends check mode 0 and arms a timer
     * that, after 10 seconds without a reply, calls this again with up true. up true re-reads the
     * fields and sends mode 1 with a plain timeout. Example: tap, no reply for 10 s, mode 1 is
     * sent, no reply for another 10 s, and the "请求超时" dialog appears.
     */
    private void verifySmsCode(boolean up) {
        phoneNum = phoneEdit.getText().toString();
        verifyCode = codeEdit.getText().toString();
        // Gates run in order: both fields filled, disclosure read and box ticked, test shortcut,
        // then a successful get-code request; the first that fails shows its message and stops.
        if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(verifyCode)) {
            //风险提示验证
            if (isRiskBookEnabled()) {
                if (!riskBookRead) {
                    String warnMsg = "请先阅读\n";
                    showBoldAlert(warnMsg);
                    return;
                }

                if (!riskBookCheckBox.isChecked()) {
                    String warnMsg = "请选勾选 我已阅读并同意 \n";
                    showBoldAlert(warnMsg);
                    return;
                }
            }

            // The test shortcut comes after the disclosure gate, so it still needs the box ticked
            // when that feature is on.
            if (isTestAccount()) {
                showVerifyDone();
                return;
            }

            // requestId stays -1 until a get-code request was sent, and MyHandler sets it back to
            // -1 when the server reports failure.
            if (requestId >= 0) {
                if (!up) {
                    startVerifyTimer(true);
                    Thread thread = new Thread(() -> {
                        checkSmsCodeDown();
                    });
                    thread.start();
                } else {
                    startVerifyTimer(false);
                    Thread thread = new Thread(() -> {
                        checkSmsCodeUp();
                    });
                    thread.start();
                }
            } else {
                showMessageDialog("未获取验证码，请重新点击获取验证码！");
            }
        } else {
            showMessageDialog("手机号码或验证码不能为空，请重新输入！");
        }
    }

    /**
     * Stores the number in index 0 so MyHandler can tell this reply from the mode 1 retry.
     */
    private void checkSmsCodeDown() {
        mRequestCode[0] = PbJYDataManager.getInstance().Request_CheckSMSVerifyCode(requestId, mPagerId, mPagerId, phoneNum, verifyCode, 0);
    }

    /**
     * Same request with mode 1, its number kept in index 1.
     */
    private void checkSmsCodeUp() {
        mRequestCode[1] = PbJYDataManager.getInstance().Request_CheckSMSVerifyCode(requestId, mPagerId, mPagerId, phoneNum, verifyCode, 1);
    }


    /**
     * True only when the caller enabled the test bypass and both the phone field and the code
     * field equal fixed test values.
     */
    private boolean isTestAccount() {
        //是否禁用测试手机验证码
        return !disableTestVerify && "19912345678".equalsIgnoreCase(phoneNum) && "123456".equalsIgnoreCase(verifyCode);
    }

    /**
     * Opens the messaging app addressed to the number shown on screen, with the generated code as
     * the body; the user still has to send it.
     */
    private void openSmsApp() {
        Uri smsUri = Uri.parse("smsto:" + phoneNumberView.getText().toString());
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
        sendIntent.putExtra("sms_body", verifyCode);
        startActivity(sendIntent);
    }

    /**
     * Unlike the download path there are no field checks here; it only arms the 10-second timeout
     * and asks the server off the UI thread.
     */
    private void startUpVerify() {
        startVerifyTimer(false);
        Thread thread = new Thread(() -> {
            requestCheckUp();
        });
        thread.start();
    }

    /**
     * A negative id means the request was not sent, so no reply will come: the timer is cancelled
     * and the failure dialog is posted to the UI thread, since this runs on the worker.
     */
    private void requestCheckUp() {
        requestId = PbJYDataManager.getInstance().Request_CheckSMSVerifyCodeUp(mPagerId, mPagerId, verifyCode, loginType);
        if (requestId < 0) {
            stopVerifyTimer();
            runOnUiThread(() -> showConnectFailed());
        }
    }

    private void showConnectFailed() {
        showMessageDialog("交易连接失败");
    }

    /**
     * Builds a fresh dialog on each call and keeps no reference to it, unlike showBoldAlert.
     */
    private void showMessageDialog(String msg) {
        new PbAlertDialog(this).builder()
                .setTitle("提示").setMsg(msg)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).show();
    }

    protected void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_LONG).show();
    }

    /**
     * Saving and finishing happen only when the user confirms, not when the dialog appears.
     */
    private void showVerifyDone() {
        new PbAlertDialog(this).builder()
                .setTitle("提示")
                .setMsg("手机号验证完成")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveLoginPhone();
                        finish();
                    }
                }).show();
    }

    /**
     * phoneNum is whatever was set last: the typed number in download mode, or the number from the
     * server reply in upload mode.
     */
    private void saveLoginPhone() {
        String key = "SmsVerifyPhoneNum";
        PbPreferenceEngine preferenceEngine = PbPreferenceEngine.getInstance();
        preferenceEngine.saveString("tradeLoginConfig", key, phoneNum);
    }

    /**
     * Reads the first row of the "data" array: field "281" replaces phoneNum, and field "357" is
     * compared case-insensitively with the code this screen generated. If the array is missing or
     * empty, the text under key "2" is shown as the error instead.
     */
    private void handleVerifyResponse(JSONObject jData) {
        JSONArray ja = (JSONArray) jData.get("data");
        if (ja != null && !ja.isEmpty()) {
            JSONObject jResult = (JSONObject) ja.get(0);
            phoneNum = jResult.getAsString("281");
            String code = jResult.getAsString("357");

            if (verifyCode.equalsIgnoreCase(code)) {
                showVerifyDone();
            } else {
                showMessageDialog("验证请求失败,请重新验证");
            }
        } else {
            String resultInfo = (String) jData.get("2");
            showMessageDialog(resultInfo);
        }
    }

    /**
     * Any earlier timer is cancelled first, so only one timeout is pending at a time. The task
     * runs on the Timer's own thread and posts through handler, so the retry or dialog runs on the
     * handler's looper. The delay is 10 * 1000 = 10000 ms.
     */
    public void startVerifyTimer(boolean up) {
        stopVerifyTimer();
        verifyTimer = new Timer();
        verifyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> showTimerResult(up));
            }

            private void showTimerResult(boolean up) {
                if (up) {
                    verifySmsCode(true);
                } else {
                    processTimeout();
                }
            }
        }, 10 * 1000);
    }

    /**
     * Works when no timer exists; cancel drops the scheduled task if it has not run yet.
     */
    public void stopVerifyTimer() {
        if (verifyTimer != null) {
            verifyTimer.cancel();
        }
        verifyTimer = null;
    }

    public void processTimeout() {
        showMessageDialog("请求超时");
    }


    /**
     * Applies theme colours by resource id and theme colour key to the views of both modes, hidden
     * ones included.
     */
    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.ll_jy_sms, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.ind_jy_sms_verity_title, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.tv_public_head_middle_name, "c_1_4");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.tv_down_notice, "c_1_6");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.line_phonenumber_top, "c_4_12");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.ll_smsverify_down_phonenumber, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.tv_smsverify_down_phonenumber, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.edit_register_phonenum, "c_1_6");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.line_phonenumber_bottom, "c_4_12");

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.ll_smsverify_checkcode_down_type, "c_4_15");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.tv_smsverify_down_checkcode, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.edit_register_yzm, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.btn_register_hqyzm, "c_1_5");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.btn_register_hqyzm, "c_4_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.line_smsverity_checkcode_bottom, "c_4_12");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.btn_sms_verify_down, "c_1_5");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.btn_sms_verify_down, "c_6_3");

        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.tv_smsverify_up_type_1, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.yhmsg, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.tv_smsverify_up_type_2, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.yhphone, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.tv_smsverify_up_type_3, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.tv_smsverify_up_type_4, "c_1_6");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.btn_sms_register_up, "c_1_5");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.btn_sms_register_up, "c_6_3");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.btn_sms_verify_up, "c_1_5");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbTradeSmsVerificationActivity.this, R.id.btn_sms_verify_up, "c_6_1");
    }

    //用静态类来防止内存泄漏
    private static class MyHandler extends PbHandler {
        /**
         * A weak reference keeps a pending message from holding a finished activity in memory;
         * replies that arrive after the activity is collected are dropped.
         */
        private final WeakReference<PbTradeSmsVerificationActivity> activityRef;

        public MyHandler(PbTradeSmsVerificationActivity activity) {
            activityRef = new WeakReference<PbTradeSmsVerificationActivity>(activity);
        }

        /**
         * Filters before acting: a bundle must exist, the module must be the trade module,
         * msg.what must be 1000 and jData must be present. The result code comes from jData key
         * "1", and a negative value means failure. Each branch stops the verify timer first, so
         * the timeout no longer fires after the reply.
         */
        @Override
        public void handleMessage(Message msg) {
            PbTradeSmsVerificationActivity activity = activityRef.get();
            if (activity != null) {
                Bundle bundle = msg.getData();
                if (null == bundle) {
                    return;
                }
                JSONObject jData;
                int moduleId = bundle.getInt("moduleId");
                bundle.getInt("reservId");
                int requestNo = bundle.getInt("requestNO");
                int functionNo = bundle.getInt("functionNO");
                jData = (JSONObject) bundle.getSerializable("jData");
                //只处理交易模块的消息
                if (moduleId != PbJYDefine.MODULE_TRADE) {
                    return;
                }
                //交易结果通知
                if (msg.what == 1000) {
                    if (null == jData) {
                        return;
                    }

                    int code = PbSTD.StringToInt(jData.getAsString("1"));

                    // Get-code replies are not matched against requestId; a failure sets requestId
                    // to -1, so the user must request a new code before verifying.
                    if (functionNo == PbJYDefine.FUNC_SMS_GET) {
                        //验证码请求完成
                        activity.stopVerifyTimer();
                        if (code < 0) {
                            activity.requestId = -1;
                            //失败
                            activity.showMessageDialog("验证码请求失败");
                            return;
                        }
                        //成功
                        activity.showToast("验证码已发出，请注意查收");
                    } else if (functionNo == PbJYDefine.FUNC_SMS_CHECK && activity.mRequestCode[0] == requestNo) {
                        //验证码校验完成
                        activity.mRequestCode[0] = -1;
                        // Both slots are cleared, so a later reply to the other check variant no
                        // longer matches and is ignored.
                        activity.mRequestCode[1] = -1;

                        activity.stopVerifyTimer();
                        if (code < 0) {
                            String errorInfo = "验证失败,请重新获取验证码";
                            //失败
                            activity.showMessageDialog(errorInfo);
                        } else {
                            //成功
                            activity.showVerifyDone();
                        }
                    } else if (functionNo == PbJYDefine.FUNC_SMS_CHECK && activity.mRequestCode[1] == requestNo) {
                        //验证码校验完成
                        activity.mRequestCode[0] = -1;
                        activity.mRequestCode[1] = -1;

                        activity.stopVerifyTimer();
                        if (code < 0) {
                            String errorInfo = "验证失败,请重新获取验证码";
                            //失败
                            activity.showMessageDialog(errorInfo);
                        } else {
                            //成功
                            activity.showVerifyDone();
                        }
                    } else if (functionNo == PbJYDefine.FUNC_SMS_CHECK_UP) {
                        // Upload-mode replies carry the data to compare, so the outcome is decided
                        // in handleVerifyResponse rather than from the result code.
                        activity.stopVerifyTimer();
                        activity.handleVerifyResponse(jData);
                    }
                }
            }

        }
    }

    /**
     * Reverts any tick made before the disclosure is read. The nested setChecked(false) fires this
     * listener once more, and because showBoldAlert dismisses the alert still showing, only one
     * warning stays on screen.
     */
    class RiskBookClickListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
            if (btn.getId() == riskBookCheckBox.getId() && riskBookRead == false) {
                String warnMsg = "请先阅读\n";
                showBoldAlert(warnMsg);
                riskBookCheckBox.setChecked(false);
            }
        }
    }


}
