/*
 * React Native native module that gives JavaScript a set of device features. These are gallery and
 * camera picking with optional square cropping and video covers, themed toasts, analytics, crash
 * and anti-cheat setup, and window flags for keep-screen-on, immersive mode and secure content. It
 * also covers battery-optimization and overlay-permission dialogs, a floating window,
 * notifications, the launcher badge and a message sound. Most methods read named keys from a
 * ReadableMap and answer through a Callback or Promise, and window changes are posted to the main
 * thread. The constructor stores the context in a static field that sendEvent and several methods
 * read, so those paths need an instance to have been built first.
 */
package com.rennetro.az.plugin.photopicker;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.CameraXConfig;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.hjq.toast.ToastParams;
import com.hjq.toast.Toaster;
import com.hjq.toast.style.CustomToastStyle;
import com.luck.lib.camerax.CameraImageEngine;
import com.luck.lib.camerax.SimpleCameraX;
import com.luck.picture.lib.basic.PictureSelectionModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnCameraInterceptListener;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.interfaces.OnVideoThumbnailEventListener;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.luck.picture.lib.utils.SandboxTransformUtils;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnPermissionResult;
import com.lzf.easyfloat.permission.PermissionUtils;
import com.netease.htprotect.HTProtect;
import com.netease.htprotect.HTProtectConfig;
import com.netease.htprotect.callback.HTPCallback;
import com.netease.htprotect.result.AntiCheatResult;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.umeng.umcrash.UMCrash;
import com.umeng.umcrash.UMCrashCallback;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;
import com.rennetro.az.MainActivity;
import com.rennetro.az.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Besides the bridge methods, the class acts as CameraXConfig.Provider, so getCameraXConfig can
 * hand CameraX a Camera2-backed configuration.
 */
public class RNPhotoPicker extends ReactContextBaseJavaModule implements CameraXConfig.Provider {

    /**
     * Channel id shared by createNotificationChannel and showNotification; the two must use the
     * same string for posted notifications to land in the configured channel.
     */
    private static final String CHANNEL_ID="chat_message_notification";
    /**
     * Main-looper handler, created on first use by disableScreenShot or enableScreenShot and then
     * reused by both.
     */
    private Handler mHandlerBlockScreenShot = null;
    /**
     * Every new instance overwrites the static reactContext, so static sendEvent always uses the
     * most recently constructed module's context.
     */
    RNPhotoPicker(ReactApplicationContext context) {
        super(context);
        reactContext=context;
    }

    /**
     * JavaScript finds this module under exactly this name in NativeModules.
     */
    @Override
    public String getName() {
        return "RNPhotoPicker";
    }

    /**
     * Only pre-initialises analytics with the given key and a fixed channel string; full
     * initialisation happens later in agreeUmeng.
     */
    @ReactMethod
    public void initUmeng(ReadableMap jsData) {
        String key = jsData.getString("key");
        UMConfigure.preInit(getReactApplicationContext(), key, "yuanchat_baidu");
    }

    /**
     * Shows nothing when message is null; duration is read with getInt, so the key must be present
     * whenever a message is sent.
     */
    @ReactMethod
    public void showToast(ReadableMap jsData) {
        String message = jsData.getString("message");
        if (message!=null){
            ToastParams toastParams = new ToastParams();
            toastParams.text=message;
            int duration = jsData.getInt("duration");
            toastParams.duration=duration;
            String theme = jsData.getString("theme");
            if (theme!=null){
                // An unknown or missing theme leaves toastParams.style unset, so the toast uses
                // the library's default look.
                switch (theme) {
                    case "success" ->
                            toastParams.style=new CustomToastStyle(R.layout.toast_success);
                    case "info" ->
                            toastParams.style=new CustomToastStyle(R.layout.toast_info);
                    case "warn" ->
                            toastParams.style=new CustomToastStyle(R.layout.toast_warn);
                    case "error" ->
                            toastParams.style=new CustomToastStyle(R.layout.toast_error);
                }
            }
            String position = jsData.getString("position");
            if (position!=null){
                // Gravity is set on Toaster itself rather than on toastParams, so an omitted or
                // unknown position leaves whatever gravity an earlier call set.
                switch (position) {
                    case "top" -> Toaster.setGravity(Gravity.TOP);
                    case "bottom" -> Toaster.setGravity(Gravity.BOTTOM);
                    case "center" -> Toaster.setGravity(Gravity.CENTER);
                }
            }
            Toaster.show(toastParams);
        }
    }


