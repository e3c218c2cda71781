/*
 * Subclass of HomeServerActivity that calls init_ before the parent onCreate and
 * afterSetContentView_ after each of the three setContentView overloads; both hooks have empty
 * bodies. intent(Context) returns a builder whose start() launches this subclass with an explicit
 * Intent.
 */
package de.ralbetra.homeserver.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public final class HomeServerActivity_ extends HomeServerActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate, so it sees none of the state the parent sets up there.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
    }

    private void afterSetContentView_() {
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

    public static HomeServerActivity_.IntentBuilder_ intent(Context context) {
        return new HomeServerActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_ {
        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context_, HomeServerActivity_.class);
        }

        public void start() {
            context_.startActivity(intent_);
        }
    }
}
