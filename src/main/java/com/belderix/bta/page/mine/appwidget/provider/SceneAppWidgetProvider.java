/*
 * Drives a home-screen widget that shows up to eight scenes in two rows of four and runs a scene
 * when its tile is tapped. Broadcasts arrive in onReceive: a scene-list broadcast refills the
 * static appWidgetScenes cache, login and update broadcasts start SceneAppWidgetService, and tile
 * taps go through onClick to onFired. Every redraw goes through updateAppWidgets, which builds a
 * fresh RemoteViews per widget id and binds each cached scene to the tile at its list index. A
 * tapped scene steps its prepareToExecute counter from 1 to 2 to 0 on the main thread, and the
 * tile shows executing, then success or failure from the shared isSuccess flag, then idle. State
 * lives in static fields because each broadcast can be handled by a new provider instance.
 */
package com.belderix.bta.page.mine.appwidget.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.AppWidgetTarget;
import com.bumptech.glide.request.target.Target;
import com.belderix.bta.ILog;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.appwidget.bean.AppWidgetScene;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;

public class SceneAppWidgetProvider extends AppWidgetProvider {
    public static final String TAG = "SceneAppWidgetProvider";
    /**
     * Tiles per row; a list longer than this turns on the second row in onDataSetChanged, so five
     * scenes show both rows.
     */
    private static final int WIDGET_ROW_COUNT = 4;
    /**
     * Clickable container of each of the eight tiles. Index i here and in TV_SCENE_IDS, MASK_IDS
     * and IV_SCENE_IDS all belong to the same tile, and the scene's position in appWidgetScenes
     * picks the entry, so tile indices run from 0 to 7.
     */
    public static final int[] ITEM_IDS = {
            R.id.scene_widget_item_1,
            R.id.scene_widget_item_2,
            R.id.scene_widget_item_3,
            R.id.scene_widget_item_4,
            R.id.scene_widget_item_5,
            R.id.scene_widget_item_6,
            R.id.scene_widget_item_7,
            R.id.scene_widget_item_8
    };
    /**
     * Holds the fallback palette that getColor picks from when a scene has no usable iconColor.
     */
    private static final ColorDiagram COLOR_DIAGRAM = new ColorDiagram();
    /**
     * Name text of each tile, colored by setSceneNameColor.
     */
    private static final int[] TV_SCENE_IDS = {
            R.id.tv_scene_1,
            R.id.tv_scene_2,
            R.id.tv_scene_3,
            R.id.tv_scene_4,
            R.id.tv_scene_5,
            R.id.tv_scene_6,
            R.id.tv_scene_7,
            R.id.tv_scene_8
    };
    /**
     * Overlay of each tile, made visible only for scenes whose valid flag is false.
     */
    private static final int[] MASK_IDS = {
            R.id.iv_mask_1,
            R.id.iv_mask_2,
            R.id.iv_mask_3,
            R.id.iv_mask_4,
            R.id.iv_mask_5,
            R.id.iv_mask_6,
            R.id.iv_mask_7,
            R.id.iv_mask_8
    };
    /**
     * Icon view of each tile; each bind hands it to a Glide AppWidgetTarget that loads the scene
     * icon into it.
     */
    private static final int[] IV_SCENE_IDS = {
            R.id.iv_scene_1,
            R.id.iv_scene_2,
            R.id.iv_scene_3,
            R.id.iv_scene_4,
            R.id.iv_scene_5,
            R.id.iv_scene_6,
            R.id.iv_scene_7,
            R.id.iv_scene_8
    };
    /**
     * Resolved from resources on the first updateAppWidgets pass and kept for the life of the
     * process; 0 means not yet resolved, so the lookup runs again while the value stays 0.
     */
    private static int textEnableColor = 0;
    private static int textDisableColor = 0;
    /**
     * Last tile index taken from a click broadcast; the methods below receive the index as a
     * parameter that shadows this field.
     */
    private static int viewIndex = -1;

