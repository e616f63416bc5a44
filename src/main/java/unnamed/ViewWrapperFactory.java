package unnamed;

public final class ViewWrapperFactory {

    /**
     * Always builds a GameScreen2 for the canvas.
     */
    public static final Screen wrap(MainCanvas canvas) {
            return new GameScreen2(canvas);
    }
}
