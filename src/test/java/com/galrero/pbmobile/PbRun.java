package com.galrero.pbmobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailTestSupport;
import com.galrero.uimanager.data.PbTradeTestSupport;
import com.galrero.uimanager.data.tools.PbCheckCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The run command (see README): starts a page with the real Application, lets it settle, prints
 * the texts on screen (and the URL of each web view) and writes a PNG of its window to target/screens/&lt;page&gt;.png.
 * -Dpage=the Activity class (default: the manifest's launcher);
 * -Dextras=KEY=text,KEY=int:123,KEY=bool:true (the intent's extras);
 * -Dlogin=loginType/account/password and -Dorders=... (a login and orders through the trade stand-in
 * first, see PbTradeDetailTestSupport.runLogin); -Dtype=viewIdName=text,... (types into these fields first;
 * text @code: the picture code on screen); -Dclick=text,... (taps the views showing these texts in turn, in a
 * dialog on top first; the pages a tap opens come to the front, the last on top, and when one finishes its
 * result goes to the page that started it, which comes back; an item idName=text types as -Dtype does, what
 * the field held replaced; @elsewhere=loginType/account/password logs the account in again elsewhere, through the
 * trade stand-in; @background sends the app to the background and brings it back). The texts of the dialogs
 * showing follow the page's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PbRun {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String page = System.getProperty("page", "");
        Intent intent = page.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(app, Class.forName(page));
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.isEmpty()) {
                continue;
            }
            String[] keyValue = extra.split("=", 2);
            String value = keyValue[1];
            if (value.startsWith("int:")) {
                intent.putExtra(keyValue[0], Integer.parseInt(value.substring(4)));
            } else if (value.startsWith("bool:")) {
                intent.putExtra(keyValue[0], Boolean.parseBoolean(value.substring(5)));
            } else {
                intent.putExtra(keyValue[0], value);
            }
        }
        if (!System.getProperty("login", "").isEmpty()) {
            PbTradeDetailTestSupport.runLogin(System.getProperty("login"), System.getProperty("orders", ""));
        }
        // the pages open, the front first, each under the request that opened it
        Deque<ActivityController<? extends Activity>> pages = new ArrayDeque<>();
        Deque<ShadowActivity.IntentForResult> requests = new ArrayDeque<>();
        pages.push(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup());
        Activity activity = pages.peek().get();
        settle();
        for (String field : System.getProperty("type", "").split(",")) {
            if (!field.isEmpty()) {
                type(activity, field);
            }
        }
        for (String text : System.getProperty("click", "").split(",")) {
            if (text.startsWith("@elsewhere=")) {
                // the account logs in again elsewhere: a later login through the trade stand-in
                String[] account = text.substring("@elsewhere=".length()).split("/");
                PbTradeTestSupport.login(account[0], 1, account[1], account[2], new PbTradeTestSupport.Recorder());
            } else if (text.equals("@background")) {
                // the app goes to the background and comes back to the front
                pages.forEach(open -> open.pause().stop());
                pages.peek().restart().resume();
                settle();
            } else if (text.contains("=")) {
                type(activity, text);
            } else if (!text.isEmpty()) {
                List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
                Collections.reverse(dialogs);
                boolean clicked = false;
                for (Dialog dialog : dialogs) {
                    clicked = clicked || showsOver(dialog, activity) && click(dialog.getWindow().getDecorView(), text);
                }
                if (!clicked) {
                    click(activity.getWindow().getDecorView(), text);
                }
                settle();
                // the pages the tap opened come to the front in the order they were started (Robolectric hands the last first)
                Deque<ShadowActivity.IntentForResult> opened = new ArrayDeque<>();
                for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                    opened.push(next);
                }
                for (ShadowActivity.IntentForResult next : opened) {
                    if (next.intent.getComponent() != null) {
                        requests.push(next);
                        pages.push(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName()), next.intent).setup());
                        settle();
                    }
                }
                // a page that finished hands its result to the page that started it for one, which comes back to the front
                while (pages.peek().get().isFinishing() && !requests.isEmpty()) {
                    Activity done = pages.pop().pause().stop().destroy().get();
                    ShadowActivity.IntentForResult request = requests.pop();
                    if (request.requestCode >= 0) {
                        shadowOf(pages.peek().get()).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    }
                    settle();
                }
                activity = pages.peek().get();
            }
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (showsOver(dialog, activity)) {
                System.out.println("dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        if (activity.isFinishing()) {
            System.out.println("finished: result " + shadowOf(activity).getResultCode());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    /** Pages may load on worker threads and post back: give them a moment (and their countdowns 4 s), idling in between. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /** Whether dialog is showing over page (the page is its context). */
    private static boolean showsOver(Dialog dialog, Activity page) {
        Context context = dialog.getContext();
        while (context != page && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return dialog.isShowing() && context == page;
    }

    /** Types into a field (idName=text; text @code: the picture code on screen): digits on the screen's own keyboard when a tap brings one up. */
    private static void type(Activity activity, String nameText) {
        String[] idText = nameText.split("=", 2);
        String text = "@code".equals(idText[1]) ? PbCheckCode.getInstance().getCode() : idText[1];
        View field = activity.findViewById(activity.getResources().getIdentifier(idText[0], "id", activity.getPackageName()));
        ((TextView) field).setText("");
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        PopupWindow keys = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (keys == null || !keys.isShowing()) {
            ((TextView) field).append(text);
            return;
        }
        List<String> presses = new ArrayList<>();
        for (char c : text.toCharArray()) {
            presses.add("digit_btn_" + c);
        }
        presses.add("digit_btn_finish");
        for (String key : presses) {
            keys.getContentView().findViewById(activity.getResources().getIdentifier(key, "id", activity.getPackageName())).performClick();
        }
    }

    /**
     * Taps the first view on screen showing text (-Dclick=text,text: taps in turn, e.g. a tab): the nearest
     * clickable view holding it, or the list row holding it.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View tapped = view; tapped != null; tapped = tapped.getParent() instanceof View ? (View) tapped.getParent() : null) {
                if (tapped.isClickable()) {
                    return tapped.performClick();
                }
                if (tapped.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) tapped.getParent();
                    int position = list.getPositionForView(tapped);
                    return list.performItemClick(tapped, position, list.getItemIdAtPosition(position));
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof WebView) {
            System.out.println("web page: " + ((WebView) view).getUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
