package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.systembartint.PbSystemBarTintManager;
import com.galrero.pbmobile.ytz.pbytzui.PbRiskBookDialog;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbCheckCode;
import com.galrero.uimanager.data.tools.PbViewTools;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, PbOnThemeChangedListener {
    private View rootView;
    private TextView accountTypeText;
    private TextView verifyTypeText;
    private ImageView checkCodeImage;
    private ImageView logoImage;
    private LinearLayout bottomLayout2;

    private RelativeLayout contentLayout2;
    private Dialog loadingDialog2;

    private PbOnTradeFragmentListener tradeFragmentListener;

    private RelativeLayout accountEditLayout;

    private EditText verifyCodeInput;
    private ArrayList<String> accountTypeNames2 = new ArrayList<>();
    private ArrayList<String> verifyTypeNames = new ArrayList<>();
    private PopupWindow accountPopup;
    private PopupWindow serverPopup;
    private CheckBox rememberCheckBox;
    private Timer timeoutTimer;
    private PbThemeChangeReceiver themeChangeReceiver;
    private RadioButton leftRadioButton;
    private RadioButton alreadyLoginRadio;
    private PbAlertDialog alertDialog;
    private EditText currentEditText;
    private JSONArray historyArray;
    private JSONArray verifyTypes;
    private int previousUserIndex;
    private String loginType;
    private PbRiskBookDialog riskBookDialog;
    static boolean enabled;

    /**
     * 计算弹窗弹出时输入框需要滚动的距离
     */
    public int calculateScrollDis(PopupWindow window, EditText editText) {

        // Returns how far the content must scroll so the popup does not cover the edit text. It
        // recomputes only when a different, non-null edit text is passed; for the same one, or for
        // null, it returns previousUserIndex unchanged.
        if (currentEditText != editText && editText != null) {
            if (editText != currentEditText) {
                currentEditText = editText;
            }

            int contentSecondLayoutHeight = contentLayout2.getHeight();
            //计算弹窗内容的高度
            View contentView = window.getContentView();
            // A spec of 0 is UNSPECIFIED with size 0. This lets the popup content report its
            // natural height before it has been shown.
            contentView.measure(0, 0);
            int popuHeight = contentView.getMeasuredHeight();

            //判断输入框到屏幕的距离
            int[] location = new int[2];
            editText.getLocationOnScreen(location);//获取当前view的位置

            int y = location[1];
            // The on-screen y is offset by the last scroll distance before the gap is measured.
            y += previousUserIndex;

            int emtHeight = editText.getHeight();

            int c = y + emtHeight;
            // Space left under the edit text once the popup is open: content height plus head
            // height, minus popup height, plus status bar height, minus the edit text's bottom.
            // Example: 1000 + 120 - 300 + 60 - 860 = 20.
            int total = contentSecondLayoutHeight + getResources().getDimensionPixelSize(R.dimen.pb_public_head_height) - popuHeight;
            PbSystemBarTintManager.SystemBarConfig systemConfig = new PbSystemBarTintManager.SystemBarConfig(getActivity(), false, false);
            total += systemConfig.getStatusBarHeight();
            total -= c;
            int itemHeight = getResources().getDimensionPixelSize(R.dimen.pb_trade_login_item_height);


            // A small positive gap (like the 20 above, with a 48 px item) scrolls one item height.
            // A gap of zero or less scrolls one item height plus the overlap: total -40 gives 48 +
            // 40 = 88. A larger gap needs no scroll.
            if (total > 0 && total <= itemHeight) {
                return itemHeight;
            } else if (total <= 0) {
                return itemHeight - total;
            } else {
                return 0;
            }

        } else {
            return previousUserIndex;
        }

    }

    static final int MAX_ATTEMPTS = 3;

    /**
     * Rows at these indexes are highlighted in the account and verify popups. Both start at the
     * first entry.
     */
    private int accountTypeIndex = 0;
    private int verifyTypeIndex = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages so none reach the handler after the fragment is destroyed.
        messageHandler.removeCallbacksAndMessages(null);
        if (riskBookDialog != null) {
            // Stops the dialog's counter so it does not keep running after destroy.
            riskBookDialog.stopCounter();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 这个方法在碎片与活动关联的时候调用，在这里我们把activity强制转换成PbOnTradeFragmentListener，并赋值给上面定义的全局变量
        try {
            // The host activity must implement PbOnTradeFragmentListener. Any other host fails at
            // attach with this exception.
            this.tradeFragmentListener = (PbOnTradeFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }

        themeChangeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        // The receiver is registered on the application context, and onDetach uses the same
        // context.
        LocalBroadcastManager.a(getActivity().getApplicationContext()).a(themeChangeReceiver, filter);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The receiver is passed before the field is cleared. Clearing first would pass null.
        LocalBroadcastManager.a(getActivity().getApplicationContext()).a(themeChangeReceiver);
        themeChangeReceiver = null;
    }

    @Override
    public void onThemeChanged() {
        applyThemeColors();
        if (alertDialog != null) {
            alertDialog.initViewColors();
        }
        // Only the checked tab's style is reapplied. If neither tab is checked, the tabs keep
        // their old colours.
        if (leftRadioButton != null && leftRadioButton.isChecked()) {
            updateLeftTabTheme();
        } else if (alreadyLoginRadio != null && alreadyLoginRadio.isChecked()) {
            updateRightTabTheme();
        }
    }

    /**
     * 更新左侧标签主题
     */
    private void updateLeftTabTheme() {
        // In the black theme both tabs get colour 15. In the light theme the left (selected) tab
        // gets colour 1.
        if (PbThemeManager.getInstance().isBlackTheme()) {
            leftRadioButton.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected_black);
            alreadyLoginRadio.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected_black);
            leftRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
            alreadyLoginRadio.setTextColor(getResources().getColor(R.color.pb_color15));
        } else {
            leftRadioButton.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected);
            alreadyLoginRadio.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected);
            leftRadioButton.setTextColor(getResources().getColor(R.color.pb_color1));
            alreadyLoginRadio.setTextColor(getResources().getColor(R.color.pb_color15));
        }
    }

    /**
     * 更新右侧标签主题
     */
    private void updateRightTabTheme() {
        // Mirrors updateLeftTabTheme, except that in the light theme the right tab gets colour 1.
        if (PbThemeManager.getInstance().isBlackTheme()) {
            leftRadioButton.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected_black);
            alreadyLoginRadio.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected_black);
            leftRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
            alreadyLoginRadio.setTextColor(getResources().getColor(R.color.pb_color15));
        } else {
            leftRadioButton.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected);
            alreadyLoginRadio.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected);
            leftRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
            alreadyLoginRadio.setTextColor(getResources().getColor(R.color.pb_color1));
        }
    }

    private void checkOptionBaseData() {
        // Only login types "6" and "8" check option base data. Any state other than 11 or 12
        // triggers the prompt. The prompt cannot be cancelled, so one of the two buttons must be
        // chosen.
        if ("6".equals(loginType) || "8".equals(loginType)) {
            int state = PbHQStartQueryManager.getInstance().checkOptionBaseDataReturn();
            if (state != 12 && state != 11) {
                new PbAlertDialog(getContext())
                        .builder()
                        .setMsg("检测到期权基础数据没有返回,可能影响交易数据显示,是否等待返回后再进入交易?")
                        .setPositiveButton("确认", this::onConfirmBaseDataClick)
                        .setNegativeButton("取消", PbTradeLoginFragment::onCancelBaseDataClick).setCancelable(false)
                        .show();
            }
        }
    }

    private void onConfirmBaseDataClick(View v) {
        PbHQStartQueryManager.getInstance().requestOptionBaseDataInfo();
        showProgressForQQBaseData("请求基础数据中");
    }

    /**
     * Cancel still re-requests the base data but shows no waiting dialog.
     */
    private static void onCancelBaseDataClick(View v) {
        PbHQStartQueryManager.getInstance().requestOptionBaseDataInfo();
    }

    protected void showProgressForQQBaseData(String message) {
        closeProgress();

        // The dialog and its text are built only when the field is null. A dialog kept from an
        // earlier call shows its first message.
        if (loadingDialog2 == null) {
            loadingDialog2 = new Dialog(mActivity, R.style.AlertDialogStyle);
            loadingDialog2.setContentView(R.layout.pb_list_loading);
            TextView tv = (TextView) loadingDialog2.findViewById(R.id.loading_text);
            tv.setText(message);
            loadingDialog2.setCancelable(false);

            loadingDialog2.setOnKeyListener(PbTradeLoginFragment::onLoadingKeyDown);
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = new Timer();
        // Any earlier timer is cancelled above, so only one 15 s timeout is pending at a time.
        // closeProgressForQQBaseData cancels it before it fires. Otherwise the dialog is dismissed
        // and a timeout alert is posted.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadingDialog2.dismiss();
                // 基础数据获取超时
                if (getActivity() != null) {
                    //需要在主线程中执行
                    getActivity().runOnUiThread(this::onLoginTimeout);
                }
            }

            private void onLoginTimeout() {
                new PbAlertDialog(getActivity())
                        .builder()
                        .setMsg("基础数据获取超时!")
                        .setNegativeButton("确定", this::onTimeoutConfirmClick)
                        .show();
            }

            private void onTimeoutConfirmClick(View v) {

            }
        }, 15000);

        loadingDialog2.show();
    }

    /**
     * The loading dialog cannot be cancelled, so back is the only way out. It exits the whole app
     * on the key-down event and consumes it; the key-up and other keys pass through.
     */
    private static boolean onLoadingKeyDown(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            PbActivityStack.getInstance().AppExit(true);
            return true;
        }
        return false;
    }

    /**
     * 关闭等待对话框
     *
     */
    protected void closeProgressForQQBaseData() {
        if (timeoutTimer != null) {
            try {
                timeoutTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The dialog is cleared only if it is showing. A dialog that is not showing is kept and
        // reused by the next showProgressForQQBaseData.
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.cancel();
            loadingDialog2.dismiss();
            loadingDialog2 = null;
        }
    }

    class AccountTypeAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> items;
        private TextView nameText;
        private ImageView checkIcon;

        public AccountTypeAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {

            if (items == null) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, so convertView is never reused.
            View view = View.inflate(context, R.layout.pb_trade_login_popwindow_lv_item, null);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_login_pop_item);
            nameText = (TextView) view.findViewById(R.id.tv_login_pop_item_name);
            checkIcon = (ImageView) view.findViewById(R.id.iv_login_pop_item_check);
            nameText.setText(items.get(position));
            nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            // Only the row at accountTypeIndex shows the check icon and the highlight colour.
            if (position == accountTypeIndex) {
                nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
                checkIcon.setVisibility(View.VISIBLE);
            }
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    accountTypeIndex = position;
                    // This reads accountTypeNames2, not items. The adapter must be built over that
                    // same list so the label matches the tapped row.
                    accountTypeText.setText(accountTypeNames2.get(position));
                    if (accountPopup != null) {
                        accountPopup.dismiss();
                    }
                }
            });
            View lineView = view.findViewById(R.id.line_pop_bottom);
            lineView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
            view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
            return view;
        }
    }

    class YanZhengAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> items;
        private TextView nameText;
        private ImageView checkIcon;

        public YanZhengAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {


            if (items == null) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = View.inflate(context, R.layout.pb_trade_login_popwindow_lv_item, null);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_login_pop_item);
            nameText = (TextView) view.findViewById(R.id.tv_login_pop_item_name);
            checkIcon = (ImageView) view.findViewById(R.id.iv_login_pop_item_check);
            nameText.setText(items.get(position));
            nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            // Only the row at verifyTypeIndex shows the check icon and the highlight colour.
            if (position == verifyTypeIndex) {
                nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
                checkIcon.setVisibility(View.VISIBLE);
            }
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    verifyTypeIndex = position;
                    // verifyTypes holds numbers as strings. A non-numeric entry makes parseInt
                    // throw. verifyTypes, historyArray and verifyTypeNames are read at the same
                    // index, so they must stay aligned.
                    int index = Integer.parseInt((String) verifyTypes.get(verifyTypeIndex));
                    // Type 1 shows a locally generated check-code image with numeric input. Type 2
                    // hides the image and asks for a password-style value. Any other type only
                    // hides the image and keeps the previous input type and hint.
                    if (index == 1) {
                        checkCodeImage.setVisibility(View.VISIBLE);
                        checkCodeImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
                        verifyCodeInput.setHint("");
                        verifyCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);  //数字
                    } else {
                        checkCodeImage.setVisibility(View.GONE);
                        if (index == 2) {
                            String hine = "请输入" + historyArray.get(verifyTypeIndex);
                            verifyCodeInput.setHint(hine);
                            verifyCodeInput.setInputType(InputType.TYPE_CLASS_TEXT |
                                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            // This runs after setInputType because a password variation there
                            // installs the default transformation. Swapping the two calls would
                            // undo the asterisk masking.
                            verifyCodeInput.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                        }
                    }
                    verifyTypeText.setText(verifyTypeNames.get(verifyTypeIndex));
                    // The input is cleared on every switch, so text typed for one verify type
                    // never carries over.
                    verifyCodeInput.setText("");
                    if (serverPopup != null) {
                        serverPopup.dismiss();
                    }
                }
            });
            View lineView = view.findViewById(R.id.line_pop_bottom);
            lineView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
            view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
            return view;
        }
    }

    private static void onEmptyClickL(View v) {

    }

    private static void onEmptyClickN(View v) {

    }

    class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            /**
             * Every position reads as '●' while length follows the real text, so the field shows
             * one dot per character.
             */
            public char charAt(int index) {
                return '●'; // This is the important part
            }

            public int length() {
                return mSource.length(); // Return default
            }

            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }
        }
    }

    class PbHistoryAccountPopWindow extends PopupWindow {
        private PopupWindow listPopWindow;//弹出视图的容器
        private View anchorView;
        private ListView listView;
        private PbMoreKLinePopWindow.PopWindowCallBack itemCallBack;
        private int itemCount;//popwindow的item的个数

        /**
         * The list popup is shown as soon as this is built, directly below the anchor at the
         * anchor's width. Later calls to showAtAnchor update the height and position but not the
         * width.
         */
        public PbHistoryAccountPopWindow(final View anchor, final int itemCount) {
            this.anchorView = anchor;
            this.itemCount = itemCount;
            listPopWindow = new PopupWindow(mActivity);

            View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_login_history_acc_pop_listview, null);
            listPopWindow.setContentView(view);

            listPopWindow.setWidth(anchor.getWidth());
            // Up to three rows wrap their content. More rows are capped at 30*3+3 = 93 dp, three
            // 30 dp rows plus 3 dp, and the list scrolls.
            if (this.itemCount <= 3) {
                listPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                listPopWindow.setHeight(PbViewTools.dip2px(mActivity, 30*3+3));
            }


            // Not focusable, so the anchor's edit text keeps focus and the keyboard. A touch
            // outside closes the list.
            listPopWindow.setFocusable(false);
            listPopWindow.setOutsideTouchable(true);
            //设置弹窗位置
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);//获取当前view的位置
            int x = location[0];
            int y = location[1];

            listPopWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, y + anchor.getHeight());

            listView = (ListView) view.findViewById(R.id.lv_pb_detail_pop_kline);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // setItemCallBack must be called before any row is tapped, because this call
                    // has no null check.
                    itemCallBack.popwindowdo(position);
                    listPopWindow.dismiss();
                }
            });

        }

        public void showAtAnchor(final View anchor, final int itemCount) {
            if (listPopWindow == null) {
                return;
            }
            this.anchorView = anchor;
            this.itemCount = itemCount;
            if (this.itemCount <= 3) {
                listPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                listPopWindow.setHeight(PbViewTools.dip2px(mActivity, 30*3+3));
            }
            //设置弹窗位置
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);//获取当前view的位置
            int x = location[0];
            int y = location[1];

            listPopWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, y + anchor.getHeight());
        }

        public void setItemCallBack(PbMoreKLinePopWindow.PopWindowCallBack callBack) {
            this.itemCallBack = callBack;

        }

        public void setAdapter(PbHistoryAccountPopWindowAdapter adapter) {
            this.listView.setAdapter(adapter);
        }

        /**
         * The visible list lives in listPopWindow, not in this window, so both are dismissed.
         */
        @Override
        public void dismiss() {
            super.dismiss();
            this.listPopWindow.dismiss();
        }
    }

    class PbHistoryAccountPopWindowAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<PbUser> accounts;

        public PbHistoryAccountPopWindowAdapter(Context context, ArrayList<PbUser> list) {
            this.context = context;
            this.accounts = list;
        }

        @Override
        public int getCount() {
            // Unlike the other adapters, this one needs a non-null list.
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.pb_trade_login_history_acc_pop_list_item, null);
            TextView acctv = (TextView) view.findViewById(R.id.tv_history_account_item);
            View line = view.findViewById(R.id.line_bottom);
            acctv.setText(accounts.get(position).getAccount());
            acctv.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            line.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
            view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
            return view;
        }
    }

    class BaoChiTimeAdapter extends BaseAdapter {
        private ImageView checkIcon;

        private Context context;
        private List<String> items;
        /**
         * -1 leaves every row unhighlighted until setSelectedIndex is called.
         */
        private int selectedIndex = -1;

        public BaoChiTimeAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;

        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        public List<String> getItems() {
            return items;
        }

        /**
         * Swapping the list does not refresh the view; notifyDataSetChanged must follow.
         */
        public void setItems(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = View.inflate(context, R.layout.pb_trade_set_online_list_item, null);
            TextView nameText = (TextView) view.findViewById(R.id.tv_online_item);
            nameText.setText(items.get(position));
            checkIcon = (ImageView) view.findViewById(R.id.img_online_item_choose);
            if (selectedIndex == position) {
                nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                nameText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
                checkIcon.setVisibility(View.GONE);
            }
            View line = view.findViewById(R.id.line_online_bottom);
            line.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_2"));
            view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_1"));
            return view;
        }
    }
}
