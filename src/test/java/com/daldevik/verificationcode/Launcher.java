/*
 * Runs the main activity through its full setup under Robolectric, reads the code from the
 * TextViews in the digit row and prints it with the validity text. It then renders the window's
 * decor view into a bitmap and writes it out as a PNG. Native graphics mode is what makes the draw
 * call produce real pixels.
 */
package com.daldevik.verificationcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, its host here: `mvn -q test -Dtest=Launcher`. Prints the code and
 * the validity text the screen shows and saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher
{
    @Test
    public void start() throws IOException
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout row = activity.findViewById(R.id.ly_pwd_content);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++)
        {
            code.append(((TextView) row.getChildAt(i)).getText());
        }
        System.out.println("Code: " + code);
        System.out.println(((TextView) activity.findViewById(R.id.tv_default_show_view)).getText());

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream throws;
        // try-with-resources closes the stream even if compress fails. PNG is lossless, so the
        // quality value 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screen.png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
