/*
 * Lets the user turn an alert ring on or off and pick it from two lists: system ringtones and
 * rings bundled in the app's assets. Both lists are read on a worker thread and then bound on the
 * UI thread through `handler`. The on/off flag lives in the "MySettingConfig" preferences under
 * `ringFromKey`, and the chosen ring name lives there under `settingTypeKey`, which is derived
 * from `settingType`. A tap on an item while the flag is on previews it with the single shared
 * `mediaPlayer`, saves it, clears the other list's mark and pushes the name to the server. The
 * player is released on back and on destroy.
 */
package com.galrero.pbmobile.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.Pb_alert_mode_layout;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.pbmobile.settings.adapter.PbLocalRingAdapter;
import com.galrero.pbmobile.settings.adapter.PbSysRingAdapter;
import com.galrero.pbmobile.utils.PackagePbSound;
import com.galrero.pbmobile.utils.PbRingUtils;
import com.galrero.pbmobile.ytz.PbYTZDataPushManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import java.io.IOException;
import java.util.List;

import net.minidev.json.JSONObject;

public class PbAlertRingSelectionActivity extends PbBaseActivity implements ReferenceHandlerInterface {

    private ImageView backButton;

    //页面title
    private TextView titleView;

    RecyclerView systemRingList;
    PbSysRingAdapter sysRingAdapter;
    RecyclerView localRingList;
    PbLocalRingAdapter localRingAdapter;
    /**
     * One player serves both previews. It is created lazily, reset before each new source, and set
     * to null once released so the next preview builds a new one.
     */
    MediaPlayer mediaPlayer;

    private TextView systemFieldView;
    private TextView localFieldView;

    /**
     * Preference key of the ring on/off flag, passed in by the calling page. `settingTypeKey` is
     * the key under which the chosen ring name is stored.
     */
    String ringFromKey;
    String settingTypeKey;
    /**
     * Defaults to 1205 when the intent has no value. Only 1208 and 1210 lead to a server push.
     */
    int settingType;

    ReferencePbHandler handler;
    Pb_alert_mode_layout toggleLayout;
    RelativeLayout localRingLayout;
    View localRingLine;

