/*
 * Computes, for each frame, a turn of the view about the Y axis and a uniform scale, both moving
 * linearly with the interpolated time between the constructor's values. The Camera is created in
 * initialize, which the animation framework calls before any frame is drawn, and
 * applyTransformation then writes each frame's rotation, centring and scale into the
 * Transformation's matrix.
 */
package ru.dortaria.engster.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotation about the Y axis through (centerX, centerY). SCALE_DOWN shrinks the view from 1 to
 * scale during the turn, SCALE_UP grows it back from scale to 1.
 */
public class FlipAnimation extends Animation {

    public enum ScaleUpDownEnum {
        SCALE_UP,
        SCALE_DOWN
    }

    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float scale;
    private final ScaleUpDownEnum scaleType;
    private Camera camera;

    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float scale, ScaleUpDownEnum scaleType) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.scale = scale;
        this.scaleType = scaleType;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation of the angle: with fromDegrees 0, toDegrees 90 and interpolatedTime
        // 0.5, the view is turned 45 degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        // With scale 0.8 at time 0.5, SCALE_DOWN gives 1 - 0.2 * 0.5 = 0.9 and SCALE_UP gives 0.8
        // + 0.2 * 0.5 = 0.9; at time 1 they reach 0.8 and 1.
        float currentScale = scaleType == ScaleUpDownEnum.SCALE_DOWN
                ? 1 - (1 - scale) * interpolatedTime
                : scale + (1 - scale) * interpolatedTime;

        Matrix matrix = t.getMatrix();
        // save and restore undo the rotation on the camera after each frame, so every frame starts
        // from no rotation instead of adding to the last one.
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // The camera turns about the origin, so the centre is moved to the origin first and back
        // afterwards, which makes the view turn about (centerX, centerY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        matrix.preScale(currentScale, currentScale, centerX, centerY);
    }
}
