package unnamed;

import android.view.View;

import java.util.WeakHashMap;

public final class ContentReceiverImpl implements ContentReceiver {
   public static final ContentReceiverImpl INSTANCE = new ContentReceiverImpl();

   @Override
   public final ContentPayload onReceiveContent(ContentPayload it) {
      // reads the registry so that its class is initialized
      WeakHashMap<View, ?> viewStates = ViewStateRegistry.viewStates;
      return it;
   }
}
