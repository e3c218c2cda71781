/*
 * Horizontal-width layout holding one sized bubble image whose color reflects a State. setUpUi
 * builds the padded layout and the bubble once at construction, starting gray, which matches the
 * initial OFF state. setState records the new state and, for a visible state, cross-fades the
 * bubble to the matching colored drawable.
 */
package de.ralbetra.homeserver.gridgui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.ralbetra.homeserver.android.R;

/**
 * Progress bubble view based on {@link LinearLayout}, which contains an {@link ImageView} as
 * a bubble image.
 */
public class ProgressBubbleView extends LinearLayout {

    /**
     * Enumeration of bubble states.
     */
    public enum State {

        UNDEFINED(-1),
        OFF(0),
        READY(1),
        WARN(2),
        ERROR(3);

        private final int value;

        State(int value) {
            this.value = value;
        }

        /**
         * Linear search over the constants; a value with no match, e.g. 7, returns UNDEFINED
         * rather than null.
         */
        public static State fromValue(int value) {
            for (State state : State.values()) {
                if (state.getValue() == value) {
                    return state;
                }
            }

            return UNDEFINED;
        }

        public int getValue() {
            return value;
        }
    }

    private ImageView icon;
    /**
     * Starts as OFF to agree with the gray image set in setUpUi, so a first setState(OFF) changes
     * nothing and runs no animation.
     */
    private State state = State.OFF;

    public ProgressBubbleView(Context context) {
        this(context, null);
    }

    /**
     * Both shorter constructors chain here with a null attribute set and a zero default style, so
     * setUpUi runs exactly once whichever is used.
     */
    public ProgressBubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpUi(context);
    }

    /**
     * The new image is set only when the fade-out ends, so the old color fully disappears before
     * the new one fades in.
     */
    private void animateImageChange(Context context, final ImageView imageView,
                                    final int resId) {
        Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        final Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setImageResource(resId);
                imageView.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        imageView.startAnimation(fadeOut);
    }

    private void setUpUi(Context context) {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int circlePaddingLR =
                getResources().getDimensionPixelSize(R.dimen.circular_progress_padding_lr);
        int circlePaddingUD =
                getResources().getDimensionPixelSize(R.dimen.circular_progress_padding_ud);
        setPadding(circlePaddingLR, circlePaddingUD, circlePaddingLR, circlePaddingUD);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(VERTICAL);
        setId(R.id.progress_view_circle_layout);

        // Bubble image view.
        icon = new ImageView(context);
        // The bubble is square, using one dimension for width and height.
        int bubbleSize = getResources().getDimensionPixelSize(R.dimen.progress_view_bubble_size);
        LayoutParams iconLayoutParams = new LayoutParams(bubbleSize, bubbleSize);
        // Reuses the horizontal padding as the end margin, spacing the bubble from content that
        // follows it.
        iconLayoutParams.setMarginEnd(circlePaddingLR);
        iconLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        icon.setLayoutParams(iconLayoutParams);
        icon.setImageResource(R.drawable.stat_bubble_gray);
        addView(icon);
    }

    public State getState() {
        return state;
    }

    /**
     * Setting the state it already holds returns early, so repeated updates do not restart the
     * animation.
     */
    public void setState(State newState) {
        if (newState != state) {
            state = newState;

            switch (newState) {
                case OFF:
                    animateImageChange(getContext(), icon, R.drawable.stat_bubble_gray);
                    break;
                case READY:
                    animateImageChange(getContext(), icon, R.drawable.stat_bubble_green);
                    break;
                case WARN:
                    animateImageChange(getContext(), icon, R.drawable.stat_bubble_yellow);
                    break;
                case ERROR:
                    animateImageChange(getContext(), icon, R.drawable.stat_bubble_red);
                    break;
                // UNDEFINED is stored as the state but leaves the current image unchanged.
                default:
                    break;
            }
        }
    }
}
