/*
 * Starts MainActivty under Robolectric with location permission granted and the device placed at
 * CENTRE_LAT/CENTRE_LON. It waits until the map holds more than one marker, draws the whole window
 * into a bitmap saved as PNG, and then walks the view tree to print every visible non-empty text.
 * The JUnit method is only a way to run it, and nothing here asserts.
 */
package com.sybevex.usersinglebike;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.sybevex.usersinglebike.activity.MainActivty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start command (see README): the backend stand-in, then the launcher activity under Robolectric with a device fix at
 * the seeded bikes; writes target/start-screen.png and prints the screen's texts. Not a test: surefire runs it only when
 * named with -Dtest=StartMain.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class StartMain extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Printing the base URL shows which server the screen's requests go to during this run.
        System.out.println("Backend stand-in at " + server.baseUrl());
        grantLocationAndFix(CENTRE_LAT, CENTRE_LON);
        final MainActivty main = Robolectric.buildActivity(MainActivty.class).setup().get();
        final MapView map = (MapView) main.findViewById(R.id.map);
        // the device's own marker, then one marker per bike near it
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check is "> 1" rather than "> 0" so that the wait does not end when only the
                // first marker is on the map.
                return map.getMap().getMapScreenMarkers().size() > 1;
            }
        });
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and the @Config qualifiers set that
        // size: 360x640 dp at xhdpi (2x) gives 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels need the NATIVE graphics mode set on the class; otherwise the PNG would not
        // show the drawn screen.
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // a target directory is not there.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to " + png.getAbsolutePath());
        System.out.println("Texts on the screen:");
        printTexts(root);
    }

    /**
     * Walks the tree depth-first: a parent prints before its children, in child index order. A
     * view that is not VISIBLE ends the walk for its whole subtree, so texts inside a GONE
     * container never print.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels print as well; views with empty text are
        // skipped.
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
