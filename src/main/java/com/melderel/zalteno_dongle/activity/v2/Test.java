/*
 * Shows a CircularProgressView and, after about 100 ms, sets it to animateProgress's argument (100
 * from onCreate). A reset to 0 is posted first with zero delay. Both updates run on the main
 * looper after onCreate returns, and the reset runs first.
 */
package com.melderel.zalteno_dongle.activity.v2;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.melderel.zalteno_dongle.R;
import com.melderel.zalteno_dongle.util.ui.CircularProgressView;

public class Test extends AppCompatActivity {

    public CircularProgressView progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        progressView = (CircularProgressView) findViewById(R.id.cpv);
        initProgress();
        animateProgress(100);
    }

    private void initProgress() {
        new Handler().postDelayed(() ->
                progressView.setProgress(0), 0);
    }

    public void animateProgress(final int progress) {
        new Handler().postDelayed(() -> {
        }, 100);

        new Handler().postDelayed(() -> {
            progressView.setProgress(progress);
        }, 100);
    }

}
