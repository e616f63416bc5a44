package unnamed;

public final class ViewWrapperFactory {

    /**
     * Always builds a GameCanvas for the canvas.
     */
    public static final Screen wrap(MainCanvas canvas) {
            return new GameCanvas(canvas);
    }
}
