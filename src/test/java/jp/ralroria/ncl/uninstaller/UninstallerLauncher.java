/*
 * Builds its screen entirely from UninstallerActivityTest's static helpers, in the same install,
 * start, load order those tests use.
 */
package jp.ralroria.ncl.uninstaller;

import static jp.ralroria.ncl.uninstaller.UninstallerActivityTest.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app under Robolectric on a device with a few apps, prints what the screen shows and saves
 * it as target/screen.png. Asserts nothing. Run it with mvn test -Dtest=UninstallerLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UninstallerLauncher {
    @Test
    public void start() throws IOException {
        // These print as Chess 46.9 KB (48,000 / 1024 = 46.875), Notes 900 B and Weather 2.4 MB
        // (2,500,000 / 1024² ≈ 2.38), in the list's name order.
        install("org.example.weather", "Weather", 2_500_000, 0);
        install("org.example.chess", "Chess", 48_000, 0);
        install("org.example.notes", "Notes", 900, 0);
        // Qualified because this class's own start() hides the statically imported one.
        UninstallerActivity activity = UninstallerActivityTest.start().get();
        load();
        System.out.println("[" + ((Button) activity.findViewById(R.id.uninstall_btn)).getText() + "]");
        for (String row : rows(activity)) {
            System.out.println(row);
        }
        View window = activity.getWindow().getDecorView();
        // The decor view has its size from setup(); NATIVE graphics mode is what makes draw() put
        // real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target/ must already exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