    private Dialog loadingDialog;
    /**
     * Name last chosen or restored, and the one sent to the server. For a local ring it is the
     * asset file name; for a system ring it is the ringtone title.
     */
    String selectedRingFileName;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_alert_ring_selection_activity);
        mPagerId = PbUIPageDef.PBPAGE_ID_RING_SELECTION;
        // The handler must exist before `loadData`, because the worker thread posts its results
        // through it.
        handler = new ReferencePbHandler(this);
        mBaseHandler = handler;
        // Runs before `applyThemeColors`, which colours the views found here, and before
        // `loadData`, which needs the intent keys read here.
        initViews();
        applyThemeColors();
        loadData();
    }

    @Override
    public void onBackPressed() {
        releasePlayer();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops and frees any preview when the page is destroyed, however it was closed.
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Maps the page's setting type to the server's ring type: 1208 sends 5 and 1210 sends 4. Any
     * other setting type sends nothing.
     */
    private void sendSelectedRingType() {
        if (settingType == 1208){
            pushRingTypeToServer(selectedRingFileName,5);
        }else if (settingType == 1210){
            pushRingTypeToServer(selectedRingFileName,4);
        }
    }

    /**
     * 推送铃声名称（不含扩展名）到服务器，铃声关闭时推送空名称
     * ringType： 传输给服务器的type.
     */
    private void pushRingTypeToServer(String ringName,int ringType) {
        // While the ring is off an empty name is pushed, whatever was selected.
        if(!isRingEnabled()) {
            ringName = "";
        }
        // Cuts at the first dot, so "bell.mp3" becomes "bell" and "a.b.wav" becomes "a". A name
        // without a dot is sent unchanged.
        int index = ringName.indexOf(".");
        if(index != -1) {
            ringName = ringName.substring(0,index);
        }
        PbYTZDataPushManager.getInstance().sendRingTypeToServer(mOwner,mReceiver,ringType,ringName);
        PbLog.d("PbRing", " send ring to server:" + ringName + " type:"+ringType);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener((v) -> onBackClicked(v));
        //title
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_Alert_ring_selection);
        titleView.setVisibility(View.VISIBLE);
        systemFieldView = findViewByIdAutoCast(R.id.alert_ring_system_field);
        localFieldView = findViewByIdAutoCast(R.id.alert_ring_local_field);
        toggleLayout = findViewByIdAutoCast(R.id.pb_alert_ring_toggle);
        toggleLayout.setTb2CheckListener((buttonView, isChecked) -> onToggleChanged(buttonView,isChecked));
        ringFromKey = getIntent().getStringExtra(PbAlertSettingActivity.PB_ALERT_RING_FROM);
        settingType = getIntent().getIntExtra(PbAlertSettingActivity.PB_ALERT_SETTING_TYPE, 1205);
        settingTypeKey = PbRingUtils.getPrefRingSettingType(settingType);
        localRingList = findViewByIdAutoCast(R.id.alert_local_ring_recycleview);
        localRingLayout = findViewByIdAutoCast(R.id.alert_ring_local_rl);
        localRingLine = findViewByIdAutoCast(R.id.alert_local_ring_line);

        systemRingList = findViewByIdAutoCast(R.id.alert_system_ring_recycleview);
    }

    private void onBackClicked(View v) {
        releasePlayer();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Returns early until `populateRingLists` has built the system adapter, so a toggle made while
     * loading is neither saved nor pushed.
     */
    private void onToggleChanged(CompoundButton buttonView, boolean isChecked) {
        if (sysRingAdapter == null) {
            return;
        }
        PbPreferenceEngine.getInstance().saveBoolean(
                "MySettingConfig", ringFromKey, isChecked);
        if (sysRingAdapter != null) {
            sysRingAdapter.setListSelectable(isChecked);
        }
        if (localRingAdapter != null) {
            localRingAdapter.setListSelectable(isChecked);
        }
        // On enabling, the stored ring is restored if one exists. Otherwise the first system
        // ringtone is marked and saved as the choice.
        if(isChecked) {
            if(!TextUtils.isEmpty(getSavedRingShowName())) {
                restoreSavedRing();
            }else{
                if (sysRingAdapter != null) {
                    String name = sysRingAdapter.getItem(0).getTitle(PbAlertRingSelectionActivity.this);
                    sysRingAdapter.setSelectionRingName(name);
                    saveRingSelection(false,name,name);
                }
            }
        }
        // Runs for both on and off; when off, `pushRingTypeToServer` sends an empty name.
        sendSelectedRingType();

    }

    /**
     * Builds the local list synchronously. It hides the list, its header and its divider when
     * there are no entries, but still attaches an adapter, given a null list when `soundBean` is
     * null.
     */
    private void loadLocalRings(){
        PackagePbSound soundBean = PbRingUtils.getLocalRingList(this);
        if(soundBean== null ||
                (soundBean.getArr() == null || soundBean.getArr().size() == 0)) {
            localRingList.setVisibility(View.GONE);
            localRingLayout.setVisibility(View.GONE);
            localRingLine.setVisibility(View.GONE);
        }
        if(soundBean != null && !TextUtils.isEmpty(soundBean.getTitle())) {
            localFieldView.setText(soundBean.getTitle());
        }
        localRingAdapter = new PbLocalRingAdapter(this,soundBean == null ? null : soundBean.getArr());
        localRingAdapter.setItemClickListern((bean,pos) -> onLocalRingClicked(bean,pos));
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        localRingList.setLayoutManager(manager);
        localRingList.setAdapter(localRingAdapter);
    }

    private void onLocalRingClicked(PackagePbSound.Arr bean,int pos) {
        if(!isRingEnabled()) {
            return;
        }
        // Stops any running preview before the new one replaces its source.
        stopPreview();
        if (bean != null && sysRingAdapter != null) {
            playLocalRing(PbAlertRingSelectionActivity.this, bean.getIphoneFileEName());
            saveRingSelection(true,bean.getIphoneFileName(),bean.getIphoneFileEName());
            sysRingAdapter.setSelectionRingName("");
            sendSelectedRingType();
        }
    }

    /**
     * Does nothing while the activity is finishing or destroyed. The dialog is dropped only after
     * it has been dismissed, so `showProgress` builds a new one next time.
     */
    protected void closeProgress() {
        if (this != null && (isDestroyed() || isFinishing())) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected void showProgress() {
        // Reuses the existing dialog if one is still held.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this,R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_list_loading);
        }
        loadingDialog.show();
    }

    /**
     * Both ring queries run off the UI thread. The dialog shown here is closed at the end of
     * `populateRingLists`.
     */
    private void loadRingLists() {
        showProgress();
        new Thread(
                ()-> fetchRingLists()
        ).start();
    }

    private void fetchRingLists(){
        List<Ringtone> sysRings = PbRingUtils.getRingtoneList(this);
        PackagePbSound localRings = PbRingUtils.getLocalRingList(this);
        // Views may only be touched on the UI thread, so binding is posted to the handler created
        // in `onPreCreated`.
        handler.post(()-> populateRingLists(localRings, sysRings));
    }

    private void populateRingLists(PackagePbSound localRings, List<Ringtone> sysRings) {
        // The local section is hidden when there are no entries, yet an adapter is still built so
        // that later calls on `localRingAdapter` find an object.
        if (localRings == null ||
                (localRings.getArr() == null || localRings.getArr().size() == 0)) {
            localRingList.setVisibility(View.GONE);
            localRingLayout.setVisibility(View.GONE);
            localRingLine.setVisibility(View.GONE);
        }
        if (localRings != null && !TextUtils.isEmpty(localRings.getTitle())) {
            localFieldView.setText(localRings.getTitle());
        }
        localRingAdapter = new PbLocalRingAdapter(this, localRings == null ? null : localRings.getArr());
        localRingAdapter.setItemClickListern((bean, pos) -> onLocalRingChosen(bean, pos));
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        localRingList.setLayoutManager(manager);
        localRingList.setAdapter(localRingAdapter);

        sysRingAdapter = new PbSysRingAdapter(this, sysRings);
        sysRingAdapter.setItemClickListern((bean, pos) -> onSystemRingClicked(bean, pos));
        LinearLayoutManager manager2 = new LinearLayoutManager(this);
        manager2.setOrientation(LinearLayoutManager.VERTICAL);
        systemRingList.setLayoutManager(manager2);
        systemRingList.setAdapter(sysRingAdapter);

        // The toggle is set only after both adapters exist, so `restoreSavedRing` can mark the
        // stored ring in whichever list holds it.
        boolean isRingEnabled = isRingEnabled();
        toggleLayout.setTB2Checked(isRingEnabled);
        if (isRingEnabled) {
            restoreSavedRing();
        }
        closeProgress();
    }

    private void onLocalRingChosen(PackagePbSound.Arr bean, int pos) {
        if (!isRingEnabled()) {
            return;
        }
        stopPreview();
        // Requires the system adapter because it clears the system mark, which keeps only one list
        // showing a selection.
        if (bean != null && sysRingAdapter != null) {
            playLocalRing(PbAlertRingSelectionActivity.this, bean.getIphoneFileEName());
            saveRingSelection(true, bean.getIphoneFileName(), bean.getIphoneFileEName());
            sysRingAdapter.setSelectionRingName("");
            sendSelectedRingType();
        }
    }

    private void onSystemRingClicked(Ringtone bean,int pos) {
        if (!isRingEnabled()) {
            return;
        }
        stopPreview();
        if (bean != null) {
            // The preview looks up the URI from `PbRingUtils` by the same position, so it plays
            // the ringtone at that index of that list.
            playSystemRing(PbAlertRingSelectionActivity.this, pos);
            String name = bean.getTitle(PbAlertRingSelectionActivity.this);
            // A system ring is saved with its title as both display name and file name.
            saveRingSelection(false,name,name);
            if (localRingAdapter!=null) {
                localRingAdapter.setSelectionRingName("");
            }
            sendSelectedRingType();
        }
    }

    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbAlertRingSelectionActivity.this, R.id.ind_alert_ring_selection_ll, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbAlertRingSelectionActivity.this, R.id.ind_alert_selection_head, "c_2_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbAlertRingSelectionActivity.this, R.id.ind_alert_ring_ll, "c_4_15");
        PbThemeManager.getInstance().setTextColor(systemFieldView, "c_1_7");
        PbThemeManager.getInstance().setTextColor(localFieldView, "c_1_7");
    }

    private void loadData() {
        loadRingLists();
    }

    /**
     * Decides which list to mark with `isRingFromLocal` on the stored value. For a local ring the
     * file name comes from the adapter after marking; for a system ring the display name is used.
     * If the matching adapter is null, nothing changes.
     */
    private void restoreSavedRing() {
        String savedName = PbPreferenceEngine.getInstance().getString("MySettingConfig", settingTypeKey, "");
        String showName = PbRingUtils.getInstance().getShowName(savedName);
        if (PbRingUtils.getInstance().isRingFromLocal(savedName)) {
            if (localRingAdapter != null) {
                localRingAdapter.setSelectionRingName(showName);
                selectedRingFileName = localRingAdapter.getSelectedENFileName();
            }
        } else {
            if (sysRingAdapter != null) {
                sysRingAdapter.setSelectionRingName(showName);
                selectedRingFileName = showName;
            }
        }
    }

    private void saveRingSelection(boolean isLocal,String iosName,String fileName) {
        // The stored value is built by `getSavedRingName` from the local flag and the display
        // name. `fileName` is kept only in memory, for the server push.
        PbPreferenceEngine.getInstance().saveString("MySettingConfig", settingTypeKey, PbRingUtils.getInstance().getSavedRingName(isLocal,iosName));
        selectedRingFileName = fileName;
    }

    private String getSavedRingShowName() {
        String savedName = PbPreferenceEngine.getInstance().getString("MySettingConfig", settingTypeKey, "");
        return PbRingUtils.getInstance().getShowName(savedName);
    }

    private boolean isRingEnabled() {
        // Defaults to false, so the ring stays off until the user enables it.
        return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",ringFromKey, false);
    }

    private void stopPreview() {
        // Stops only a playing preview and keeps the player for reuse; `releasePlayer` frees it.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    private void releasePlayer() {
        stopPreview();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void playSystemRing(Context context, int position) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // 根据position获取Ringtone的URI
        try {
            // `reset` clears the previous source so that the same player can take a new one.
            mediaPlayer.reset();
            // 设置播放音频的来源
            mediaPlayer.setDataSource(context, PbRingUtils.getRingToneUri(context, position));
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Plays on the alarm stream only when alarm volume is above zero; at zero nothing
            // plays and no error is raised.
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mediaPlayer.setLooping(false);
                // Prepares synchronously on the UI thread. An `IOException` is only printed, and
                // no preview plays.
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void playLocalRing(Context context, String name) {

        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        // Sets the music stream to its maximum volume, device-wide and with no volume UI (flag 0),
        // before every local preview.
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);

        try {
            // Opens the asset at `getRingDir()` followed by the file name. A missing file throws
            // `IOException`, which is caught below.
            AssetFileDescriptor fd = context.getAssets().openFd(PbRingUtils.getRingDir() + name);
            if (mediaPlayer == null)
                mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The descriptor is closed once `setDataSource` has taken the offset and length.
            fd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataCurStatus(int iMsgID, int iErrorCode, int iErrorInfo, long lReqID, int iIndex, JSONObject jsonObj) {

    }

    @Override
    public void onDataAllReturn(int iMsgID, int iErrorCode, int iErrorInfo, long lReqID, int iIndex, JSONObject jsonObj) {
        // Of the handler callbacks, only this one does anything, and it only logs the payload.
        PbLog.d("PbRing", " on data all return:"+jsonObj);
    }

    @Override
    public void onDataPush(int iMsgID, int iErrorCode, int iErrorInfo, long lReqID, int iIndex, JSONObject jsonObj) {
    }

    @Override
    public void onOtherMessage(int iMessageCode, Bundle bundle) {

    }
}
