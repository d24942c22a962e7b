package com.syvorix.testbuild.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Alphabetical index bar drawn by FNIndexableListView over its right edge. The sections come
 * from the list's adapter when it is a SectionIndexer. Touching or dragging on the bar scrolls
 * the list to the section under the finger and shows its letter in the middle of the list. The
 * bar fades in when the list is touched and fades out a while after the last touch.
 */
public class FNIndexScroller {

    private static final int HIDE_DELAY = 1500;
    private static final int FADE_DURATION = 200;

    private final ListView listView;
    private final float density;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewLetterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler();

    private SectionIndexer indexer;
    private String[] sections;
    private RectF barRect;
    /**
     * 0 is hidden, 1 fully shown.
     */
    private float alpha = 0;
    private ValueAnimator fade;
    private boolean isIndexing = false;
    private int currentSection = -1;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public FNIndexScroller(Context context, ListView listView) {
        this.listView = listView;
        density = context.getResources().getDisplayMetrics().density;

        barPaint.setColor(Color.BLACK);
        letterPaint.setColor(Color.WHITE);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        letterPaint.setTextSize(12 * density);
        previewPaint.setColor(Color.BLACK);
        previewLetterPaint.setColor(Color.WHITE);
        previewLetterPaint.setTextAlign(Paint.Align.CENTER);
        previewLetterPaint.setTextSize(48 * density);
    }

    /**
     * Takes the sections of a SectionIndexer adapter; any other adapter leaves the bar empty.
     */
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof SectionIndexer) {
            indexer = (SectionIndexer) adapter;
            Object[] objects = indexer.getSections();
            sections = new String[objects.length];
            for (int i = 0; i < objects.length; i++)
                sections[i] = String.valueOf(objects[i]);
        } else {
            indexer = null;
            sections = null;
        }
    }

    /**
     * Places the bar along the right edge, 20dp wide with a 5dp margin.
     */
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        float margin = 5 * density;
        float width = 20 * density;
        barRect = new RectF(w - margin - width, margin, w - margin, h - margin);
    }

    public void draw(Canvas canvas) {
        if (alpha <= 0 || barRect == null || sections == null || sections.length == 0)
            return;

        barPaint.setAlpha((int) (alpha * 64));
        canvas.drawRoundRect(barRect, 5 * density, 5 * density, barPaint);

        float sectionHeight = barRect.height() / sections.length;
        float textOffset = (letterPaint.descent() + letterPaint.ascent()) / 2;
        letterPaint.setAlpha((int) (alpha * 255));
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(sections[i], barRect.centerX(),
                    barRect.top + sectionHeight * i + sectionHeight / 2 - textOffset, letterPaint);
        }

        // The letter under the finger is shown large in the middle of the list while dragging.
        if (isIndexing && currentSection >= 0) {
            float size = 70 * density;
            float left = (listView.getWidth() - size) / 2;
            float top = (listView.getHeight() - size) / 2;
            RectF preview = new RectF(left, top, left + size, top + size);
            previewPaint.setAlpha(96);
            canvas.drawRoundRect(preview, 5 * density, 5 * density, previewPaint);
            float previewOffset = (previewLetterPaint.descent() + previewLetterPaint.ascent()) / 2;
            canvas.drawText(sections[currentSection], preview.centerX(), preview.centerY() - previewOffset,
                    previewLetterPaint);
        }
    }

    /**
     * Returns true when the event belongs to the bar, so the list does not scroll with it.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (alpha > 0 && contains(ev.getX(), ev.getY())) {
                    isIndexing = true;
                    handler.removeCallbacks(hideRunnable);
                    selectSection(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isIndexing) {
                    selectSection(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isIndexing) {
                    isIndexing = false;
                    currentSection = -1;
                    listView.invalidate();
                    handler.postDelayed(hideRunnable, HIDE_DELAY);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Fades the bar in and restarts the hide delay, unless a drag on the bar is going on.
     */
    public void show() {
        fadeTo(1);
        handler.removeCallbacks(hideRunnable);
        if (!isIndexing)
            handler.postDelayed(hideRunnable, HIDE_DELAY);
    }

    public void hide() {
        handler.removeCallbacks(hideRunnable);
        fadeTo(0);
    }

    private void fadeTo(float target) {
        if (alpha == target && fade == null)
            return;
        if (fade != null)
            fade.cancel();
        fade = ValueAnimator.ofFloat(alpha, target);
        fade.setDuration(FADE_DURATION);
        fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (Float) animation.getAnimatedValue();
                listView.invalidate();
                if (animation.getAnimatedFraction() >= 1)
                    fade = null;
            }
        });
        fade.start();
    }

    private boolean contains(float x, float y) {
        return barRect != null && sections != null && sections.length > 0
                && x >= barRect.left && y >= barRect.top && y <= barRect.bottom;
    }

    /**
     * Scrolls the list to the section at height y of the bar; heights outside the bar pick the
     * first or the last section.
     */
    private void selectSection(float y) {
        int section = (int) ((y - barRect.top) / (barRect.height() / sections.length));
        section = Math.max(0, Math.min(sections.length - 1, section));
        if (section != currentSection) {
            currentSection = section;
            listView.setSelection(indexer.getPositionForSection(section));
        }
        listView.invalidate();
    }
}
