/*
 * Keeps the single Application object reachable from static code, and walks a view tree depth
 * first to clear each background drawable's callback.
 */
package com.garbevan.guesswordfr;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only when onCreate runs, so getInstance returns null before that.
        instance = this;
    }

    /**
     * Detaches the backgrounds of a closed screen's views, so their drawables can be freed.
     */
    public void unloadBackground(View view) {
        if (view == null)
            return;
        Drawable back = view.getBackground();
        if (back != null)
            back.setCallback(null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses into every child, so groups nested to any depth are handled too.
            for (int i = 0; i < group.getChildCount(); i++)
                unloadBackground(group.getChildAt(i));
        }
    }
}
