/*
 * Single shared movement method that looks at each touch on the article text before the link
 * handling does. A second finger down starts a pinch that lasts until the gesture ends, and each
 * distance change of at least PINCH_STEP becomes one message; a lift outside a pinch is first
 * checked for a picture under the finger, and only then passed on to link handling.
 */
package com.calnolor.framework.core.business.main.activitys.news.htmlspanner;

import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method of the article body. Besides following links it reports, through the handler
 * set with {@link #setHandler}: a tap on a picture as message 2 (obj: the {@link MyImageSpan}), a
 * two-finger pinch inwards as message 3 and outwards as message 4 (obj: the Float distance moved,
 * in dp / 4).
 */
public class ClickLinkMovementMethod extends LinkMovementMethod {

    /** Finger movement below this many pixels is not yet reported as a pinch step. */
    private static final float PINCH_STEP = 10f;

    /**
     * Created on first call to getInstance, so the handler and pinch state set on it are shared by
     * every caller.
     */
    private static ClickLinkMovementMethod sInstance;

    private Handler handler;
    private float lastDistance;
    private boolean pinching;

    public static ClickLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new ClickLinkMovementMethod();
        }
        return sInstance;
    }

    /**
     * Replaces any earlier handler; with null, send drops every message.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts as a plain touch, clearing a pinch flag left over from
                // the last one.
                pinching = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third finger is consumed but does not
                // reset the starting distance.
                if (event.getPointerCount() == 2) {
                    pinching = true;
                    lastDistance = distance(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    float d = distance(event);
                    // lastDistance only moves when a step is reported, so small moves add up:
                    // fingers 300 px apart moving to 330 px give delta 30, and at density 2
                    // message 4 carries 30 / 2 / 4 = 3.75.
                    float delta = d - lastDistance;
                    if (Math.abs(delta) >= PINCH_STEP) {
                        lastDistance = d;
                        float density = widget.getResources().getDisplayMetrics().density;
                        send(delta < 0 ? 3 : 4, Math.abs(delta) / density / 4f);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The lift that ends a pinch is consumed so it is not taken for a tap on a picture
                // or a link.
                if (pinching) {
                    pinching = false;
                    return true;
                }
                // A picture under the finger takes precedence over any link at the same place.
                MyImageSpan span = imageAt(widget, buffer, event);
                if (span != null) {
                    send(2, span);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private MyImageSpan imageAt(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) return null;
        // Touch coordinates are moved into layout space by removing the padding and adding the
        // scroll offset.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        // A zero-length range returns the spans covering that character; the first one found is
        // used.
        MyImageSpan[] spans = buffer.getSpans(off, off, MyImageSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }

    private static float distance(MotionEvent event) {
        // Indices 0 and 1 are the first two fingers still down.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void send(int what, Object obj) {
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }
}
