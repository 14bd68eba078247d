package unnamed;

import org.jetbrains.annotations.Nullable;

public abstract class ErrorCallback implements ErrorListener, ThrowableConsumer {
    public abstract void onError(@Nullable Throwable th);
}
