/*
 * Builds and drives the view for one app entry described by AioItemData. createView inflates the
 * layout, binds the data and registers SDK and package listeners only while the view is attached
 * to a window. Tapping an installed app launches it, while tapping one that is not installed
 * toggles a download panel that can auto-hide through a delayed handler message. Package
 * add/remove callbacks toggle the "not installed" mask, and style callbacks swap the default
 * background until a specific background has replaced it.
 */
package com.peltaren.lib.allinone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltaren.lib.allinone.AllInOneSdk;
import com.peltaren.lib.allinone.IAioGlobalListener;
import com.peltaren.lib.allinone.R;
import com.peltaren.lib.allinone.model.AioItemData;
import com.peltaren.lib.allinone.pkg.IPkgChangeListener;
import com.peltaren.lib.allinone.pkg.PackageUtil;
import com.peltaren.lib.allinone.util.AppUtil;
import com.peltaren.lib.allinone.util.LogUtil;

import java.lang.ref.WeakReference;

public class AioItemView implements IAioGlobalListener, IPkgChangeListener, IAioItemViewListener {

    /**
     * Message code sent to WeakHandler to hide the download panel after the auto-hide delay.
     */
    private static final int MSG_HIDE_PANEL = 1;
    /**
     * Duration of both panel animations, and also the threshold: auto-hide is only scheduled when
     * the SDK delay is longer than this.
     */
    private static final long ANIMATION_DURATION_MS = 500;
    RelativeLayout itemLayout;
    Context context;
    AioItemData itemData;
    private TextView titleView;
    private TextView descView;
    private View maskView;
    private LinearLayout downloadLayout;
    private ImageView downloadIcon;
    private TextView downloadSizeView;
    /**
     * True while itemLayout shows the style-dependent default art; once a type 1/2 background or a
     * bitmap is set it becomes false and updateDefaultBackground stops touching the background.
     */
    private boolean isDefaultBackground = true;

    /**
     * Updated on every layout change of the root view; both stay 0 until the first layout pass.
     */
    int itemWidth = 0;
    int itemHeight = 0;

    /**
     * Any running load is cancelled and cleared when the view is detached; cachedBitmap is only
     * applied through setBitmapBackground.
     */
    AsyncTask<String, Void, Bitmap> loadTask;
    Bitmap cachedBitmap;

    /**
     * Created during field initialisation, so its Handler binds to the Looper of the thread that
     * constructs this item.
     */
    WeakHandler handler = new WeakHandler(this);

    public AioItemView(Context context, AioItemData itemData) {
        this.itemData = itemData;
        this.context = context;
    }

