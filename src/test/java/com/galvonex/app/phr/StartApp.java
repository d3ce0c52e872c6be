package com.galvonex.app.phr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * Starts the app as its launcher icon does, with Robolectric as the device: the stand-in server on
 * 127.0.0.1, the app pointed at it (phr.server), the launcher activity from the manifest, and every
 * screen it opens in turn. Prints the texts of the screen a user then sees and writes a picture of
 * it to target/start-screen.png. Not a test (it asserts nothing): run it with
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        System.setProperty("phr.server", server.url());
        System.out.println("stand-in server: " + server.url());

        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        String name = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = packages.getLaunchIntentForPackage(name);
        Activity screen = open(launch);
        Activity asked = null;
        // Opens each screen the current one starts, until none has started one for 5 s (the
        // splash screen waits for its AP token from the server before it moves on).
        for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 5000; ) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            // Answers a permission prompt (the splash screen asks for notifications) as a user who
            // allows it.
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            if (request != null && screen != asked) {
                asked = screen;
                System.out.println("allows " + String.join(", ", request.requestedPermissions));
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            // An intent without a component is the system's (the permission prompt), not a screen.
            if (next != null && next.getComponent() != null) {
                screen = open(next);
                quiet = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }

        System.out.println("screen: " + screen.getClass().getSimpleName());
        View window = screen.getWindow().getDecorView();
        printTexts(window);
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
        server.stop();
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("opens " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
