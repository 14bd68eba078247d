package unnamed;

import java.util.List;
import java.util.regex.Matcher;

import kotlin.collections.AbstractList;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RegexMatchResult implements MatchResultLike {
    @NotNull
    public final Matcher matcher;
    @Nullable
    public List<String> groupsCache;

    public RegexMatchResult(@NotNull Matcher matcher, @NotNull CharSequence input) {
        Intrinsics.checkNotNullParameter(matcher, "matcher");
        Intrinsics.checkNotNullParameter(input, "input");
        this.matcher = matcher;
    }

    @NotNull
    public List<String> getGroups() {
        if (this.groupsCache == null) {
            this.groupsCache = new AbstractList() {
                @Override
                public int getSize() {
                    return RegexMatchResult.this.matcher.groupCount() + 1;
                }

                @Override
                public final boolean contains(Object obj) {
                    if (!(obj instanceof String)) {
                        return false;
                    }
                    return super.contains((String) obj);
                }

                @Override
                public Object get(int index) {
                    String group = RegexMatchResult.this.matcher.group(index);
                    return group == null ? "" : group;
                }

                @Override
                public final int indexOf(Object obj) {
                    if (!(obj instanceof String)) {
                        return -1;
                    }
                    return super.indexOf((String) obj);
                }

                @Override
                public final int lastIndexOf(Object obj) {
                    if (!(obj instanceof String)) {
                        return -1;
                    }
                    return super.lastIndexOf((String) obj);
                }
            };
        }
        List<String> list = this.groupsCache;
        Intrinsics.checkNotNull(list);
        return list;
    }
}
