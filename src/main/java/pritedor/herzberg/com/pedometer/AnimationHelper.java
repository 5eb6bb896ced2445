/*
 * Static helpers that start property animations at once, each lasting animationLength
 * milliseconds. Only animateBounce returns its animator, which lets callers cancel it or attach
 * listeners.
 */
package pritedor.herzberg.com.pedometer;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

class AnimationHelper {


    /**
     * Grows the layout from 45% to full size on both axes while fading it in from fully
     * transparent.
     */
    static void animateScaleIn(ViewGroup viewGroup, int animationLength) {
        AnimatorSet scale = new AnimatorSet();
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(viewGroup, View.SCALE_Y, 0.45f, 1f);
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(viewGroup, View.SCALE_X, 0.45f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(viewGroup, View.ALPHA, 0.0f, 1.0f);
        scale.setDuration(animationLength);
        scale.playTogether(scaleUpY, scaleUpX, alpha);
        scale.start();
    }

    static ObjectAnimator animateBounce(View view,int animationLength){
        // Keyframes 0, -30, 0, -15, 0 pixels give two upward hops, the second half as high as the
        // first.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, -30f, 0, -15f, 0);
        animator.setDuration(animationLength);
        animator.start();
        return animator;
    }

    static void slideInFromRight(ViewGroup viewGroup, int animationLength){
        int screenWidth = ((ViewGroup)(viewGroup).getParent()).getWidth();
        // The start offset puts the view's left edge at its parent's right edge; for example, a
        // parent width of 1080 and a left of 40 give 1040. Both values are 0 before layout, so
        // then the view only fades in and does not slide.
        int transX = screenWidth - viewGroup.getLeft();
        AnimatorSet slideIn = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(viewGroup, View.ALPHA, 0.0f, 1.0f);
        ObjectAnimator slide = ObjectAnimator.ofFloat(viewGroup, View.TRANSLATION_X, transX, 0.0f);
        slideIn.setDuration(animationLength);
        slideIn.playTogether(alpha,slide);
        slideIn.start();
    }

    static void animateWobble(View view, int animationLength){
    	try {
		    AnimatorSet jiggle = new AnimatorSet();
		    // Ten evenly spaced keyframes dip the view to 90%, swell it to 110% and hold while the
		    // rotation swings between -3 and 3 degrees, then settle it back to rest.
		    ObjectAnimator wobbleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.0f);
		    ObjectAnimator wobbleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.0f);
		    ObjectAnimator rotate = ObjectAnimator.ofFloat(view, View.ROTATION, 0f, -3f, -3f, 3f, -3f, 3f, -3f, 3f, -3f, 0f);
		    jiggle.setDuration(animationLength);
		    jiggle.playTogether(wobbleX, wobbleY, rotate);
		    jiggle.start();
	    }catch (Exception e){
    		// A failure while building or starting the set is printed instead of thrown.
    		e.printStackTrace();
	    }
    }

}
