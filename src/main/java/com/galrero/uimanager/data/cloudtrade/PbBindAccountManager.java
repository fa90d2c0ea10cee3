/*
 * Keeps a per-account record of cloud-trade binding state and uses a cloud service over HTTP to
 * bind, unbind and list trade accounts, and to create, revise, delete and query conditional
 * orders. A singleton holds a map from login type to a set of BasicUserInfo entries, each
 * identified by account, login type and account type. startBindingAccount snapshots the current
 * user into that map, then runs a background job that registers, looks up existing bindings,
 * encrypts the password, and then either marks the account bound or asks the UI to confirm; the
 * confirmation comes back through onUserConfirmBind, which posts the binding. Every job is an
 * Observable run on one of three single-thread executors, with its result delivered on the Android
 * main thread. requestCloud is the shared request step: on failure it writes an error code into
 * the stored entry and signals a PromptedException subtype, which handException turns into UI
 * prompts and a one-shot listener call.
 */
package com.galrero.uimanager.data.cloudtrade;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbAsyncHttpResponseHandler;
import com.galrero.commutils.httputils.PbRequestParams;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.httputils.BaseHttpBuilder;
import com.galrero.uimanager.data.cloudtrade.httputils.CloudTradeInterface;
import com.galrero.uimanager.data.cloudtrade.interfaces.OnBindingAccount;
import com.galrero.uimanager.data.cloudtrade.interfaces.TJDRequestCallback;
import com.galrero.uimanager.data.register.PbRegisterDataManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbBindAccountManager
{
	/**
	 * JSON key for a binding's id inside each element of a binding-query result array.
	 */
	public final static String BINDID = "bindID";
	/**
	 * Action of the local broadcast sent when a new binding succeeds or an existing binding is
	 * found for the current account.
	 */
	public final static String BIND_COMPLETE_ACTION = "bind_complete";
	/**
	 * Keys of the HashMap that bindAccountInBackground emits to onBindResult: OPERATION_KEY holds
	 * "explicitJumpingToCloudTradePage" or "bindCurrentAccount", and USER_INFO_KEY holds the
	 * stored BasicUserInfo.
	 */
	static final String OPERATION_KEY = "operation";
	static final String USER_INFO_KEY = "userInfo";
	/**
	 * volatile is required by the double-checked locking in getInstance, so no thread can see a
	 * partly built instance.
	 */
	private static volatile PbBindAccountManager instance;
	/**
	 * Passed as bindFlag to accountBind: BIND_FLAG after a bind or a found binding, UNBIND_FLAG
	 * after unbindAccount succeeds.
	 */
	private static final String BIND_FLAG = "1";
	private static final String UNBIND_FLAG = "2";
	/**
	 * Taken from the platform module registry in the constructor; in this class it is used by
	 * encryptPassword to install the server key and read back the encrypted password.
	 */
	private PbTradeRequestService tradeService;
	/**
	 * Set to true once startBindingAccount has passed its URL, token and trade-login checks; no
	 * code in this class sets it back to false.
	 */
	private boolean cloudActivated = false;
	// users keyed by login type
	private Map<String, LinkedHashSet<BasicUserInfo>> bindedUsers;
	/**
	 * Each executor has a single thread, so jobs on the same executor run one at a time in
	 * submission order. bindExecutor runs the bind flow and unbind cleanup, queryExecutor runs
	 * queries, bind posts and deletes, and tradeExecutor runs condition create, revise and status
	 * changes.
	 */
	private ExecutorService bindExecutor = Executors.newFixedThreadPool(1);
	private ExecutorService queryExecutor = Executors.newFixedThreadPool(1);
	private ExecutorService tradeExecutor = Executors.newFixedThreadPool(1);
	/**
	 * UI sink for prompts and the bind-confirmation dialog; while it is null, showErrorProp,
	 * showAuthErrorProp and showBindDialog do nothing.
	 */
	private BindingPropDialog bindingPropDialog;
	/**
	 * One-shot: every path that notifies it (complete, error or cancel) then sets it to null, so a
	 * listener must be set again before each flow.
	 */
	private OnBindingAccount bindingListener;

	/**
	 * bindedUsers is a ConcurrentHashMap because executor threads read it while the caller's
	 * thread adds entries. The trade service is whatever object the controller puts into
	 * moduleObject for "PbModuleTrade".
	 */
	private PbBindAccountManager()
	{
		bindedUsers = new ConcurrentHashMap<>();
		PbModuleObject moduleObject = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
		tradeService = (PbTradeRequestService)moduleObject.mModuleObj;
	}

	public void setOnBindListener(OnBindingAccount listener)
	{
		bindingListener = listener;
	}

	public void setBindPropDialog(BindingPropDialog dialog)
	{
		bindingPropDialog = dialog;
	}

	/**
	 * Queued on bindExecutor so the cleanup runs after any bind job already waiting on that
	 * thread.
	 */
	public void onSuccessfulUnbound(String loginType, String type, String account)
	{
		bindExecutor.execute(() -> clearBasicUserInfoAsync(loginType, type, account));
	}

	private void clearBasicUserInfoAsync(String loginType, String type, String account)
	{
		clearBasicUserInfo(loginType, type, account);
	}


	/**
	 * Works on the stored entry found by key. Emptying bindId makes BasicUserInfo.getBindStatus
	 * report BIND_UNBIND. An unknown account is a no-op.
	 */
	public void clearBasicUserInfo(String loginType, String type, String account)
	{
		BasicUserInfo info = findBasicUserInfo(account, loginType, type);
		if(info == null) return;
		info.bindId = "";
		info.bindStatus = BindStatus.BIND_UNBIND;
	}

	/**
	 * Drops every stored entry. Afterwards getBindId returns "" until startBindingAccount saves
	 * the current user again.
	 */
	public void clearBindedUserInfo()
	{
		bindedUsers.clear();
	}

	/**
	 * The fast path reads the volatile field once. The lock is taken only while the instance is
	 * still null, and the second check inside it stops two racing threads from both constructing.
	 */
	public static PbBindAccountManager getInstance()
	{
		PbBindAccountManager singleton = instance;
		if(singleton == null)
		{
			synchronized(PbBindAccountManager.class)
			{
				singleton = instance;
				if(singleton == null)
				{
					singleton = new PbBindAccountManager();
					instance = singleton;
				}
			}
		}
		return singleton;
	}

	/**
	 * With no progress object, precondition failures show no prompt, and requestCloud errors in
	 * the bind job are flagged silent.
	 */
	public void startBindingAccount()
	{
		startBindingAccount(null);
	}

	/**
	 * Checks run in this order: cloud trade URL, login token, trade login, current user, non-empty
	 * xwlb. cloudActivated is set only after the first three pass. The "not supported" prompt is
	 * shown only when progress is non-null.
	 */
	public void startBindingAccount(BindingProgress progress)
	{
		if(TextUtils.isEmpty(PbGlobalData.getInstance().getCloudTradeUrl()))
		{
			if(progress != null) showErrorProp("\u6682\u4e0d\u652f\u6301\u8be5\u529f\u80fd");
			return;
		}

		if(!hasLoginToken())
		{
			return;
		}

		if(!isTradeLoginReady())
		{
			return;
		}

		cloudActivated = true;

		PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
		if(currentUser == null)
		{
			return;
		}
		else
		{
			if(TextUtils.isEmpty(currentUser.getXwlb()))
			{
				if(progress != null) showErrorProp("\u6682\u4e0d\u652f\u6301\u8be5\u529f\u80fd");
				return;
			}
		}
		final String account = currentUser.getAccount();
		final String loginType = currentUser.getLoginType();
		final String type = currentUser.getAccountType();

		// Replaces any stored entry for this account with a new one built from global data. The
		// lookup below therefore returns that new object, whose bindId is null, pwd is empty and
		// status is BIND_UNBIND.
		saveCurrentUserInfo();
		final BasicUserInfo currentUserInfo = findBasicUserInfo(account, loginType, type);
		if(currentUserInfo == null)
		{
			return;
		}
		if(currentUserInfo.isBinded()) return;
		if(currentUserInfo.bindStatus == BindStatus.BIND_IN_PROCESS && !currentUserInfo.isBindingTimeout()) return;

		// Work runs on bindExecutor and results arrive on the main thread (delayError false,
		// buffer 100). doOnSubscribe runs on the thread that calls subscribe, so the progress
		// indicator is shown before the background job starts.
		Observable.create(emitter -> bindAccountInBackground(currentUserInfo, progress, emitter))
				.subscribeOn(Schedulers.from(bindExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100)
				.doOnSubscribe(disposable -> onBindAccountSubscribe(progress, disposable))
				.subscribe(o -> onBindResult(progress, (HashMap)o), e -> onBindError(progress, e), () -> onBindFinished(progress));

	}

	/**
	 * Marks the entry BIND_IN_PROCESS, which also stamps lastBindingTime. It posts a registration
	 * to obtain "publicKey", queries the user's existing bindings, and encrypts the password when
	 * a key came back. It then emits exactly one map naming the next step. When requestCloud
	 * returns null it has already signalled the error, so this method only overwrites the status
	 * with UNKNOWN_ERROR and returns without completing.
	 */
	private void bindAccountInBackground(BasicUserInfo currentUserInfo, BindingProgress progress, ObservableEmitter emitter) throws Exception
	{
		final HashMap<String, Object> map = new HashMap<>();
		map.put(USER_INFO_KEY, currentUserInfo);
		setUserStatus(currentUserInfo, BindStatus.BIND_IN_PROCESS);

		try
		{
			String params = CloudTradeInterface.getRegistrationParam();
			BaseHttpBuilder postRegistrationBuilder = CloudTradeInterface.postRegistration();
			// silent is true when no progress object was given, so server errors are not prompted
			// (auth errors still are).
			JSONObject registerKey = requestCloud(postRegistrationBuilder, params, "post", emitter, currentUserInfo, progress == null);
			if(registerKey == null)
			{
				setUserStatus(currentUserInfo, BindError.UNKNOWN_ERROR);
				return;
			}
			BaseHttpBuilder getBindingQueryBuilder = CloudTradeInterface.getBindingQuery(currentUserInfo);
			JSONObject queryJson = requestCloud(getBindingQueryBuilder, null, "get", emitter, currentUserInfo, progress == null);
			if(queryJson == null)
			{
				setUserStatus(currentUserInfo, BindError.UNKNOWN_ERROR);
				return;
			}
			// encrypt the trade password with the server's public key
			final String publicKey = registerKey.getAsString("publicKey");
			// With no key, pwd keeps the empty value from saveCurrentUserInfo.
			if(!TextUtils.isEmpty(publicKey))
			{
				encryptPassword(currentUserInfo, publicKey);
			}
			// A missing "result" makes jsonArray null. size() then throws, and the catch below
			// turns that into a plain Throwable.
			JSONArray jsonArray = (JSONArray)queryJson.get("result");
			final int length = jsonArray.size();
			// No bindings at all for this user, so the UI is asked to confirm binding the current
			// account.
			if(length < 1)
			{
				map.put(OPERATION_KEY, "bindCurrentAccount");
				emitter.onNext(map);
				emitter.onComplete();
				return;
			}
			JSONObject binding;
			for(int i = 0; i < length; i++)
			{
				binding = (JSONObject)jsonArray.get(i);
				String bindID = binding.getAsString(PbBindAccountManager.BINDID);
				String loginType = binding.getAsString("loginType");
				String tradeAccount = binding.getAsString("account");
				String type = binding.getAsString("type");
				binding.getAsString("seatGroup");
				binding.getAsString("seatGroupName");
				// Same three-field identity as BasicUserInfo.equals, compared case-insensitively
				// here.
				if(currentUserInfo.loginType.equalsIgnoreCase(loginType) && currentUserInfo.tradeAccount.equalsIgnoreCase(tradeAccount) && currentUserInfo.type.equalsIgnoreCase(type))
				{
					// currentUserInfo is the stored entry itself, so the bindId set here is seen
					// by later getBindId lookups.
					currentUserInfo.bindId = bindID;
					setUserStatus(currentUserInfo, BindStatus.BINDED_STATUS);
					// already bound: update the stored binding with the current password
					if(!TextUtils.isEmpty(currentUserInfo.pwd.trim()))
					{
						String bindingParams = CloudTradeInterface.getBindingModificationParam(currentUserInfo);
						BaseHttpBuilder putBindingModificationParamBuilder = CloudTradeInterface.putBindingModification(currentUserInfo.bindId);
						// A null emitter means requestCloud neither sets a status nor signals an
						// error, so a failed password update still reports the account as bound.
						requestCloud(putBindingModificationParamBuilder, bindingParams, "put", null, currentUserInfo, true);
					}
					setUserStatus(currentUserInfo, BindStatus.BINDED_STATUS);
					map.put(OPERATION_KEY, "explicitJumpingToCloudTradePage");
					emitter.onNext(map);
					emitter.onComplete();
					return;
				}
			}
			// Bindings exist, but none match this account, so a new binding is offered.
			map.put(OPERATION_KEY, "bindCurrentAccount");
			emitter.onNext(map);
			emitter.onComplete();
		}
		catch(Exception e)
		{
			// Wrapping in a plain Throwable makes handException treat it as unhandled, so no
			// prompt is shown but the listener is still told.
			e.printStackTrace();
			setUserStatus(currentUserInfo, BindError.UNKNOWN_ERROR);
			emitter.onError(new Throwable("\u7ed1\u5b9a\u9519\u8bef: \u53d1\u751f\u5f02\u5e38:" + (e.getMessage() == null ? "null" : e.getMessage())));
		}
	}

	private void onBindAccountSubscribe(BindingProgress progress, Disposable d) throws Exception
	{
		showProgress2(progress);
	}

	/**
	 * Runs on the main thread after the background job. The current user can change while the job
	 * runs, so the token and the three-field identity are checked again. A mismatch records
	 * ACCOUNT_MISMATCH_ERROR and drops the result.
	 */
	private void onBindResult(BindingProgress progress, HashMap map) throws Exception
	{
		dismissProgress2(progress);
		BasicUserInfo currentUserInfo = (BasicUserInfo)map.get(USER_INFO_KEY);
		if(!hasLoginToken())
		{
			setUserStatus(currentUserInfo, BindStatus.VISITOR_NO_TOKEN);
			return;
		}
		else
		{
			if(currentUserInfo != null
					&& (!currentUserInfo.tradeAccount.equalsIgnoreCase(PbJYDataManager.getInstance().getCurrentUser().getAccount())
					|| !currentUserInfo.loginType.equalsIgnoreCase(PbJYDataManager.getInstance().getCurrentUser().getLoginType())
					|| !currentUserInfo.type.equalsIgnoreCase(PbJYDataManager.getInstance().getCurrentUser().getAccountType())))
			{
				setUserStatus(currentUserInfo, BindError.ACCOUNT_MISMATCH_ERROR);
				return;
			}
		}

		String operation = (String)map.get(OPERATION_KEY);
		// An existing binding was found. The flag is reported to the certify server, then the
		// completion broadcast goes out, then the listener is notified once.
		if("explicitJumpingToCloudTradePage".equalsIgnoreCase(operation))
		{
			setUserStatus(currentUserInfo, BindStatus.BINDED_STATUS);
			accountBind(currentUserInfo.id, currentUserInfo.token, currentUserInfo.tradeAccount, currentUserInfo.type, PbBindAccountManager.BIND_FLAG, null);
			sendBindCompleteBroadcast();
			if(bindingListener != null)
			{
				bindingListener.onBindingComplete();
				bindingListener = null;
			}
			return;
		}
		else if("bindCurrentAccount".equalsIgnoreCase(operation))
		{
			// ask the user to confirm binding the current account
			setUserStatus(currentUserInfo, BindError.CONFIRM_BIND_ERROR);
			// The confirm path returns through onUserConfirmBind(false, …), which posts the
			// binding via bindAccount. onUserCancel records a cancel instead.
			showBindDialog(false, null, "\u662f\u5426\u7ed1\u5b9a\u5f53\u524d\u4ea4\u6613\u8d26\u53f7", "\u7ed1\u5b9a", currentUserInfo);
		}
	}

	/**
	 * Runs for any error the bind job signalled. handException decides which prompt to show and
	 * notifies the listener.
	 */
	private void onBindError(BindingProgress progress, Throwable e) throws Exception
	{
		dismissProgress2(progress);
		handException(e);
	}

	/**
	 * Both onNext and onComplete dismiss, so a successful job calls dismissProgress twice.
	 */
	private void onBindFinished(BindingProgress progress) throws Exception
	{
		dismissProgress2(progress);
	}


	/**
	 * Reports a bind or unbind to the certify server with a form POST. The response body is only
	 * logged. listener.onFinished is called on each path: empty root URL, empty body, unparsable
	 * body, parsed body and transport failure.
	 */
	public void accountBind(final String uid, final String token, final String tradeAccountNo, final String accountType, final String bindFlag, final AccountBindListener listener)
	{
		String url = PbGlobalData.getInstance().getCloudCertifyRootUrl();
		if(TextUtils.isEmpty(url))
		{
			if(listener != null)
			{
				listener.onFinished();
			}
			return;
		}
		// Adds exactly one separator: a root ending in "/" gets "accountBind", any other root gets
		// "/accountBind".
		if(url.endsWith("/"))
		{
			url += "accountBind";
		}
		else
		{
			url += "/accountBind";
		}
		final String requestUrl = url;
		final PbRequestParams params = new PbRequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("account", tradeAccountNo);
		params.put("accountType", accountType);
		params.put("bindFlag", bindFlag);
		PbAsyncHttpClient client = new PbAsyncHttpClient();
		client.post(url, params, new PbAsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				if(content != null && !content.isEmpty())
				{
					try
					{
						JSONObject json = (JSONObject)JSONValue.parse(content);
						if(json == null)
						{
							if(listener != null)
							{
								listener.onFinished();
							}
							return;
						}
						PbLog.d("ACCOUNTBIND", " send request success return. url:" + requestUrl + " return code:" + json.toString());
						if(listener != null)
						{
							listener.onFinished();
						}
					}
					catch(Exception e)
					{
						if(listener != null)
						{
							listener.onFinished();
						}
					}
				}
				else
				{
					if(listener != null)
					{
						listener.onFinished();
					}
				}
			}

			@Override
			public void onFailure(Throwable error)
			{
				if(listener != null)
				{
					listener.onFinished();
				}
			}
		});
	}

	/**
	 * An empty token starts binding right away, with no progress and so in silent mode. Otherwise
	 * the trade-token login runs first, and the caller's LoginWithTrade decides what follows.
	 */
	public void startBindProcess(String token, LoginWithTrade trade)
	{
		if(TextUtils.isEmpty(token))
		{
			startBindingAccount();
		}
		else
		{
			loginWithTradeToken(token, trade);
		}
	}

	/**
	 * Skips the request when a login token already exists. trade.followUp is called once on every
	 * path. successLogin runs before it only when returnFlag is 0 and the returned token is
	 * non-empty.
	 */
	private void loginWithTradeToken(String token, final LoginWithTrade trade)
	{
		if(hasLoginToken())
		{
			trade.followUp();
			return;
		}

		String url = PbGlobalData.getInstance().getCloudCertifyRootUrl();
		if(TextUtils.isEmpty(url))
		{
			trade.followUp();
			return;
		}

		// Same separator handling as accountBind: "tradeToken" after a trailing slash,
		// "/tradeToken" otherwise.
		if(url.endsWith("/"))
		{
			url += "tradeToken";
		}
		else
		{
			url += "/tradeToken";
		}
		final String requestUrl = url;
		final PbRequestParams params = new PbRequestParams();
		params.put("orgCode", PbGlobalData.getInstance().getJGID());
		params.put("loginName", PbGlobalData.getInstance().getLoginName());
		params.put("tradeToken", token);
		params.put("version", PbGlobalData.getInstance().getAppVersion());
		PbLog.d("ACCOUNTBIND", " send request  url:" + requestUrl);
		PbAsyncHttpClient client = new PbAsyncHttpClient();
		client.post(requestUrl, params, new PbAsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				if(content != null && !content.isEmpty())
				{
					try
					{
						JSONObject json = (JSONObject)JSONValue.parse(content);
						if(json == null)
						{
							trade.followUp();
							return;
						}
						PbLog.d("ACCOUNTBIND", " request success return");
						JSONObject loginUser = (JSONObject)json.get("loginUser");
						if(loginUser == null)
						{
							trade.followUp();
							return;
						}
						// A missing returnFlag makes getAsNumber return null. The intValue call
						// then throws, and the catch below still calls followUp.
						int status = loginUser.getAsNumber("returnFlag").intValue();
						String token = loginUser.getAsString("token");
						if(status == 0 && token != null && !token.isEmpty())
						{
							if(trade != null)
							{
								trade.successLogin(loginUser);
							}
							trade.followUp();
						}
						else
						{
							trade.followUp();
						}
					}
					catch(Exception e)
					{
						trade.followUp();
					}
				}
				else
				{
					trade.followUp();
				}
			}

			@Override
			public void onFailure(Throwable error)
			{
				PbLog.d("ACCOUNTBIND", " request failure");
				trade.followUp();
			}
		});
	}

	/**
	 * Both progress helpers accept null, which is how the silent callers skip the indicator.
	 */
	private void showProgress2(BindingProgress progress)
	{
		if (progress != null)
			progress.showProgress();
	}

	private void dismissProgress2(BindingProgress progress)
	{
		if (progress != null)
			progress.dismissProgress();
	}

	private boolean checkPublicKeyAndPwd(JSONObject registerKey, ObservableEmitter emitter, BasicUserInfo currentUserInfo)
	{
		String publicKey = registerKey.getAsString("publicKey");
		if(TextUtils.isEmpty(publicKey))
		{
			setUserStatus(currentUserInfo, BindError.PUBLIC_KEY_ERROR);
			emitter.onError(new PromptedException("\u4ece\u670d\u52a1\u5668\u83b7\u53d6\u516c\u94a5\u5931\u8d25"));
			return false;
		}

		if(TextUtils.isEmpty(currentUserInfo.pwd.trim()))
		{
			setUserStatus(currentUserInfo, BindError.EMPTY_PWD_ERROR);
			emitter.onError(new PromptedException("\u7528\u6237\u5bc6\u7801\u4e3a\u7a7a"));
			return false;
		}
		return true;
	}

	/**
	 * Uses only the first cid listed for login type "8". The trade login counts as ready only if
	 * that cid has trade data with mTradeLoginFlag set.
	 */
	private boolean isTradeLoginReady()
	{
		ArrayList<Integer> cidArray = PbJYDataManager.getInstance().getCidArrayFromLoginType("8");
		PbTradeData tradeData = null;
		if(cidArray != null && cidArray.size() > 0)
		{
			tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cidArray.get(0));
		}
		if(tradeData == null || !tradeData.mTradeLoginFlag) return false;

		return true;
	}

	/**
	 * Non-silent form, so server errors are prompted by handException.
	 */
	private JSONObject requestCloud(BaseHttpBuilder cloudTokenHttpBuilder, String params, String method, ObservableEmitter emitter, BasicUserInfo currentUserInfo)
	{
		return requestCloud(cloudTokenHttpBuilder, params, method, emitter, currentUserInfo, false);
	}

	/**
	 * Returns the parsed JSON only when the response is non-empty, the HTTP code is 200 and the
	 * body's "code" is "0"; otherwise it returns null. Failures are checked in order: no builder
	 * (NOT_SUPPORTED_ERROR), empty response (CONNECT_ERROR), HTTP status (SERVER_CODE_ERROR), then
	 * body code. A status is recorded and the emitter signalled only when an emitter is passed,
	 * and setUserStatus ignores a null user.
	 */
	private JSONObject requestCloud(BaseHttpBuilder cloudTokenHttpBuilder, String params, String method, ObservableEmitter emitter, BasicUserInfo currentUserInfo, boolean silent)
	{
		if(cloudTokenHttpBuilder == null)
		{
			if(emitter != null)
			{
				setUserStatus(currentUserInfo, BindError.NOT_SUPPORTED_ERROR);
				emitter.onError(new ServerException("\u4e0d\u652f\u6301\u4e91\u6761\u4ef6\u529f\u80fd", silent));
			}
			return null;
		}
		final String response;
		if(method.equals("get"))
		{
			response = cloudTokenHttpBuilder.get(null);
		}
		else if(method.equals("put"))
		{
			response = cloudTokenHttpBuilder.put(params, null);
		}
		else if(method.equals("delete"))
		{
			response = cloudTokenHttpBuilder.delete(params, null);
		}
		else
		{
			// Any method string other than "get", "put" or "delete" is sent as a POST.
			response = cloudTokenHttpBuilder.post(params, null);
		}
		if(TextUtils.isEmpty(response))
		{
			if(emitter != null)
			{
				setUserStatus(currentUserInfo, BindError.CONNECT_ERROR);
				emitter.onError(new ServerException("\u4e91\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25.", silent));
			}
			return null;
		}
		// Read after the request call has returned, so it describes that response.
		int code = cloudTokenHttpBuilder.getResponseCode();
		if(code != 200)
		{
			if(emitter != null)
			{
				setUserStatus(currentUserInfo, BindError.SERVER_CODE_ERROR);
				emitter.onError(new ServerException("\u8bf7\u6c42\u4e91\u670d\u52a1\u8fd4\u56de\u9519\u8bef, \u9519\u8bef\u53f7:" + String.valueOf(code), silent));
			}
			return null;
		}
		JSONObject json = (JSONObject)JSONValue.parse(response);
		String tipCode = json.getAsString("code");
		if(TextUtils.isEmpty(tipCode) || !tipCode.equals("0"))
		{
			String msg = json.getAsString("msg");
			// Code "401" raises AuthTokenException, which is never silent and which handException
			// routes to the auth prompt.
			if("401".equals(tipCode))
			{
				if(emitter != null)
				{
					setUserStatus(currentUserInfo, BindError.AUTH_TOKEN_ERROR);
					emitter.onError(new AuthTokenException(msg));
				}
			}
			else
			{
				if(emitter != null)
				{
					setUserStatus(currentUserInfo, BindError.SERVER_ERROR);
					// Example: msg "busy" with code "7" yields the message "busy: 7".
					msg += ": " + tipCode;
					emitter.onError(new ServerException(msg, silent));
				}
			}
			return null;
		}
		return json;
	}

	/**
	 * Empty messages are dropped, so callers can pass a missing server message without a guard.
	 */
	private void showErrorProp(String prop)
	{
		if(TextUtils.isEmpty(prop)) return;
		if(bindingPropDialog != null) bindingPropDialog.onErrorProp(prop);
	}

	private void showAuthErrorProp(String prop)
	{
		if(TextUtils.isEmpty(prop)) return;
		if(bindingPropDialog != null) bindingPropDialog.onAuthErrorProp(prop);
	}

	/**
	 * Logs in to the cloud certify service using global login data. On returnFlag 0 with a
	 * non-empty token, loginUser is stored via setCloudCertifyTokenInfo. Otherwise loginUser's
	 * "loginName" value is shown as the error prompt. An empty version falls back to the app
	 * version, and an empty poboNumber falls back to "123".
	 */
	public void onUserConfirmRegister(String version, final BindingProgress progress)
	{
		showProgress2(progress);
		PbAsyncHttpClient client = new PbAsyncHttpClient();
		final PbRequestParams params = new PbRequestParams();
		if(TextUtils.isEmpty(version))
		{
			version = PbGlobalData.getInstance().getAppVersion();
		}
		String poboNumber = PbGlobalData.getInstance().getPoboNumber();
		if(poboNumber == null || poboNumber.isEmpty()) poboNumber = "123";
		params.put("poboNumber", poboNumber);
		params.put("loginName", PbGlobalData.getInstance().getLoginName());
		params.put("loginType", PbSTD.IntToString(PbGlobalData.getInstance().getLoginType()));
		String pwd = PbGlobalData.getInstance().getLoginPwd();
		// The Rtoken flag is checked first, so when both flags are true the password goes out as
		// "pwd". "securePwd" is used only when Rtoken is false and Secure is true.
		if(PbGlobalData.getInstance().getLoginPwdRtoken())
		{
			params.put("pwd", pwd);
		}
		else if(PbGlobalData.getInstance().getLoginPwdSecure())
		{
			params.put("securePwd", pwd);
		}
		else
		{
			params.put("pwd", pwd);
		}

		params.put("orgNumber", PbGlobalData.getInstance().getJGID());
		params.put("deviceId", PbGlobalData.getInstance().getLocalIpAddress());
		params.put("OS", PbGlobalData.getInstance().getAndroidInfo());
		params.put("version", version);
		client.post(PbGlobalData.getInstance().getCloudCertifyURL(), params, new PbAsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				dismissProgress2(progress);
				// An empty body only dismisses the progress indicator; no prompt is shown.
				if(content != null && !content.isEmpty())
				{
					try
					{
						JSONObject json = (JSONObject)JSONValue.parse(content);
						if(json == null)
						{
							showErrorProp("\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff01");
							return;
						}
						JSONObject loginUser = (JSONObject)json.get("loginUser");
						if(loginUser == null)
						{
							showErrorProp("\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff01");
							return;
						}
						int status = loginUser.getAsNumber("returnFlag").intValue();
						String token = loginUser.getAsString("token");
						if(status == 0 && token != null && !token.isEmpty())
						{
							PbGlobalData.getInstance().setCloudCertifyTokenInfo(loginUser);
						}
						else
						{
							String msg = loginUser.getAsString("loginName");
							showErrorProp(msg);
						}
					}
					catch(Exception e)
					{
						showErrorProp("\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff01");
					}
				}
			}

			@Override
			public void onFailure(Throwable error)
			{
				dismissProgress2(progress);
				showErrorProp("\u670d\u52a1\u5668\u901a\u8baf\u5931\u8d25\uff01");
			}
		});
	}

	/**
	 * Runs on queryExecutor. onQueryOver receives a List of PbCodeInfo, and errors go through
	 * notifyUnTriggerAlertError.
	 */
	public void queryUnTriggerAlert(OnQueryInterface oqi)
	{
		Observable.create(emitter -> queryUnTriggerAlertInBackground(emitter))
				.subscribeOn(Schedulers.from(queryExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribe(o -> notifyUnTriggerAlertOver(oqi, (List)o), e -> notifyUnTriggerAlertError(oqi, e));

	}

	private void queryUnTriggerAlertInBackground(ObservableEmitter emitter) throws Exception
	{
		List<PbCodeInfo> pbCodeList = new LinkedList<>();
		try
		{
			// Lists all undone conditions of type "3" with a null bind id. The user passed is
			// null, so failures record no status.
			JSONObject getAllunDoneListJson = requestCloud(CloudTradeInterface.getAllUnDoneList("3", null), null, "get", emitter, null);
			// requestCloud has already signalled the error, so the method just returns.
			if(getAllunDoneListJson == null) return;
			JSONObject result = (JSONObject)getAllunDoneListJson.get("result");
			if(result != null)
			{
				// When "result" or "list" is missing, only onComplete is emitted, so onQueryOver
				// is never called.
				JSONArray list = (JSONArray)result.get("list");
				if(list != null)
				{
					final int length = list.size();
					if(length < 1)
					{
						emitter.onNext(pbCodeList);
						emitter.onComplete();
						return;
					}
					JSONObject conditionJson;
					String conditionValue;
					JSONObject conditionValueJson;
					String jsonStock;
					JSONObject stockJson;
					String pbCode;
					String marketID;
					for(int i = 0; i < length; i++)
					{
						// Each element's "conditionValue" is a JSON string whose "Stock" field is
						// itself a JSON string holding "MarketID" and "PBCode". An element missing
						// any layer is skipped.
						conditionJson = (JSONObject)list.get(i);
						if(conditionJson == null) continue;
						conditionValue = (String)conditionJson.get("conditionValue");
						if(conditionValue == null) continue;
						conditionValueJson = (JSONObject)JSONValue.parse(conditionValue);
						if(conditionValueJson == null) continue;
						jsonStock = conditionValueJson.getAsString("Stock");
						if(jsonStock == null) continue;
						stockJson = (JSONObject)JSONValue.parse(jsonStock);
						if(stockJson == null) continue;
						marketID = stockJson.getAsString("MarketID");
						pbCode = stockJson.getAsString("PBCode");
						if(marketID != null && pbCode != null)
						{
							// The cast keeps only the low 16 bits of the parsed market id.
							pbCodeList.add(new PbCodeInfo((short)PbSTD.StringToInt(marketID), pbCode));
						}
					}
					emitter.onNext(pbCodeList);
					emitter.onComplete();
					return;
				}
			}
			emitter.onComplete();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			emitter.onError(new Throwable("on error\uff1a" + e.getMessage()));
		}
	}

	private static void notifyUnTriggerAlertOver(OnQueryInterface oqi, List pbCodeList) throws Exception
	{
		if(oqi != null)
		{
			oqi.onQueryOver(pbCodeList);
		}
	}

	/**
	 * Auth errors are prompted and not forwarded; every other error reaches oqi.onQueryError.
	 * handExceptionAuthOnly also notifies and clears bindingListener for any error.
	 */
	private void notifyUnTriggerAlertError(OnQueryInterface oqi, Throwable e) throws Exception
	{
		if(handExceptionAuthOnly(e)) return;
		if(oqi != null)
		{
			oqi.onQueryError(e);
		}
	}

	/**
	 * Runs on tradeExecutor. The callback gets (true, server "msg") on success, or (false, error
	 * message) after handException has shown any prompt.
	 */
	public void postNewLineTrade(String stockCode, String marketID, String triggerPrice, String transCount, final String isBuy, final TJDRequestCallback callback)
	{
		Observable.create(emitter -> postNewConditionInBackground(stockCode, marketID, triggerPrice, transCount, emitter)).subscribeOn(Schedulers.from(tradeExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribe(msg -> notifyNewLineSuccess(callback, (String)msg), e -> notifyNewLineFailure(callback, e));

	}

	/**
	 * When requestCloud returns null the error has already been signalled, so no onNext or
	 * onComplete follows.
	 */
	private void postNewConditionInBackground(String stockCode, String marketID, String triggerPrice, String transCount, ObservableEmitter emitter) throws Exception
	{
		try
		{
			final BaseHttpBuilder postNewConditionBuilder = CloudTradeInterface.postNewCondition();
			final String params = CloudTradeInterface.getNewConditionParam(stockCode, marketID, triggerPrice, transCount);
			JSONObject result = requestCloud(postNewConditionBuilder, params, "post", emitter, null);
			if(result == null) return;
			String msg = result.getAsString("msg");
			emitter.onNext(msg);
			emitter.onComplete();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			emitter.onError(new Throwable("\u53d1\u751f\u5f02\u5e38\uff1a" + e.getMessage()));
		}
	}

	private static void notifyNewLineSuccess(TJDRequestCallback callback, String msg) throws Exception
	{
		if(callback != null)
		{
			callback.onRequestBack(true, msg);
		}
	}

	/**
	 * handException runs first so the prompt appears before the callback. A null error gives the
	 * callback an empty message.
	 */
	private void notifyNewLineFailure(TJDRequestCallback callback, Throwable e) throws Exception
	{
		handException(e);
		if(callback != null)
		{
			callback.onRequestBack(false, e != null ? e.getMessage() : "");
		}
	}

	/**
	 * Same flow as postNewLineTrade, but a PUT to the condition identified by conditonID, with
	 * isBuy included in the params.
	 */
	public void putReviseLineTrade(String stockCode, String marketID, String triggerPrice, String transCount, final String isBuy, String conditonID, final TJDRequestCallback callback)
	{
		Observable.create(emitter -> putReviseConditionInBackground(conditonID, stockCode, marketID, triggerPrice, transCount, isBuy, emitter)).subscribeOn(Schedulers.from(tradeExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribe(msg -> notifyReviseSuccess(callback, (String)msg), e -> notifyReviseFailure(callback, e));

	}

	private void putReviseConditionInBackground(String conditonID, String stockCode, String marketID, String triggerPrice, String transCount, String isBuy, ObservableEmitter emitter) throws Exception
	{
		try
		{
			final BaseHttpBuilder putReviseConditionBuilder = CloudTradeInterface.putReviseCondition(conditonID);
			final String params = CloudTradeInterface.getReviseConditionParam(stockCode, marketID, triggerPrice, transCount, isBuy);
			JSONObject result = requestCloud(putReviseConditionBuilder, params, "put", emitter, null);
			if(result == null) return;
			final String msg = result.getAsString("msg");
			emitter.onNext(msg);
			emitter.onComplete();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			emitter.onError(new Throwable("\u53d1\u751f\u5f02\u5e38\uff1a" + e.getMessage()));
		}
	}

	private static void notifyReviseSuccess(TJDRequestCallback callback, String msg) throws Exception
	{
		if(callback != null)
		{
			callback.onRequestBack(true, msg);
		}
	}

	private void notifyReviseFailure(TJDRequestCallback callback, Throwable e) throws Exception
	{
		handException(e);
		if(callback != null)
		{
			callback.onRequestBack(false, e != null ? e.getMessage() : "");
		}
	}

	/**
	 * Deletion is sent as a status change carrying "delete", not as an HTTP DELETE.
	 */
	public void postDeleteTJD(final String conditonID, final TJDRequestCallback callback)
	{
		changeConditionStatus("delete", conditonID, callback);
	}

	private void changeConditionStatus(final String status, final String conditonID, final TJDRequestCallback callback)
	{
		Observable.create(emitter -> changeConditionStatusInBackground(conditonID, status, emitter)).subscribeOn(Schedulers.from(tradeExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribe(msg -> notifyStatusSuccess(callback, (String)msg), e -> notifyStatusFailure(callback, e));

	}

	/**
	 * PUTs the status params to the builder CloudTradeInterface.startCondition returns for this
	 * id, whatever status string is passed.
	 */
	private void changeConditionStatusInBackground(String conditonID, String status, ObservableEmitter emitter) throws Exception
	{
		try
		{
			final BaseHttpBuilder postStartConditionBuilder = CloudTradeInterface.startCondition(conditonID);
			String params = CloudTradeInterface.postConditonStatus(status);
			JSONObject result = requestCloud(postStartConditionBuilder, params, "put", emitter, null);
			if(result == null) return;
			String msg = result.getAsString("msg");
			emitter.onNext(msg);
			emitter.onComplete();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			emitter.onError(new Throwable("\u53d1\u751f\u5f02\u5e38\uff1a" + e.getMessage()));
		}
	}

	private static void notifyStatusSuccess(TJDRequestCallback callback, String msg) throws Exception
	{
		if(callback != null)
		{
			callback.onRequestBack(true, msg);
		}
	}

	private void notifyStatusFailure(TJDRequestCallback callback, Throwable e) throws Exception
	{
		handException(e);
		if(callback != null)
		{
			callback.onRequestBack(false, e != null ? e.getMessage() : "");
		}
	}

	/**
	 * Returns with no callback when there is no certify token, no cloud trade URL, or no stored
	 * entry with a bindId for the current user.
	 */
	public void queryUnTriggeredTJD(OnQueryInterface oqi, final String pbCode)
	{
		if(TextUtils.isEmpty(PbGlobalData.getInstance().getCloudCertifyToken())) return;
		if(TextUtils.isEmpty(PbGlobalData.getInstance().getCloudTradeUrl())) return;
		final BasicUserInfo basicUserInfo = getUser();
		if(basicUserInfo == null || TextUtils.isEmpty(basicUserInfo.bindId)) return;

		Observable.create(emitter -> queryUntriggeredTJDInBackground(basicUserInfo, pbCode, emitter))
				.subscribeOn(Schedulers.from(queryExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribe(o -> notifyUntriggeredTJDOver(oqi, (List)o), e -> notifyUntriggeredTJDError(oqi, e));

	}

	/**
	 * Missing "result" or "list" is reported as a plain Throwable, which notifyUntriggeredTJDError
	 * forwards to oqi. Parsing of the list is left to PbLineTradeInterface.parseLineTrades.
	 */
	private void queryUntriggeredTJDInBackground(BasicUserInfo basicUserInfo, final String pbCode, ObservableEmitter emitter) throws Exception
	{
		try
		{
			BaseHttpBuilder getContractUndoneListBuilder = CloudTradeInterface.getContractUnDoneList("1", "a", basicUserInfo.bindId, pbCode);
			JSONObject getContractUndoneListJson = requestCloud(getContractUndoneListBuilder, null, "get", emitter, basicUserInfo);
			if(getContractUndoneListJson == null) return;
			JSONObject result = (JSONObject)getContractUndoneListJson.get("result");
			if(result == null)
			{
				emitter.onError(new Throwable("json result from server is null"));
				return;
			}
			JSONArray listArray = (JSONArray)result.get("list");
			if(listArray == null)
			{
				emitter.onError(new Throwable("json list from server resultis null"));
				return;
			}
			emitter.onNext(PbLineTradeInterface.parseLineTrades(pbCode, listArray));
			emitter.onComplete();
		}
		catch(Exception e)
		{
			emitter.onError(new Throwable("\u53d1\u751f\u5f02\u5e38\uff1a" + e.getMessage()));
		}
	}

	private static void notifyUntriggeredTJDOver(OnQueryInterface oqi, List lineList) throws Exception
	{
		if(oqi != null)
		{
			oqi.onQueryOver(lineList);
		}
	}

	private void notifyUntriggeredTJDError(OnQueryInterface oqi, Throwable e) throws Exception
	{
		if(handExceptionAuthOnly(e)) return;
		if(oqi != null)
		{
			oqi.onQueryError(e);
		}
	}

	/**
	 * Returns with no callback when the account, login type or cloud URL is empty. Errors go
	 * straight to oqi without handException, so no prompt is shown and bindingListener is left
	 * alone.
	 */
	public void getBindAccounts(String tradeAccount, String loginType, OnQueryInterface oqi, BindingProgress progress)
	{
		if(TextUtils.isEmpty(tradeAccount) || TextUtils.isEmpty(loginType)) return;
		if(TextUtils.isEmpty(PbGlobalData.getInstance().getCloudTradeUrl())) return;

		Observable.create(emitter -> queryBindingsInBackground(tradeAccount, loginType, emitter))
				.subscribeOn(Schedulers.from(queryExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100)
				.doOnSubscribe(d -> onQuerySubscribe(progress, d))
				.subscribe(o -> onBindAccountsResult(progress, oqi, (List)o), e -> onBindAccountsError(progress, oqi, e), () -> onQueryFinished(progress));

	}

	/**
	 * This method has no try block; RxJava's create turns an exception thrown here into onError.
	 * The BasicUserInfo objects built here are new objects marked BINDED_STATUS and are not stored
	 * in bindedUsers.
	 */
	private void queryBindingsInBackground(String tradeAccount, String loginType, ObservableEmitter emitter) throws Exception
	{
		BaseHttpBuilder getBindingQueryBuilder = CloudTradeInterface.getBindingQuery(tradeAccount, loginType);
		JSONObject queryJson = requestCloud(getBindingQueryBuilder, null, "get", emitter, null);
		if(queryJson == null) return;
		JSONArray jsonArray = (JSONArray)queryJson.get("result");
		final int length = jsonArray.size();
		final List<BasicUserInfo> bindAccounts = new ArrayList<>();
		JSONObject binding;
		for(int i = 0; i < length; i++)
		{
			binding = (JSONObject)jsonArray.get(i);
			final BasicUserInfo userInfo = new BasicUserInfo();
			userInfo.bindId = binding.getAsString(PbBindAccountManager.BINDID);
			userInfo.loginType = binding.getAsString("loginType");
			userInfo.tradeAccount = binding.getAsString("account");
			userInfo.type = binding.getAsString("type");
			userInfo.seatGroup = binding.getAsString("seatGroup");
			userInfo.seatGroupName = binding.getAsString("seatGroupName");
			userInfo.bindStatus = BindStatus.BINDED_STATUS;
			bindAccounts.add(userInfo);
		}
		emitter.onNext(bindAccounts);
		emitter.onComplete();
	}

	private void onQuerySubscribe(BindingProgress progress, Disposable d) throws Exception
	{
		showProgress2(progress);
	}

	/**
	 * Progress is dismissed again by onQueryFinished on completion.
	 */
	private void onBindAccountsResult(BindingProgress progress, OnQueryInterface oqi, List bindAccounts) throws Exception
	{
		dismissProgress2(progress);
		if(oqi != null)
		{
			oqi.onQueryOver(bindAccounts);
		}
	}

	private void onBindAccountsError(BindingProgress progress, OnQueryInterface oqi, Throwable e) throws Exception
	{
		dismissProgress2(progress);
		if(oqi != null)
		{
			oqi.onQueryError(e);
		}
	}

	private void onQueryFinished(BindingProgress progress) throws Exception
	{
		dismissProgress2(progress);
	}

	/**
	 * Returns with no callback when there is no cloud URL, no bound entry for the current user, or
	 * no certify token. The JSONArray goes to onQueryOver unchanged.
	 */
	public void queryUnDoneZSZY(OnQueryInterface oqi, final String type)
	{
		if(TextUtils.isEmpty(PbGlobalData.getInstance().getCloudTradeUrl())) return;
		final BasicUserInfo userInfo = getUser();
		if(userInfo == null || TextUtils.isEmpty(userInfo.bindId)) return;
		if(TextUtils.isEmpty(PbGlobalData.getInstance().getCloudCertifyToken())) return;

		Observable.create(emitter -> queryUnDoneZSZYInBackground(type, userInfo, emitter)).subscribeOn(Schedulers.from(queryExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribe(jsonArray -> notifyUnDoneZSZYOver(oqi, (JSONArray)jsonArray), e -> notifyUnDoneZSZYError(oqi, e));

	}

	private void queryUnDoneZSZYInBackground(String type, BasicUserInfo userInfo, ObservableEmitter emitter) throws Exception
	{
		try
		{
			JSONObject getAllUnDoneListJson = requestCloud(CloudTradeInterface.getAllUnDoneList(type, userInfo.bindId), null, "get", emitter, userInfo);
			// requestCloud has already signalled onError here, and the emitter ignores the
			// onComplete that follows.
			if(getAllUnDoneListJson == null)
			{
				emitter.onComplete();
				return;
			}
			JSONObject result = (JSONObject)getAllUnDoneListJson.get("result");
			// A missing "result" or "list" completes with no onNext, so oqi hears nothing.
			if(result == null)
			{
				emitter.onComplete();
				return;
			}
			JSONArray list = (JSONArray)result.get("list");
			if(list == null)
			{
				emitter.onComplete();
				return;
			}
			final int length = list.size();
			if(length < 1)
			{
				emitter.onNext(list);
				emitter.onComplete();
				return;
			}
			emitter.onNext(list);
			emitter.onComplete();
		}
		catch(Exception e)
		{
			emitter.onError(new Throwable("\u67e5\u8be2\u672a\u89e6\u53d1\u6b62\u635f\u6b62\u76c8\u5f02\u5e38\uff1a" + e.getMessage()));
		}
	}

	private static void notifyUnDoneZSZYOver(OnQueryInterface oqi, JSONArray jsonArray) throws Exception
	{
		if(oqi != null)
		{
			oqi.onQueryOver(jsonArray);
		}
	}

	private void notifyUnDoneZSZYError(OnQueryInterface oqi, Throwable e) throws Exception
	{
		if(handExceptionAuthOnly(e)) return;
		if(oqi != null)
		{
			oqi.onQueryError(e);
		}
	}

	/**
	 * Looks up the stored entry by key instead of using the caller's object. An object not held in
	 * bindedUsers, such as one from getBindAccounts, leaves no trace.
	 */
	private synchronized void setBindStatus(String account, String loginType, String type, int status)
	{
		BasicUserInfo info = findBasicUserInfo(account, loginType, type);
		if(info == null) return;
		info.bindStatus = status;
	}

	/**
	 * Installs the server key bytes, in the platform default charset, on the trade connection
	 * tradeCid, then asks that connection for the encrypted password.
	 */
	private void encryptPassword(BasicUserInfo userInfo, String publicKey)
	{
		byte[] key = publicKey.getBytes();
		tradeService.WTSetPubKey(userInfo.tradeCid, key, key.length);
		byte[] data;
		byte[] zData = new byte[255];
		// a positive return is the needed length; fetch again with a buffer of that size
		final int data_len = tradeService.WTGetEncryptPwd(userInfo.tradeCid, zData, zData.length);
		if(data_len > 0)
		{
			data = new byte[data_len + 1];
			tradeService.WTGetEncryptPwd(userInfo.tradeCid, data, data_len + 1);
		}
		else
		{
			data = zData;
		}
		// The whole buffer is decoded. Example: a first return of 172 gives a 173-byte array, all
		// of which becomes pwd. A non-positive return decodes all 255 bytes of the first buffer.
		userInfo.pwd = new String(data);
	}

	/**
	 * The map key must match loginType exactly; the scan inside the set ignores case. Returns the
	 * first match in insertion order, or null.
	 */
	private BasicUserInfo findBasicUserInfo(String account, String loginType, String type)
	{
		LinkedHashSet<BasicUserInfo> users = bindedUsers.get(loginType);
		if(PbCloudUtils.isEmpty(users)) return null;
		for(BasicUserInfo u : users)
		{
			if(u.tradeAccount.equalsIgnoreCase(account) && u.loginType.equalsIgnoreCase(loginType) && u.type.equalsIgnoreCase(type))
			{
				return u;
			}
		}
		return null;
	}

	private BasicUserInfo findBasicUserInfo(BasicUserInfo info)
	{
		if(info == null) return null;
		return findBasicUserInfo(info.tradeAccount, info.loginType, info.type);
	}

	private void showBindDialog(boolean isUnbind, String code, String title, @Nullable String confirmButtonMsg, BasicUserInfo userInfo)
	{
		if(bindingPropDialog != null) bindingPropDialog.onBindDialog(isUnbind, code, title, confirmButtonMsg, userInfo);
	}

	/**
	 * unbind=true deletes the binding named by bindId and, on success, binds userInfo again. false
	 * posts a new binding directly.
	 */
	public void onUserConfirmBind(boolean unbind, BasicUserInfo userInfo, String bindId, BindingProgress progress)
	{
		if(unbind)
		{
			unbindWithBindId(userInfo, bindId);
		}
		else
		{
			bindAccount(userInfo, progress);
		}
	}

	/**
	 * DELETEs info.bindId. On success, UNBIND_FLAG is reported and oqi.onQueryOver(null) is called
	 * on completion. The stored bindId is not cleared here; clearBasicUserInfo and
	 * onSuccessfulUnbound do that.
	 */
	public void unbindAccount(BasicUserInfo info, OnQueryInterface oqi, BindingProgress progress)
	{
		Observable.create(emitter -> unbindInBackground(info, emitter)).subscribeOn(Schedulers.from(queryExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100)
				.doOnSubscribe(disposable -> onUnbindSubscribe(progress, disposable))
				.subscribe(info1 -> onUnbindDone(progress, info, (BasicUserInfo)info1), e -> onUnbindError(progress, oqi, e), () -> onUnbindComplete(progress, oqi));

	}

	private void unbindInBackground(BasicUserInfo info, ObservableEmitter emitter) throws Exception
	{
		BaseHttpBuilder deleteBindingBuilder = CloudTradeInterface.deleteBinding(info.bindId);
		// The user is passed as null, so requestCloud records no status. unbindInBackground
		// records UNBIND_FAILED_ERROR on info itself.
		JSONObject deleteBindingJson = requestCloud(deleteBindingBuilder, null, "delete", emitter, null);
		if(deleteBindingJson == null)
		{
			setUserStatus(info, BindError.UNBIND_FAILED_ERROR);
			return;
		}
		emitter.onNext(info);
		emitter.onComplete();
	}

	private void onUnbindSubscribe(BindingProgress progress, Disposable d) throws Exception
	{
		showProgress2(progress);
	}

	private void onUnbindDone(BindingProgress progress, BasicUserInfo userInfo, BasicUserInfo basicUserInfo) throws Exception
	{
		dismissProgress2(progress);
		accountBind(userInfo.id, userInfo.token, userInfo.tradeAccount, userInfo.type, PbBindAccountManager.UNBIND_FLAG, null);
	}

	private void onUnbindError(BindingProgress progress, OnQueryInterface oqi, Throwable e) throws Exception
	{
		dismissProgress2(progress);
		handException(e);
		if(oqi != null)
		{
			oqi.onQueryError(e);
		}
	}

	private void onUnbindComplete(BindingProgress progress, OnQueryInterface oqi) throws Exception
	{
		dismissProgress2(progress);
		if(oqi != null)
		{
			oqi.onQueryOver(null);
		}
	}

	private void unbindWithBindId(BasicUserInfo user, String bindId)
	{
		if(user == null) return;
		// onNext starts the rebind as its own asynchronous job, and onComplete then shows the
		// success toast.
		Observable.create(emitter -> deleteBindingInBackground(bindId, user, emitter))
				.subscribeOn(Schedulers.from(queryExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100).subscribe(info -> rebindAfterUnbind((BasicUserInfo)info), e -> onUnbindFailure(e), () -> showUnbindToast());

	}

	private void deleteBindingInBackground(String bindId, BasicUserInfo user, ObservableEmitter emitter) throws Exception
	{
		BaseHttpBuilder deleteBindingBuilder = CloudTradeInterface.deleteBinding(bindId);
		JSONObject deleteBindingJson = requestCloud(deleteBindingBuilder, null, "delete", emitter, user);
		if(deleteBindingJson == null)
		{
			setUserStatus(user, BindError.UNBIND_FAILED_ERROR);
			return;
		}
		emitter.onNext(user);
		emitter.onComplete();
	}

	private void rebindAfterUnbind(BasicUserInfo user) throws Exception
	{
		bindAccount(user, null);
	}

	private void onUnbindFailure(Throwable e) throws Exception
	{
		dismissProgress2(null);
		handException(e);
	}

	private static void showUnbindToast() throws Exception
	{
		Toast.makeText(PbGlobalData.getInstance().getContext(), "\u89e3\u7ed1\u6210\u529f", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Prompt routing depends on this hierarchy, checked most specific first in handException:
	 * AuthTokenException gives the auth prompt, ServerException gives a prompt unless silent,
	 * PromptedException always gives a prompt. Other Throwables are unhandled. These are inner
	 * classes, so they are built from manager instance methods.
	 */
	class PromptedException extends Throwable
	{
		public PromptedException(String msg)
		{
			super(msg);
		}
	}

	class ServerException extends PromptedException
	{
		/**
		 * True when the flow had no progress object. handException then skips the prompt but still
		 * counts the error as handled.
		 */
		boolean silent;

		public ServerException(String msg, boolean silent)
		{
			super(msg);
			this.silent = silent;
		}

		public ServerException(String msg)
		{
			super(msg);
			this.silent = false;
		}
	}

	class AuthTokenException extends ServerException
	{
		public AuthTokenException(String msg)
		{
			super(msg);
		}
	}

	/**
	 * Prompts only auth errors and returns true only for them. For any error it notifies and
	 * clears bindingListener, passing whether the error was an auth error.
	 */
	protected boolean handExceptionAuthOnly(Throwable e)
	{
		boolean isAuthError = false;
		if(e instanceof AuthTokenException)
		{
			isAuthError = true;
			showAuthErrorProp(e.getMessage());
		}
		if(bindingListener != null)
		{
			bindingListener.onBindingError(e.getMessage(), isAuthError);
			bindingListener = null;
		}
		if(e != null && e.getMessage() != null)
		{
			PbLog.d("PbBindAccountManager", " handle exception:" + e.getMessage());
		}
		return isAuthError;
	}

	/**
	 * Returns true for every PromptedException, including a silent ServerException that showed
	 * nothing. The listener receives the same flag before it is cleared.
	 */
	protected boolean handException(Throwable e)
	{
		boolean isHandled = true;
		if(e instanceof AuthTokenException)
		{
			showAuthErrorProp(e.getMessage());
		}
		else if(e instanceof ServerException)
		{
			if(!((ServerException)e).silent)
			{
				showErrorProp(e.getMessage());
			}
		}
		else if(e instanceof PromptedException)
		{
			showErrorProp(e.getMessage());
		}
		else
		{
			isHandled = false;
		}

		if(bindingListener != null)
		{
			bindingListener.onBindingError(e.getMessage(), isHandled);
			bindingListener = null;
		}
		if(e != null && e.getMessage() != null)
		{
			PbLog.d("PbBindAccountManager", " handler exception:" + e.getMessage());
		}
		return isHandled;
	}

	/**
	 * postBindingInBackground never calls onNext, so success is delivered through onComplete to
	 * onBindSuccess.
	 */
	private void bindAccount(BasicUserInfo user, BindingProgress progress)
	{
		Observable.create(emitter -> postBindingInBackground(user, emitter))
				.subscribeOn(Schedulers.from(queryExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100)
				.doOnSubscribe(d -> onBindPostSubscribe(progress, d))
				.subscribe(str -> onBindingCompleted((String)str), e -> onBindFailure(progress, e), () -> onBindSuccess(progress, user));

	}

	private static void onBindingCompleted(String str) throws Exception
	{
	}

	/**
	 * Resets the status to BIND_UNBIND first, then POSTs the params built from user, including pwd
	 * as encryptPassword left it. A missing "bindID" in the response records EMPTY_USER_ID_ERROR
	 * and signals a PromptedException. On success the bindId is written to the stored entry found
	 * by key.
	 */
	private void postBindingInBackground(BasicUserInfo user, ObservableEmitter emitter) throws Exception
	{
		setUserStatus(user, BindStatus.BIND_UNBIND);
		BaseHttpBuilder postBindingBuilder = CloudTradeInterface.postBinding();
		String bindingParams = CloudTradeInterface.getBindingParam(user);
		JSONObject postBindingJson = requestCloud(postBindingBuilder, bindingParams, "post", emitter, user);
		if(postBindingJson == null)
		{
			setUserStatus(user, BindError.UNKNOWN_ERROR);
			return;
		}
		String bindID = postBindingJson.getAsString("bindID");
		if(TextUtils.isEmpty(bindID))
		{
			setUserStatus(user, BindError.EMPTY_USER_ID_ERROR);
			emitter.onError(new PromptedException("\u8fd4\u56de\u7a7a\u7528\u6237ID"));
			return;
		}
		setUserStatus(user, BindStatus.BINDED_STATUS);
		setBindId(user, bindID);
		emitter.onComplete();
	}

	private void onBindPostSubscribe(BindingProgress progress, Disposable d) throws Exception
	{
		showProgress2(progress);
	}

	private void onBindFailure(BindingProgress progress, Throwable e) throws Exception
	{
		dismissProgress2(progress);
		handException(e);
	}

	/**
	 * The listener is notified before the broadcast here, while onBindResult broadcasts first.
	 * Anything that relies on the order must allow for both.
	 */
	private void onBindSuccess(BindingProgress progress, BasicUserInfo user) throws Exception
	{
		Toast.makeText(PbGlobalData.getInstance().getContext(), "\u7ed1\u5b9a\u6210\u529f", Toast.LENGTH_SHORT).show();
		dismissProgress2(progress);
		accountBind(user.id, user.token, user.tradeAccount, user.type, PbBindAccountManager.BIND_FLAG, null);
		if(bindingListener != null)
		{
			bindingListener.onBindingComplete();
			bindingListener = null;
		}
		sendBindCompleteBroadcast();
	}

	/**
	 * The broadcast carries only the action, with no extras; receivers must look up the bind id
	 * through this manager.
	 */
	private void sendBindCompleteBroadcast()
	{
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(PbGlobalData.getInstance().getContext());
		Intent intent = new Intent();
		intent.setAction(PbBindAccountManager.BIND_COMPLETE_ACTION);
		localBroadcastManager.sendBroadcast(intent);
		PbLog.d("PbBroadcast", "send broadcast. action:" + PbBindAccountManager.BIND_COMPLETE_ACTION);
	}

	/**
	 * No-op when the user has no stored entry.
	 */
	private void setBindId(BasicUserInfo user, String bindId)
	{
		BasicUserInfo info = findBasicUserInfo(user);
		if(info == null) return;
		info.bindId = bindId;
	}

	/**
	 * Null when there is no current user or no stored entry for it.
	 */
	public BasicUserInfo getUser()
	{
		PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
		if(currentUser == null) return null;
		final String account = currentUser.getAccount();
		final String loginType = currentUser.getLoginType();
		final String tradeAccountType = currentUser.getAccountType();
		return findBasicUserInfo(account, loginType, tradeAccountType);
	}

	/**
	 * Marks the user as cancelled, records USER_CANCEL and notifies the listener once. A null user
	 * skips both, though progress is still dismissed.
	 */
	public void onUserCancel(BasicUserInfo user)
	{
		dismissProgress2(null);
		if(user == null) return;
		user.isUserCanceled = true;
		setUserStatus(user, BindError.USER_CANCEL);

		if(bindingListener != null)
		{
			bindingListener.onBindingCancel();
			bindingListener = null;
		}
	}

	/**
	 * True unless the register manager reports a visitor without a token.
	 */
	private boolean hasLoginToken()
	{
		return !PbRegisterDataManager.getInstance().isVisitorWithoutToken();
	}

	public boolean isCloudActivated()
	{
		return cloudActivated;
	}

	/**
	 * Returns "" when there is no current user or no stored entry. A stored entry that was never
	 * bound gives null, because saveCurrentUserInfo leaves bindId unset.
	 */
	public String getCurrentBindId()
	{
		PbUser user = PbJYDataManager.getInstance().getCurrentUser();
		if(user != null)
		{
			final String account = user.getAccount();
			final String loginType = user.getLoginType();
			final String tradeAccountType = user.getAccountType();
			return getBindId(account, loginType, tradeAccountType);
		}
		else
		{
			return "";
		}
	}

	/**
	 * Same as getCurrentBindId, but resolves the user by trade cid.
	 */
	public String getBindIdByCID(int tradeCid)
	{
		PbUser user = PbJYDataManager.getInstance().getUserByCid(tradeCid);
		if(user != null)
		{
			final String account = user.getAccount();
			final String loginType = user.getLoginType();
			final String tradeAccountType = user.getAccountType();
			return getBindId(account, loginType, tradeAccountType);
		}
		else
		{
			return "";
		}
	}

	/**
	 * The same "" or null results as getCurrentBindId apply here.
	 */
	public String getBindId(String account, String loginType, String tradeAccountType)
	{
		BasicUserInfo user = findBasicUserInfo(account, loginType, tradeAccountType);
		if(user == null) return "";
		else return user.bindId;
	}

	/**
	 * The given loginType picks the set, but entries must match the current user's account, type
	 * and login type. Example: asking for a login type other than the current user's returns "".
	 */
	public synchronized String getBindIdByLoginType(final String loginType)
	{
		if(!hasLoginToken())
		{
			return "";
		}
		PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
		if(currentUser == null) return "";

		LinkedHashSet<BasicUserInfo> users = getUsersOfLoginType(loginType);
		if(PbCloudUtils.isEmpty(users)) return "";

		for(BasicUserInfo u : users)
		{
			if(u != null && currentUser.getAccountType().equalsIgnoreCase(u.type) && currentUser.getAccount().equalsIgnoreCase(u.tradeAccount) && currentUser.getLoginType().equalsIgnoreCase(u.loginType))
			{
				return u.bindId;
			}
		}
		return "";
	}

	public synchronized int getBindStatus()
	{
		return getBindStatus(PbJYDataManager.getInstance().getCurrentUser().getLoginType());
	}

	/**
	 * Precedence: no token gives VISITOR_NO_TOKEN, no current user gives NO_TRADER_LOGIN, no set
	 * or no match gives BIND_UNBIND, and otherwise the entry's derived status is returned.
	 */
	public synchronized int getBindStatus(final String loginType)
	{

		if(hasLoginToken())
		{
			PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
			if(currentUser != null)
			{
				LinkedHashSet<BasicUserInfo> users = getUsersOfLoginType(loginType);
				if(PbCloudUtils.isEmpty(users)) return BindStatus.BIND_UNBIND;

				for(BasicUserInfo u : users)
				{
					if(u != null && currentUser.getAccountType().equalsIgnoreCase(u.type) && currentUser.getAccount().equalsIgnoreCase(u.tradeAccount) && currentUser.getLoginType().equalsIgnoreCase(u.loginType))
					{
						return u.getBindStatus();
					}
				}
				return BindStatus.BIND_UNBIND;
			}
			else
			{
				return BindStatus.NO_TRADER_LOGIN;
			}
		}
		else
		{
			return BindStatus.VISITOR_NO_TOKEN;
		}
	}

	/**
	 * Returns the map's own set, or null when nothing was saved for this login type.
	 */
	public LinkedHashSet<BasicUserInfo> getUsersOfLoginType(String loginType)
	{
		return bindedUsers.get(loginType);
	}

	/**
	 * BindStatus and BindError codes share one int space without overlap: BindStatus uses 0 to -4,
	 * BindError uses -5 to -20 and -99. Only BIND_IN_PROCESS stamps lastBindingTime, and it stamps
	 * it on the object passed in.
	 */
	private synchronized void setUserStatus(BasicUserInfo userInfo, int error)
	{
		if(userInfo == null) return;
		setBindStatus(userInfo.tradeAccount, userInfo.loginType, userInfo.type, error);
		if(error == BindStatus.BIND_IN_PROCESS)
		{
			userInfo.lastBindingTime = System.currentTimeMillis();
		}
	}

	private void saveCurrentUserInfo()
	{
		final String id = PbSTD.LongtoString(PbGlobalData.getInstance().getCloudCertifyUserId());
		final String token = PbGlobalData.getInstance().getCloudCertifyToken();
		final String orgCode = PbGlobalData.getInstance().getJGID();
		final String loginName = PbGlobalData.getInstance().getLoginName();
		final String os = PbGlobalData.getInstance().getAndroidInfo();
		final String loginType = PbJYDataManager.getInstance().getCurrentUser().getLoginType();
		final PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
		String tradeAccount = currentUser == null ? "" : currentUser.getAccount();
		String type = currentUser == null ? "" : currentUser.getAccountType();
		int tradeCid = PbJYDataManager.getInstance().getCurrentCid();
		String pwd = "";
		String xwlb = currentUser == null ? "" : currentUser.getXwlb();

		// marketAccount is filled with the login name and seatNumber with xwlb. pwd starts empty
		// and is replaced only by encryptPassword.
		BasicUserInfo user = new BasicUserInfo(
				token,
				orgCode,
				id,
				loginName,
				os,
				loginType,
				tradeAccount,
				type,
				tradeCid,
				pwd,
				xwlb);
		LinkedHashSet<BasicUserInfo> currentUsersOfLoginType = bindedUsers.get(loginType);
		if(currentUsersOfLoginType == null)
		{
			currentUsersOfLoginType = new LinkedHashSet<>();
			bindedUsers.put(loginType, currentUsersOfLoginType);
		}
		// replace any earlier entry for the same account
		if(currentUsersOfLoginType.contains(user))
		{
			// LinkedHashSet.add keeps an existing equal element, so the old one is removed first;
			// this also moves the account to the end of the iteration order.
			currentUsersOfLoginType.remove(user);
		}
		currentUsersOfLoginType.add(user);
	}

	private void writeDebugLog(String fileName, String content)
	{
		final String rootPath = PbFileService.getSDCardDirectory() + "/PbMobile/CloudTradeDebug/";
		File rootPathFile = new File(rootPath);
		if(!rootPathFile.exists())
		{
			rootPathFile.mkdirs();
		}
		File logFile = new File(rootPathFile, fileName + ".txt");
		FileWriter fw;
		BufferedWriter bw = null;
		try
		{
			fw = new FileWriter(logFile);
			bw = new BufferedWriter(fw);
			char[] chars = content.toCharArray();
			for(char index : chars)
			{
				bw.append(index);
			}
			bw.flush();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			PbCloudUtils.close(bw);
		}
	}

	/**
	 * These codes are stored in bindStatus, but getBindStatus reports any of them as BINDED_STATUS
	 * when a bindId exists and as BIND_UNBIND otherwise.
	 */
	private interface BindError
	{
		int UNKNOWN_ERROR = -99;
		int UNBOUND_ERROR = -5;
		int USER_CANCEL = -6;
		int PENDING_ERROR = -7;
		int BUSY_ERROR = -8;
		int PUBLIC_KEY_ERROR = -9;
		int EMPTY_PWD_ERROR = -10;
		int NOT_SUPPORTED_ERROR = -11;
		int SERVER_CODE_ERROR = -13;
		int CONNECT_ERROR = -12;
		int SERVER_ERROR = -14;
		int EMPTY_USER_ID_ERROR = -15;
		int ACCOUNT_MISMATCH_ERROR = -16;
		int AUTH_TOKEN_ERROR = -18;
		int UNBIND_FAILED_ERROR = -19;
		int CONFIRM_BIND_ERROR = -20;
	}

	/**
	 * Depending on the caller, onQueryOver receives PbCodeInfo objects, parsed line trades,
	 * BasicUserInfo objects, a JSONArray, or null after an unbind.
	 */
	public interface OnQueryInterface
	{
		void onQueryOver(List<Object> pbCodeList);

		void onQueryError(Throwable throwable);
	}

	/**
	 * onBindDialog is used both to confirm a new binding (isUnbind false) and to pass the user
	 * whose binding is in question.
	 */
	public interface BindingPropDialog
	{
		void onErrorProp(String msg);

		void onAuthErrorProp(String msg);

		void onBindDialog(boolean isUnbind, String code, String title, @Nullable String confirmButtonMsg, BasicUserInfo userInfo);

	}

	/**
	 * BINDED_STATUS is the only non-negative code; every other state, and every BindError, is
	 * negative.
	 */
	public interface BindStatus
	{
		int VISITOR_NO_TOKEN = -1;
		int NO_TRADER_LOGIN = -2;
		int BINDED_STATUS = 0;
		int BIND_IN_PROCESS = -3;
		int BIND_UNBIND = -4;
	}

	/**
	 * Besides showing progress, whether this object is null decides if the bind flow runs
	 * silently.
	 */
	public interface BindingProgress
	{
		void showProgress();

		void dismissProgress();
	}

	/**
	 * loginWithTradeToken calls followUp once per call; successLogin comes first and only on a
	 * valid token.
	 */
	public interface LoginWithTrade
	{
		void successLogin(JSONObject user);

		void followUp();
	}

	/**
	 * Identity is the case-sensitive triple of loginType, tradeAccount and type, used by the sets
	 * in bindedUsers. The parcel format carries neither lastBindingTime nor TIMEOUT, so an object
	 * rebuilt from a parcel has lastBindingTime 0.
	 */
	public static class BasicUserInfo implements Parcelable
	{
		public static final Creator<BasicUserInfo> CREATOR = new Creator<BasicUserInfo>()
		{
			@Override
			public BasicUserInfo createFromParcel(Parcel in)
			{
				return new BasicUserInfo(in);
			}

			@Override
			public BasicUserInfo[] newArray(int size)
			{
				return new BasicUserInfo[size];
			}
		};
		public boolean isBoundSuccessful = false;
		/**
		 * Raw stored code, which may be a BindStatus or a BindError. Callers read it through
		 * getBindStatus, which interprets it.
		 */
		private int bindStatus = BindStatus.BIND_UNBIND;
		public String pwd;
		public String seatNumber;
		public String bindId;
		public int tradeCid;
		public String token;
		public String orgCode;
		public String id;
		public String marketAccount;
		public String os;
		public String loginType;
		public String tradeAccount;
		public String type;
		public String seatGroup;
		public String seatGroupName;
		public boolean isUserCanceled;
		public long lastBindingTime;
		/**
		 * Ten seconds in milliseconds, used by isBindingTimeout.
		 */
		public final int TIMEOUT = 10 * 1000;

		public BasicUserInfo()
		{
		}

		public BasicUserInfo(String token, String orgCode, String id, String marketAccount, String os, String loginType, String tradeAccount, String type, int tradeCid, String pwd, String seatNumber)
		{
			this.token = token;
			this.orgCode = orgCode;
			this.id = id;
			this.marketAccount = marketAccount;
			this.os = os;
			this.loginType = loginType;
			this.tradeAccount = tradeAccount;
			this.type = type;
			this.tradeCid = tradeCid;
			this.pwd = pwd;
			this.seatNumber = seatNumber;
			this.seatGroupName = "";
			this.seatGroup = "";
		}

		/**
		 * Reads fields in exactly the order writeToParcel writes them, so a new field must be
		 * added to both at the same position.
		 */
		protected BasicUserInfo(Parcel in)
		{
			isBoundSuccessful = in.readByte() != 0;
			bindStatus = in.readInt();
			pwd = in.readString();
			seatNumber = in.readString();
			bindId = in.readString();
			tradeCid = in.readInt();
			token = in.readString();
			orgCode = in.readString();
			id = in.readString();
			marketAccount = in.readString();
			os = in.readString();
			loginType = in.readString();
			tradeAccount = in.readString();
			type = in.readString();
			seatGroup = in.readString();
			seatGroupName = in.readString();
			isUserCanceled = in.readByte() != 0;
		}

		/**
		 * Example: stamped at time t, this is false at t + 9000 and true at t + 10001. An entry
		 * never stamped (0) always counts as timed out.
		 */
		public boolean isBindingTimeout()
		{
			return System.currentTimeMillis() - lastBindingTime > TIMEOUT;
		}

		/**
		 * A non-empty bindId outranks BIND_IN_PROCESS and all error codes. Only VISITOR_NO_TOKEN
		 * and NO_TRADER_LOGIN are reported even when a bindId exists.
		 */
		public int getBindStatus()
		{
			if(bindStatus == BindStatus.VISITOR_NO_TOKEN)
			{
				return BindStatus.VISITOR_NO_TOKEN;
			}
			else if(bindStatus == BindStatus.NO_TRADER_LOGIN)
			{
				return BindStatus.NO_TRADER_LOGIN;
			}
			else if(!TextUtils.isEmpty(bindId))
			{
				return BindStatus.BINDED_STATUS;
			}
			else if(bindStatus == BindStatus.BIND_IN_PROCESS)
			{
				return BindStatus.BIND_IN_PROCESS;
			}
			else
			{
				return BindStatus.BIND_UNBIND;
			}
		}

		public boolean isBinded()
		{
			return !TextUtils.isEmpty(bindId);
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeByte((byte)(isBoundSuccessful ? 1 : 0));
			dest.writeInt(bindStatus);
			dest.writeString(pwd);
			dest.writeString(seatNumber);
			dest.writeString(bindId);
			dest.writeInt(tradeCid);
			dest.writeString(token);
			dest.writeString(orgCode);
			dest.writeString(id);
			dest.writeString(marketAccount);
			dest.writeString(os);
			dest.writeString(loginType);
			dest.writeString(tradeAccount);
			dest.writeString(type);
			dest.writeString(seatGroup);
			dest.writeString(seatGroupName);
			dest.writeByte((byte)(isUserCanceled ? 1 : 0));
		}

		/**
		 * Case-sensitive, unlike findBasicUserInfo, so a set can hold two entries that differ only
		 * in letter case; lookups then return the earlier one.
		 */
		@Override
		public boolean equals(Object o)
		{
			if(this == o) return true;
			if(o == null || getClass() != o.getClass()) return false;

			BasicUserInfo that = (BasicUserInfo)o;

			return loginType.equals(that.loginType) && tradeAccount.equals(that.tradeAccount) && type.equals(that.type);
		}

		/**
		 * Built from the same three fields as equals, so equal entries hash alike.
		 */
		@Override
		public int hashCode()
		{
			int result = loginType.hashCode();
			result = 31 * result + tradeAccount.hashCode();
			result = 31 * result + type.hashCode();
			return result;
		}

		@Override
		public String toString()
		{
			return "BasicUserInfo{" +
					"pwd='" + pwd + '\'' +
					", seatNumber='" + seatNumber + '\'' +
					", bindId='" + bindId + '\'' +
					", tradeCid=" + tradeCid +
					", token='" + token + '\'' +
					", orgCode='" + orgCode + '\'' +
					", id='" + id + '\'' +
					", marketAccount='" + marketAccount + '\'' +
					", os='" + os + '\'' +
					", loginType='" + loginType + '\'' +
					", tradeAccount='" + tradeAccount + '\'' +
					", type='" + type + '\'' +
					'}';
		}
	}

	/**
	 * accountBind calls onFinished once per request, whatever the outcome.
	 */
	interface AccountBindListener
	{
		void onFinished();
	}
}
