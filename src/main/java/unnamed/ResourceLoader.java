package unnamed;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResourceLoader {
    @Nullable
    public final InputStream openResource(@NotNull String path) {
        try {
            Intrinsics.checkNotNullParameter(path, "path");
            ClassLoader resourcesLoader = ResourceLoader.class.getClassLoader();
            if (resourcesLoader == null) {
                return ClassLoader.getSystemResourceAsStream(path);
            }
            URL resource = resourcesLoader.getResource(path);
            if (resource == null) {
                return null;
            }
            URLConnection connection = resource.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
