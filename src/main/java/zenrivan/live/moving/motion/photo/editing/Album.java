package zenrivan.live.moving.motion.photo.editing;

/**
 * A photo album of the phone's media store: its name and how many photos it holds.
 */
public class Album {
    private String name;
    private int count;

    public Album(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void incrementCount() {
        count++;
    }
}
