package com.miletor.diagrafo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void start() {
        System.out.println("state " + Environment.getExternalStorageState() + " " + Environment.getExternalStorageDirectory());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("next " + next);
        FoldersActivity folders = Robolectric.buildActivity(FoldersActivity.class, next).setup().get();
        ListView list = folders.findViewById(R.id.list);
        System.out.println("count " + list.getCount() + " gestures " + DiagrafoContext.getGestures().size());
    }
}
