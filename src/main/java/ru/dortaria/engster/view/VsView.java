/*
 * A compound view that shows a centered "vs" label between two separator lines, inflated from a
 * layout into this LinearLayout. The chosen style is kept in a field and applied by updateStyle,
 * which sets the label's background and both separator colors together. The view starts gray;
 * startAnimate turns it yellow while sliding the separators back into place and fading the label
 * in.
 */
package ru.dortaria.engster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.dortaria.engster.R;
import ru.dortaria.engster.logic.App;

public class VsView extends LinearLayout {

    /**
     * Both colors are read from App.instance when each instance is built, so App.instance must
     * already be set before any VsView is inflated.
     */
    private final int COLOR_GRAY = App.instance.getResources().getColor(R.color.duel_user_selection_separator_color);
    private final int COLOR_YELLOW = App.instance.getResources().getColor(R.color.duel_user_selection_found_separator_color);

    public static final int GRAY = 1;
    public static final int YELLOW = 2;

    private TextView vsTextView;
    private View leftSeparator;
    private View rightSeparator;
    private int style = GRAY;

    public VsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_vs_view, this);

        vsTextView = (TextView) findViewById(R.id.vs_center_view);
        leftSeparator = findViewById(R.id.vs_left_separator);
        rightSeparator = findViewById(R.id.vs_right_separator);

        setStyle(GRAY);
    }

    public void setStyle(int style){
        this.style = style;

        updateStyle();
    }

    private void updateStyle() {
        // An unknown style value is still stored, but it leaves the current backgrounds unchanged.
        switch (style){
            case GRAY:
                vsTextView.setBackgroundResource(R.drawable.select_opponent_vs_circle_bg);
                leftSeparator.setBackgroundColor(COLOR_GRAY);
                rightSeparator.setBackgroundColor(COLOR_GRAY);
                break;
            case YELLOW:
                vsTextView.setBackgroundResource(R.drawable.select_opponent_vs_found_circle_bg);
                leftSeparator.setBackgroundColor(COLOR_YELLOW);
                rightSeparator.setBackgroundColor(COLOR_YELLOW);
                break;
        }
    }

    /**
     * This needs the view to be laid out, because getWidth returns 0 before that and the
     * separators would not move. With a width of 40, the left separator jumps 40 pixels left and
     * then translates 40 back to where it started.
     */
    public void startAnimate(){
        // Move the separators outward by their width, then slide them back in while the center fades in
        leftSeparator.setX(leftSeparator.getX() - leftSeparator.getWidth());
        rightSeparator.setX(rightSeparator.getX() + rightSeparator.getWidth());
        vsTextView.setAlpha(0f);
        setStyle(YELLOW);

        leftSeparator.animate()
                .translationXBy(leftSeparator.getWidth())
                .setDuration(700)
                .start();

        rightSeparator.animate()
                .translationXBy(-rightSeparator.getWidth())
                .setDuration(700)
                .start();

        vsTextView.animate()
                .alpha(1f)
                .setDuration(700)
                .start();
    }

    public void hideLines() {
        // GONE also removes the separators' space from the layout, not just their drawing.
        leftSeparator.setVisibility(GONE);
        rightSeparator.setVisibility(GONE);
    }
}
