/*
 * Turns digit presses into a queue of destinations for the hero, then applies the effect of
 * whatever object he reaches. Each tick, update reads the digit keys only while
 * GameScreen.highlightMode is 0, and it hands the queue head to the hero once he is idle with no
 * target. release switches on the reached object's kind: 0 a tab with a piece, 1 the head, 2 the
 * bonus, 3 the door. notifyEvent puts water units and digit labels on map.rightObject, which case
 * 2 later takes back oldest first. State is shared through the map's sprites, the hero's two hands
 * and each group's children list.
 */
package unnamed;

import java.util.Vector;

/**
 * Rules between the player, the hero and the pieces: digit keys send the hero to objects, and on
 * arrival the hero acts on the object he reached.
 */
public final class Controller {
    private GameScreen map;

    private MainCanvas keys;

    /**
     * Pending TrackedNode destinations, first in, first out.
     */
    private Vector queue = new Vector();

    public Controller(GameScreen map, MainCanvas keys) {
        this.map = map;
        this.keys = keys;
    }

    public final void init() {
        // Drops all pending destinations, so a new round starts with none queued.
        queue.removeAllElements();
    }

    /**
     * Outside placement, digit n queues the object whose digit is n; the hero takes the next one
     * when idle.
     */
    public final void update(long dt) {
        if (GameScreen.highlightMode == 0) {
            for (int n = 0; n <= 9; n++) {
                // Digit n is key bit 128 << n, so digit 0 is 128 and digit 3 is 1024; every sprite
                // with that digit is appended in sprite order, so several objects sharing a digit
                // are all queued.
                if (keys.isPressed(128 << n)) {
                    for (int i = 0; i < map.spriteCount; i++) {
                        ItemGroup object = map.sprites[i];
                        if (object.digit == n)
                            queue.addElement(new TrackedNode(object.posX, object.posY, object, null, false));
                    }
                }
            }
        }
        // At most one node is handed over per tick, and it is removed from the queue before the
        // hero gets it.
        if (map.hero.state == 0 && map.hero.target == null && queue.size() > 0) {
            TrackedNode next = (TrackedNode) queue.elementAt(0);
            queue.removeElementAt(0);
            map.hero.setTarget(next);
        }
    }

    public final boolean isBusy() {
        Hero hero = map.hero;
        // The controller is busy while anything is queued, while the hero is not in state 0, or
        // while either hand holds something.
        return queue.size() > 0 || hero.state != 0 || hero.leftTarget != null || hero.rightTarget != null;
    }

