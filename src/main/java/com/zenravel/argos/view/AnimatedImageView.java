/*
 * Plays a looping frame animation as the view's background, chosen either by a status string or by
 * a string-array resource that describes the frames. A status maps to an array resource, the array
 * is parsed into a base name, a frame count and a frame time, and start builds the drawable from
 * numbered mipmap resources. The latest animation is kept in a field so stop can halt it. The
 * frame listener forwards two alert callbacks to an optional OnShowAlertListener.
 */
package com.zenravel.argos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.zenravel.argos.R;

public class AnimatedImageView extends ImageView {

    public static final String STATUS_ERROR_LOW_BATTERY = "lowbattery";
    public static final String STATUS_ERROR_DISCONNECTED = "disconnected";
    
    private static final int STANDARD_PERIOD_FRAMES = 700;
    
    private AnimationDrawable2 animation;
    private OnShowAlertListener showAlertListener;

    public interface OnShowAlertListener{
        public void onShowAlert(boolean isAlarm);
    }
    
    public AnimatedImageView(Context context) {
        super(context);
    }
    
    public AnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnShowAlertListener(OnShowAlertListener listener){
        showAlertListener = listener;
    }

    /**
     * A status that matches none of the cases leaves the current animation running unchanged.
     */
    public void setImageAnimForStatus(String status){

        switch (status){
            case "onconfigurationrequest":
                setImageAnimResource(R.array.status_jri_onrequest);
                break;

            case STATUS_ERROR_LOW_BATTERY:
                setImageAnimResource(R.array.status_anim_low_battery);
                break;

            case STATUS_ERROR_DISCONNECTED:
                setImageAnimResource(R.array.status_anim_disconnected);
                break;

            case "alarm":
                setImageAnimResource(R.array.status_anim_alarm);
                break;

        }

    }

    /**
     *
     * @param configArrayResource should have this structure: { frames base name, total frames, milliseconds each frame }
     */
    public void setImageAnimResource(int configArrayResource){
        // Both numbers go through Integer.parseInt, so a non-numeric entry throws
        // NumberFormatException. For example, {"alarm", "4", "100"} plays alarm_1 to alarm_4 at
        // 100 ms each.
        String[] resource = getContext().getResources().getStringArray(configArrayResource);
        String imageBaseName = resource[0];
        int numberFrames = Integer.parseInt(resource[1]);
        start(imageBaseName, numberFrames, Integer.parseInt(resource[2]));
    }

    /**
     *
     * @param millisecondsFrame milliseconds each frame.
     */
    public void start(String imageBaseName, int numberFrames, int millisecondsFrame){

    	// Frame names are the base name, an underscore, then a 1-based index, so "alarm" and
    	// "alarm_" both look up alarm_1 onward.
    	if(!imageBaseName.endsWith("_")){
    		imageBaseName = imageBaseName + "_";
    	}

        AnimationDrawable2 animation = new AnimationDrawable2();

        for(int i = 1; i <= numberFrames; i++){

        	int drawableId = getContext().getResources().getIdentifier(imageBaseName + i, "mipmap", getContext().getPackageName());

            // One missing frame drops the whole animation. The old background stays, and so does
            // the field that stop() uses.
            if(drawableId == 0){
                Log.e("AnimatedImageView", "No resource found. Base name: " + imageBaseName);
                return;
            }

            animation.addFrame(getResources().getDrawable(drawableId), millisecondsFrame);
        }

        // Not one-shot, so the frames loop until stop is called.
        animation.setOneShot(false);
        // onAlert1 reports true and onAlert2 reports false. showAlertListener is read when each
        // callback fires, so a listener set after start still receives them.
        animation.setAnimationFrameListener(new AnimationDrawable2.IAnimationFrameListener() {
            @Override
            public void onAlert1() {
                if(showAlertListener != null){
                    showAlertListener.onShowAlert(true);
                }
            }

            @Override
            public void onAlert2() {
                if(showAlertListener != null){
                    showAlertListener.onShowAlert(false);
                }
            }
        });
		
        // Stored before starting so that stop acts on the newest animation.
        this.animation = animation;
    	setBackgroundDrawable(animation);

        animation.start();
    }
	
	public void stop(){
        if(animation != null) {
            animation.stop();
        }
	}

}
