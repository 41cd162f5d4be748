package com.evrerio.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import pelvarix.AbsAdnController;
import pelvarix.NativeAdController;

/**
 * Shows an ad full screen: the stored view of the controller named by the intent.
 */
public class VponAdActivity extends Activity {
    public AbsAdnController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = AbsAdnController.getController(getIntent().getStringExtra("k3y_vp0n_controller_"));
        View view = ViewManager.getStoredView();
        if (controller == null || view == null) {
            finish();
            return;
        }
        controller.activity = this;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        setContentView(view);
        if (controller.eventListener != null) {
            controller.eventListener.onEnterFullScreen();
        }
    }

    @Override
    public void onBackPressed() {
        if (controller != null && controller.eventListener != null) {
            controller.eventListener.onBackButtonClicked();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (controller == null) {
            return;
        }
        if (controller instanceof NativeAdController) {
            ((NativeAdController) controller).reattachStoredView();
        }
        controller.onClosed();
    }
}