    /**
     * The hero reached node: he acts on its object.
     */
    public final void release(TrackedNode node) {
        Hero hero = map.hero;
        ItemGroup object = node.owner;
        switch (object.kind) {
            // The piece's state picks the action: 2 picks up its cap and 3 hands over its water, 5
            // returns its cap and 6 takes a root of the piece's variant with a score popup.
            case 0: {
                Tab item = (Tab) object;
                ActorBehavior piece = item.piece;
                // An empty tab does nothing.
                if (piece == null)
                    break;
                if (piece.state == 2 && hero.isFree()) {
                    hero.attachTarget(new RenderEntry(piece));
                    piece.decide();
                } else if (piece.state == 3 && hero.isHolding(piece)) {
                    drop(hero, findHeld(hero, 2, piece));
                    piece.finish();
                } else if (piece.state == 5 && hero.isTargeting(piece)) {
                    drop(hero, findHeld(hero, 0, piece));
                    piece.fail();
                } else if (piece.state == 6 && hero.isFree()) {
                    hero.attachTarget(new Lane(piece.variant));
                    map.addScorePopup(piece.getPercent(), piece.variant, item.posX, item.posY);
                    item.resetFrame(65536);
                }
                break;
            }
            case 1: {
                Robe head = (Robe) object;
                // The hands are copied before the loop, so dropping a cap inside the loop does not
                // change what is iterated.
                IntHolder[] hands = {hero.leftTarget, hero.rightTarget};
                for (int i = 0; i < hands.length; i++) {
                    // Only caps (value 0) whose piece is not in state 5 go onto the head, each
                    // with a label child whose y is the piece sprite's digit.
                    if (hands[i] != null && hands[i].value == 0 && ((RenderEntry) hands[i]).item.state != 5) {
                        RenderEntry cap = (RenderEntry) hands[i];
                        head.addItem(cap);
                        drop(hero, cap);
                        head.addChild(new TrackedNode(0, cap.item.sprite.digit, head, null, true));
                    }
                }
                // The hero then takes back caps for tabs whose piece is in state 5, while a hand
                // is free, and removes the matching label.
                for (int i = 0; i < map.spriteCount && hero.isFree(); i++) {
                    ItemGroup sprite = map.sprites[i];
                    if (sprite.kind == 0 && ((Tab) sprite).piece != null && ((Tab) sprite).piece.state == 5) {
                        RenderEntry cap = head.removeItem(sprite.digit);
                        if (cap != null) {
                            hero.attachTarget(cap);
                            head.children.removeElement(findChild(head, sprite.digit));
                        }
                    }
                }
                break;
            }
            case 2: {
                Condom bonus = (Condom) object;
                // The first child is the oldest label, and its y is the digit given in
                // notifyEvent, which selects the unit to take.
                TrackedNode oldest = findChild(bonus, -1);
                if (oldest != null && hero.isFree()) {
                    StateEvent water = bonus.takeUnit(oldest.y);
                    // The label is removed even when takeUnit returns null.
                    bonus.children.removeElement(oldest);
                    if (water != null)
                        hero.attachTarget(water);
                }
                break;
            }
            case 3:
                // Every root held is dropped one at a time, and each gives a 50-point popup at the
                // door with variant -1.
                while (hero.isDetoured()) {
                    drop(hero, findHeld(hero, 1, null));
                    map.addScorePopup(50, -1, object.posX, object.posY);
                }
                break;
        }
    }

    /**
     * An attacked piece's water waits at the bonus, and its digit shows there; a ready piece's
     * digit over the head turns green.
     */
    public final void notifyEvent(int type, Tab item) {
        if (type == 9) {
            // The unit and its label are added together, so the bonus's labels list the waiting
            // waters in event order.
            map.rightObject.addUnit(new StateEvent(item.piece));
            map.rightObject.addChild(new TrackedNode(0, item.digit, map.rightObject, null, true));
        } else if (type == 5) {
            // Event types other than 9 and 5 are ignored.
            TrackedNode label = findChild(map.headObject, item.digit);
            if (label != null)
                label.dirty = true;
        }
    }

    /**
     * The first child showing digit, or the first child when digit is -1.
     */
    private static TrackedNode findChild(ItemGroup group, int digit) {
        for (int i = 0; i < group.children.size(); i++) {
            TrackedNode child = (TrackedNode) group.children.elementAt(i);
            // A label's y holds its digit.
            if (digit < 0 || child.y == digit)
                return child;
        }
        return null;
    }

    /**
     * What the hero holds of the kind value (0 cap, 1 root, 2 water), for piece unless it is null.
     */
    private static IntHolder findHeld(Hero hero, int value, ActorBehavior piece) {
        IntHolder[] hands = {hero.leftTarget, hero.rightTarget};
        for (int i = 0; i < hands.length; i++) {
            IntHolder held = hands[i];
            // The piece is matched only for caps (value 0) and waters (value 2), so findHeld(hero,
            // 1, null) returns the first root found, checking the left hand first.
            if (held != null && held.value == value && (piece == null
                    || (value == 0 && ((RenderEntry) held).item == piece)
                    || (value == 2 && ((StateEvent) held).behavior == piece)))
                return held;
        }
        return null;
    }

    private static void drop(Hero hero, IntHolder held) {
        // The left hand is checked first; a value in neither hand changes nothing.
        if (hero.leftTarget == held)
            hero.setLeftTarget(null);
        else if (hero.rightTarget == held)
            hero.setRightTarget(null);
    }
}
