/*
 * Starts the server through App.server() and opens the login screen. If the "email" and "senha"
 * properties are set, it logs in and waits for the outcome. It then draws the screen it reached
 * into a bitmap, saves it as a PNG under target/screens named after the activity class, and prints
 * the path along with any toast.
 */
package br.si.autorod;

import static br.si.autorod.App.click;
import static br.si.autorod.App.type;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import br.si.autorod.activities.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the server stand-in and the app from its launcher, logs in
 * when -Demail and -Dsenha are given, and leaves a screenshot of the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        App.server();
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String email = System.getProperty("email");
        // With no "email" property the login is skipped and the login screen itself is captured.
        if (email != null) {
            type(screen, R.id.editTextEmail, email);
            type(screen, R.id.editTextPassword, System.getProperty("senha", ""));
            click(screen, R.id.LoginButton);
            LoginActivity login = (LoginActivity) screen;
            // Waits until the login screen is finishing, which means it succeeded, or a toast
            // appears, which means it was refused.
            App.waitFor(() -> login.isFinishing() || App.toast() != null);
            // Only a finishing login hands over to the next screen; after a refusal the login
            // screen is captured along with its message.
            if (login.isFinishing()) screen = App.next();
        }
        View root = screen.getWindow().getDecorView();
        // Native graphics mode makes draw produce real pixels; the bitmap takes the size of the
        // laid-out decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + screen.getClass().getSimpleName() + ".png");
        // Creates target/screens when it is missing, so the first run can write the file.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + screen.getClass().getSimpleName() + " saved to " + png.getAbsolutePath()
                + (App.toast() != null ? " (message: " + App.toast() + ")" : ""));
    }
}
