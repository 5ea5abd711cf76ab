package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Stand-in for android-gif-drawable's GifImageView: an ImageView that plays a GIF resource
 * (decoded with android.graphics.Movie) and shows any other image as usual.
 */
public class GifImageView extends ImageView {

    private Movie movie;
    private long start;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * In this stub only resources are checked for GIF data. The library also plays GIFs set by URI
     * or as a background, which this view does not animate.
     */
    @Override
    public void setImageResource(int resId) {
        movie = null;
        try {
            InputStream in = getResources().openRawResource(resId);
            try {
                byte[] head = new byte[3];
                if (in.read(head) == 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
                    in.close();
                    in = getResources().openRawResource(resId);
                    movie = Movie.decodeStream(in);
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            movie = null;
        }
        if (movie == null) {
            super.setImageResource(resId);
        } else {
            super.setImageDrawable(null);
            start = SystemClock.uptimeMillis();
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
                    resolveSize(movie.height(), heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((SystemClock.uptimeMillis() - start) % duration));
        // The frame is always fitted whole and centred in this stub, ignoring the ImageView's
        // scale type, which the library's GifDrawable follows.
        float scale = Math.min(getWidth() / (float) Math.max(1, movie.width()),
                getHeight() / (float) Math.max(1, movie.height()));
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        postInvalidateOnAnimation();
    }
}
