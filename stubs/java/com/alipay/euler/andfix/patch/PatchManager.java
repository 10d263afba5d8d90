// Stand-in for the AndFix hot-patch manager, a device feature not rebuilt: it checks and
// records the patch files it is given in the app's files folder; no code is swapped.
package com.alipay.euler.andfix.patch;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PatchManager {

    private final Context context;
    private final File patchDir;
    private final List<String> loaded = new ArrayList<String>();

    public PatchManager(Context context) {
        this.context = context;
        this.patchDir = new File(context.getFilesDir(), "apatch");
    }

    /** Initialises for an app version: patches stored for another version are dropped. */
    public void init(String appVersion) {
        patchDir.mkdirs();
        SharedPreferences prefs = context.getSharedPreferences("_andfix_", Context.MODE_PRIVATE);
        if (!appVersion.equals(prefs.getString("version", null))) {
            File[] files = patchDir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
            prefs.edit().putString("version", appVersion).apply();
        }
    }

    /** Loads the stored patches. */
    public void loadPatch() {
        File[] files = patchDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (!loaded.contains(files[i].getName())) {
                loaded.add(files[i].getName());
            }
        }
    }

    /** Adds a patch: the file must exist and be readable; a copy is stored and loaded. */
    public void addPatch(String path) throws IOException {
        File patch = new File(path);
        // Only existence and readability are checked here, whereas AndFix also verifies the patch
        // file's signature before it applies it.
        if (!patch.isFile() || !patch.canRead()) {
            throw new IOException("patch not readable: " + path);
        }
        patchDir.mkdirs();
        InputStream in = new FileInputStream(patch);
        OutputStream out = new FileOutputStream(new File(patchDir, patch.getName()));
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        loadPatch();
    }

    /** Names of the loaded patches. */
    public List<String> getLoadedPatches() {
        return loaded;
    }
}
