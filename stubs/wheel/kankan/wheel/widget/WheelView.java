// Stand-in for kankan.wheel.widget.WheelView of the android-wheel widget: a vertical picker View. It shows its
// adapter's rows around the current item (which starts at 0), with lines around the centre row; a drag moves the rows
// and on release it settles on the nearest item (no fling). Every change of the current item is told to the changing
// listeners. A cyclic wheel wraps around from the last item to the first; a plain one stops at either end.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {
    private final LinearLayout rows;
    private final Paint linePaint = new Paint();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private ArrayWheelAdapter<?> adapter;
    private int visibleItems = 5;
    private boolean cyclic;
    private int current;
    private float offset;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        linePaint.setColor(0xFF888888);
        linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        rows.removeAllViews();
        current = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int half() {
        return visibleItems / 2 + 1;
    }

    /** One row for each place from half() above the current item to half() below it, reusing the old rows. */
    private void buildRows() {
        int n = count();
        int slots = n == 0 ? 0 : 2 * half() + 1;
        for (int slot = 0; slot < slots; slot++) {
            int index = current - half() + slot;
            boolean shown = cyclic || (index >= 0 && index < n);
            index = ((index % n) + n) % n;
            View old = slot < rows.getChildCount() ? rows.getChildAt(slot) : null;
            View row = adapter.getItem(index, old, rows);
            if (row != old) {
                if (old != null) {
                    rows.removeViewAt(slot);
                }
                rows.addView(row, slot);
            }
            row.setVisibility(shown ? VISIBLE : INVISIBLE);
        }
        while (rows.getChildCount() > slots) {
            rows.removeViewAt(rows.getChildCount() - 1);
        }
    }

    private int itemHeight() {
        int h = rows.getChildCount() > half() ? rows.getChildAt(half()).getMeasuredHeight() : 0;
        return h > 0 ? h : (int) (40 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        buildRows();
        int mode = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST;
        rows.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthSpec), mode), MeasureSpec.UNSPECIFIED);
        setMeasuredDimension(resolveSize(rows.getMeasuredWidth(), widthSpec),
                resolveSize(itemHeight() * visibleItems, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count() == 0) {
            return;
        }
        buildRows();
        rows.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        rows.layout(0, 0, getWidth(), rows.getMeasuredHeight());
        int ih = itemHeight();
        float top = (getHeight() - ih) / 2f;
        canvas.save();
        canvas.translate(0, top + offset - half() * ih);
        rows.draw(canvas);
        canvas.restore();
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + ih, getWidth(), top + ih, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                settle(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle(true);
                break;
            default:
                break;
        }
        lastY = event.getY();
        invalidate();
        return true;
    }

    /** Moves the current item while the rows are dragged a whole row (half a row on release) away from it. */
    private void settle(boolean release) {
        int ih = itemHeight();
        float limit = release ? ih / 2f : ih;
        while (Math.abs(offset) >= limit) {
            int step = offset > 0 ? -1 : 1;
            if (!moveBy(step)) {
                offset = 0;
                break;
            }
            offset += step * ih;
        }
        if (release) {
            offset = 0;
        }
    }

    private boolean moveBy(int step) {
        int n = count();
        int next = current + step;
        if (cyclic) {
            next = ((next % n) + n) % n;
        } else if (next < 0 || next >= n) {
            return false;
        }
        int old = current;
        current = next;
        for (OnWheelChangedListener l : changingListeners) {
            l.onChanged(this, old, next);
        }
        return true;
    }
}
