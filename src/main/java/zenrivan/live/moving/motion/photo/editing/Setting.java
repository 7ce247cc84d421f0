/*
 * A labelled on/off option whose flag starts disabled and whose label starts null.
 */
package zenrivan.live.moving.motion.photo.editing;

public class Setting {
    private String label;
    private boolean enabled = false;

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
