/*
 * Extends the platform media controller so that an attached Toolbar follows it. Every show, hide
 * or toolbar assignment re-reads isShowing() and fades the toolbar's alpha to 1 or 0 over 200 ms.
 * After a fade-out completes, the toolbar is set to GONE so it leaves the layout.
 */
package ru.dortaria.engster.player;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class MediaController extends android.widget.MediaController{
    private static final int ANIM_DURATION_MS = 200;
    private Toolbar mToolbar;

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public MediaController(Context context) {
        super(context);
    }

    /**
     * The toolbar is synced at once, so it fades out straight away if the controller is not
     * showing yet.
     */
    public void setToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
        updateToolbarVisibility();
    }

    @Override
    public void show(int timeout) {
        super.show(timeout);
        updateToolbarVisibility();
    }

    @Override
    public void hide() {
        super.hide();
        updateToolbarVisibility();
    }

    private void updateToolbarVisibility() {
        if(mToolbar!=null){
            final boolean isShowing = isShowing();
            // Made visible before every animation, so a fade-in can be seen after an earlier
            // fade-out set the toolbar to GONE.
            mToolbar.setVisibility(View.VISIBLE);
            ViewPropertyAnimator.animate(mToolbar).alpha(isShowing ? 1 : 0).setDuration(ANIM_DURATION_MS)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Only a fade-out ends with GONE, using the isShowing value captured
                            // before the animation started.
                            if(!isShowing)mToolbar.setVisibility(View.GONE);
                        }
                    }).start();
        }
    }

}