    /**
     * Must run before any callback that touches the bound views, since those views stay null until
     * this method has run.
     */
    public View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_aio, null);
        itemLayout = view.findViewById(R.id.rl_app);
        titleView = view.findViewById(R.id.tv_app_title);
        descView = view.findViewById(R.id.tv_app_desc);
        maskView = view.findViewById(R.id.mask);
        downloadLayout = view.findViewById(R.id.ll_app_download);
        downloadIcon = view.findViewById(R.id.iv_app_download_icon);
        downloadSizeView = view.findViewById(R.id.tv_app_download_size);
        // Both start hidden and the flag is reset, so the first updateDefaultBackground call below
        // applies the style art.
        downloadLayout.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
        isDefaultBackground = true;
        updateDefaultBackground(AllInOneSdk.getStyle());

        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                itemWidth = view.getMeasuredWidth();
                itemHeight = view.getMeasuredHeight();
            }
        });

        // 添加监听
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                AllInOneSdk.addListener(AioItemView.this);
                PackageUtil.addPackageListener(context, AioItemView.this);
                updateDefaultBackground(AllInOneSdk.getStyle());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                AllInOneSdk.removeListener(AioItemView.this);
                PackageUtil.removePackageListener(context, AioItemView.this);
                if (loadTask != null) {
                    loadTask.cancel(true);
                    loadTask = null;
                }
            }
        });

        // Type 1 and type 2 entries get a fixed background and return early, with no text, mask or
        // click handling bound.
        if (itemData.getType() == 1) {
            itemLayout.setBackgroundResource(R.mipmap.aio_item_more_one);
            isDefaultBackground = false;
            return view;
        } else if (itemData.getType() == 2) {
            itemLayout.setBackgroundResource(R.mipmap.aio_item_more_two);
            isDefaultBackground = false;
            return view;
        }

        downloadSizeView.setText(itemData.getSize());

        // The mask marks an app that is not installed; onPackageAdded/onPackageRemoved keep it
        // current afterwards.
        if (PackageUtil.isInstalled(context, itemData.getPackageName())) {
            maskView.setVisibility(View.GONE);
        } else {
            maskView.setVisibility(View.VISIBLE);
        }

        // INVISIBLE rather than GONE keeps the text's space in the layout, so empty titles do not
        // shift the item.
        if (!TextUtils.isEmpty(itemData.getTitle())) {
            titleView.setText(itemData.getTitle());
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.INVISIBLE);
        }

            if (!TextUtils.isEmpty(itemData.getDesc())) {
                descView.setText(itemData.getDesc());
                descView.setVisibility(View.VISIBLE);
            } else {
                descView.setVisibility(View.INVISIBLE);
            }

            // The install state is checked again on each tap rather than cached, so an install
            // made after the view was created is handled; the app's own package is never launched.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PackageUtil.isInstalled(context, itemData.getPackageName())) {
                        // 用户已经安装
                        AllInOneSdk.reportEvent("xttd_openAPP", itemData.getAppId());
                        if (!itemData.getPackageName().equals(context.getPackageName())) {
                            PackageUtil.launchApp(context, itemData.getPackageName());
                        } else {
                            LogUtil.log("点击的app包名与当前app的包名一致");
                        }
                    } else {
                        // 用户没有安装
                        AllInOneSdk.reportEvent("xttd_clickAPP", itemData.getAppId());
                        if (downloadLayout.getVisibility() == View.VISIBLE) {
                            hideDownloadPanel();
                        } else {
                            showDownloadPanel();
                        }
                    }
                }
            });

            // Starting a download also hides the panel, which cancels any pending auto-hide
            // message.
            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AllInOneSdk.reportEvent("xttd_downAPP", itemData.getAppId());
                    AppUtil.download(context, itemData.getDownloadUrl());
                    hideDownloadPanel();
                }
            });

        return view;
    }

    /**
     * 显示other item view item
     */
    @Override
    public void onOtherItemShown(AioItemView itemView) {
        // equals is not overridden in this class, so this is an identity check: every other item's
        // panel hides while this one stays.
        if (!equals(itemView)) {
            hideDownloadPanel();
        }
    }

    /**
     * 监听到其他app安装
     *
     * @param pkgName 包名
     */
    @Override
    public void onPackageAdded(String pkgName) {
        // TextUtils.equals treats two nulls as equal and does not throw on a null package name.
        if (TextUtils.equals(pkgName, itemData.getPackageName())) {
            maskView.setVisibility(View.GONE);
        }
    }

    /**
     * 监听到其他app已卸载
     *
     * @param pkgName 包名
     */
    @Override
    public void onPackageRemoved(String pkgName) {
        if (TextUtils.equals(pkgName, itemData.getPackageName())) {
            maskView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * style变化
     */
    @Override
    public void onStyleChanged(int style) {
        updateDefaultBackground(style);
    }

    /**
     * Does nothing before createView or after a non-default background is set; style 1 picks the
     * "_b" art and any other value picks the plain art.
     */
    private void updateDefaultBackground(int style) {
        if (itemLayout == null || !isDefaultBackground) {
            return;
        }
        if (style == 1) {
            itemLayout.setBackgroundResource(R.mipmap.aio_item_default_pic_b);
        } else {
            itemLayout.setBackgroundResource(R.mipmap.aio_item_default_pic);
        }
    }

    /**
     * Does nothing when no bitmap is cached; otherwise the bitmap replaces the background and
     * later style changes no longer override it.
     */
    final void setBitmapBackground() {
        if (cachedBitmap == null) return;
            itemLayout.setBackground(new BitmapDrawable(context.getResources(), cachedBitmap));
            isDefaultBackground = false;
    }

    /**
     * 显示应用安装面板
     */
    private void showDownloadPanel() {
        // Returning early when already visible avoids notifying the SDK again and restarting the
        // animation and timer.
        if (downloadLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        AllInOneSdk.notifyItemShown(this);
        // With a delay of 3000 ms, a hide message is posted 3000 ms later; with 500 ms or less,
        // including 0, the panel stays until tapped. Any earlier message is removed first, so only
        // one is ever pending.
        if (AllInOneSdk.getAutoHideDelay() > ANIMATION_DURATION_MS) {
            handler.removeMessages(MSG_HIDE_PANEL);
            handler.sendEmptyMessageDelayed(MSG_HIDE_PANEL, AllInOneSdk.getAutoHideDelay());
        }
        downloadLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_item_app_download_in);
        animation.setDuration(ANIMATION_DURATION_MS);
        downloadLayout.startAnimation(animation);
    }

    /**
     * 隐藏应用安装面板
     */
    private void hideDownloadPanel() {
        // The pending message is cleared even when the panel is already hidden, so a stale timer
        // cannot fire later.
        handler.removeMessages(MSG_HIDE_PANEL);
        if (downloadLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_item_app_download_out);
        animation.setDuration(ANIMATION_DURATION_MS);
        downloadLayout.startAnimation(animation);
        downloadLayout.setVisibility(View.GONE);
    }

    /**
     * Holds the item only weakly, so a queued hide message does not keep a discarded item in
     * memory.
     */
    static class WeakHandler extends Handler {

        private final WeakReference<AioItemView> ref;

        private WeakHandler(AioItemView view) {
            super();
            this.ref = new WeakReference<AioItemView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message that arrives after the item has been collected is dropped silently.
            AioItemView itemView = ref.get();
            if (itemView == null || msg == null) return;
            switch (msg.what) {
                case MSG_HIDE_PANEL:
                    itemView.hideDownloadPanel();
                    break;
            }
        }
    }
}
