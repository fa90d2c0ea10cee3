/*
 * Stand-in for the quote (HQ) module (a native library in the original) and the market behind
 * it, which can't be had here. Registered as "PbModuleHQ". It holds a last price and a price step
 * for each contract of PbHQQuotes.json beside this file (read from the project's root). Once a
 * second it moves the last price of every contract that an open page asked for one or two steps up
 * or down at random (never below one step), and pushes each such page its contracts' quotes; a
 * page that is no longer open loses its request. Asked for the option base data, it sends the
 * option contracts it holds, unless the device has no network.
 */
package com.galrero.hqModule;

import com.galrero.pbmobile.utils.PbNetworkUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PbHQModule implements PbHQRequestService {

    static final String QUOTES_FILE = "stubs/com/galrero/hqModule/PbHQQuotes.json";
    private static final int MODULE_HQ = 90000;

    private final Map<String, BigDecimal[]> mQuotes = new HashMap<>();
    private final Map<Integer, JSONArray> mRequests = new HashMap<>();
    private final Random mRandom = new Random();
    private ScheduledExecutorService mMarket;
    private int mLastRequest;
    private int mBaseDataState;

    public PbHQModule() {
        JSONObject data;
        try {
            data = (JSONObject) JSONValue.parse(new String(Files.readAllBytes(Paths.get(QUOTES_FILE)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(QUOTES_FILE, e);
        }
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            JSONObject quote = (JSONObject) entry.getValue();
            mQuotes.put(entry.getKey(), new BigDecimal[]{new BigDecimal(quote.getAsString("price")), new BigDecimal(quote.getAsString("step"))});
        }
    }

    private static String key(Object marketId, Object contractId) {
        return marketId + "/" + contractId;
    }

    @Override
    public synchronized int HQSubscribe(int owner, int receiver, String contracts) {
        JSONArray list = (JSONArray) JSONValue.parse(contracts);
        mRequests.put(receiver, list);
        if (mMarket == null) {
            mMarket = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "PbHQMarket");
                thread.setDaemon(true);
                return thread;
            });
            mMarket.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
        }
        mMarket.execute(() -> push(receiver, list));
        return ++mLastRequest;
    }

    /** The option contracts (those of the markets in hqMarket/stockOptionMarket). */
    @Override
    public synchronized int HQRequestOptionBaseData(int owner, int receiver) {
        if (!PbNetworkUtils.isNetworkConnected(PbGlobalData.getInstance().getContext())) {
            return -1;
        }
        JSONArray rows = new JSONArray();
        List<String> markets = Arrays.asList(PbGlobalData.getInstance().readFromConfigCenter("hqMarket", "stockOptionMarket").split(","));
        for (String key : mQuotes.keySet()) {
            String[] contract = key.split("/");
            if (markets.contains(contract[0])) {
                JSONObject row = new JSONObject();
                row.put("MarketID", contract[0]);
                row.put("ContractID", contract[1]);
                rows.add(row);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("1", "0");
        answer.put("data", rows);
        mBaseDataState = 12;
        PbUIManager.getInstance().sendModuleMessage(1000, receiver, MODULE_HQ, 0, ++mLastRequest, 0, answer);
        return mLastRequest;
    }

    @Override
    public synchronized int HQGetOptionBaseDataState() {
        return mBaseDataState;
    }

    @Override
    public synchronized double HQGetLastPrice(short marketId, String contractId) {
        BigDecimal[] quote = mQuotes.get(key(marketId, contractId));
        return quote == null ? 0 : quote[0].doubleValue();
    }

    private synchronized void tick() {
        Set<String> moved = new HashSet<>();
        for (JSONArray list : mRequests.values()) {
            for (Object item : list) {
                String key = key(((JSONObject) item).get("MarketID"), ((JSONObject) item).get("ContractID"));
                BigDecimal[] quote = mQuotes.get(key);
                if (quote != null && moved.add(key)) {
                    int steps = (mRandom.nextInt(2) + 1) * (mRandom.nextBoolean() ? 1 : -1);
                    BigDecimal price = quote[0].add(quote[1].multiply(BigDecimal.valueOf(steps)));
                    quote[0] = price.compareTo(quote[1]) < 0 ? quote[0].add(quote[1].multiply(BigDecimal.valueOf(-steps))) : price;
                }
            }
        }
        for (Integer receiver : new ArrayList<>(mRequests.keySet())) {
            push(receiver, mRequests.get(receiver));
        }
    }

    private synchronized void push(int receiver, JSONArray contracts) {
        JSONArray rows = new JSONArray();
        for (Object item : contracts) {
            JSONObject contract = (JSONObject) item;
            BigDecimal[] quote = mQuotes.get(key(contract.get("MarketID"), contract.get("ContractID")));
            if (quote != null) {
                JSONObject row = new JSONObject(contract);
                row.put("price", quote[0].toPlainString());
                rows.add(row);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("1", "0");
        answer.put("data", rows);
        if (!PbUIManager.getInstance().sendModuleMessage(1002, receiver, MODULE_HQ, 0, 0, 0, answer)) {
            mRequests.remove(receiver, contracts);
        }
    }
}
