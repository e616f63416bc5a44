/*
 * An IntHolder built with value 2 that carries the ActorBehavior it concerns.
 */
package unnamed;

public final class StateEvent extends IntHolder {
    public ActorBehavior behavior;

    public StateEvent(ActorBehavior behavior) {
        super(2);
        this.behavior = behavior;
    }
}
