package com.weldaza.fma.domain.view;

import android.content.Intent;
import android.os.Bundle;

/**
 * The logic behind a screen, driven by its host's lifecycle. Each step does nothing unless a
 * subclass needs it.
 */
public abstract class ViewDomain {

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
