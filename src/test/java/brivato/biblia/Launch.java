/*
 * Resolves each launcher activity this package declares, expecting exactly two, and builds each
 * through Robolectric's full setup with a launcher intent. It checks that each activity reached
 * RESUMED and shows its first screen: the intro shows the first slide's texts, and the reader
 * shows Génesis 1 with three verses and both buttons. Each window is then drawn into a bitmap and
 * written as a PNG named after the activity class.
 */
package brivato.biblia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Starts the app in its host here: each launcher activity of the manifest, as a launcher would,
 * and saves a picture of its window under target/screens/. Run with mvn test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void startsEachLauncherActivity() throws Exception {
        // setPackage limits the query to this app's own launcher entries.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        assertEquals(2, entries.size());
        for (ResolveInfo entry : entries) {
            // The class is loaded by the name in the manifest entry, so it must match a class on
            // the test classpath.
            Class<? extends Activity> type = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
            Intent intent = new Intent(launcher).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            assertEquals(Lifecycle.State.RESUMED, ((AppCompatActivity) activity).getLifecycle().getCurrentState());
            if (activity instanceof IntroActivity) {
                assertEquals(activity.getString(R.string.permissions_subtitle), text(activity, R.id.subTitle));
                assertEquals(activity.getString(R.string.permissions_desc), text(activity, R.id.description));
            } else {
                assertEquals("Génesis 1", text(activity, R.id.readerTitle));
                // No extras are passed, so the reader falls back to book 1, chapter 1, which has
                // three verses in the shipped data.
                assertEquals(3, ((LinearLayout) activity.findViewById(R.id.verses)).getChildCount());
                assertTrue(activity.findViewById(R.id.chaptersButton).isShown());
                assertTrue(activity.findViewById(R.id.fontButton).isShown());
            }
            save(activity, type.getSimpleName());
        }
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // The isShown assertion catches a view that exists but is hidden.
        assertTrue(view.isShown());
        return view.getText().toString();
    }

    private static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view already has its window size after setup(), and the NATIVE graphics mode
        // makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The folder is created relative to the working directory. The result of mkdirs is
        // ignored, so an existing folder is fine.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
