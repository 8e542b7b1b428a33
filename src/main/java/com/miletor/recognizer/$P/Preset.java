/*
 * Saves and loads lists of Gesture as JSON through Gson, from a file path or from an app asset,
 * and builds a Recognizer trained on the application's gesture list. Every Gson instance registers
 * ShapeSerializationAdapter, so Shape values inside gestures go through the same adapter on save
 * and on load. I/O failures are logged: save then returns without writing, and the loaders return
 * null.
 */
package com.miletor.recognizer.$P;

import android.content.Context;
import android.content.res.AssetManager;

import com.miletor.diagrafo.DiagrafoContext;
import com.miletor.diagrafo.util.Log;
import com.miletor.diagram.Shape;
import com.miletor.diagram.ShapeSerializationAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

public class Preset {
    
    private static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Shape.class, new ShapeSerializationAdapter());
        return gsonBuilder.create();
    }
    
    public static void save(List<Gesture> gestureSet, String filename) {
        Gson gson = createGson();
        // The whole set is serialized before the file is opened, so a failed open leaves any
        // existing file as it was.
        String strPreset = gson.toJson(gestureSet);
        
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filename);
        } catch (FileNotFoundException e) {
            Log.e(e);
        }
        if (fos != null) {
            try {
                // getBytes uses the platform default charset, which is the same one the
                // InputStreamReader in load uses, so a file saved here reads back the same on that
                // device.
                fos.write(strPreset.getBytes());
            } catch (IOException e) {
                Log.e(e);
            }
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
                Log.d("Failed to flush/close file", e);
            }
        }
    }
    
    private static List<Gesture> load(InputStream fis) {
        StringBuffer sb = new StringBuffer();
        // readLine strips line terminators and the lines are joined with nothing between them.
        // JSON ignores whitespace between tokens, so the parser still sees the same structure.
        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader br = new BufferedReader(isr);
        
        while (true) {
            String line;
            try {
                line = br.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            } catch (IOException e) {
                try {
                    fis.close();
                    br.close();
                } catch (IOException e1) {
                }
                Log.e(e);
                return null;
            }
        }

        try {
            br.close();
            fis.close();
        } catch (IOException e1) {
        }
        
        Gson gson = createGson();
        
        Gesture[] arr = gson.fromJson(sb.toString(), Gesture[].class);

        // Arrays.asList wraps the parsed array in a fixed-size list, so callers can replace
        // entries but cannot add or remove gestures.
        return Arrays.asList(arr);
        
    }
    
    public static List<Gesture> load(String filename) {
                
        InputStream fis;
        try {
            fis = new FileInputStream(filename);
        } catch (FileNotFoundException e) {
            Log.e(e);
            return null;
        }
        
        return load(fis);
    }
    
    public static List<Gesture> loadFromAssets(Context ctx, String filename) {
        AssetManager mgr = ctx.getAssets();
        
        InputStream is;
        try {
            is = mgr.open(filename);
        } catch (IOException e) {
            Log.e(e);
            return null;
        }
        
        return load(is);
    }
    
    /**
     * Recognizer's constructor is package-private, so code outside this package gets one through
     * this factory. It learns each gesture from DiagrafoContext.getGestures in list order, and
     * classify breaks ties in favour of the earlier gesture.
     */
    public static Recognizer createPresetRecognizer() {
        Recognizer recognizer = new Recognizer();
        
        List<Gesture> list = DiagrafoContext.getGestures();

        for (Gesture gesture : list) {
            recognizer.learn(gesture);
        }
        
        return recognizer;
    }
}
