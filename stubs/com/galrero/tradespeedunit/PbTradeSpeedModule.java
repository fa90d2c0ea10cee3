/*
 * Stand-in for the trade-speed unit (a native library in the original, which measures the trade
 * server nodes). Registered as "PbModuleTradeSpeed" by the Application. It hands out the app's
 * shipped server configuration, assets/conf/PbTradeServer.json, as it is, and records the node
 * chosen for each login type; the trade module stand-in logs in through that node.
 */
package com.galrero.tradespeedunit;

import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PbTradeSpeedModule implements PbTradeSpeedService {

    private final Map<String, JSONObject> mCurrentNodes = new HashMap<>();

    private byte[] readServerFile() throws IOException {
        try (InputStream in = PbGlobalData.getInstance().getContext().getAssets().open("conf/PbTradeServer.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private JSONObject parse(byte[] content) {
        Object json = JSONValue.parse(new String(content, StandardCharsets.UTF_8));
        return json instanceof JSONObject ? (JSONObject) json : null;
    }

    @Override
    public int TSP_GetServerFromFile(int len, byte[] buf) {
        byte[] content;
        try {
            content = readServerFile();
        } catch (IOException e) {
            return -1;
        }
        if (parse(content) == null) {
            return -3;
        }
        System.arraycopy(content, 0, buf, 0, Math.min(content.length, Math.min(len, buf.length)));
        return content.length;
    }

    @Override
    public synchronized void TSP_SetCurrentNode(String loginType, int nodeIndex, boolean auto) {
        try {
            JSONObject type = (JSONObject) parse(readServerFile()).get("LoginType_" + loginType);
            Object node = type == null ? null : type.get("Node" + nodeIndex);
            mCurrentNodes.put(loginType, node instanceof JSONObject ? (JSONObject) node : null);
        } catch (IOException | RuntimeException e) {
            mCurrentNodes.remove(loginType);
        }
    }

    @Override
    public void TSP_SetCurrentNode(String loginType, int nodeIndex) {
        TSP_SetCurrentNode(loginType, nodeIndex, false);
    }

    /** The node chosen for loginType, null when none is. */
    public synchronized JSONObject getCurrentNode(String loginType) {
        return mCurrentNodes.get(loginType);
    }
}
