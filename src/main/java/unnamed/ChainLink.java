package unnamed;

import java.util.ArrayList;

public class ChainLink {
    public boolean centered;
    public boolean fixed;
    public ChainElement firstAnchor;
    public int firstIndex;
    public int lastIndex;
    public ChainElement lastAnchor;
    public boolean matched;
    public ArrayList<ChainElement> members;
    public ChainElement nextAnchor;
    public ChainElement owner;
    public ChainElement prevAnchor;
    public int position;
    public boolean resolved;
    public int size;
    public int totalSize;
    public float weight = 0.0f;
    public ChainElement headAnchor;
    public int visibleCount;
    public ChainElement tailAnchor;
    public boolean wrapped = false;

    public ChainLink(ChainElement owner, int position, boolean wrapped) {
        this.owner = owner;
        this.position = position;
        this.wrapped = wrapped;
    }
}
