/*
 * Slides a view down into place over one second, starting height pixels above its resting
 * position.
 */
package com.telnevia.exchange.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class PullAnimationUpDown {
	private Animation anim;
	private View view;
	public PullAnimationUpDown(View mView){
		this.view = mView;
	}
	
	public PullAnimationUpDown(Animation mAnim,View mView){
		this.anim = mAnim;
		this.view = mView;
	}
	
	/**
	 * Any animation given to the constructor is replaced here. setFillAfter keeps the last frame
	 * until onAnimationEnd clears the animation; because the end offset is zero, the view stays at
	 * its own position.
	 */
	public void startAnimation(int height){
		anim = new TranslateAnimation(0, 0, -height, 0); 
    	anim.setDuration(1000); 
    	anim.setFillAfter(true);
    	anim.setAnimationListener(new Animation.AnimationListener() {  
            public void onAnimationStart(Animation animation) {  
                //Do nothing  
            }  
              
            public void onAnimationRepeat(Animation animation) {  
                //Do nothing  
            }  
              
            public void onAnimationEnd(Animation animation) {  
            	view.clearAnimation();
            }  
        });  

    	view.startAnimation(anim);
	}

}
