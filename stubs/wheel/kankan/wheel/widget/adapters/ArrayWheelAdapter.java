// Stand-in for kankan.wheel.widget.adapters.ArrayWheelAdapter of the android-wheel widget: gives a WheelView one row
// view per array item (by default a centred TextView of the item's text; subclasses may make their own rows).
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> {
    protected LayoutInflater inflater;
    private final T[] items;
    private int textSize = 24;

    public ArrayWheelAdapter(Context context, T[] items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /** In sp, for the default rows. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getItemsCount() {
        return items.length;
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        text.setText(String.valueOf(items[index]));
        return text;
    }
}
