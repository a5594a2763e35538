/*
 * Animation helpers for views. makeAnimation returns a 250 ms slide whose end handler clears the
 * animation and calls setBottomMargin, which converts dips to pixels through dipsToPixels.
 */
package manager.sound.jp.soundmanager.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
	static int ANIMATION_INTERPOLATOR = 500;

	/**
	 * When isAnimation is false the duration is 0, so the view jumps straight to zero Y
	 * translation and full opacity.
	 */
	public static void slideInToTop(final View v, boolean isAnimation, int duration) {
		v.animate().translationY(0).alpha(1)
				.setDuration(isAnimation ? duration : 0).start();
	}

	public static TranslateAnimation makeAnimation(final Context context, final View view, int  y1, int y2){
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, CommonUtil.dpToPx(context, y1 - y2));
		animation.setDuration(250);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// A TranslateAnimation only shifts drawing, so the animation is cleared and the
				// margin is set to y2 to make the new position part of the layout.
				view.clearAnimation();
				setBottomMargin(context, view, y2);
			}
		});
		return animation;
	}
	
	public static void setBottomMargin(Context context, final View view, int bottomMarginInDips) {
	    ViewGroup.MarginLayoutParams layoutParams =
	        (ViewGroup.MarginLayoutParams) view.getLayoutParams();
	    layoutParams.bottomMargin = dipsToPixels(context, bottomMarginInDips);
	    view.requestLayout();
	}

	public static int dipsToPixels(Context context, int dips) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before truncation rounds to the nearest pixel for positive values: 3 dips at
	    // density 1.5 gives 4.5 + 0.5 = 5.
	    return (int) (dips * scale + 0.5f);
	}
}
