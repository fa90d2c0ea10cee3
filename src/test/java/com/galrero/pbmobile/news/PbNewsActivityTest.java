/*
 * Exercises the news activity under Robolectric, opening it through PbUIManager so it gets the
 * same intent the app builds. Each test then checks the title bar, the fragment in the content
 * frame or the web view's shadow. engine fetches the JavaScript bridge registered as "pbE", answer
 * parses the last pbCallback(...) script into JSON, and items joins one field of that answer's
 * jData.data array. The tests cover both page ids, a given url, hiding and showing, the back
 * button, module messages, the information module's list and calendar requests, and identity
 * checks.
 */
package com.galrero.pbmobile.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.ocrsdk.priderex.OcrTestSupport;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PbNewsActivityTest {

    /** Opens the page the way the app does: PbUIManager starts the Activity registered for pageId. */
    private ActivityController<PbNewsActivity> open(int pageId, String url) {
        // A plain started Activity acts as the caller, so its shadow records the intent
        // PbUIManager starts, and that intent can be handed to the PbNewsActivity controller.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent().putExtra("pageId", pageId);
        // With no url extra the activity falls back to its bundled page, as the first two tests
        // check.
        if (url != null) {
            intent.putExtra("url", url);
        }
        PbUIManager.getInstance().execUICommand(new PbUICommand(pageId, from, intent, false));
        // setup runs create, start and resume, so the fragment and its web view exist before any
        // test looks them up.
        return Robolectric.buildActivity(PbNewsActivity.class, shadowOf(from).getNextStartedActivity()).setup();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_public_head_middle_name)).getText().toString();
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((PbWebView) activity.findViewById(R.id.pbwv));
    }

    /** The page's bridge, as its script reaches it (window.pbE). */
    private static PbEngine engine(Activity activity) {
        // The shadow hands registered interfaces back as Object, hence the cast to the bridge's
        // type.
        return (PbEngine) web(activity).getJavascriptInterface("pbE");
    }

    /** What the page's pbCallback got last. */
    private static JSONObject answer(Activity activity) {
        // Idling first runs any posted evaluateJavascript, so the script read below is the newest
        // answer rather than an older one.
        shadowOf(Looper.getMainLooper()).idle();
        String js = web(activity).getLastEvaluatedJavascript();
        // Fails on any other last script, such as "pagehide()", instead of returning a wrong
        // parse.
        assertTrue(js.startsWith("pbCallback(") && js.endsWith(")"));
        // Cuts off the call wrapper: "pbCallback({\"requestNO\":12})" leaves "{\"requestNO\":12}",
        // which JSONValue parses into a JSONObject.
        return (JSONObject) JSONValue.parse(js.substring("pbCallback(".length(), js.length() - 1));
    }

    /** The given field of each item the information module answered the page. */
    private static String items(JSONObject answer, String field) {
        StringBuilder values = new StringBuilder();
        for (Object item : (JSONArray) ((JSONObject) answer.get("jData")).get("data")) {
            // Each item adds its value and a space. The final trim drops the trailing space, and
            // an empty data array gives "", which the no-result checks compare against.
            values.append(((JSONObject) item).getAsString(field)).append(' ');
        }
        return values.toString().trim();
    }

    private static Fragment shown(PbNewsActivity activity) {
        // Returns whatever fragment sits in the content frame, or null if none was added.
        return activity.getSupportFragmentManager().findFragmentById(R.id.flayout_content_news);
    }

    @Test
    public void newsListShowsTheShippedNewsPage() throws Exception {
        PbNewsActivity activity = open(904000, null).get();

        assertEquals("今日要闻", title(activity));
        assertTrue(shown(activity) instanceof PbNewsListFragment);
        assertEquals("file:///android_asset/web1/modules/info/index.html", web(activity).getLastLoadedUrl());
        // open throws IOException if the asset is not packaged, so this proves the loaded url
        // points at a real file.
        activity.getAssets().open("web1/modules/info/index.html").close();
    }

    @Test
    public void calendarShowsTheShippedCalendarPage() throws Exception {
        PbNewsActivity activity = open(904001, null).get();

        assertEquals("财经日历", title(activity));
        assertTrue(shown(activity) instanceof PbNewsCJRLFragment);
        assertEquals("file:///android_asset/web1/modules/cjrl/index.html", web(activity).getLastLoadedUrl());
        activity.getAssets().open("web1/modules/cjrl/index.html").close();
    }

    @Test
    public void givenUrlIsLoadedAsItIs() {
        PbNewsActivity activity = open(904000, "https://news.example.com/item/7.html").get();

        assertEquals("https://news.example.com/item/7.html", web(activity).getLastLoadedUrl());
    }

    @Test
    public void withoutExtrasTheNewsTabShows() {
        // Built directly, with no pageId and no url, instead of through PbUIManager.
        PbNewsActivity activity = Robolectric.buildActivity(PbNewsActivity.class).setup().get();

        assertEquals("今日要闻", title(activity));
        assertEquals("file:///android_asset/web1/modules/info/index.html", web(activity).getLastLoadedUrl());
    }

    @Test
    public void hidingAndShowingTellsThePageAndBackClosesIt() {
        ActivityController<PbNewsActivity> controller = open(904000, null);
        PbNewsActivity activity = controller.get();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = shown(activity);
        ShadowWebView web = web(activity);

        // commitNow applies the hide at once, so the page's pagehide() script has already been
        // evaluated when it is read.
        fm.beginTransaction().hide(fragment).commitNow();
        assertEquals("pagehide()", web.getLastEvaluatedJavascript());
        fm.beginTransaction().show(fragment).commitNow();
        fm.beginTransaction().hide(fragment).commitNow();
        fm.beginTransaction().show(fragment).commitNow();
        assertEquals("pageshow()", web.getLastEvaluatedJavascript());
        // The fragment was shown twice, yet the web view reloads only once.
        assertEquals(1, web.getReloadInvocations());

        activity.findViewById(R.id.img_public_head_left_back).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Once the activity is destroyed, a message addressed to page 904000 is refused and
        // sendModuleMessage returns false.
        assertFalse(PbUIManager.getInstance().sendModuleMessage(1000, 904000, 0, 0, 0, 0, new JSONObject()));
    }

    @Test
    public void moduleAnswersReachThePageAndPopUpsTheActivity() {
        PbNewsActivity activity = open(904000, null).get();
        JSONObject jData = new JSONObject();
        jData.put("2", "系统维护通知");

        // The fifth and sixth arguments come back as requestNO 12 and functionNO 6012, and jData
        // is passed through, so its key "2" survives into the answer.
        assertTrue(PbUIManager.getInstance().sendModuleMessage(1000, 904000, 90000, 3, 12, 6012, jData));
        JSONObject answer = answer(activity);
        assertEquals(12, answer.get("requestNO"));
        assertEquals(6012, answer.get("functionNO"));
        assertEquals("系统维护通知", ((JSONObject) answer.get("jData")).getAsString("2"));

        // A message with 1002, 90002 and 56005 is shown as an alert dialog whose text is jData's
        // "2" value; the looper must run before the dialog exists.
        PbUIManager.getInstance().sendModuleMessage(1002, 904000, 90002, 3, 0, 56005, jData);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("系统维护通知", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void thePagesNewsListRequestIsAnsweredNewestFirstFromItsStart() {
        PbNewsActivity activity = open(904000, null).get();

        // request returns the number the answer echoes. With start 1 and count 3 the ids come back
        // newest first; start 5 lies past the data and yields an empty list.
        int requestNO = engine(activity).request("PbModuleInformation", 7001, "{\"start\":1,\"count\":3}");
        JSONObject answer = answer(activity);
        assertEquals(requestNO, answer.get("requestNO"));
        assertEquals("N1004 N1003 N1002", items(answer, "id"));

        engine(activity).request("PbModuleInformation", 7001, "{\"start\":5,\"count\":3}");
        assertEquals("", items(answer(activity), "id"));
    }

    @Test
    public void thePagesCalendarRequestIsAnsweredWithThatDaysEvents() {
        PbNewsActivity activity = open(904001, null).get();

        // Events are picked by the date field; a date with no events gives an empty list.
        engine(activity).request("PbModuleInformation", 7002, "{\"date\":\"2025-07-15\"}");
        assertEquals("6月社会消费品零售总额年率 第二季度GDP年率 6月CPI月率", items(answer(activity), "event"));

        engine(activity).request("PbModuleInformation", 7002, "{\"date\":\"2025-07-19\"}");
        assertEquals("", items(answer(activity), "event"));
    }

    @Test
    public void anIdCardRequestStopsAtTheRefusedFaceLicenceAndTheOcrScreensCancelIsAnswered() throws Exception {
        // OcrTestSupport must be running before the page asks for a check, and it is stopped in
        // finally so it does not outlive a failing test.
        OcrTestSupport support = new OcrTestSupport().start();
        try {
            PbNewsActivity activity = open(904000, null).get();
            // The same path is run with cardType "1" and with an empty parameter object.
            for (String param : new String[]{"{\"cardType\":\"1\"}", "{}"}) {
                // Reset so the toast asserted below comes from this round, not the previous one.
                ShadowToast.reset();
                engine(activity).identityCheck(103001, param);
                ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
                OcrTestSupport.run(started.intent);
                assertEquals("应用未获得人脸识别授权", ShadowToast.getTextOfLatestToast());
                // Cancelling the started OCR screen is delivered back to the activity by hand,
                // since Robolectric returns no result on its own.
                shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            }
            // The answer is produced asynchronously, so the test polls for "-100000".
            // String.valueOf turns a still-null script into "null" instead of throwing.
            OcrTestSupport.waitUntil(() -> String.valueOf(web(activity).getLastEvaluatedJavascript()).contains("-100000"));
            assertEquals(103001, answer(activity).get("functionNO"));
        } finally {
            support.stop();
        }
    }

    @Test
    public void withTheShippedSettingsAnIdentityCheckIsAnsweredWithAnErrorAndStartsNothing() {
        // Here OcrTestSupport is not started; the check is answered at once with "-100001", and no
        // screen is started.
        PbNewsActivity activity = open(904000, null).get();

        engine(activity).identityCheck(103001, "{\"cardType\":\"1\"}");
        JSONObject answer = answer(activity);
        assertEquals(103001, answer.get("functionNO"));
        assertEquals("-100001", answer.get("errorCode"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
