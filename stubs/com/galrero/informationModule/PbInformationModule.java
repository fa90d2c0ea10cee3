/*
 * Stand-in for the information (news) module and the news server behind it, which can't be had
 * here. Registered as "PbModuleInformation"; H5 pages send it requests through PbEngine. It keeps
 * the news items (id, time, title, source, text) and the financial-calendar events (date, time,
 * country, event, forecast, previous) of PbInformation.json beside this file (read from the
 * project's root) and answers two functions to the receiver page (what 1000, module 90004,
 * reservId the request's owner) with {"1": "0", "2": message, "data": [items]}:
 * - 7001 the news list, {"start": index, "count": n}: up to n items from index start, newest first;
 * - 7002 the calendar, {"date": "yyyy-MM-dd"}: that day's events by time, none for a day without any.
 * Another function number is refused (-1) and answered with nothing.
 */
package com.galrero.informationModule;

import com.galrero.commutils.platModule.PbModuleRequestService;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PbInformationModule implements PbModuleRequestService {

    static final String DATA_FILE = "stubs/com/galrero/informationModule/PbInformation.json";
    public static final int MODULE_ID = 90004;
    public static final int FUNCTION_NEWS_LIST = 7001;
    public static final int FUNCTION_CALENDAR = 7002;

    private final List<JSONObject> mNews = new ArrayList<>();
    private final List<JSONObject> mEvents = new ArrayList<>();
    private int mRequestNO;

    public PbInformationModule() {
        JSONObject data;
        try {
            data = (JSONObject) JSONValue.parse(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(DATA_FILE, e);
        }
        for (Object item : (JSONArray) data.get("news")) {
            mNews.add((JSONObject) item);
        }
        for (Object item : (JSONArray) data.get("calendar")) {
            mEvents.add((JSONObject) item);
        }
        mNews.sort(Comparator.comparing((JSONObject item) -> item.getAsString("time")).reversed());
        mEvents.sort(Comparator.comparing((JSONObject item) -> item.getAsString("time")));
    }

    @Override
    public synchronized int Request(int owner, int receiver, int functionNO, String param) {
        JSONObject request = (JSONObject) JSONValue.parse(param);
        JSONArray rows = new JSONArray();
        JSONObject reply = new JSONObject();
        if (functionNO == FUNCTION_NEWS_LIST) {
            int start = request.getAsNumber("start").intValue();
            int end = Math.min(mNews.size(), start + request.getAsNumber("count").intValue());
            for (int i = Math.max(start, 0); i < end; i++) {
                rows.add(mNews.get(i));
            }
            reply.put("2", rows.size() + " news items from " + start);
        } else if (functionNO == FUNCTION_CALENDAR) {
            String date = request.getAsString("date");
            for (JSONObject event : mEvents) {
                if (event.getAsString("date").equals(date)) {
                    rows.add(event);
                }
            }
            reply.put("2", rows.size() + " events on " + date);
        } else {
            return -1;
        }
        reply.put("1", "0");
        reply.put("data", rows);
        PbUIManager.getInstance().sendModuleMessage(1000, receiver, MODULE_ID, owner, ++mRequestNO, functionNO, reply);
        return mRequestNO;
    }
}
