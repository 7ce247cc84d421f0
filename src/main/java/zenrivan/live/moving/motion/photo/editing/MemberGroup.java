/*
 * A named, serializable group of Member entries.
 */
package zenrivan.live.moving.motion.photo.editing;

import java.io.Serializable;
import java.util.Vector;

public class MemberGroup implements Serializable {
    private String name;
    private Vector<Member> members;

    public MemberGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Creates the Vector on first call and returns the live list, so callers add members through
     * it directly.
     */
    public Vector<Member> getMembers() {
        if (this.members == null) {
            this.members = new Vector();
        }

        return this.members;
    }

}
