package com.galrero.uimanager.data;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.ArrayList;

/**
 * The trade accounts the user chose to keep ("记住账号"), most recent first, saved in the
 * preference file tradeLoginConfig under MyTradeAccount as a JSON array.
 */
public class PbJYAccountDataManager {

    private static final String FILE = "tradeLoginConfig";
    private static final String KEY = "MyTradeAccount";
    private static final String[] FIELDS = {"loginType", "accountType", "account", "brokerId", "appId", "nodeId", "ppfType"};

    private static PbJYAccountDataManager sInstance;

    private final ArrayList<PbUser> mAccounts = new ArrayList<>();

    public static synchronized PbJYAccountDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbJYAccountDataManager();
        }
        return sInstance;
    }

    public void initHistoryAccountData(Context context) {
        mAccounts.clear();
        Object saved = JSONValue.parse(PbPreferenceEngine.getInstance().getString(FILE, KEY, "[]"));
        for (Object item : saved instanceof JSONArray ? (JSONArray) saved : new JSONArray()) {
            JSONObject o = (JSONObject) item;
            String[] v = new String[FIELDS.length];
            for (int i = 0; i < v.length; i++) {
                v[i] = o.getAsString(FIELDS[i]);
            }
            mAccounts.add(new PbUser(v[0], v[1], v[2], v[3], v[4], v[5], v[6]));
        }
    }

    /** A new list of the kept accounts of loginType (empty when there are none). */
    public ArrayList<PbUser> getAccountListByLoginType(String loginType) {
        return PbUser.ofLoginType(mAccounts, loginType);
    }

    /** Keeps user at position index of the list (0: the first one offered), in place of its earlier entry. */
    public void AddToMyTradeAccount(PbUser user, int index) {
        remove(user);
        mAccounts.add(Math.min(index, mAccounts.size()), user);
        save();
    }

    public void RemoveFromMyTradeAccount(PbUser user) {
        remove(user);
        save();
    }

    private void remove(PbUser user) {
        for (int i = mAccounts.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(user.getAccountKeyCompat(), mAccounts.get(i).getAccountKeyCompat())) {
                mAccounts.remove(i);
            }
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        for (PbUser user : mAccounts) {
            String[] v = {user.getLoginType(), user.getAccountType(), user.getAccount(), user.getBrokerId(),
                    user.getAppId(), user.getNodeId(), user.getPPFType()};
            JSONObject o = new JSONObject();
            for (int i = 0; i < v.length; i++) {
                o.put(FIELDS[i], v[i]);
            }
            array.add(o);
        }
        PbPreferenceEngine.getInstance().saveString(FILE, KEY, array.toJSONString());
    }
}
