/*
 * Provides whole-file UTF-8 text reads and writes through java.nio Files. Paths are used exactly
 * as given and are never joined to getDirectory, so callers must pass full paths.
 */
package storage;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads and writes text files in the app's internal files directory.
 */
public final class FileStorage {

    private final Context context;

    public FileStorage(Context context) {
        this.context = context;
    }

    public String getDirectory() {
        return context.getFilesDir().getAbsolutePath();
    }

    public boolean exists(String path) {
        return new File(path).exists();
    }

    public String readTextFile(String path) throws IOException {
        // Loads the whole file into memory; a missing file or a directory raises IOException.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    public void writeTextFile(String path, String content) throws IOException {
        // With no open options, Files.write creates the file or truncates an existing one before
        // writing.
        Files.write(new File(path).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }
}
