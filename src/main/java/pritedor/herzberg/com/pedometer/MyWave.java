/*
 * Draws a translucent disc and, clipped inside it, a sine wave filled up from the bottom to the
 * height set by progressValue as a percent. The animator sweeps phase from 0 to 2π every 2000 ms
 * without end. Each update invalidates the view, so onDraw redraws the wave shifted sideways. The
 * animation starts on attach and is cancelled on detach, and pause/resume hold it in between.
 */
package pritedor.herzberg.com.pedometer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Circle filled with a moving wave up to today's share of the step goal.
 */
public class MyWave extends View {

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path circlePath = new Path();
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
    private int progressValue;
    private float phase;

    public MyWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setColor(0x33FFFFFF);
        wavePaint.setColor(0xCC18FFFF);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void setProgressValue(int percent) {
        progressValue = percent;
        invalidate();
    }

    public int getProgressValue() {
        return progressValue;
    }

    public void pauseAnimation() {
        animator.pause();
    }

    public void resumeAnimation() {
        animator.resume();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int w = getWidth();
        final int h = getHeight();
        // The radius is half the smaller side so the circle fits, for example 100 for a 300x200
        // view.
        final float radius = Math.min(w, h) / 2f;
        circlePath.reset();
        circlePath.addCircle(w / 2f, h / 2f, radius, Path.Direction.CW);
        canvas.drawPath(circlePath, backPaint);
        // At zero or negative progress only the background disc is drawn.
        if (progressValue <= 0) return;

        // The waterline's y, measured from the bottom over the full height: with h=200 and 25
        // percent it is 200-50=150; values above 100 are capped, so it reaches 0.
        final float level = h - h * Math.min(progressValue, 100) / 100f;
        // The wave swings 4% of the height each way, 8 px at h=200.
        final float amplitude = h * 0.04f;
        wavePath.reset();
        wavePath.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            wavePath.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / w + phase));
        }
        wavePath.lineTo(w, h);
        wavePath.close();
        canvas.save();
        // The clip keeps the wave's rectangular body inside the disc, and save/restore removes the
        // clip afterwards.
        canvas.clipPath(circlePath);
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();
    }
}
