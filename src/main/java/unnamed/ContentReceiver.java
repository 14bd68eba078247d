/*
 * One method that takes a ContentPayload and returns a ContentPayload.
 */
package unnamed;

public interface ContentReceiver {
    ContentPayload onReceiveContent(ContentPayload payload);
}
