/*
 * Plain JUnit checks, without Robolectric, of three small helpers: the group list of a regex
 * match, opening class-path resources, and a key that wraps a ClassLoader.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class LibraryPiecesTest {
    @Test
    public void regexGroupsAreAReadOnlyListOfEveryGroup() {
        // The optional third group does not match "user@host", giving four groups when group 0 is
        // counted.
        Matcher matcher = Pattern.compile("(\\w+)@(\\w+)(\\.org)?").matcher("user@host");
        assertTrue(matcher.matches());
        List<String> groups = new RegexMatchResult(matcher, "user@host").getGroups();

        // The unmatched group shows up as an empty string, not null.
        assertEquals(Arrays.asList("user@host", "user", "host", ""), groups);
        assertTrue(groups.contains("host"));
        // Lookups of non-String values find nothing rather than failing.
        assertFalse(groups.contains(1));
        assertEquals(2, groups.indexOf("host"));
        assertEquals(-1, groups.indexOf(2));
        // No group is null, so searching for null gives -1.
        assertEquals(-1, groups.lastIndexOf(null));
        // The list is read-only, and the input text must not be null.
        assertThrows(UnsupportedOperationException.class, () -> groups.add("x"));
        assertThrows(NullPointerException.class, () -> new RegexMatchResult(matcher, null));
    }

    @Test
    public void resourceLoaderOpensWhatTheClassPathHoldsAndNullOtherwise() throws Exception {
        try (InputStream in = new ResourceLoader().openResource("robolectric.properties")) {
            assertEquals("sdk=35", new String(in.readAllBytes()).trim());
        }
        assertNull(new ResourceLoader().openResource("no/such/resource"));
    }

    @Test
    public void classLoaderKeysAreEqualForTheSameLoaderOnly() throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        ClassLoaderKey key = new ClassLoaderKey(loader);
        assertEquals(key, new ClassLoaderKey(loader));
        assertEquals(key.hashCode(), new ClassLoaderKey(loader).hashCode());
        try (URLClassLoader other = new URLClassLoader(new URL[0])) {
            // A separate empty URLClassLoader gives an unequal key, so equality goes by the
            // wrapped loader.
            assertNotEquals(key, new ClassLoaderKey(other));
        }
        // toString passes the loader's own text through.
        assertEquals(loader.toString(), key.toString());
    }
}
