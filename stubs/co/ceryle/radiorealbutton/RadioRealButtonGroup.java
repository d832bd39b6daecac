// Stand-in for RadioRealButtonGroup: a horizontal LinearLayout of RadioRealButtons of which one
// is selected; a tap selects the button and tells the listener its position.
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RadioRealButtonGroup extends LinearLayout {
    public interface OnClickedButtonListener {
        void onClickedButton(RadioRealButton button, int position);
    }

    private final List<RadioRealButton> buttons = new ArrayList<>();
    private OnClickedButtonListener listener;

    public RadioRealButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RadioRealButton) {
            RadioRealButton button = (RadioRealButton) child;
            buttons.add(button);
            button.setOnClickListener(v -> {
                int position = buttons.indexOf(button);
                setPosition(position);
                if (listener != null) {
                    listener.onClickedButton(button, position);
                }
            });
        }
    }

    /** Selects the button at this position. */
    public void setPosition(int position) {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setSelected(i == position);
        }
    }

    public void setOnClickedButtonListener(OnClickedButtonListener listener) {
        this.listener = listener;
    }
}
