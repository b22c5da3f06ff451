package com.talvezo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, which stands in for the Android host, with the printer and
 * ASU stand-ins: opens LoginPage_, adds a profile for the ASU stand-in through the login menu
 * (next to the Demo profile), and writes a screenshot of the login screen to the file named by -Dscreenshot
 * (target/login.png by default).
 * Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppFlow app = new AppFlow();
        System.out.println("ASU stand-in: " + app.asu.url());
        app.createProfile("ASU stand-in", app.asu.url());
        Spinner profiles = (Spinner) app.login.findViewById(R.id.loginPageServerListSpinner);
        Ui.waitFor("the profile", () -> profiles.getAdapter().getCount() == 2);
        File file = new File(System.getProperty("screenshot", "target/login.png"));
        screenshot(app.login, file);
        System.out.println("Screenshot of the login screen: " + file.getAbsolutePath());
        app.stop();
    }

    static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