    /**
     * Each call registers a new crash callback that captures this uid, so crash reports carry the
     * id from the latest call.
     */
    @ReactMethod
    public void setUserId(ReadableMap jsData) {
        String userId = jsData.getString("uid");
        UMCrash.registerUMCrashCallback(new UMCrashCallback() {
            @Override
            public String onCallback() {
                return userId;
            }
        });
    }

    /**
     * On first run it fully initialises analytics and then the anti-cheat SDK, answering only when
     * the SDK's callback fires. Later runs answer at once with the same map minus HTProtectInit,
     * so JavaScript can tell whether this call did the initialising.
     */
    @ReactMethod
    public void agreeUmeng(ReadableMap jsData, Callback callback) {
        if (!UMConfigure.isInit) {
            UMConfigure.init(getReactApplicationContext(), jsData.getString("key"), "yuanchat_baidu", 1, "");
            String productNum = jsData.getString("productNum");
            HTProtectConfig config = new HTProtectConfig();
            config.setChannel("yuanchat_baidu");
            // productNum comes from JavaScript and the channel string matches the one given to
            // analytics above.
            HTProtect.init(getReactApplicationContext(), productNum, new HTPCallback() {
                @Override
                public void onReceive(int code, String msg) {

                    // The map is built inside the SDK callback so that the init message can be
                    // included; callback is invoked from whatever thread the SDK uses.
                    WritableMap result = Arguments.createMap();
                    result.putString("channel_name", "yuanchat_baidu");
                    result.putString("quickpass_id", "YOUR_QUICKPASS_ID");
                    result.putString("HTProtectInit", msg);
                    callback.invoke(result);
                }
            }, config);
        } else {
            WritableMap result = Arguments.createMap();
            result.putString("channel_name", "yuanchat_baidu");
            result.putString("quickpass_id", "YOUR_QUICKPASS_ID");
            callback.invoke(result);
        }
    }

