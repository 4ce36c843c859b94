package com.torvizo.squaredance.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helper Class for getting each type of file storage and output stream
 * and support storing files to external storage when it is writable.
 */
public class StorageHelper {

    private static final String STORAGE_TAG = "OmniStorage";
    /**
     * Both flags stay false until refresh() runs, so before then every getter picks internal
     * storage.
     */
    boolean externalReadable = false;
    boolean externalWritable = false;

    private Context context;

    public StorageHelper(Context context) {
        this.context = context;
    }

    /**
     * updates storage read and write state.
     * should be called before other operation is used on storage, so the returned path can be up to date.
     */
    public void refresh() {
        updateStorageState();
    }

    /**
     * getting files directory. Files directory is used for place files that need to be kept
     *
     * @param path sub directory used on external storage
     */
    public File getFilesDirectory(String path) {
        // path only applies to external storage. Internally the root files directory is returned.
        if (externalWritable) {
            return getExternalDirectory(path);
        } else {
            return context.getFilesDir();
        }
    }

    /**
     * get directory.
     *
     * @param path directory name
     */
    public File getDirectory(String path) {
        if (externalWritable) {
            return getExternalDirectory(path);
        } else {
            return context.getDir(path, Context.MODE_PRIVATE);
        }
    }

    /**
     * getting cache directory for the purpose of placing temp files
     */
    public File getCacheDirectory() {
        if (externalWritable) {
            return context.getExternalCacheDir();
        } else {
            return context.getCacheDir();
        }
    }

    /**
     * open output stream to a file in the path.
     * <p/>
     * if the path is the application's files directory, Context.openFileOutput() is used and
     * the file is created private to the app.
     * <p/>
     * <code>
     * StorageHelper sh = new StorageHelper(this);
     * sh.refresh();
     * File dir = sh.getFilesDirectory("test");
     * String filename = "myfile.jpg";
     * FileOutputStream fos = sh.openOutputStream(dir, filename);
     * //do writing work here and remember to close
     * </code>
     *
     * @throws FileNotFoundException
     */
    public FileOutputStream openOutputStream(File filepath, String filename) throws FileNotFoundException {
        FileOutputStream fos = null;
        if (externalWritable) {
            fos = new FileOutputStream(new File(filepath, filename));
        } else {
            try {
                // openFileOutput is used only when the canonical paths match the files directory
                // exactly. If canonicalizing fails, a plain stream is opened instead.
                if (filepath.getCanonicalPath().equals(context.getFilesDir().getCanonicalPath()))
                    return context.openFileOutput(filename, Context.MODE_PRIVATE);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            fos = new FileOutputStream(new File(filepath, filename));
        }
        return fos;
    }

    /**
     * Same as openOutputStream, but always creates a plain FileOutputStream.
     *
     * @throws FileNotFoundException
     */
    public FileOutputStream openPlainOutputStream(File filepath, String filename) throws FileNotFoundException {
        return new FileOutputStream(new File(filepath, filename));
    }

    private File getExternalDirectory(String path) {
        // If the subdirectory cannot be created, the external files root is returned. The result
        // is null if that root is null.
        File externalDir = context.getExternalFilesDir(null);
        File dir = externalDir;
        if (path != null) {
            dir = new File(externalDir, path);
        }
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }

        if (dir != null && dir.isDirectory()) {
            return dir;
        } else {
            return externalDir;
        }
    }

    private void updateStorageState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            externalWritable = true;
            externalReadable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            externalReadable = true;
            externalWritable = false;
        } else {
            externalWritable = false;
            externalReadable = false;
        }

        // MEDIA_MOUNTED alone is not enough: a null external files directory turns both flags off.
        if (externalWritable) {
            File path = context.getExternalFilesDir(null);
            if (path == null) {
                externalReadable = false;
                externalWritable = false;
            }
        }
    }

    /**
     * get external or internal downloading path of a file .
     */
    public static File getDownloadFile(String subdir, String filename, Context context) {
        // Tried in order: public Downloads/subdir, then app external files/subdir, then the
        // internal files root, where subdir is ignored. null comes back only when context is null.
        File path = null;
        if (context != null) {
            File external = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (external != null) {
                path = new File(external, subdir);
                if (ensureDirectory(path))
                    return new File(path, filename);
            }
            external = context.getExternalFilesDir(null);
            if (external != null) {
                path = new File(external, subdir);
                if (ensureDirectory(path))
                    return new File(path, filename);
            }
            path = context.getFilesDir();
            FileOutputStream out;
            try {
                // The internal file is created here. Opening it this way truncates an existing
                // file to empty.
                out = context.openFileOutput(filename, Context.MODE_PRIVATE);
                out.close();
            } catch (IOException e) {
                // creating the file is best effort
            }
            return new File(path, filename);
        }

        return path;
    }

    /**
     * making sure that the file is a directory
     */
    public static boolean ensureDirectory(File directory) {
        // An existing non-directory gives false. mkdirs also creates missing parents.
        return (directory != null && (directory.exists() ? directory.isDirectory() : directory.mkdirs()));
    }
}
