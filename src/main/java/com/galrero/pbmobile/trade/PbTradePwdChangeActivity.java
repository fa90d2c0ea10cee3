package com.galrero.pbmobile.trade;

import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import net.minidev.json.JSONObject;

/**
 * The trade password change page, opened from the login page's account notices (extra
 * com.boyitest.pbmobile.TRADE_LOGIN_CID: the connection whose password is to change; without it,
 * the current account's). The old password, the new one and its repeat are typed on the page's
 * digit keyboard. Empty fields and a repeat that differs are told on the page and nothing is sent;
 * otherwise the change goes to the trade server, its answer's message is shown, and once the
 * password is changed that message's 确认 closes the page.
 */
public class PbTradePwdChangeActivity extends PbBaseActivity {

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText newPwdAgainEdit;
    private EditText currentEdit;
    private PbDigitKeyboard digitKeyboard;
    private int cid;
    private int requestId = -1;

    // 完成 closes the keyboard, 删除 takes the field's last character off, a one-character key types it
    private final View.OnClickListener keyListener = v -> {
        String key = ((Button) v).getText().toString();
        int length = currentEdit.length();
        if (v.getId() == R.id.digit_btn_finish) {
            digitKeyboard.dismiss();
        } else if (v.getId() == R.id.digit_btn_delete && length > 0) {
            currentEdit.getText().delete(length - 1, length);
        } else if (key.length() == 1) {
            currentEdit.append(key);
        }
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_pwd_change_activity);
        cid = getIntent().getIntExtra("com.boyitest.pbmobile.TRADE_LOGIN_CID", -1);
        mPagerId = PbUIPageDef.PBPAGE_ID_TRADE_CHANGE_PWD;
        mBaseHandler = new PbHandler() {
            @Override
            public void handleMessage(Message msg) {
                JSONObject jData = (JSONObject) msg.getData().getSerializable("jData");
                if (msg.what == 1000 && msg.getData().getInt("requestNO") == requestId && jData != null) {
                    showMessage(jData.getAsString("2"), PbSTD.StringToInt(jData.getAsString("1")) >= 0);
                }
            }
        };
        findViewById(R.id.ind_trade_pwd_change_head).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_2_1"));
        ((TextView) findViewById(R.id.tv_public_head_middle_name)).setText("修改交易密码");
        findViewById(R.id.img_public_head_left_back).setOnClickListener(v -> finish());
        oldPwdEdit = initPwdEdit(R.id.edit_old_pwd);
        newPwdEdit = initPwdEdit(R.id.edit_new_pwd);
        newPwdAgainEdit = initPwdEdit(R.id.edit_new_pwd_again);
        findViewById(R.id.btn_pwd_change_confirm).setOnClickListener(v -> changePwd());
    }

    /** A tap on the field brings up the digit keyboard for it, never the system's. */
    private EditText initPwdEdit(int id) {
        EditText edit = (EditText) findViewById(id);
        edit.setShowSoftInputOnFocus(false);
        edit.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                currentEdit = edit;
                if (digitKeyboard == null) {
                    digitKeyboard = new PbDigitKeyboard(this, keyListener, edit);
                } else {
                    digitKeyboard.ResetKeyboard(edit);
                }
                digitKeyboard.setOutsideTouchable(true);
                digitKeyboard.setFocusable(false);
                digitKeyboard.showAtLocation((View) findViewById(R.id.ll_trade_pwd_change), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            return true;
        });
        return edit;
    }

    private void changePwd() {
        String oldPwd = oldPwdEdit.getText().toString();
        String newPwd = newPwdEdit.getText().toString();
        if (oldPwd.isEmpty() || newPwd.isEmpty() || newPwdAgainEdit.length() == 0) {
            showMessage("原密码、新密码和确认密码不能为空，请重新输入！", false);
        } else if (!newPwd.equals(newPwdAgainEdit.getText().toString())) {
            showMessage("两次输入的新密码不一致，请重新输入！", false);
        } else {
            requestId = PbJYDataManager.getInstance().Request_ModifyPwd(cid, mPagerId, mPagerId, oldPwd, newPwd);
            if (requestId < 0) {
                showMessage("交易连接失败", false);
            }
        }
    }

    /** A notice on the page; close: its 确认 also closes the page. */
    private void showMessage(String msg, boolean close) {
        new PbAlertDialog(this).builder().setTitle("提示").setMsg(msg)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", v -> {
                    if (close) {
                        finish();
                    }
                }).show();
    }
}
