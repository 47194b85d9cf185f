/*
 * Plants a debug logging tree and builds one Dagger object graph from RRModule when the process
 * starts. Screens, views and services reach it through get(), which casts the application context,
 * so inject() works only after onCreate has run.
 */
package com.elsario.rollsroyce;

import android.app.Application;
import android.content.Context;

import dagger.ObjectGraph;
import timber.log.Timber;

/**
 * Application that holds the Dagger object graph every screen, view and service injects from.
 */
public class RRApp extends Application {

    private ObjectGraph objectGraph;

    public static RRApp get(Context context) {
        return (RRApp) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());
        objectGraph = ObjectGraph.create(new RRModule(this));
    }

    public void inject(Object target) {
        objectGraph.inject(target);
    }

    public ObjectGraph getObjectGraph() {
        return objectGraph;
    }
}
