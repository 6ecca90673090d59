/*
 * Shows one full-screen image and swaps it between two drawables at one-second steps. onCreate
 * sets up the toolbar and then calls loadImageWithRetry, which calls setupImage and, on any
 * failure, calls it again with the larger sample size kept in sampleSize. setupImage decodes the
 * first picture, adds a square ScaledImageView to the coordinator layout and starts a background
 * thread that posts three swaps to the UI thread. Each swap recycles the bitmaps shown before and
 * decodes the other picture with the same decodeOptions. Taps and long presses are counted in
 * fields that only the view's listeners touch.
 */
package com.oblelio.kitsilano.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import com.oblelio.kitsilano.R;
import com.oblelio.kitsilano.widget.ScaledImageView;

public class JimoActivity extends AppCompatActivity {
    /**
     * Decoded and screen-scaled copies of the two pictures; the swaps null one pair before filling
     * the other, and after setupImage only UI-thread code reassigns them.
     */
    private Bitmap ojimoBitmap;
    private Bitmap ojimoScaledBitmap;
    private Bitmap jimoBitmap;
    private Bitmap jimoScaledBitmap;

    /**
     * Kept as a field so every later decode in the swap runnables uses the inSampleSize of the
     * setupImage call that succeeded.
     */
    private BitmapFactory.Options decodeOptions;

    /**
     * Starting sample size for loadImageWithRetry and only grows: 1 decodes at full resolution, 2
     * at half width and half height.
     */
    private int sampleSize = 1;
    private int tapCount = 0;
    private int longTapCount = 0;

    /**
     * Our toolbar.
     */
    private Toolbar toolbar;

    public void setupImage(int sampleSize) {
        CoordinatorLayout parentView = (CoordinatorLayout) findViewById(R.id.activity_jimo_coordinatorLayout);
        final ScaledImageView imageView = new ScaledImageView(this);

        imageView.setAspectRatio(1, 1);

        decodeOptions = new BitmapFactory.Options();
        // With inScaled off, screen density does not resize the decode, so inSampleSize alone
        // reduces it; e.g. a 2000x2000 resource with sampleSize 2 decodes to 1000x1000.
        decodeOptions.inScaled = false;
        decodeOptions.inSampleSize = sampleSize;
        decodeOptions.inDither = false;

        ojimoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ojimo, decodeOptions);
        // Stretches to the full screen width and the height left below the status bar, whatever
        // the source shape; e.g. a 1080x1920 screen with a 63 px status bar gives 1080x1857. A
        // filter of false means nearest-neighbour sampling.
        ojimoScaledBitmap = Bitmap.createScaledBitmap(ojimoBitmap, getScreenWidth(), getScreenHeight() - getStatusBarHeight(), false);
        imageView.setImageBitmap(ojimoScaledBitmap);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapCount++;
            }
        });

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Post-increment means the sixth long press is the first one checked; later long
                // presses count too, so the message appears once more than 50 taps are in.
                if (longTapCount++ >= 5 && tapCount > 50) {
                    tapCount = 0;
                    longTapCount = 0;
                    Toast.makeText(JimoActivity.this, "subscribed", Toast.LENGTH_LONG).show();
                }

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        parentView.addView(imageView);

        // Runs in the background with 1 second gaps. Each bitmap is recycled in the posted swap,
        // on the UI thread, once the image view no longer shows it.
        Thread imageLoop = new Thread() {
            @Override
            public void run() {
                try {
                    // An interrupt is swallowed, so the next swap simply runs sooner.
                    sleep(1000);
                } catch (InterruptedException e) { }

                runOnUiThread(new Thread() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(null);
                        ojimoBitmap.recycle();
                        ojimoScaledBitmap.recycle();
                        ojimoBitmap = null;
                        ojimoScaledBitmap = null;
                        // Decoding and scaling here run on the UI thread, so each swap holds that
                        // thread for one full decode.
                        jimoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jimo,
                                decodeOptions);
                        jimoScaledBitmap = Bitmap.createScaledBitmap(jimoBitmap, getScreenWidth(), getScreenHeight() - getStatusBarHeight(), false);
                        imageView.setImageBitmap(jimoScaledBitmap);
                    }
                });

                try {
                    sleep(1000);
                } catch (InterruptedException e) { }

                runOnUiThread(new Thread() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(null);
                        jimoBitmap.recycle();
                        jimoScaledBitmap.recycle();
                        jimoBitmap = null;
                        jimoScaledBitmap = null;
                        ojimoBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.ojimo, decodeOptions);
                        ojimoScaledBitmap = Bitmap.createScaledBitmap(ojimoBitmap, getScreenWidth(), getScreenHeight() - getStatusBarHeight(), false);
                        imageView.setImageBitmap(ojimoScaledBitmap);
                    }
                });

                try {
                    sleep(1000);
                } catch (InterruptedException e) { }

                runOnUiThread(new Thread() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(null);
                        ojimoBitmap.recycle();
                        ojimoScaledBitmap.recycle();
                        ojimoBitmap = null;
                        ojimoScaledBitmap = null;
                        jimoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jimo,
                                decodeOptions);
                        jimoScaledBitmap = Bitmap.createScaledBitmap(jimoBitmap, getScreenWidth(), getScreenHeight() - getStatusBarHeight(), false);
                        imageView.setImageBitmap(jimoScaledBitmap);
                    }
                });
            }
        };

        // Started only after the view is added, so the first swap finds it attached; the thread
        // ends after the third swap, leaving the last picture on screen.
        imageLoop.start();

        // The image view was added last; moving the toolbar to the front keeps the up navigation
        // drawn above it.
        toolbar.bringToFront();
    }

    /**
     * Retries with a sample size one larger on any exception or when memory runs out. Recursion
     * has no bound, and a failure after views were added adds another image view.
     */
    public void loadImageWithRetry() {
        try {
            setupImage(sampleSize);
        } catch (Exception | OutOfMemoryError e) {
            sampleSize++;
            loadImageWithRetry();
        }
    }

    /**
     * Uses Display.getSize from API 11 on and the deprecated getHeight before that; both give
     * pixels.
     */
    public int getScreenHeight() {
        int height;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            height = size.y;
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            height = display.getHeight();  // deprecated
        }
        return height;
    }

    /**
     * Same branch as getScreenHeight, reading the x dimension instead.
     */
    public int getScreenWidth() {
        int width;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            width = size.x;
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            width = display.getWidth();  // deprecated
        }
        return width;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar dimension by name; an id of 0 means none was found,
        // the result stays 0 and images then take the full screen height.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window is built with it.
        setTheme(R.style.Theme_Kitsilano_Trans_Bar);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jimo);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs last because setupImage needs the content view and calls bringToFront on the
        // toolbar.
        loadImageWithRetry();
    }
}
