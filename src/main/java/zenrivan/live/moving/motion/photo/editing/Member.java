/*
 * A titled, keyed entry that can be serialized and sorted.
 */
package zenrivan.live.moving.motion.photo.editing;

import java.io.Serializable;

public class Member implements Serializable, Comparable {

    private int index;
    private String title;
    private String key;
    private String sortKey;

    public String getTitle() {
        return this.title;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Orders by sortKey in reverse, because the argument's key is compared with this one's, so "b"
     * sorts before "a". If either key is null the result is 0 and the pair counts as equal. A
     * non-Member argument throws ClassCastException.
     */
    public int compareTo(Object obj) {
        Member member = (Member) obj;
        return (member.sortKey != null && this.sortKey != null) ? member.sortKey.compareTo(this.sortKey) : 0;
    }
}
