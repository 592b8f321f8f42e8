/*
 * An image view with a progress spinner overlaid, both taken from an inflated layout. displayImage
 * hands loading to a Universal Image Loader ImageLoader and listens to its events: the spinner is
 * shown when loading starts and hidden once loading fails, completes or is cancelled. The
 * spinner's visibility before any load comes from the layout, since nothing here sets it before
 * the first event.
 */
package com.TeldeRia.Activities.Widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.SolsaLia.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Image view that shows a progress bar while its image is being loaded.
 */
public class ProgressImageView extends FrameLayout {

    /**
     * The view the loader draws into; exposed through getImage for callers that need it directly.
     */
    private ImageView image;
    private ProgressBar progress;

    /**
     * The shorter constructors chain to the three-argument one so initWidget runs exactly once.
     */
    public ProgressImageView(Context context) {
        this(context, null);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWidget(context, attrs, defStyle);
    }

    public ImageView getImage() {
        return image;
    }

    public ProgressBar getProgress() {
        return progress;
    }

    private void initWidget(Context context, AttributeSet attrs, int defStyle) {
        // Attaching to this means image and progress become children of this FrameLayout and can
        // be found below.
        LayoutInflater.from(context).inflate(R.layout.widget_progress_imageview, this, true);

        image = (ImageView) findViewById(R.id.image);
        progress = (ProgressBar) findViewById(R.id.progress);
    }

    /**
     * The imageLoader is supplied by the caller, so this view does not configure one; each call
     * registers a new listener for that single request.
     */
    public void displayImage(String uri, ImageLoader imageLoader) {
        imageLoader.displayImage(uri, image, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Hiding on failure as well as on success keeps the spinner from staying visible
                // when no image arrives.
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progress.setVisibility(View.GONE);
            }
        });
    }
}
