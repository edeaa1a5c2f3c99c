package ru.dortaria.engster.animation;

/**
 * Angles of a card flip. The first view turns from facing the user to edge-on, the second view
 * turns from edge-on to facing the user, so the two halves meet at 90 degrees.
 */
public class AnimationFactory {

    public enum FlipDirection {
        LEFT_RIGHT,
        RIGHT_LEFT;

        public float getStartDegreeForFirstView() {
            return 0;
        }

        public float getEndDegreeForFirstView() {
            return this == LEFT_RIGHT ? 90 : -90;
        }

        public float getStartDegreeForSecondView() {
            return this == LEFT_RIGHT ? -90 : 90;
        }

        public float getEndDegreeForSecondView() {
            return 0;
        }
    }
}
