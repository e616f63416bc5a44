/*
 * Runs one actor's timed state machine and turns its state changes into sprite frames and
 * controller events. Each transition goes through setState, which resets the elapsed clock, picks
 * a frame offset by difficulty and, for most states, notifies the level controller with the
 * sprite. Callers move the actor along with begin, setSprite, decide, finish and fail, and must
 * call advance every tick so the clock grows and state 4 can move on to 5. The sprite must be set
 * before any call that enters states 2 to 6, since those cases use it.
 */
package unnamed;

public final class ActorBehavior {
    public boolean paused = false;
    public long elapsed;
    public int difficulty;
    public int state;
    public int variant;
    public Tab sprite;

    private int duration;
    private GameCanvas owner;

    /**
     * Shared by all instances: when true, decide always picks state 3 and skips the random draw.
     */
    public static boolean alwaysAttack = false;
    public static int attackChance = 30;

    public ActorBehavior(GameCanvas owner, int difficulty, int duration) {
        this.owner = owner;
        this.difficulty = difficulty;
        this.duration = duration;
        this.variant = GameScreen.randomInt(2);
        // State 0 has no case in setState, so constructing works while sprite is still null.
        this.setState(0);
    }

    public final boolean isExpired() {
        // The limit is strict and is measured from the last state change, because setState zeroes
        // elapsed.
        return this.elapsed > this.duration;
    }

    public final void setSprite(Tab sprite) {
        this.sprite = sprite;
        this.setState(2);
    }

    public final void begin() {
        this.setState(1);
    }

    public final void finish() {
        this.setState(4);
    }

    public final int getPercent() {
        int result = 0;
        switch (this.state) {
            case 1:
                // The cast binds to elapsed before the division, so each 600 ms removes one point:
                // elapsed 30000 gives 100 - 50 = 50, and 60000 or more gives 0.
                result = 100 - (int)this.elapsed / 600;
                break;
            case 6:
                result = 100 - (int)this.elapsed / 600;
                break;
            default:
                result = 0;
                break;
        }
        if (result < 0) {
            result = 0;
        }
        // On levels 0 and 1 the result never goes below 50, so a clamped 0 is shown as 50.
        if ((this.owner.currentLevel == 0 || this.owner.currentLevel == 1) && result < 50) {
            result = 50;
        }
        return result;
    }

    public final void advance(long deltaTime) {
        // While paused the clock stands still, so the automatic move from state 4 to 5 waits as
        // well.
        if (!this.paused) {
            this.elapsed += deltaTime;
        }
        switch (this.state) {
            case 4:
                // State 4 becomes state 5 once 6000 ms have built up since entering it.
                if (this.elapsed >= 6000) {
                    this.setState(5);
                }
                break;
        }
    }

    public static final int toFrame(int difficulty) {
        // Maps difficulty 0 to 3 onto 1 to 4 and any other value onto -1; callers subtract 1, so
        // difficulty 0 uses the base frame itself.
        if (difficulty == 0) return 1;
        if (difficulty == 1) return 2;
        if (difficulty == 2) return 3;
        if (difficulty == 3) return 4;
        return -1;
    }

    public final void decide() {
        if (alwaysAttack) {
            this.setState(3);
            return;
        }
        // With no right-hand object on the level screen the attack state is never chosen;
        // otherwise, with attackChance 30, a draw below 30 picks state 3.
        if (this.owner.levelScreen.rightObject != null) {
            if (GameScreen.randomInt(100) < attackChance) {
                this.setState(3);
            } else {
                this.setState(4);
            }
        } else {
            this.setState(4);
        }
    }

    public final void fail() {
        this.setState(6);
    }

    private void setState(int newState) {
        this.state = newState;
        // Every transition zeroes the clock, so getPercent, isExpired and the 6000 ms timer all
        // count from the latest state change.
        this.elapsed = 0;
        switch (this.state) {
            case 2:
                this.sprite.resetFrame(1114129 + toFrame(this.difficulty) - 1);
                this.owner.levelScreen.controller.notifyEvent(2, this.sprite);
                break;
            case 3:
                this.sprite.resetFrame(2162705 + toFrame(this.difficulty) - 1);
                this.owner.levelScreen.controller.notifyEvent(9, this.sprite);
                break;
            case 4:
                this.sprite.resetFrame(2162721 + toFrame(this.difficulty) - 1);
                break;
            case 5:
                this.sprite.resetFrame(2162737 + toFrame(this.difficulty) - 1);
                this.owner.levelScreen.controller.notifyEvent(5, this.sprite);
                break;
            case 6:
                this.sprite.resetFrame(3211329 + toFrame(this.difficulty) - 1);
                this.owner.levelScreen.controller.notifyEvent(6, this.sprite);
                break;
        }
    }
}
