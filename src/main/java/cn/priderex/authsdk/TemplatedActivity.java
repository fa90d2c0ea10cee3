package cn.priderex.authsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

/**
 * SDK 页面的基类：带一个处理中的提示框 processDialog
 */
public class TemplatedActivity extends Activity {
    protected ProcessDialog processDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processDialog = new ProcessDialog(this);
    }

    /**
     * 处理中提示框：一行文字，不可取消
     */
    public static class ProcessDialog extends Dialog {
        private final TextView label;

        public ProcessDialog(Context context) {
            super(context);
            label = new TextView(context);
            label.setPadding(48, 48, 48, 48);
            setContentView(label);
            setCancelable(false);
        }

        public void setLabel(String text) {
            label.setText(text);
        }
    }
}
