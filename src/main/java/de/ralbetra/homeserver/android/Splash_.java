/*
 * Fills the resource-backed fields of Splash and binds its image view, so that afterView runs with
 * everything set. init_ loads the fade-in animation and both background colours before
 * super.onCreate. Setting the layout then triggers afterSetContentView_, which looks up the image
 * view and calls afterView.
 */
package de.ralbetra.homeserver.android;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public final class Splash_
    extends Splash
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
    }

    private void init_(Bundle savedInstanceState) {
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
        Resources resources_ = this.getResources();
        spashScreenBackgroundFeller = resources_.getColor(R.color.splash_background_feller);
        spashScreenBackground = resources_.getColor(R.color.splash_background);
    }

    private void afterSetContentView_() {
        imageView = ((ImageView) findViewById(R.id.splash));
        afterView();
    }

    /**
     * Every overload runs the hook, so afterView follows whichever way the content is set.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }
}
