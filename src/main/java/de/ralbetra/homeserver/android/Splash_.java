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
        setContentView(2130903046);
    }

    private void init_(Bundle savedInstanceState) {
        fadeIn = AnimationUtils.loadAnimation(this, 2130968576);
        Resources resources_ = this.getResources();
        spashScreenBackgroundFeller = resources_.getColor(2131361794);
        spashScreenBackground = resources_.getColor(2131361793);
    }

    private void afterSetContentView_() {
        imageView = ((ImageView) findViewById(2131427345));
        afterView();
    }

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
