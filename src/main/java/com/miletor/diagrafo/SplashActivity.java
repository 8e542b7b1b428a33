/*
 * Shows a splash screen while startup work runs. onCreate records the start time, sets
 * DiagramSerializer's cache directory, and after 500 ms runs three steps in order: first-run
 * sample install, gesture loading, and autoFinish. autoFinish uses the start time so the splash
 * stays until a fixed total time from onCreate has passed, and at least 150 ms more. It then opens
 * FoldersActivity and closes the splash.
 */
package com.miletor.diagrafo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.miletor.diagrafo.util.Geometry;
import com.miletor.diagrafo.util.Log;
import com.miletor.diagram.DiagramSerializer;
import com.miletor.diagram.FolderSerializer;
import com.miletor.recognizer.$P.Gesture;
import com.miletor.recognizer.$P.Preset;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {
    /**
     * Set in onCreate; read by autoFinish to work out how long the splash has already been shown.
     */
    private long startTime;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Log.d("Diagrafo is starting...");
        startTime = System.currentTimeMillis();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        // Must come before installSamples, which writes thumbnails to files from
        // DiagramSerializer.getCachedFile.
        DiagramSerializer.setCachedDir(getCacheDir());

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                firstRun();
                loadGestures();
                autoFinish();
            }
        }, 500);
    }

    /**
     * Every failure is logged, never thrown. If the asset cannot be opened, nothing is written. If
     * the output cannot be opened, the input is closed and the method returns. A read or write
     * error ends the loop, but both streams are still closed, so outFile may be left partly
     * written.
     */
    private static void copyFromAsset(final Context context, final String assetPath, final File outFile) {
        AssetManager assetManager = context.getAssets();
        InputStream is;
        try {
            is = assetManager.open(assetPath);
        } catch (IOException e) {
            Log.e(e);
            return;
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(outFile);
        } catch (FileNotFoundException e) {
            Log.e(e);
            try {
                is.close();
            } catch (IOException closeError) {
                Log.v(closeError.toString());
            }
            return;
        }

        byte[] buffer = new byte[16 * 1024];
        try {
            int bytes;
            while ((bytes = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytes);
            }
        } catch (IOException e) {
            Log.e(e);
        }

        try {
            is.close();
        } catch (IOException e) {
            Log.v(e.toString());
        }
        try {
            os.flush();
            os.close();
        } catch (IOException e) {
            Log.e(e);
        }
    }

    private void firstRun() {
        Settings settings = new Settings(this);
        // Samples are installed only when Settings.init() returns true.
        if (settings.init()) {
            installSamples(this);
        }
    }

    /**
     * Public and static so it can be called with any Context. It copies the sample diagram into
     * the root folder and the listed thumbnails into the serializer cache, each under its own
     * name.
     */
    public static void installSamples(final Context context) {
        File outFile = new File(FolderSerializer.getRootDir(context), "Samples.diagrafo");
        copyFromAsset(context, "samples/Samples.diagrafo", outFile);
        String[] fileNames = {
                "4d279920-1741-43be-9765-4e3649ddc7b5-thumb.png",
                "4f8f9706-92ac-419c-8fd1-cef95f9f5b7a-thumb.png",
                "98cc021a-f305-44fe-b8df-d4872947e919-thumb.png",
                "bb80a103-4e51-4263-abbf-e96f7a0f093b-thumb.png",
                "d22e1895-e90a-4a15-be96-e8a00e5c83cb-thumb.png"
        };
        for (String fileName : fileNames) {
            copyFromAsset(context,"samples/" + fileName, DiagramSerializer.getCachedFile(fileName));
        }
    }

    private void loadGestures() {
        Log.d("Loading gestures");
        List<Gesture> gestures = Preset.loadFromAssets(this, "set.json");

        // expand line gestures
        gestures = expandLineGesture(gestures);

        Log.d("  normalizing gestures");
        // Normalizing runs after expansion, so the rotated line copies are normalized as well.
        for (Gesture gesture : gestures) {
            gesture.normalize();
        }
        DiagrafoContext.setGestures(gestures);
        Log.d("  done");
    }

    /**
     * Keeps the input order and replaces each gesture named "line" with its rotated copies.
     */
    private List<Gesture> expandLineGesture(final List<Gesture> gestures) {
        List<Gesture> ret = new ArrayList<>();
        for (Gesture gesture : gestures) {
            if (!gesture.name.equals("line")) {
                ret.add(gesture);
                continue;
            }
            ret.addAll(rotateLine(gesture));
        }
        return ret;
    }

    private List<Gesture> rotateLine(final Gesture lineGesture) {
        List<Gesture> ret = new ArrayList<>();
        final int step = 10; // angle in degrees
        // Angles run from -90 to 80 in 10-degree steps, giving 18 copies; the 0-degree copy stands
        // in for the original line.
        for (int degrees = -90; degrees < 90; degrees += step) {
            float radians = Geometry.degrees2Radians(degrees);
            PointF[] points = Geometry.rotatePoints(lineGesture.getPoints(), radians);

            Gesture rotatedGesture = new Gesture(points, lineGesture.name);
            ret.add(rotatedGesture);
        }
        return ret;
    }

    private void autoFinish() {
        // Example: if the setup took 1000 ms, the splash waits 4444 - 1000 = 3444 ms more; if it
        // took 5000 ms, max(150, -556) gives 150 ms.
        long dur = System.currentTimeMillis() - startTime;
        long showDur = 4444L - dur;
        showDur = Math.max(150, showDur);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("Hiding splash");
                Intent foldersActivityIntent = new Intent(SplashActivity.this, FoldersActivity.class);
                // The no-animation flag together with overridePendingTransition(0, 0) makes the
                // switch instant, and finish() removes the splash from the back stack.
                foldersActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(foldersActivityIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        }, showDur);
    }
}
