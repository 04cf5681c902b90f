package com.alnovan.assistant;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alnovan.assistant.View.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import assistanceservice.AssistanceService;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (mvn test -Dtest=StartApp), not one of the tests: with the assistance
 * service stand-in running, MainActivity starts as the launcher starts it, and a picture of the
 * screen it shows is saved under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before launch so that start-up sends reach it, and stopped in finally so the
        // port is freed on failure too.
        AssistanceService service = new AssistanceService(App.serviceUrl());
        try {
            MainActivity activity = App.launch().get();
            View screen = activity.getWindow().getDecorView();
            // createBitmap throws on a zero size, so this relies on the launch having laid out the
            // window.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File file = new File("target/screen.png").getAbsoluteFile();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("The app's screen: " + file);
        } finally {
            service.stop();
        }
    }
}
