/*
 * Letterboxes the video: onMeasure shrinks one side of the offered space so the surface keeps the
 * media_width to media_height ratio, and both sizes are plain public ints written from outside.
 */
package com.zaldario.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The video surface. OnAirFragment.onMediaSizeChanged sets the media size; the view then fits that
 * aspect ratio into the space it is given, and takes the whole space while no size is known.
 */
public class GStreamerSurfaceView extends SurfaceView {
    public int media_width = 0;
    public int media_height = 0;

    public GStreamerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (media_width > 0 && media_height > 0) {
            // Comparing cross products avoids fractions. If the space is wider than the media,
            // width is cut; otherwise height is. For example, 1080x1920 offered for 640x480 media
            // gives 518400, which is not greater than 1228800, so height becomes 1080*480/640 =
            // 810.
            if (width * media_height > height * media_width) {
                width = height * media_width / media_height;
            } else {
                height = width * media_height / media_width;
            }
        }
        setMeasuredDimension(width, height);
    }
}
