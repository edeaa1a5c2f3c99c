/*
 * Wraps another Animation and replays it on a remapped time curve. The wrapper copies the source's
 * duration, forwards initialize, and eases the time before passing it to its own base step and to
 * the source. Subclasses supply the curve by overriding applyEasying.
 */
package android.view.animation;

public class CCEaser extends Animation {

    public final Animation source;

    public CCEaser(final Animation source) {
        this.source = source;
        setDuration(source.getDuration());
    }

    public static class CCEaserSineInOut extends CCEaser {

        public CCEaserSineInOut(Animation source) {
            super(source);
        }

        @Override
        protected float applyEasying(float origin) {
            // Sine ease-in-out, for example 0.25 becomes (1 - cos(π/4))/2 ≈ 0.146 and 0.5 stays
            // 0.5, so motion starts and ends slowly.
            return (1 - (float) Math.cos(origin * Math.PI)) / 2;
        }
    }

    protected float applyEasying(float origin) {
        return origin;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        source.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Times 0 and 1 skip the curve, so the first and last frames match the source exactly.
        if (interpolatedTime != 0 && interpolatedTime != 1) {
            interpolatedTime = applyEasying(interpolatedTime);
        }

        super.applyTransformation(interpolatedTime, t);

        source.applyTransformation(interpolatedTime, t);
    }

}
