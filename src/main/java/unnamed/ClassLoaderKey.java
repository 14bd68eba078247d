package unnamed;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClassLoaderKey {
   @NotNull
   public final WeakReference<ClassLoader> loaderRef;
   public final int loaderHash;

   public ClassLoaderKey(@NotNull ClassLoader loader) {
      this.loaderRef = new WeakReference<>(loader);
      this.loaderHash = System.identityHashCode(loader);
   }

   @Override
   public boolean equals(@Nullable Object other) {
      return other instanceof ClassLoaderKey && this.loaderRef.get() == ((ClassLoaderKey)other).loaderRef.get();
   }

   @Override
   public int hashCode() {
      return this.loaderHash;
   }

   @Override
   @NotNull
   public String toString() {
      ClassLoader loader = this.loaderRef.get();
      return loader == null ? "<null>" : loader.toString();
   }
}