    /**
     * getToken is given a 3000 ms timeout, so it runs on its own thread to keep the bridge thread
     * free while the token is fetched.
     */
    @ReactMethod
    public void getNetMobsecToken(Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AntiCheatResult result = HTProtect.getToken(3000, "易盾提供的业务id");
                Log.i("HTProtect", result.toString());
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("code", result.code);
                writableMap.putString("message", result.codeStr);
                // Only code 200 carries a token; any other code sends an empty string, so
                // JavaScript always receives a string under token next to the code and message.
                if (result.code == 200) {
                    writableMap.putString("token", result.token);
                } else {
                    writableMap.putString("token", "");
                }
                callback.invoke(writableMap);
            }
        }).start();
    }

    /**
     * Keeps the display awake while the current activity's window is shown; does nothing when no
     * activity is attached.
     */
    @ReactMethod
    public void activate() {
        // 获取当前的Activity
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // 必须确保在UI线程上执行更改
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }

    /**
     * Counterpart of activate: clears the keep-screen-on flag so the normal screen timeout applies
     * again.
     */
    @ReactMethod
    public void deactivate() {
        // 获取当前的Activity
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // 必须确保在UI线程上执行更改
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }

    /**
     * picker_type 1 opens images and any other value opens videos; max, picker_type and is_avatar
     * are read with typed getters, so the JavaScript map must contain them.
     */
    @ReactMethod
    public void openPicker(ReadableMap jsData, Callback callback) {
        PictureSelectionModel selectionModel = PictureSelector.create(getCurrentActivity())
                .openGallery(jsData.getInt("picker_type") == 1 ? SelectMimeType.ofImage() : SelectMimeType.ofVideo())
                .setCameraInterceptListener(new OnCameraInterceptListener() {
                    @Override
                    public void openCamera(Fragment fragment, int cameraMode, int requestCode) {
                        SimpleCameraX camera = SimpleCameraX.of();
                        camera.setCameraMode(cameraMode);
                        camera.setImageEngine(new CameraImageEngine() {
                            @Override
                            public void loadImage(Context context, String url, ImageView imageView) {
                                Glide.with(context).load(url).into(imageView);
                            }
                        });
                        camera.start(fragment.getActivity(), fragment, requestCode);
                    }
                });
        selectionModel.setImageEngine(GlideEngine.createGlideEngine());
        //最大可选数量
        selectionModel.setMaxSelectNum(jsData.getInt("max"));
        // maxFileSize is optional and is passed through unchanged as the picker's size filter.
        if (jsData.hasKey("maxFileSize")) {
            selectionModel.setFilterMaxFileSize(jsData.getInt("maxFileSize"));
        }
        // Avatar mode adds a cropping step before results are returned; the result handler then
        // reports the cropped path instead of the original.
        if (jsData.getBoolean("is_avatar")) {
            //裁剪
            selectionModel.setCropEngine(new CropFileEngine() {
                @Override
                public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
                    UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
                    uCrop.setImageEngine(new UCropImageEngine() {
                        @Override
                        public void loadImage(Context context, String url, ImageView imageView) {
                            Glide.with(context).load(url).into(imageView);
                        }

                        @Override
                        public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call) {
                            Glide.with(context).asBitmap().load(url).override(maxWidth, maxHeight).centerInside()
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            call.onCall(resource);
                                        }

                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            call.onCall(null);
                                        }

                                        // Nothing to release here because the bitmap has already
                                        // been handed to the cropper.
                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {
                                        }
                                    });
                        }
                    });
                    // Black toolbar and status bar with white widgets, with
                    // isDarkStatusBarBlack(false) keeping the status bar icons light on the dark
                    // bar.
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarColor(Color.BLACK);
                    options.setStatusBarColor(Color.BLACK);
                    options.isDarkStatusBarBlack(false);
                    options.setToolbarWidgetColor(Color.WHITE);
                    uCrop.withOptions(options);
                    // Locks the crop box to a square, so a 1200 by 800 photo can only be cut to a
                    // square region such as 800 by 800.
                    uCrop.withAspectRatio(1, 1);
                    uCrop.start(fragment.requireActivity(), fragment, requestCode);
                }
            });
        }
        // Only picker_type 2 gets custom cover generation; for example, picker_type 3 still opens
        // the video gallery but gets neither the cover listener nor the cover and duration fields.
        if (jsData.getInt("picker_type") == 2) {
            selectionModel.setVideoThumbnailListener(new MeOnVideoThumbnailEventListener(getVideoThumbnailDir()));
        }
        // Copies each picked item into the app sandbox and reports the copy's path keyed by the
        // source path, giving later steps a path the app can read directly.
        selectionModel.setSandboxFileEngine(new UriToFileTransformEngine() {
            @Override
            public void onUriToFileAsyncTransform(Context context, String srcPath, String mineType, OnKeyValueResultCallbackListener call) {
                if (call != null) {
                    call.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType));
                }
            }
        });
        // Each selected item becomes a map with path, size, width and height; video picks also get
        // cover and duration. Cancelling invokes the same callback with the string cancel instead
        // of an array.
        selectionModel.forResult(new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                WritableArray dataList = Arguments.createArray();
                for (int i = 0, len = result.size(); i < len; i++) {
                    WritableMap resultMap = Arguments.createMap();
                    LocalMedia media = result.get(i);
                    if (jsData.getBoolean("is_avatar")) {
                        resultMap.putString("path", media.getCutPath());
                    } else {
                        resultMap.putString("path", media.getAvailablePath());
                    }
                    // Size is sent as a double because JavaScript numbers are doubles and file
                    // sizes can exceed the int range.
                    resultMap.putDouble("size", media.getSize());
                    resultMap.putInt("width", media.getWidth());
                    resultMap.putInt("height", media.getHeight());
                    if (jsData.getInt("picker_type") == 2) {
                        resultMap.putString("cover", media.getVideoThumbnailPath());
                        resultMap.putDouble("duration", media.getDuration());
                    }
                    dataList.pushMap(resultMap);
                }
                callback.invoke(dataList);
            }

            @Override
            public void onCancel() {
                callback.invoke("cancel");
            }
        });
    }

    /**
     * Builds the Thumbnail folder under the app's external files directory, creating it if absent,
     * and ends the path with a separator for the file names appended to it.
     */
    private String getVideoThumbnailDir() {
        File externalFilesDir = getReactApplicationContext().getExternalFilesDir("");
        File customFile = new File(externalFilesDir.getAbsolutePath(), "Thumbnail");
        if (!customFile.exists()) {
            customFile.mkdirs();
        }
        return customFile.getAbsolutePath() + File.separator;
    }

    /**
     * Custom video cover
     */
    private static class MeOnVideoThumbnailEventListener implements OnVideoThumbnailEventListener {
        private final String targetPath;

        public MeOnVideoThumbnailEventListener(String targetPath) {
            this.targetPath = targetPath;
        }

        @Override
        public void onVideoThumbnail(Context context, String videoPath, OnKeyValueResultCallbackListener call) {
            Glide.with(context)
                    .asBitmap()
                    .sizeMultiplier(0.6F)
                    .load(videoPath)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // The bitmap is compressed into memory first and then written to the
                            // file in one call.
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            resource.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                            FileOutputStream fos = null;
                            String path = null;
                            try {
                                // The file name carries the current time in milliseconds, for
                                // example thumbnails_ followed by that number and .jpg.
                                File file = new File(targetPath, "thumbnails_" + System.currentTimeMillis() + ".jpg");
                                fos = new FileOutputStream(file);
                                fos.write(bos.toByteArray());
                                fos.flush();
                                // path is set only after the write and flush succeed, so an
                                // IOException leaves it null and the caller receives null for this
                                // video.
                                path=file.getAbsolutePath();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Both streams are closed in finally so they are released whether
                                // or not the write threw.
                                PictureFileUtils.close(fos);
                                PictureFileUtils.close(bos);
                            }
                            if (call != null) {
                                call.onCallback(videoPath, path);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            if (call != null) {
                                call.onCallback(videoPath, "");
                            }
                        }
                    });
        }
    }
    @ReactMethod
    public void setSeniorCollectStatus(ReadableMap jsData){
    }
    /**
     * Uses the Camera2 implementation's defaults and limits CameraX logging to errors.
     */
    @NonNull
    @Override
    public CameraXConfig getCameraXConfig() {
        return CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
                .setMinimumLoggingLevel(Log.ERROR).build();
    }

    /**
     * Static so that the static sendEvent can reach the bridge; it is assigned in the constructor
     * and read by the battery, overlay, floating-window, sound and launch methods.
     */
    private static ReactApplicationContext reactContext;


    /**
     * Sticky immersive mode hides the navigation bar and lets a swipe show it briefly, while
     * LAYOUT_STABLE keeps the content layout from jumping. The promise resolves false when no
     * activity is attached.
     */
    @ReactMethod
    public void hideNavigationBar(Promise promise){
        try {
            UiThreadUtil.runOnUiThread(new Runnable() {
                public void run() {
                    if (getCurrentActivity() != null) {
                        getCurrentActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        promise.resolve(true);
                    }
                    else{
                        promise.resolve(false);
                    }
                }
            });

        }
        catch (IllegalViewOperationException e) {
            // otherwise an error
           promise.reject("error",e);
        }
    }
    /**
     * Setting SYSTEM_UI_FLAG_VISIBLE replaces all flags set by hideNavigationBar, bringing the
     * bars back and leaving immersive mode.
     */
    @ReactMethod
    public void showNavigationBar(Promise promise){
        try {
            UiThreadUtil.runOnUiThread(new Runnable() {
                public void run() {
                    if (getCurrentActivity() != null) {
                        getCurrentActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        promise.resolve(true);
                    }
                    else{
                        promise.resolve(false);
                    }
                }
            });
        }
        catch (IllegalViewOperationException e) {
            // otherwise an error
            promise.reject("error",e);
        }

    }

    /**
     * Kills this app's own process at once, so no activity or module teardown callbacks run.
     */
    @ReactMethod
    public void shutdownApp(){
        Process.killProcess(Process.myPid());
    }

    /**
     * Resolves with whatever identifier the analytics SDK passes to its listener.
     */
    @ReactMethod
    public void getOAID(Promise promise){
        UMConfigure.getOaid(getReactApplicationContext(), new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                promise.resolve(oaid);
            }
        });
    }

    /**
     * Opens the system dialog that asks the user to exempt this package from battery optimization;
     * FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context
     * rather than an activity.
     */
    @ReactMethod
    public void openBatteryModal(){
        String pack = reactContext.getPackageName();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + pack));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reactContext.startActivity(intent);
    }

    /**
     * The answer is the inverse of isIgnoringBatteryOptimizations: a package that is not exempt
     * resolves true, meaning optimization is on, and an exempt one resolves false.
     */
    @ReactMethod
    public void isBatteryOptimizationEnabled(Promise promise){
        String pack = reactContext.getPackageName();
        PowerManager pm = (PowerManager) reactContext.getSystemService(Context.POWER_SERVICE);
        boolean ignoring = pm.isIgnoringBatteryOptimizations(pack);
        if(!ignoring){
            promise.resolve(true);
            return;
        }
        promise.resolve(false);
    }

    /**
     * Already exempt apps are sent to the general battery optimization list, where the user can
     * reverse the choice; others get the per-package request dialog.
     */
    @ReactMethod
    public void enableBackgroundServicesDialogue(){
        Intent intent = new Intent();
        String pack = reactContext.getPackageName();
        PowerManager pm = (PowerManager) reactContext.getSystemService(Context.POWER_SERVICE);
        boolean ignoring = pm.isIgnoringBatteryOptimizations(pack);
        if(ignoring){
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        }
        else{
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + pack));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reactContext.startActivity(intent);
    }
    /**
     * Resolves whether the overlay permission needed by the floating window is currently granted.
     */
    @ReactMethod
    public void checkFloatWindowPermission(Promise promise){
        promise.resolve(PermissionUtils.checkPermission(reactContext));
    }
    /**
     * Asking needs an activity, so with none attached it resolves false without prompting.
     */
    @ReactMethod
    public void requestFloatWindowPermission(Promise promise){
        if(getCurrentActivity()!=null){
            PermissionUtils.requestPermission(getCurrentActivity(), new OnPermissionResult() {
                @Override
                public void permissionResult(boolean isOpen) {
                    promise.resolve(isOpen);
                }
            });
        }
        else{
            promise.resolve(false);
        }
    }
    /**
     * Builds the floating window from float_view on the UI thread using EasyFloat's BACKGROUND
     * show pattern, and the promise resolves with createdResult's isCreated flag. The remaining
     * callbacks are required by the interface and do nothing.
     */
    @ReactMethod
    public void createFloatWindow(Promise promise){
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EasyFloat
                        .with(reactContext)
                        .setLayout(R.layout.float_view)
                        .setShowPattern(ShowPattern.BACKGROUND)
                        .registerCallbacks(new OnFloatCallbacks() {
                            @Override
                            public void createdResult(boolean isCreated, @Nullable String msg, @Nullable View view) {
                                promise.resolve(isCreated);
                            }

                            @Override
                            public void show(@NonNull View view) {

                            }

                            @Override
                            public void hide(@NonNull View view) {

                            }

                            @Override
                            public void dismiss() {

                            }

                            @Override
                            public void touchEvent(@NonNull View view, @NonNull MotionEvent motionEvent) {

                            }

                            @Override
                            public void drag(@NonNull View view, @NonNull MotionEvent motionEvent) {

                            }

                            @Override
                            public void dragEnd(@NonNull View view) {

                            }
                        })
                        .show();
            }
        });
    }
    /**
     * Exceptions from dismiss are swallowed, so calling this when no floating window exists does
     * not surface an error to JavaScript.
     */
    @ReactMethod
    public void closeFloatWindow(){
        try{
            EasyFloat.dismiss();
        }
        catch (Exception e){
        }

    }
    /**
     * Each call makes a fresh player that releases itself on completion; if MediaPlayer.create
     * returns null, the resulting exception is caught and only logged.
     */
    @ReactMethod
    public void playNewMessageSound(){
        try {
            MediaPlayer player = MediaPlayer.create(reactContext, R.raw.new_msg);
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts MainActivity from the application context, which needs NEW_TASK, while CLEAR_TOP
     * removes activities above an existing instance. The promise resolves right after the start
     * request, not once the activity is visible.
     */
    @ReactMethod
    public void activeApp(Promise promise) {
        Log.i("ActiveApp","ready to open App");
        Intent launchIntent = new Intent(reactContext, MainActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        reactContext.startActivity(launchIntent);
        promise.resolve("open");
    }


    /**
     * Synchronous bridge method returning pixels. On API 30+ it reads the bottom navigation-bar
     * inset. Older versions compare real and usable display sizes, checking width first for a side
     * bar in landscape, so a real 1080x2400 screen with 1080x2280 usable returns 120.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public double getNavigationBarHeightSync() {
        Context context = getReactApplicationContext();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            android.graphics.Insets insets = windowManager.getCurrentWindowMetrics().getWindowInsets().getInsets(WindowInsets.Type.navigationBars());
            return insets.bottom;
        } else {
            Point appUsableSize = getAppUsableScreenSize(context);
            Point realScreenSize = getRealScreenSize(context);

            if (appUsableSize.x < realScreenSize.x) {
                return realScreenSize.x - appUsableSize.x;
            } else if (appUsableSize.y < realScreenSize.y) {
                return realScreenSize.y - appUsableSize.y;
            } else {
                return 0;
            }
        }
    }
    /**
     * getSize excludes areas taken by system decorations, so this is the size the app can draw in.
     */
    public Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * getRealSize includes system decorations, giving the full physical display size that the
     * usable size is compared against.
     */
    public Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    /**
     * Async form of getNavigationBarHeightSync for callers that prefer a promise.
     */
    @ReactMethod
    public void getNavigationBarHeight(Promise promise){
        promise.resolve(getNavigationBarHeightSync());
    }

    /**
     * Delays on the UI thread by timeout milliseconds and then invokes the callback with true; the
     * value is read as an int and widened to long.
     */
    @ReactMethod
    public void runAfter(ReadableMap jsData, Callback callback) {
        long delay = jsData.getInt("timeout");
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.invoke(true);
            }
        }, delay);
    }

    /**
     * Both branches report areNotificationsEnabled; API 26+ asks the platform manager directly and
     * older versions go through NotificationManagerCompat.
     */
    @ReactMethod
    public void hasNotificationPermission(Promise promise) {
        Context context = getReactApplicationContext();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            promise.resolve(manager.areNotificationsEnabled());
        }
        else{
            promise.resolve(NotificationManagerCompat.from(context).areNotificationsEnabled());
        }
    }

    /**
     * API 26+ only, where channels exist. The channel plays new_msg, vibrates 100 ms off, 200 on,
     * 100 off, 200 on, shows lights, shows badges and is visible on the lock screen. The platform
     * keeps a channel's sound and vibration once it is created, so later edits here reach new
     * installs only.
     */
    @ReactMethod
    public void createNotificationChannel() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            AudioAttributes attr = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
            // The sound URI is built from the package name and the raw resource id, which is the
            // form the channel needs to play a bundled file.
            Uri soundUri = Uri.parse("android.resource://" + getReactApplicationContext().getPackageName() + "/" + R.raw.new_msg);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "聊天消息通知", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setShowBadge(true);
            notificationChannel.setVibrationPattern(new long[]{100,200,100,200});
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationChannel.setSound(soundUri,attr);
            notificationChannel.enableLights(true);
            NotificationManager notificationManager=getReactApplicationContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Posts a notification whose tap opens MainActivity through an immutable PendingIntent. The id
     * comes from JavaScript, so reusing an id replaces the earlier notification instead of adding
     * another.
     */
    @ReactMethod
    public void showNotification(ReadableMap jsData){
        Context context = getReactApplicationContext();
        Intent activeApp = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activeApp, PendingIntent.FLAG_IMMUTABLE);
        Uri soundUri = Uri.parse("android.resource://" + getReactApplicationContext().getPackageName() + "/" + R.raw.new_msg);
        Notification notification = new NotificationCompat.Builder(context,"")
                .setChannelId(CHANNEL_ID)
                .setContentTitle(jsData.getString("title"))
                .setContentText(jsData.getString("content"))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.logo_yuanchat)
                .setAutoCancel(false)//设置点击后不取消
                .setContentIntent(pendingIntent)
                .setVibrate(new long[]{100,200,100,200})
                .setSound(soundUri)
                .build();
        NotificationManager notificationManager=getReactApplicationContext().getSystemService(NotificationManager.class);
        notificationManager.notify(jsData.getInt("id"), notification);
    }

    /**
     * Removes every notification this app has posted, whatever its id.
     */
    @ReactMethod
    public void removeAllNotifactions(){
        NotificationManager notificationManager=getReactApplicationContext().getSystemService(NotificationManager.class);
        notificationManager.cancelAll();
    }

    /**
     * Passes the badge count from JavaScript straight to the launcher badge library.
     */
    @ReactMethod
    public void setBadge(ReadableMap jsData){
        int badge = jsData.getInt("badge");
        ShortcutBadger.applyCount(getReactApplicationContext(), badge);
    }

    /**
     * Static so other native code can push events to JavaScript's DeviceEventEmitter without
     * holding a module instance; it depends on the constructor having set reactContext.
     */
    public static void sendEvent(String eventName, Object params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    /**
     * FLAG_SECURE blocks screenshots and screen recording of the window and hides it in the
     * recents preview. The activity is captured at call time and the change is posted to the main
     * thread, which owns the window.
     */
    @ReactMethod
    public void disableScreenShot(){
        Activity currentActivity = reactContext.getCurrentActivity();
        if (currentActivity != null) {
            if(mHandlerBlockScreenShot==null){
                mHandlerBlockScreenShot=new Handler(Looper.getMainLooper());
            }
            mHandlerBlockScreenShot.post(()->{
                currentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
            });
        }
    }

    /**
     * Clears FLAG_SECURE on the activity captured at call time, again posted through the shared
     * main-thread handler so it runs after any earlier queued disable.
     */
    @ReactMethod
    public void enableScreenShot(){
        Activity currentActivity = reactContext.getCurrentActivity();
        if (currentActivity != null) {
            if(mHandlerBlockScreenShot==null){
                mHandlerBlockScreenShot=new Handler(Looper.getMainLooper());
            }
            mHandlerBlockScreenShot.post(()->{
                currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            });
        }
    }
}
