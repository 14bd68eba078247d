/*
 * Holds one log line as mutable text, null until it is set.
 */
package unnamed;

public class LogEntry {
    public String text;
}
