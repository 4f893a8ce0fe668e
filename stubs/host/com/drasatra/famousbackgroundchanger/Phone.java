/*
 * The start runner: plays the phone that hosts the app. `mvn -B test -Dtest=Phone` starts the
 * image server stand-in, points the settings at it, launches the activity named by -Dactivity
 * (default: the manifest's launcher) with the extras given as -Dextra.NAME=value (true and false
 * as booleans), lets it settle, prints the texts on screen and writes target/phone.png of the
 * window. It is no test: the plain test command leaves it out.
 */
package com.drasatra.famousbackgroundchanger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        ImageServer server = new ImageServer(0);
        server.pointSettingsHere();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            String activity = System.getProperty("activity", "");
            if (!activity.isEmpty()) {
                intent = new Intent().setClassName(context, context.getPackageName() + "." + activity);
            }
            for (String key : System.getProperties().stringPropertyNames()) {
                if (key.startsWith("extra.")) {
                    String value = System.getProperty(key);
                    if (value.equals("true") || value.equals("false")) {
                        intent.putExtra(key.substring(6), Boolean.parseBoolean(value));
                    } else {
                        intent.putExtra(key.substring(6), value);
                    }
                }
            }
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            long settled = System.currentTimeMillis() + 3000;
            TestSupport.waitFor(() -> System.currentTimeMillis() > settled);
            View root = screen.getWindow().getDecorView();
            System.out.println("== " + type.getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
            print(root);
            try (FileOutputStream out = new FileOutputStream("target/phone.png")) {
                TestSupport.render(root).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
