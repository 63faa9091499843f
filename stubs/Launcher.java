/*
 * Ends the session in a way a phone does not: when the current activity finishes with no new
 * intent waiting, the loop destroys it and stops instead of returning to a home screen. That last
 * activity is the one reported.
 */
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanraren.emu.helpers.VideoHelper;
import com.lanraren.emu.video.SurfaceVideoView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import host.AndroidRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * STAND-IN for the phone's launcher and screen: Robolectric hosts the app and has no home screen.
 *
 * Robolectric brings up the application (its manifest providers before Application.onCreate); this
 * class then starts the manifest's MAIN/LAUNCHER activity, keeps the main looper running in step
 * with the clock, starts each activity the app asks for, and after the given seconds prints the
 * activity it ends on with the texts on screen and the toasts shown, and writes target/screen.png.
 * As the phone's compositor it draws what the app handed a SurfaceVideoView under the window.
 *
 * Run: mvn test-compile exec:exec@start [-Dlaunch.seconds=N]. It is not one of the tests.
 */
@RunWith(AndroidRunner.class)
public class Launcher {

    private static long seconds = 40;

    public static void main(String[] args) {
        if (args.length > 0) {
            seconds = Long.parseLong(args[0]);
        }
        Result result = new JUnitCore().run(Launcher.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // Only the first activity the query returns is started, whereas a phone's home screen
        // would list an icon for each.
        main.setClassName(app, found.get(0).activityInfo.name);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityController<?> current = start(null, main);

        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // Robolectric's main looper advances only when idled. Each pass therefore moves it 10
            // ms after a 10 ms real sleep, keeping it close to the wall clock as a phone's looper
            // would be.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                current = start(current, next);
            } else if (current.get().isFinishing()) {
                current.pause().stop().destroy();
                System.out.println("[launcher] the app finished " + current.get().getClass().getName());
                break;
            }
        }

        Activity activity = current.get();
        System.out.println("[launcher] activity: " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        for (Toast toast : shadowOf(app).getShownToasts()) {
            Object text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            System.out.println("[launcher] toast: " + text);
        }
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screenshot(decor).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[launcher] screenshot: " + png.getAbsolutePath());
    }

    /** Starts the activity an intent names, as Android does: the old one pauses, the new one shows. */
    private static ActivityController<?> start(ActivityController<?> current, Intent intent) throws Exception {
        System.out.println("[launcher] start " + intent.getComponent().getClassName());
        if (current != null) {
            current.pause();
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<?> next = Robolectric.buildActivity(cls, intent).setup();
        if (current != null) {
            current.stop();
            if (current.get().isFinishing()) {
                current.destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[launcher] text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The window over the video surface over the window background. */
    private static Bitmap screenshot(View decor) {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = decor.getBackground();
        decor.setBackground(null);
        decor.draw(canvas);
        decor.setBackground(background);
        Paint under = new Paint();
        under.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        drawSurfaces(decor, canvas, under);
        canvas.drawColor(Color.BLACK, PorterDuff.Mode.DST_OVER);
        return bitmap;
    }

    private static void drawSurfaces(View view, Canvas canvas, Paint paint) {
        if (view instanceof SurfaceVideoView && ((SurfaceVideoView) view).frameBuffer != null) {
            int w = VideoHelper.INSTANCE.getVideoWidth();
            int h = VideoHelper.INSTANCE.getVideoHeight();
            Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            ((SurfaceVideoView) view).frameBuffer.rewind();
            frame.copyPixelsFromBuffer(((SurfaceVideoView) view).frameBuffer);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            int dw = Math.min(view.getWidth(), view.getHeight() * w / h);
            int dh = dw * h / w;
            int left = at[0] + (view.getWidth() - dw) / 2;
            int top = at[1] + (view.getHeight() - dh) / 2;
            canvas.drawBitmap(frame, null, new Rect(left, top, left + dw, top + dh), paint);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                drawSurfaces(((ViewGroup) view).getChildAt(i), canvas, paint);
            }
        }
    }
}
