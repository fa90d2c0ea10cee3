/*
 * Robolectric tests for two helpers: the error codes that ParamCollectTask reports for Volley
 * failures, and SystemInfoUtils.getTotalMemory.
 */
package com.priderex.caesar.sdksync.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CollectRulesTest {

    @Test
    public void volleyFailuresAreToldByTheirCause() throws Exception {
        assertEquals(21000, codeFor(new NoConnectionError(new UnknownHostException("did.example"))));
        assertEquals(21006, codeFor(new VolleyError(new ConnectTimeoutException("connect timed out"))));
    }

    @Test
    public void totalMemoryKeepsEveryDigitOfMemTotal() throws Exception {
        // Reads the host's /proc/meminfo, so this test needs a Linux machine; its first line is
        // "MemTotal:" followed by a number in kB.
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0);

        long kiloBytes = Long.parseLong(memTotal.replaceAll("\\D", ""));
        // Every non-digit is stripped and the result is integer-divided by 1000, for example
        // "MemTotal: 16303456 kB" gives "16303".
        assertEquals(String.valueOf(kiloBytes / 1000), SystemInfoUtils.getTotalMemory());
    }

    private static int codeFor(VolleyError error) throws Exception {
        String[] result = new String[1];
        // The handler runs on the main looper and keeps the "result" string from the message that
        // handleError sends.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            result[0] = msg.getData().getString("result");
            return true;
        });
        new ParamCollectTask("POST", "http://127.0.0.1:9/did", RuntimeEnvironment.getApplication(), "did",
                new HashMap(), handler, "result", "OTHERS").handleError(error);
        // The message is only delivered once the looper is drained, so result[0] is still null
        // before this line.
        shadowOf(Looper.getMainLooper()).idle();
        return new JSONObject(result[0]).getInt("code");
    }
}
