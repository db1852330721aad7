/*
 * Launches MainActivity as a new install, waits until any loader is gone, renders the decor view
 * into an ARGB bitmap saved as PNG, then walks the visible view tree and prints each non-empty
 * text.
 */
package com.zenlenor.mostaza;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlenor.mostaza.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start (not one of the tests): launches MainActivity as a fresh install would, against the backend
 * stand-in, then saves the screen it shows to target/start-screen.png and prints the texts on it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = launch(null);
        View root = activity.getWindow().getDecorView();
        // The wait also ends when the layout has no loader view at all, since findViewById then
        // gives null.
        waitFor("the first screen's data", () -> activity.findViewById(R.id.loader) == null
                || !activity.findViewById(R.id.loader).isShown());
        // The bitmap takes the decor view's laid-out size; drawing the view onto its canvas fills
        // it.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + current(activity).getClass().getSimpleName() + " (target/start-screen.png)");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden view's whole subtree is skipped, so only texts on screen are printed.
        if (!view.isShown()) {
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
