package unnamed;

/**
 * A root the hero carries (value 1); variant 0 is blue, 1 violet.
 */
public final class Lane extends IntHolder {
    public int variant;

    public Lane(int variant) {
        // Passes 1 as the value, as the class comment states.
        super(1);
        this.variant = variant;
    }
}