    /**
     * Result of the latest run, shared by all tiles: onFired resets it to false, a FIRED broadcast
     * with code 200 sets it to true, and onBindItemView reads it only for a scene in state 2.
     */
    private static boolean isSuccess = false;
    /**
     * Delay in ms between showing the executing state and showing the result; the result then
     * stays another 700 ms before the tile returns to idle.
     */
    private static final long SCENE_PROCESSING_ANIMATION_DURATION = 1500L;
    /**
     * Scenes in display order, index i drawn in tile i+1. Static so the list survives between
     * broadcasts, and copy-on-write so the delayed main-thread runnables can read it while a
     * broadcast replaces it.
     */
    private static CopyOnWriteArrayList<AppWidgetScene> appWidgetScenes = new CopyOnWriteArrayList<>();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Nothing is drawn here; only SceneAppWidgetService is started. startService can throw,
        // for example when background service starts are not allowed on newer Android versions, so
        // a failure is only logged.
        ILog.d(TAG, "onUpdate()");
        try {
            context.startService(new Intent(context, SceneAppWidgetService.class));
        } catch (Exception e) {
            ALog.e(TAG, "onUpdate()", e);
        }
    }

    /**
     * No setup when the first widget is placed; the service is started from onUpdate and from the
     * login and update broadcasts.
     */
    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last widget is removed: stops the service and drops the cached scenes, so
        // a widget placed later starts from an empty list until new scenes arrive.
        Intent serviceIntent = new Intent(context, SceneAppWidgetService.class);
        context.stopService(serviceIntent);
        appWidgetScenes.clear();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent skips all handling below and goes straight to the base class.
        if (null == intent) {
            super.onReceive(context, null);
            return;
        }
        // Ids of every placed instance of this widget, so each redraw below updates all of them,
        // not only the one that sent the intent.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SceneAppWidgetProvider.class));
        Log.d(TAG, "onReceive() -> Intent#Action: " + intent.getAction());
        // Without an action nothing can be routed, and the base class is not called either.
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        // Tile taps are matched by prefix because each tile's action is built with its index (see
        // onBindItemView); the index itself is read from the extra, and a missing extra gives -1,
        // which onClick rejects.
        if (intent.getAction().startsWith("com.aliyun.iot.ilop.appwidget.scene.action.CLICK")) {
            viewIndex = intent.getIntExtra(context.getString(R.string.ARGS_SCENE_CLICK_AT), -1);
            onClick(context, viewIndex);
        } else {
            switch (intent.getAction()) {
                // Login and the system update broadcast both only start the service; no drawing
                // happens in this branch, and a failure to start is logged and ignored.
                case "com.aliyun.iot.ilop.appwidget.action.LOGIN":
                case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                    try {
                        Intent serviceIntent = new Intent(context, SceneAppWidgetService.class);
                        context.startService(serviceIntent);
                    } catch (Exception e) {
                        ALog.e(TAG, "onLogin()", e);
                    }
                    break;
                case "com.aliyun.iot.ilop.appwidget.action.LOGOUT":
                    // Clearing first means the redraw shows the empty view whether or not
                    // HttpHelper still reports a login.
                    appWidgetScenes.clear();
                    updateAppWidgets(context, appWidgetManager, appWidgetIds);
                    break;
                case "com.aliyun.iot.ilop.appwidget.scene.action.UPDATE":
                    // A broadcast without this extra is ignored entirely, leaving both the cache
                    // and the widgets untouched.
                    String arg = context.getString(R.string.ARGS_SCENE_COLLECTION);
                    //noinspection ConstantConditions
                    if (intent.hasExtra(arg)) {
                        ArrayList<AppWidgetScene> results = intent.getParcelableArrayListExtra(arg);
                        // The cache is replaced, not merged: addAllAbsent on the cleared list
                        // keeps only the first of any scenes that are equal under
                        // AppWidgetScene.equals. A null list leaves the cache empty, so the redraw
                        // shows the empty view.
                        appWidgetScenes.clear();
                        if (results != null) {
                            appWidgetScenes.addAllAbsent(results);
                        }
                        updateAppWidgets(context, appWidgetManager, appWidgetIds);
                    }
                    break;
                case "com.aliyun.iot.ilop.appwidget.scene.action.FIRED":
                    // Result of a run requested by onClick. Code 200 marks success; 100 and 101
                    // mark failure; each shows msg as a toast when it is present. Any other code,
                    // including a missing one (-1), changes nothing, so isSuccess keeps the false
                    // that onFired set. The flag is read only while a tile is in state 2, so a
                    // result that arrives after the tile is back to idle is never shown.
                    int code = intent.getIntExtra("code", -1);
                    if (code == 200) {
                        isSuccess = true;
                        String message = intent.getStringExtra("msg");
                        if (message != null) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    } else if (code == 100) {
                        isSuccess = false;
                        String message = intent.getStringExtra("msg");
                        if (message != null) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    } else if (code == 101) {
                        isSuccess = false;
                        String message = intent.getStringExtra("msg");
                        if (message != null) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case "com.aliyun.iot.ilop.appwidget.action.CONFIG_CHANGED":
                    // Redraws from the cache only; no new data is requested.
                    updateAppWidgets(context, appWidgetManager, appWidgetIds);
                    break;
                case "com.aliyun.iot.ilop.appwidget.action.SETTINGS":
                    // Sent by the widget's own top bar and settings text, whose PendingIntent is
                    // built in updateAppWidget.
                    onClickSettings(context);
                    break;
                default:
                    // Everything else, including the system's other widget broadcasts, goes to
                    // AppWidgetProvider, which dispatches them to onDisabled and the other
                    // callbacks.
                    super.onReceive(context, intent);
                    break;
            }
        }
    }

    /**
     * Builds the whole widget for one id from scratch. The RemoteViews is new on every call, so
     * each tile state method sets the visibility of its sub-views explicitly instead of relying on
     * an earlier pass. isLogin comes from the caller so that every id in one pass agrees.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean isLogin) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.scene_app_widget_layout);
        if (isLogin) {
            /* Set list data views */
            onDataSetChanged(remoteViews, appWidgetScenes.size());
            if (appWidgetScenes.isEmpty()) {
                remoteViews.setViewVisibility(R.id.empty_view, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.content_view, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.empty_view, View.GONE);
                remoteViews.setViewVisibility(R.id.content_view, View.VISIBLE);
                // Binds every cached scene by position; the tile arrays hold eight entries, so the
                // index used here must stay below eight.
                for (int i = 0; i < appWidgetScenes.size(); i++) {
                    onBindItemView(context, remoteViews, appWidgetId, appWidgetScenes.get(i), i);
                }
            }
        } else {
            // Logged out always shows the empty view, even if scenes are still cached.
            remoteViews.setViewVisibility(R.id.empty_view, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.content_view, View.GONE);
        }
        /* Set top bar views */
        remoteViews.setTextViewText(R.id.tv_widget_title, context.getString(R.string.appExtension_scene_app_name));
        remoteViews.setTextViewText(R.id.tv_tips, context.getString(R.string.appExtension_scene_remind_desc));
        remoteViews.setTextViewText(R.id.tv_setting, context.getString(R.string.appExtension_go_settings));

        // The settings tap is broadcast back to this provider instead of opening an activity
        // directly, so onReceive can attach the cached scenes in onClickSettings.
        Intent settingsIntent = new Intent(context, SceneAppWidgetProvider.class);
        settingsIntent.setAction(context.getString(R.string.ACTION_SETTINGS));
        settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Request code 0 with FLAG_UPDATE_CURRENT: all widget ids share one settings
        // PendingIntent, whose extras are replaced by the id bound last, since extras do not make
        // PendingIntents distinct; onReceive only looks at the action.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.tv_setting, pendingIntent);
        // The same intent serves the settings text and the whole top bar, so a tap anywhere on the
        // bar opens settings.
        remoteViews.setOnClickPendingIntent(R.id.scene_app_widget_top_bar, pendingIntent);

        // The host only sees the new views from here on; the icon loads started in onBindItemView
        // push their own updates when they finish.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    private static void updateAppWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Read once per pass so every widget id gets the same login state.
        boolean isLogin = HttpHelper.INSTANCE.isLogin();
        if (textEnableColor == 0) {
            textEnableColor = ContextCompat.getColor(context, R.color.mine_color_000000);
        }
        if (textDisableColor == 0) {
            textDisableColor = ContextCompat.getColor(context, R.color.mine_color_66666666);
        }
        // Each id is rebuilt in full; there is no partial update for a single tile.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId, isLogin);
        }
    }

    /**
     * True for 200 ms after a vibration starts; taps in that window do not vibrate again.
     */
    private static AtomicBoolean isVibrating = new AtomicBoolean(false);

    private static void vibrate(Context context) {
        // getAndSet lets only one caller through until the posted runnable clears the flag 200 ms
        // later; the reset runs on a timer, not when the vibration ends.
        if (!isVibrating.getAndSet(true)) {
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    isVibrating.set(false);
                }
            }, 200);
            // Any error getting or using the vibrator is swallowed, so the tap still goes on to
            // run the scene.
            try {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null && vibrator.hasVibrator()) {
                    // Android 8.0 (API 26) and later take a VibrationEffect; older versions use
                    // the millisecond overload. Both vibrate for 200 ms.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(200);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Plays the progress sequence on the tile of the scene at viewIndex, redrawing all widget ids
     * at each step. Timeline from a tap: 0 ms state 1 (executing), 1500 ms state 2 (success or
     * failure from isSuccess), 2200 ms state 0 (idle). It only animates the tile; the run itself
     * is requested by onClick.
     */
    private static void onFired(Context context, final int viewIndex, final int[] appWidgetIds, final AppWidgetManager appWidgetManager) {
        vibrate(context);
        // Reset before the request goes out so an earlier scene's success is not shown for this
        // one; onClick calls this method before starting the service, so the reset always comes
        // before the result of this request.
        isSuccess = false;
        // The scene object itself is captured, so the delayed steps update that object even if the
        // cache is replaced in the meantime; scenes in a replacement list keep their own state.
        final AppWidgetScene scene = appWidgetScenes.get(viewIndex);
        // A non-zero state also makes onClick ignore further taps on this scene until the last
        // step sets 0.
        scene.prepareToExecute.set(1);
        ILog.d(TAG, "prepareToExecute -> 2 at viewIndex#" + viewIndex);
        updateAppWidgets(context, appWidgetManager, appWidgetIds);
        final ThreadPool.MainThreadHandler mainThread = ThreadPool.MainThreadHandler.getInstance();
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                ILog.d(TAG, "prepareToExecute -> 2 at viewIndex#" + viewIndex);
                scene.prepareToExecute.set(2);
                updateAppWidgets(context, appWidgetManager, appWidgetIds);
                // The result stays on the tile for 700 ms before it returns to idle and becomes
                // tappable again.
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        scene.prepareToExecute.set(0);
                        updateAppWidgets(context, appWidgetManager, appWidgetIds);
                    }
                }, 700);
            }
        }, SCENE_PROCESSING_ANIMATION_DURATION);
    }

    /**
     * Opens SceneWidgetActivity through AppWidgetStarter, passing the cached scenes under
     * ARGS_SCENES when there are any; if the starter returns null, nothing happens.
     */
    private static void onClickSettings(Context context) {
        Intent intent = AppWidgetStarter.getInstance().applicationStarter(context, "com.belderix.bta.page.mine.appwidget.activity.SceneWidgetActivity");
        if (intent != null) {
            if (!appWidgetScenes.isEmpty()) {
                // Copied into an ArrayList because putParcelableArrayListExtra takes an ArrayList
                // and the cache is a CopyOnWriteArrayList.
                intent.putParcelableArrayListExtra("ARGS_SCENES", new ArrayList<>(appWidgetScenes));
            }
            context.startActivity(intent);
        }
    }

    /**
     * Tint for a scene's icon. A parseable iconColor wins; otherwise a palette entry is picked by
     * hashing the id's string form, so the same id always gets the same color. Example: an id
     * whose string is "1" hashes to 49, 49 % 13 = 10, giving mColors[10], "#637a91". Math.abs is
     * applied after %, so a negative hash gives a remainder from -12 to -1 that still maps to 1 to
     * 12. An unparseable iconColor prints a stack trace and keeps the palette color.
     */
    private static int getColor(final AppWidgetScene scene) {
        int color = Color.parseColor(COLOR_DIAGRAM.mColors[Math.abs(String.valueOf(scene.id).hashCode() % COLOR_DIAGRAM.mColors.length)]);
        if (!TextUtils.isEmpty(scene.iconColor)) {
            try {
                color = Color.parseColor(scene.iconColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return color;
    }

    /**
     * Row 2 is shown only for more than WIDGET_ROW_COUNT items, and tiles past itemCount are made
     * INVISIBLE, not GONE, so they keep their space and the shown tiles stay in grid position.
     * Example: 3 items show row 1 with tiles 1 to 3 and a blank fourth place; 6 items show both
     * rows with tiles 7 and 8 blank. With 0 items row 1 stays visible, but updateAppWidget then
     * hides content_view.
     */
    private static void onDataSetChanged(RemoteViews remoteViews, int itemCount) {
        if (itemCount > WIDGET_ROW_COUNT) {
            remoteViews.setViewVisibility(R.id.scene_widget_row_1, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.scene_widget_row_2, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.scene_widget_row_1, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.scene_widget_row_2, View.GONE);
        }
        for (int i = 0; i < ITEM_IDS.length; i++) {
            if (i < itemCount) {
                remoteViews.setViewVisibility(ITEM_IDS[i], View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(ITEM_IDS[i], View.INVISIBLE);
            }
        }
    }

    /* onBindItemView 会被循环调用 */
    private static void onBindItemView(final Context context, final RemoteViews remoteViews, final int appWidgetId, final AppWidgetScene scene, final int viewIndex) {
        // State values come from onFired: 0 idle, 1 executing, 2 showing the result; any value
        // other than 1 or 2 draws as idle.
        ILog.d(TAG, "prepareToExecute = " + scene.prepareToExecute.get() + " viewIndex#" + viewIndex);
        int prepareToExecute = scene.prepareToExecute.get();
        Intent intent = new Intent(context, SceneAppWidgetProvider.class);
        // viewIndex is passed as a format argument of the action; onReceive routes any action
        // starting with the click prefix to onClick and takes the index from the extra.
        intent.setAction(context.getString(R.string.ACTION_SCENE_WIDGET_CLICK, viewIndex));
        intent.putExtra(context.getString(R.string.ARGS_SCENE_CLICK_AT), viewIndex);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // All tiles use request code 0 and extras do not make PendingIntents distinct, so only a
        // differing action keeps FLAG_UPDATE_CURRENT from overwriting the extras of the other
        // tiles' intents.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickIntent(remoteViews, viewIndex, pendingIntent);

        // AppWidgetTarget keeps this RemoteViews and widget id and, once Glide delivers the
        // bitmap, sets it on the tile's icon view and pushes the views to the host itself.
        final AppWidgetTarget target = new AppWidgetTarget(context, IV_SCENE_IDS[viewIndex], remoteViews, appWidgetId);
        // Posted to the main thread because Glide's into() must be called there; since the caller
        // also runs on the main thread, the load starts after this pass has sent its views.
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Glide.with(context.getApplicationContext())
                        .asBitmap()
                        .load(scene.icon)
                        .apply(new RequestOptions().placeholder(R.drawable.ilop_mine_ic_default_scene).centerInside().transform(new ColorFilterTransformation(getColor(scene))))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                ILog.e(TAG, "onLoadFailed()", e);
                                // Returning false lets Glide carry on with its usual failure
                                // handling for the target after the log.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets Glide deliver the bitmap to the target as
                                // usual.
                                return false;
                            }
                        })
                        .into(target);
            }
        });
        // Mask and name color depend only on validity: valid scenes get the enable color and a
        // hidden mask, invalid ones the disable color and a visible mask.
        int sceneNameColor = scene.valid ? textEnableColor : textDisableColor;
        setMaskVisibility(remoteViews, viewIndex, scene.valid ? View.INVISIBLE : View.VISIBLE);
        setSceneNameColor(remoteViews, viewIndex, sceneNameColor);

        // Only valid scenes follow the execution states; onClick never starts the sequence for an
        // invalid scene.
        if (scene.valid) {
            switch (prepareToExecute) {
                case 1:
                    onExecuting(context, remoteViews, viewIndex);
                    break;
                case 2:
                    // isSuccess is one flag for all tiles, so any scenes in state 2 at the same
                    // time show the same result.
                    if (isSuccess) {
                        onSucceed(context, remoteViews, viewIndex);
                    } else {
                        onFail(context, remoteViews, scene, viewIndex);
                    }
                    break;
                default:
                    onIdle(remoteViews, scene, viewIndex);
                    break;
            }
        } else {
            ILog.d(TAG, "invalid");
            onInvalid(remoteViews, scene, viewIndex);
        }
    }

    /**
     * Disabled tile: default and scene images shown, spinner and check hidden, name in the disable
     * color with the mask on; the color and mask repeat what onBindItemView already set. Each case
     * handles tile viewIndex+1, and an index outside 0 to 7 changes nothing.
     */
    private static void onInvalid(RemoteViews remoteViews, AppWidgetScene scene, int viewIndex) {
        switch (viewIndex) {
            case 0:
                remoteViews.setViewVisibility(R.id.iv_default_1, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress_bar_1, View.INVISIBLE);
                remoteViews.setTextColor(R.id.tv_scene_1, textDisableColor);
                remoteViews.setViewVisibility(R.id.iv_mask_1, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_1, scene.name);
                remoteViews.setViewVisibility(R.id.iv_scene_1, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_1, View.INVISIBLE);
                break;
            case 1:
                remoteViews.setViewVisibility(R.id.iv_default_2, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress_bar_2, View.INVISIBLE);
                remoteViews.setTextColor(R.id.tv_scene_2, textDisableColor);
                remoteViews.setViewVisibility(R.id.iv_mask_2, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_2, scene.name);
                remoteViews.setViewVisibility(R.id.iv_scene_2, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_2, View.INVISIBLE);
                break;
            case 2:
                remoteViews.setViewVisibility(R.id.iv_default_3, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress_bar_3, View.INVISIBLE);
                remoteViews.setTextColor(R.id.tv_scene_3, textDisableColor);
                remoteViews.setViewVisibility(R.id.iv_mask_3, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_3, scene.name);
                remoteViews.setViewVisibility(R.id.iv_scene_3, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_3, View.INVISIBLE);
                break;
            case 3:
                remoteViews.setViewVisibility(R.id.iv_default_4, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress_bar_4, View.INVISIBLE);
                remoteViews.setTextColor(R.id.tv_scene_4, textDisableColor);
                remoteViews.setViewVisibility(R.id.iv_mask_4, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_4, scene.name);
                remoteViews.setViewVisibility(R.id.iv_scene_4, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_4, View.INVISIBLE);
                break;
            case 4:
                remoteViews.setViewVisibility(R.id.iv_default_5, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress_bar_5, View.INVISIBLE);
                remoteViews.setTextColor(R.id.tv_scene_5, textDisableColor);
                remoteViews.setViewVisibility(R.id.iv_mask_5, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_5, scene.name);
                remoteViews.setViewVisibility(R.id.iv_scene_5, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_5, View.INVISIBLE);
                break;
            case 5:
                remoteViews.setViewVisibility(R.id.iv_default_6, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress_bar_6, View.INVISIBLE);
                remoteViews.setTextColor(R.id.tv_scene_6, textDisableColor);
                remoteViews.setViewVisibility(R.id.iv_mask_6, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_6, scene.name);
                remoteViews.setViewVisibility(R.id.iv_scene_6, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_6, View.INVISIBLE);
                break;
            case 6:
                remoteViews.setViewVisibility(R.id.iv_default_7, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress_bar_7, View.INVISIBLE);
                remoteViews.setTextColor(R.id.tv_scene_7, textDisableColor);
                remoteViews.setViewVisibility(R.id.iv_mask_7, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_7, scene.name);
                remoteViews.setViewVisibility(R.id.iv_scene_7, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_7, View.INVISIBLE);
                break;
            case 7:
                remoteViews.setViewVisibility(R.id.iv_default_8, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress_bar_8, View.INVISIBLE);
                remoteViews.setTextColor(R.id.tv_scene_8, textDisableColor);
                remoteViews.setViewVisibility(R.id.iv_mask_8, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_8, scene.name);
                remoteViews.setViewVisibility(R.id.iv_scene_8, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_8, View.INVISIBLE);
                break;
        }
    }

    /**
     * Idle tile: images and name shown, check and spinner hidden, which also undoes what the
     * executing and success states turned on.
     */
    private static void onIdle(RemoteViews remoteViews, AppWidgetScene scene, int viewIndex) {
        switch (viewIndex) {
            case 0:
                remoteViews.setViewVisibility(R.id.iv_default_1, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_1, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_1, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_1, scene.name);
                remoteViews.setViewVisibility(R.id.progress_bar_1, View.INVISIBLE);
                break;
            case 1:
                remoteViews.setViewVisibility(R.id.iv_default_2, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_2, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_2, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_2, scene.name);
                remoteViews.setViewVisibility(R.id.progress_bar_2, View.INVISIBLE);
                break;
            case 2:
                remoteViews.setViewVisibility(R.id.iv_default_3, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_3, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_3, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_3, scene.name);
                remoteViews.setViewVisibility(R.id.progress_bar_3, View.INVISIBLE);
                break;
            case 3:
                remoteViews.setViewVisibility(R.id.iv_default_4, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_4, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_4, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_4, scene.name);
                remoteViews.setViewVisibility(R.id.progress_bar_4, View.INVISIBLE);
                break;
            case 4:
                remoteViews.setViewVisibility(R.id.iv_default_5, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_5, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_5, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_5, scene.name);
                remoteViews.setViewVisibility(R.id.progress_bar_5, View.INVISIBLE);
                break;
            case 5:
                remoteViews.setViewVisibility(R.id.iv_default_6, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_6, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_6, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_6, scene.name);
                remoteViews.setViewVisibility(R.id.progress_bar_6, View.INVISIBLE);
                break;
            case 6:
                remoteViews.setViewVisibility(R.id.iv_default_7, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_7, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_7, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_7, scene.name);
                remoteViews.setViewVisibility(R.id.progress_bar_7, View.INVISIBLE);
                break;
            case 7:
                remoteViews.setViewVisibility(R.id.iv_default_8, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_8, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_8, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_8, scene.name);
                remoteViews.setViewVisibility(R.id.progress_bar_8, View.INVISIBLE);
                break;
        }
    }

    /**
     * Executing tile: both images hidden and the spinner shown, with the executing text in place
     * of the name; the check's visibility is not set here, and only the success state turns it on.
     */
    private static void onExecuting(Context context, RemoteViews remoteViews, int viewIndex) {
        switch (viewIndex) {
            case 0:
                remoteViews.setViewVisibility(R.id.iv_default_1, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_1, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_1, context.getString(R.string.appExtension_device_execute));
                remoteViews.setViewVisibility(R.id.progress_bar_1, View.VISIBLE);
                break;
            case 1:
                remoteViews.setViewVisibility(R.id.iv_default_2, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_2, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_2, context.getString(R.string.appExtension_device_execute));
                remoteViews.setViewVisibility(R.id.progress_bar_2, View.VISIBLE);

                break;
            case 2:
                remoteViews.setViewVisibility(R.id.iv_default_3, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_3, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_3, context.getString(R.string.appExtension_device_execute));
                remoteViews.setViewVisibility(R.id.progress_bar_3, View.VISIBLE);
                break;
            case 3:
                remoteViews.setViewVisibility(R.id.iv_default_4, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_4, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_4, context.getString(R.string.appExtension_device_execute));
                remoteViews.setViewVisibility(R.id.progress_bar_4, View.VISIBLE);
                break;
            case 4:
                remoteViews.setViewVisibility(R.id.iv_default_5, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_5, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_5, context.getString(R.string.appExtension_device_execute));
                remoteViews.setViewVisibility(R.id.progress_bar_5, View.VISIBLE);
                break;
            case 5:
                remoteViews.setViewVisibility(R.id.iv_default_6, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_6, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_6, context.getString(R.string.appExtension_device_execute));
                remoteViews.setViewVisibility(R.id.progress_bar_6, View.VISIBLE);
                break;
            case 6:
                remoteViews.setViewVisibility(R.id.iv_default_7, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_7, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_7, context.getString(R.string.appExtension_device_execute));
                remoteViews.setViewVisibility(R.id.progress_bar_7, View.VISIBLE);
                break;
            case 7:
                remoteViews.setViewVisibility(R.id.iv_default_8, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_8, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_8, context.getString(R.string.appExtension_device_execute));
                remoteViews.setViewVisibility(R.id.progress_bar_8, View.VISIBLE);
                break;
        }
    }

    /**
     * Success tile: the scene image is swapped for the check and the name for the success text,
     * with the spinner hidden; the default image's visibility is not set here.
     */
    private static void onSucceed(Context context, RemoteViews remoteViews, int viewIndex) {
        switch (viewIndex) {
            case 0:
                remoteViews.setTextViewText(R.id.tv_scene_1, context.getString(R.string.appExtension_device_execute_success));
                remoteViews.setViewVisibility(R.id.iv_scene_1, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_1, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress_bar_1, View.INVISIBLE);
                break;
            case 1:
                remoteViews.setTextViewText(R.id.tv_scene_2, context.getString(R.string.appExtension_device_execute_success));
                remoteViews.setViewVisibility(R.id.iv_scene_2, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_2, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress_bar_2, View.INVISIBLE);
                break;
            case 2:
                remoteViews.setTextViewText(R.id.tv_scene_3, context.getString(R.string.appExtension_device_execute_success));
                remoteViews.setViewVisibility(R.id.iv_scene_3, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_3, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress_bar_3, View.INVISIBLE);
                break;
            case 3:
                remoteViews.setTextViewText(R.id.tv_scene_4, context.getString(R.string.appExtension_device_execute_success));
                remoteViews.setViewVisibility(R.id.iv_scene_4, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_4, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress_bar_4, View.INVISIBLE);
                break;
            case 4:
                remoteViews.setTextViewText(R.id.tv_scene_5, context.getString(R.string.appExtension_device_execute_success));
                remoteViews.setViewVisibility(R.id.iv_scene_5, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_5, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress_bar_5, View.INVISIBLE);
                break;
            case 5:
                remoteViews.setTextViewText(R.id.tv_scene_6, context.getString(R.string.appExtension_device_execute_success));
                remoteViews.setViewVisibility(R.id.iv_scene_6, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_6, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress_bar_6, View.INVISIBLE);
                break;
            case 6:
                remoteViews.setTextViewText(R.id.tv_scene_7, context.getString(R.string.appExtension_device_execute_success));
                remoteViews.setViewVisibility(R.id.iv_scene_7, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_7, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress_bar_7, View.INVISIBLE);
                break;
            case 7:
                remoteViews.setTextViewText(R.id.tv_scene_8, context.getString(R.string.appExtension_device_execute_success));
                remoteViews.setViewVisibility(R.id.iv_scene_8, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_8, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress_bar_8, View.INVISIBLE);
                break;
        }
    }

    /**
     * Failure tile: the same views as idle, but the name is replaced by the failure text until the
     * scene returns to state 0 700 ms later.
     */
    private static void onFail(Context context, RemoteViews remoteViews, AppWidgetScene scene, int viewIndex) {
        switch (viewIndex) {
            case 0:
                remoteViews.setViewVisibility(R.id.iv_default_1, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_1, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_1, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_1, context.getString(R.string.appExtension_device_execute_fail));
                remoteViews.setViewVisibility(R.id.progress_bar_1, View.INVISIBLE);
                break;
            case 1:
                remoteViews.setViewVisibility(R.id.iv_default_2, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_2, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_2, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_2, context.getString(R.string.appExtension_device_execute_fail));
                remoteViews.setViewVisibility(R.id.progress_bar_2, View.INVISIBLE);
                break;
            case 2:
                remoteViews.setViewVisibility(R.id.iv_default_3, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_3, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_3, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_3, context.getString(R.string.appExtension_device_execute_fail));
                remoteViews.setViewVisibility(R.id.progress_bar_3, View.INVISIBLE);
                break;
            case 3:
                remoteViews.setViewVisibility(R.id.iv_default_4, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_4, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_4, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_4, context.getString(R.string.appExtension_device_execute_fail));
                remoteViews.setViewVisibility(R.id.progress_bar_4, View.INVISIBLE);
                break;
            case 4:
                remoteViews.setViewVisibility(R.id.iv_default_5, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_5, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_5, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_5, context.getString(R.string.appExtension_device_execute_fail));
                remoteViews.setViewVisibility(R.id.progress_bar_5, View.INVISIBLE);
                break;
            case 5:
                remoteViews.setViewVisibility(R.id.iv_default_6, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_6, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_6, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_6, context.getString(R.string.appExtension_device_execute_fail));
                remoteViews.setViewVisibility(R.id.progress_bar_6, View.INVISIBLE);
                break;
            case 6:
                remoteViews.setViewVisibility(R.id.iv_default_7, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_7, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_7, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_7, context.getString(R.string.appExtension_device_execute_fail));
                remoteViews.setViewVisibility(R.id.progress_bar_7, View.INVISIBLE);
                break;
            case 7:
                remoteViews.setViewVisibility(R.id.iv_default_8, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_scene_8, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_check_8, View.INVISIBLE);
                remoteViews.setTextViewText(R.id.tv_scene_8, context.getString(R.string.appExtension_device_execute_fail));
                remoteViews.setViewVisibility(R.id.progress_bar_8, View.INVISIBLE);
                break;
        }
    }

    /**
     * viewIndex indexes TV_SCENE_IDS, so it must be from 0 to 7.
     */
    private static void setSceneNameColor(RemoteViews remoteViews, int viewIndex, int color) {
        remoteViews.setTextColor(TV_SCENE_IDS[viewIndex], color);
    }

    /**
     * Same index range as TV_SCENE_IDS; the caller passes INVISIBLE for valid scenes and VISIBLE
     * for invalid ones.
     */
    private static void setMaskVisibility(RemoteViews remoteViews, int viewIndex, int visibility) {
        remoteViews.setViewVisibility(MASK_IDS[viewIndex], visibility);
    }

    private static void setOnClickIntent(final RemoteViews remoteViews, final int viewIndex,
                                         final PendingIntent pendingIntent) {
        // The whole tile container takes the tap, not only its icon or name.
        remoteViews.setOnClickPendingIntent(ITEM_IDS[viewIndex], pendingIntent);
    }

    /**
     * Handles a tile tap: an index outside the cache is logged and dropped, a scene already in a
     * non-zero state or marked invalid is ignored, and otherwise the progress sequence starts and
     * the service is asked to run the scene by id.
     */
    private void onClick(Context context, int viewIndex) {
        if (viewIndex < 0 || viewIndex >= appWidgetScenes.size()) {
            ILog.e(TAG, "ArrayIndexOutOfBoundsException: length=" + appWidgetScenes.size() + "; index=" + viewIndex);
        } else {
            AppWidgetScene scene = appWidgetScenes.get(viewIndex);
            if (0 != scene.prepareToExecute.get()) {
                ILog.d(TAG, "executing scene#" + scene.id);
            } else if (!scene.valid) {
                ILog.d(TAG, "invalid scene#" + scene.id);
            } else {
                // All widget ids are redrawn during the sequence, since every placed widget shows
                // the same cached list.
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SceneAppWidgetProvider.class));
                onFired(context, viewIndex, appWidgetIds, appWidgetManager);
                // The service gets the FIRING action and the scene id. If it cannot start, the
                // tile still plays its sequence and, with isSuccess left false, ends on the
                // failure text.
                Intent serviceIntent = new Intent(context, SceneAppWidgetService.class);
                serviceIntent.setAction(context.getString(R.string.ACTION_SCENE_WIDGET_FIRING));
                serviceIntent.putExtra("id", scene.id);
                try {
                    context.startService(serviceIntent);
                } catch (Exception e) {
                    ALog.e(TAG, "onFiring()", e);
                }
            }
        }
    }

    /**
     * Fixed palette of 13 colors used as icon tints.
     */
    static class ColorDiagram {
        String[] mColors = new String[]{"#39add1", "#3079ab", "#c25975", "#e15258", "#f9845b", "#838cc7", "#7d669e", "#53bbb4", "#51b46d", "#e0ab18", "#637a91", "#f092b0", "#b7c0c7"};

        /**
         * Returns a random palette entry on each call, unlike the provider's getColor, which picks
         * by scene id and so stays the same for a given scene.
         */
        public int getColor() {
            int nextInt = new Random().nextInt(mColors.length);
            return Color.parseColor(mColors[nextInt]);
        }
    }
}
