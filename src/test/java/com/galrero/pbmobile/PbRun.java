package com.galrero.pbmobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The run command (see README): starts a page with the real Application, lets it settle, prints
 * the texts on screen (and the URL of each web view) and writes a PNG of its window to target/screens/&lt;page&gt;.png.
 * -Dpage=the Activity class (default: the manifest's launcher);
 * -Dextras=KEY=text,KEY=int:123,KEY=bool:true (the intent's extras);
 * -Dlogin=loginType/account/password and -Dorders=... (a login and orders through the trade stand-in
 * first, see PbTradeDetailTestSupport.runLogin); -Dclick=text,... (taps the views showing these texts in turn).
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
        Class<? extends Activity> pageClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(pageClass, intent).setup().get();
        settle();
        View root = activity.getWindow().getDecorView();
        for (String text : System.getProperty("click", "").split(",")) {
            if (!text.isEmpty()) {
                click(root, text);
                settle();
            }
        }
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + pageClass.getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    /** Pages may load on worker threads and post back: give them a moment, idling in between. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Taps the first view on screen showing text (-Dclick=text,text: taps in turn, e.g. a tab). */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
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
