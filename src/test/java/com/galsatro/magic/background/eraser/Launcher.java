package com.galsatro.magic.background.eraser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: plays the device's part around the app under Robolectric.
 * mvn test -Dtest=Launcher -Dimage=picture.jpg
 * mounts external storage, starts Main as the home screen does, answers the chooser with the picture,
 * starts each activity the app asks for with window focus, runs background tasks to their end and
 * writes a PNG of each screen under target/screens/. It ends on the crop screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * One paused executor is shared by every AsyncTask, so tasks run only when settle drains them.
     */
    static final PausedExecutorService background = new PausedExecutorService();

    /** storage mounted and Main started from the home screen */
    static Main launch() {
        // Storage must be mounted before Main starts, or Main toasts and finishes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(background);
        Main main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        settle();
        return main;
    }

    /** the chooser that Main opened answered with the picture, as the system picker does */
    static activity_crop pick(Main main, File picture) {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Answers the chooser as the system picker does, with a file URI.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return Launcher.<activity_crop>started(main).get();
    }

    /** the activity that `from` asked for, started with window focus, through its controller */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class named by the intent is loaded reflectively; if it is absent, the test
            // fails with IllegalStateException.
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
            controller.windowFocusChanged(true);
            settle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** background tasks, their results on the main thread and running animations, to their end */
    static void settle() {
        // Idling the looper can queue background tasks, and their results queue more looper work.
        // The loop stops only when a round runs no background task.
        do {
            // One second of idle time lets running animations finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } while (background.runAll() > 0);
    }

    static void screen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out: createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }

    @Test
    public void start() throws Exception {
        // The empty default makes a missing -Dimage fail the isFile check with a clear message.
        File picture = new File(System.getProperty("image", ""));
        if (!picture.isFile()) {
            throw new IllegalArgumentException("give a picture file: -Dimage=<path>");
        }
        Main main = launch();
        screen(main, "1-main");
        activity_crop crop = pick(main, picture.getAbsoluteFile());
        screen(crop, "2-crop");
    }
}
