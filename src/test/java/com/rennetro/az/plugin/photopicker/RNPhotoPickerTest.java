/*
 * Drives each method of the RNPhotoPicker module as JavaScript would, and checks what the device
 * records under Robolectric: toasts, window flags, started intents, notifications, broadcasts,
 * overlay views and the picker's callbacks. setUp builds a resumed FragmentActivity, makes it the
 * current activity of a BridgeReactContext through onHostResume, and takes the module from
 * RNPhotoPickerPackage, so every test starts with a foreground activity. Each call to the shared
 * Callback lands in answers, and answer() reads the first argument of the latest one; Promise
 * results go to a Mockito mock and are checked with verify. Work the module posts to the main
 * looper runs when idle() advances the looper's clock, and await() repeats that while polling for
 * work finished on other threads.
 */
package com.rennetro.az.plugin.photopicker;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JSInstance;
import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ModuleHolder;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.rennetro.az.MainActivity;
import com.rennetro.az.R;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;
import com.umeng.umcrash.UMCrashCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Plays the React Native bridge around the module that RNPhotoPickerPackage makes; Robolectric plays the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RNPhotoPickerTest.ShadowArguments.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RNPhotoPickerTest {

    /** React Native's Java maps answer for the native ones, which cannot run on the JVM. */
    @Implements(Arguments.class)
    public static class ShadowArguments {
        /**
         * Replaces Arguments.createMap for the whole run, so every map the module builds is a
         * JavaOnlyMap the assertions can read with getString, getInt and hasKey.
         */
        @Implementation
        public static WritableMap createMap() {
            return new JavaOnlyMap();
        }

        /**
         * The picker's result list arrives as one of these, which pick() casts to JavaOnlyArray.
         */
        @Implementation
        public static WritableArray createArray() {
            return new JavaOnlyArray();
        }
    }

    /** PictureSelector's own fragment, which gets the crop's result. */
    public static class PickerFragment extends Fragment {
        Intent cropResult;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Request code 69 is the one the avatar test passes to onStartCrop. Any other code or
            // a cancelled crop stores null, so await in that test fails after its time limit
            // instead of passing on a wrong result.
            cropResult = requestCode == 69 && resultCode == Activity.RESULT_OK ? data : null;
        }
    }

    private Application app;
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private BridgeReactContext context;
    private RNPhotoPicker module;
    /**
     * Keeps every call to callback in order, each as its argument array; the Promise below is a
     * mock, so its answers are checked with verify.
     */
    private final List<Object[]> answers = new ArrayList<>();
    private final Callback callback = answers::add;
    private final Promise promise = mock(Promise.class);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        context = new BridgeReactContext(app);
        // Makes this activity the context's current one; the window, navigation-bar,
        // overlay-permission and picker tests all act on it, and one test later drops it with
        // onHostDestroy.
        context.onHostResume(activity);
        // Goes through the package as the host does; get(0) because the package returns a
        // one-element list.
        module = (RNPhotoPicker) new RNPhotoPickerPackage().createNativeModules(context).get(0);
        assertEquals("RNPhotoPicker", module.getName());
    }

    /**
     * Takes alternating keys and values, e.g. js("timeout", 1500) gives a map with timeout 1500.
     */
    private static JavaOnlyMap js(Object... keysAndValues) {
        return JavaOnlyMap.of(keysAndValues);
    }

    /**
     * Fails with IndexOutOfBoundsException while no answer has come, which is why the asynchronous
     * tests await a non-empty list first.
     */
    private Object answer() {
        return answers.get(answers.size() - 1)[0];
    }

    /**
     * Advances the main looper's clock by millis and runs every task due by then, delayed ones
     * included.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for work that other threads finish, running the main looper meanwhile. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep plus 10 ms of looper time, so about 5 s of wall
        // clock before the final assert fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Writes a fully transparent PNG of the given size into the cache dir; the picker tests feed
     * these in as picked images, frames and faces.
     */
    private File image(String name, int width, int height) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * inJustDecodeBounds reads only the size and MIME type from the file header, without
     * allocating pixels.
     */
    private static BitmapFactory.Options bounds(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        return bounds;
    }

    @Test
    public void umengPreInitKeepsKeyAndCrashReportCarriesUid() throws Exception {
        // The key is read back from UMConfigure's static field.
        module.initUmeng(js("key", "app-key"));
        assertEquals("app-key", UMConfigure.sAppkey);
        module.setUserId(js("uid", "u1"));
        module.setUserId(js("uid", "u2"));
        // The crash callback is a private static field of UMCrash, so reflection reads it; getting
        // u2 shows that a later setUserId replaces the earlier uid.
        Field crashCallback = UMCrash.class.getDeclaredField("mUMCrashCallback");
        crashCallback.setAccessible(true);
        assertEquals("u2", ((UMCrashCallback) crashCallback.get(null)).onCallback());
        module.getOAID(promise);
        // timeout waits up to 5 s, so the OAID may be resolved after getOAID returns.
        verify(promise, timeout(5000)).resolve(any());
    }

    @Test
    public void riskTokenNeedsInitThenAgreeUmengAnswersOnce() throws Exception {
        // Before initUmeng and agreeUmeng the token call still answers, but with a code other than
        // 200 and an empty token.
        module.getNetMobsecToken(callback);
        await(() -> !answers.isEmpty());
        assertNotEquals(200, ((ReadableMap) answer()).getInt("code"));
        assertEquals("", ((ReadableMap) answer()).getString("token"));

        module.initUmeng(js("key", "app-key"));
        module.agreeUmeng(js("key", "app-key", "productNum", "YD0001"), callback);
        // The first agree reports the init details, including an HTProtectInit string that carries
        // the productNum.
        ReadableMap first = (ReadableMap) answer();
        assertEquals("yuanchat_baidu", first.getString("channel_name"));
        assertTrue(first.getString("HTProtectInit").contains("YD0001"));
        // The second agree returns a map without HTProtectInit, so that detail is not reported
        // again.
        module.agreeUmeng(js("key", "app-key", "productNum", "YD0001"), callback);
        ReadableMap later = (ReadableMap) answer();
        assertEquals("YOUR_QUICKPASS_ID", later.getString("quickpass_id"));
        assertFalse(later.hasKey("HTProtectInit"));

        // Cleared so await waits for the new answer and not the one already stored.
        answers.clear();
        module.getNetMobsecToken(callback);
        await(() -> !answers.isEmpty());
        assertEquals(200, ((ReadableMap) answer()).getInt("code"));
        assertFalse(((ReadableMap) answer()).getString("token").isEmpty());
    }

    private Toast showToast(Object... keysAndValues) {
        module.showToast(js(keysAndValues));
        // Runs the toast the module posts to the main looper, after which ShadowToast holds it.
        idle(0);
        return ShadowToast.getLatestToast();
    }

    @Test
    public void toastThemesAndPositionThatStays() {
        // position top maps to Gravity.TOP, and duration passes through as the Toast constant.
        Toast plain = showToast("message", "plain", "duration", Toast.LENGTH_LONG, "position", "top");
        assertEquals("plain", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, plain.getDuration());
        assertEquals(Gravity.TOP, plain.getGravity());
        String[] themes = {"success", "info", "warn", "error"};
        int[] colours = new int[themes.length];
        // Each themed toast is a custom view with the text in android:id/message and the theme's
        // colour as the view's background.
        for (int i = 0; i < themes.length; i++) {
            View view = showToast("message", themes[i], "duration", Toast.LENGTH_SHORT, "theme", themes[i]).getView();
            assertEquals(themes[i], ((TextView) view.findViewById(android.R.id.message)).getText().toString());
            colours[i] = ((ColorDrawable) view.getBackground()).getColor();
        }
        // success, info, warn and error give these four colours, in that order.
        assertArrayEquals(new int[]{0xFF2E7D32, 0xFF1565C0, 0xFFF9A825, 0xFFC62828}, colours);
        // The themed toasts named no position, yet the latest is still at TOP: a position holds
        // for later toasts until another is given.
        assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
        // duration 0 equals Toast.LENGTH_SHORT.
        assertEquals(Gravity.CENTER, showToast("message", "m", "duration", 0, "position", "center").getGravity());
        assertEquals(Gravity.BOTTOM, showToast("message", "m", "duration", 0, "position", "bottom").getGravity());
    }

    private int windowFlags(int flag) {
        // Lets posted flag changes run first; the result is the bits of flag that are set, 0 when
        // clear.
        idle(0);
        return activity.getWindow().getAttributes().flags & flag;
    }

    @Test
    public void keepScreenOnAndScreenshots() {
        // Each pair sets and then clears one window flag on the current activity.
        module.activate();
        assertNotEquals(0, windowFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        module.deactivate();
        assertEquals(0, windowFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        module.disableScreenShot();
        assertNotEquals(0, windowFlags(WindowManager.LayoutParams.FLAG_SECURE));
        module.enableScreenShot();
        assertEquals(0, windowFlags(WindowManager.LayoutParams.FLAG_SECURE));
    }

    @Test
    public void navigationBar() {
        View decor = activity.getWindow().getDecorView();
        // Hiding must set both bits; the mask ignores any other visibility bits the decor view
        // carries.
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        module.hideNavigationBar(promise);
        idle(0);
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
        verify(promise).resolve(true);
        module.showNavigationBar(promise);
        idle(0);
        // Showing resets visibility to exactly SYSTEM_UI_FLAG_VISIBLE, which is 0, so every bit is
        // cleared, not only the two set above.
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());
        verify(promise, times(2)).resolve(true);
        // The promise form must resolve with the same number the synchronous form returns.
        module.getNavigationBarHeight(promise);
        verify(promise).resolve(module.getNavigationBarHeightSync());
        // JavaModuleWrapper lists the methods as the bridge registers them;
        // getNavigationBarHeightSync must be of type sync, so JavaScript gets its value as a
        // direct return value.
        for (JavaModuleWrapper.MethodDescriptor method : new JavaModuleWrapper(mock(JSInstance.class), new ModuleHolder(module)).getMethodDescriptors()) {
            if (method.getName().equals("getNavigationBarHeightSync")) {
                assertEquals("sync", method.getType());
            }
        }

        // Below API 30 a bar on the side takes width, not height.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setWidth(1800);
        display.setRealWidth(1920);
        display.setHeight(1080);
        display.setRealHeight(1080);
        // Worked case: real width 1920 minus usable width 1800 leaves 120, while both heights are
        // 1080 and differ by 0, so 120 shows the side bar's width is used; delta 0 demands an
        // exact match.
        assertEquals(120, module.getNavigationBarHeightSync(), 0);
    }

    @Test
    public void shutdownAppKillsItsProcess() {
        module.shutdownApp();
        // Robolectric records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void batteryOptimisationExemptOrNot() {
        PowerManager power = app.getSystemService(PowerManager.class);
        // Not exempt from battery optimisation: the check resolves true, and both dialogue methods
        // then ask the system to exempt this package.
        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        module.isBatteryOptimizationEnabled(promise);
        verify(promise).resolve(true);
        module.enableBackgroundServicesDialogue();
        module.openBatteryModal();
        // Two intents, one from each call; assertEquals on getFlags compares all bits, so each
        // must carry exactly FLAG_ACTIVITY_NEW_TASK.
        for (int i = 0; i < 2; i++) {
            Intent request = shadowOf(app).getNextStartedActivity();
            assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
            assertEquals("package:" + app.getPackageName(), request.getDataString());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, request.getFlags());
        }

        // Once exempt, the check resolves false and the dialogue opens the general optimisation
        // list, with no package URI.
        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        module.isBatteryOptimizationEnabled(promise);
        verify(promise).resolve(false);
        module.enableBackgroundServicesDialogue();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, list.getAction());
        assertNull(list.getData());
    }

    @Test
    public void floatWindowPermissionWithAndWithoutActivity() {
        // Without overlay permission the check resolves false and the request opens the system
        // screen from the current activity.
        ShadowSettings.setCanDrawOverlays(false);
        module.checkFloatWindowPermission(promise);
        verify(promise).resolve(false);
        module.requestFloatWindowPermission(promise);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The request's promise is answered only when an activity resumes, with the permission as
        // it then stands, so the test grants it before pausing and resuming.
        controller.pause().resume();
        verify(promise).resolve(true);

        // With no current activity the request resolves false at once.
        context.onHostDestroy();
        Promise noActivity = mock(Promise.class);
        module.requestFloatWindowPermission(noActivity);
        verify(noActivity).resolve(false);
    }

    @Test
    public void floatWindowShowsOnlyInBackground() {
        module.createFloatWindow(promise);
        idle(0);
        verify(promise).resolve(true);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        // The float window is the latest view added to the window manager.
        View floatView = windows.getViews().get(windows.getViews().size() - 1);
        assertEquals(0xFF1565C0, ((ColorDrawable) floatView.getBackground()).getColor());
        // Hidden while the activity is in the foreground; stopping it sends the app to the
        // background and the window shows.
        assertEquals(View.GONE, floatView.getVisibility());
        controller.pause().stop();
        assertEquals(View.VISIBLE, floatView.getVisibility());
        module.closeFloatWindow();
        assertFalse(windows.getViews().contains(floatView));
        // A second close with no window open must not throw.
        module.closeFloatWindow();
    }

    @Test
    public void newMessageSoundStarts() {
        AtomicReference<ShadowMediaPlayer> player = new AtomicReference<>();
        // Robolectric's player needs MediaInfo for its data source to prepare; this gives default
        // info for any source, and the create listener keeps the shadow of the player the module
        // builds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(shadow));
        module.playNewMessageSound();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.get().getState());
    }

    @Test
    public void activeAppBringsMainActivityForward() {
        module.activeApp(promise);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // CLEAR_TOP brings an existing MainActivity forward instead of stacking a new one, and
        // NEW_TASK allows a start from a non-activity context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
        verify(promise).resolve("open");
    }

    @Test
    public void runAfterAnswersOnUiThreadAfterTimeout() {
        // Traced: after 1499 ms nothing has answered, and the 1 ms that reaches 1500 delivers
        // true, so the delay is exactly timeout milliseconds on the main looper.
        module.runAfter(js("timeout", 1500), callback);
        idle(1499);
        assertTrue(answers.isEmpty());
        idle(1);
        assertEquals(true, answer());
    }

    @Test
    public void notificationsOpenMainActivity() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // With notifications disabled for the app, the permission check resolves false.
        shadowOf(notifications).setNotificationsEnabled(false);
        module.hasNotificationPermission(promise);
        verify(promise).resolve(false);

        // Registers the channel that showNotification then posts to.
        module.createNotificationChannel();
        assertNotNull(notifications.getNotificationChannel("chat_message_notification"));
        // id becomes the notification's id, 7, under which the posted notification is looked up.
        module.showNotification(js("title", "Ann", "content", "hi", "id", 7));
        Notification posted = shadowOf(notifications).getNotification(7);
        assertEquals("chat_message_notification", posted.getChannelId());
        assertEquals(R.drawable.logo_yuanchat, posted.getSmallIcon().getResId());
        assertEquals("Ann", posted.extras.getString(Notification.EXTRA_TITLE));
        // The content intent is a PendingIntent; its saved intent shows that a tap opens
        // MainActivity.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        module.removeAllNotifactions();
        // Every posted notification is cancelled.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void badgeReachesLauncher() {
        // Makes both the home intent and the BADGE_COUNT_UPDATE intent resolve to a fake launcher,
        // so setBadge finds a target; the count arrives in the badge_count extra.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "org.example.launcher";
        launcher.activityInfo.name = "org.example.launcher.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        module.setBadge(js("badge", 5));
        assertEquals(5, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("badge_count", -1));
    }

    @Test
    public void sendEventEmitsToJavaScript() {
        // Deep stubs return mocks for any call on the instance, and getJSModule is pinned to
        // emitter so the event can be caught.
        CatalystInstance catalyst = mock(CatalystInstance.class, RETURNS_DEEP_STUBS);
        RCTDeviceEventEmitter emitter = mock(RCTDeviceEventEmitter.class);
        doReturn(emitter).when(catalyst).getJSModule(RCTDeviceEventEmitter.class);
        context.initializeWithInstance(catalyst);
        // Gives React Native's feature flags their test defaults before the emit.
        ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
        // sendEvent is static, so it reaches this context through state the module keeps, not
        // through an instance passed in.
        RNPhotoPicker.sendEvent("newMessage", "hello");
        verify(emitter).emit("newMessage", "hello");
    }

    @Test
    public void cameraXConfigLogsErrorsOnly() {
        // The CameraX config logs only errors and carries a camera factory provider.
        assertEquals(Log.ERROR, module.getCameraXConfig().getMinimumLoggingLevel());
        assertNotNull(module.getCameraXConfig().getCameraFactoryProvider(null));
    }

    /** Opens the picker as JavaScript does; returns what PictureSelector was handed. */
    private SelectorConfig openPicker(Object... keysAndValues) {
        // Advances the clock a full second before each open, so each open in one test starts a
        // second after the last.
        idle(1000);
        module.openPicker(js(keysAndValues), callback);
        // PictureSelector opens in its own activity, started from the current activity.
        assertEquals("com.luck.picture.lib.basic.PictureSelectorSupporterActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Reads the config the latest openPicker left in PictureSelector's shared providers.
        return SelectorProviders.getInstance().getSelectorConfig();
    }

    /**
     * Plays PictureSelector finishing with one item; the module answers with an array, and this
     * returns its first map.
     */
    private ReadableMap pick(SelectorConfig config, LocalMedia media) {
        config.onResultCallListener.onResult(new ArrayList<>(List.of(media)));
        return ((JavaOnlyArray) answer()).getMap(0);
    }

    @Test
    public void pickerForImagesVideosAvatarAndCancel() throws Exception {
        PickerFragment fragment = new PickerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "picker").commitNow();

        // picker_type 1 without avatar is multi-image selection; max becomes maxSelectNum.
        SelectorConfig images = openPicker("picker_type", 1, "max", 9, "maxFileSize", 2048, "is_avatar", false);
        assertEquals(9, images.maxSelectNum);
        assertSame(GlideEngine.createGlideEngine(), images.imageEngine);
        ImageView view = new ImageView(activity);
        // The 8 by 6 layout gives Glide a target size, and await waits while Glide loads off the
        // main thread before setting the drawable.
        view.setLayoutParams(new ViewGroup.LayoutParams(8, 6));
        images.imageEngine.loadImage(activity, image("shown.png", 8, 6).getPath(), view);
        await(() -> view.getDrawable() != null);
        // Camera requests from the picker start CameraX's PictureCameraActivity for a result.
        images.onCameraInterceptListener.openCamera(fragment, 1, 909);
        assertEquals("com.luck.lib.camerax.PictureCameraActivity",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        File picked = image("picked.png", 4, 4);
        AtomicReference<String> copy = new AtomicReference<>();
        // The uri-to-file engine copies the picked file into the sandbox; comparing bytes proves
        // an exact copy.
        images.uriToFileTransformEngine.onUriToFileAsyncTransform(app, picked.getPath(), "image/png",
                (source, sandbox) -> copy.set(sandbox));
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(copy.get()).toPath()));
        LocalMedia image = new LocalMedia();
        image.setPath(picked.getPath());
        image.setSandboxPath(copy.get());
        image.setSize(picked.length());
        ReadableMap imageAnswer = pick(images, image);
        // The answer's path is the sandbox copy, not the original; size comes back as a double,
        // and images carry no cover key.
        assertEquals(copy.get(), imageAnswer.getString("path"));
        assertEquals(picked.length(), imageAnswer.getDouble("size"), 0);
        assertFalse(imageAnswer.hasKey("cover"));

        SelectorConfig videos = openPicker("picker_type", 2, "max", 1, "is_avatar", false);
        AtomicReference<String> cover = new AtomicReference<>();
        // picker_type 2 is video; the thumbnail listener writes a JPEG frame into a Thumbnail
        // folder and reports its path, here from a PNG given as the video source.
        videos.onVideoThumbnailEventListener.onVideoThumbnail(app, image("frame.png", 100, 50).getPath(),
                (video, coverPath) -> cover.set(coverPath));
        await(() -> cover.get() != null);
        assertEquals("Thumbnail", new File(cover.get()).getParentFile().getName());
        assertEquals("image/jpeg", bounds(new File(cover.get())).outMimeType);
        LocalMedia video = new LocalMedia();
        video.setVideoThumbnailPath(cover.get());
        video.setDuration(3000);
        ReadableMap videoAnswer = pick(videos, video);
        // Video answers carry the cover path and the duration, 3000.
        assertEquals(cover.get(), videoAnswer.getString("cover"));
        assertEquals(3000, videoAnswer.getDouble("duration"), 0);

        SelectorConfig avatar = openPicker("picker_type", 1, "max", 1, "is_avatar", true);
        File cropped = new File(app.getCacheDir(), "cropped.jpg");
        // Cropping a 30 by 20 face gives 20 by 20, so the avatar crop is square at the shorter
        // side.
        avatar.cropFileEngine.onStartCrop(fragment, Uri.fromFile(image("face.png", 30, 20)), Uri.fromFile(cropped),
                new ArrayList<>(), 69);
        await(() -> fragment.cropResult != null);
        assertEquals(Uri.fromFile(cropped), fragment.cropResult.getParcelableExtra("output"));
        assertEquals(20, bounds(cropped).outWidth);
        assertEquals(20, bounds(cropped).outHeight);
        LocalMedia face = new LocalMedia();
        face.setPath("/pictures/face.png");
        face.setCutPath(cropped.getPath());
        // For an avatar the answer's path is the cropped file, not the original path.
        assertEquals(cropped.getPath(), pick(avatar, face).getString("path"));

        openPicker("picker_type", 1, "max", 1, "is_avatar", false).onResultCallListener.onCancel();
        // Cancelling answers the callback with the string cancel.
        assertEquals("cancel", answer());
    }
}
