package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BinaryInstaller {
    /**
     * Copies the asset <abi>/<name> to destination and makes it executable; false when the asset
     * is missing or the copy fails.
     */
    public static boolean install(Context context, String name, File destination, String abi) {
        // An existing file at destination is overwritten.
        try (InputStream in = context.getAssets().open(abi + "/" + name);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            return false;
        }
        // Returns false also when the copy succeeded but the file could not be made executable.
        return destination.setExecutable(true);
    }
}
