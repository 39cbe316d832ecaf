package jp.teldenia.android.namidensetsu;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;

/**
 * Not a test: does the host's part for a person to look at the app. It starts MainActivity with the
 * real NamidensetsuApplication, runs the main looper until the splash has ended (or launcher.waitMs
 * passed) and writes a PNG of the window. Its name matches none of surefire's includes; run it with
 * stubs/run-with-stub.sh -B test -Dtest=Launcher [-Dlauncher.out=target/screens/start.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void launch() throws Exception {
        RuntimeEnvironment.setQualifiers(System.getProperty("launcher.qualifiers", "w411dp-h891dp-xhdpi"));
        long waitMs = Long.getLong("launcher.waitMs", 60000);
        long settleMs = Long.getLong("launcher.settleMs", 3000);
        File out = new File(System.getProperty("launcher.out", "target/screens/start.png"));
        AppHost.createProviders();
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            long end = System.currentTimeMillis() + waitMs;
            long settled = Long.MAX_VALUE;
            while (System.currentTimeMillis() < Math.min(end, settled)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
                if (settled == Long.MAX_VALUE
                        && TransitionManager.getInstance().getNowScreen() == TransitionManager.SCREEN.MAIN_SCREEN) {
                    settled = System.currentTimeMillis() + settleMs;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            View decor = c.get().getWindow().getDecorView();
            Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            decor.draw(canvas);
            // dialogs are windows of their own: drawn on top, centred, as the window manager shows them
            for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()) {
                    View d = ((DialogFragment) f).getDialog().getWindow().getDecorView();
                    canvas.drawColor(0x99000000);
                    canvas.save();
                    canvas.translate((bmp.getWidth() - d.getWidth()) / 2f, (bmp.getHeight() - d.getHeight()) / 2f);
                    d.draw(canvas);
                    canvas.restore();
                }
            }
            out.getAbsoluteFile().getParentFile().mkdirs();
            try (OutputStream o = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("LAUNCHER: " + TransitionManager.getInstance().getNowScreen() + " "
                    + TransitionManager.getInstance().getNowScene() + ", screenshot " + out.getAbsolutePath());
        }
    }
}
