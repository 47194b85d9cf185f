package com.elsario.rollsroyce.data.asset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Resolves content paths (e.g. "Content/icons/welcome.png") to the copy the SyncAdapter wrote under
 * files/cache/, else to the one shipped in the APK assets.
 */
public class RRAssetManager {

    public static final String CONTENT_DIR = "Content/";

    private final Context context;

    public RRAssetManager(Context context) {
        this.context = context;
    }

    public InputStream open(String path) throws IOException {
        File synced = getSyncedFile(path);
        return synced.isFile() ? new FileInputStream(synced) : context.getAssets().open(path);
    }

    /** @return A file URI of the synced copy, else of the APK asset. */
    public Uri getFileUri(String path) {
        File synced = getSyncedFile(path);
        return synced.isFile() ? Uri.fromFile(synced) : Uri.parse("file:///android_asset/" + path);
    }

    /** @throws IOException when the file can't be read or decoded */
    public Bitmap getBitmap(String path) throws IOException {
        try (InputStream in = open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Not an image: " + path);
            }
            return bitmap;
        }
    }

    /** @return The name with ".png" added when its last path segment has no extension. */
    public String getIconName(String name) {
        return name.substring(name.lastIndexOf('/') + 1).indexOf('.') < 0 ? name + ".png" : name;
    }

    /** @return The extension with its dot, e.g. ".mp4"; IndexOutOfBoundsException without one. */
    public String getExtension(String name) {
        return name.substring(name.lastIndexOf('.'));
    }

    /** @return The raw resource name of a video: "backgrounds/Ghost-Film.mp4" gives "ghost_film". */
    public String getVideoName(String name) {
        String fileName = name.substring(name.lastIndexOf('/') + 1);
        int dot = fileName.lastIndexOf('.');
        return (dot < 0 ? fileName : fileName.substring(0, dot)).toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
    }

    private File getSyncedFile(String path) {
        return new File(context.getFilesDir(), "cache/" + path);
    }
}
