/*
 * Draws a round image button and places it over an activity's content. Builder collects the
 * drawable, fill colour, gravity and margins in dp. create() sets the colour on the button's own
 * Paint, turns 56 dp and the margins into pixels with the display density, and adds the view to
 * the android.R.id.content frame. onDraw fills the circle and then lets the image view draw the
 * drawable on top of it.
 */
package an.osintsev.worldbons;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A round button floating over an activity's content. The Builder attaches it to the activity itself.
 */
public class FloatingActionButton extends androidx.appcompat.widget.AppCompatImageView {

    /**
     * Fill of the circle. Only Builder.create() sets its colour, so a button made with the bare
     * constructor keeps the Paint's default colour.
     */
    private final Paint mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatingActionButton(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_INSIDE);
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the shorter side, so the circle still fits a non-square view: 147 by 120 px gives r
        // = 60.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mButtonPaint);
        // Runs after drawCircle so the drawable is painted over the fill, not under it.
        super.onDraw(canvas);
    }

    public static class Builder {
        private final Activity activity;
        private Drawable drawable;
        private int color = Color.WHITE;
        private int gravity = Gravity.BOTTOM | Gravity.RIGHT;
        private int left, top, right, bottom;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withDrawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        public Builder withButtonColor(int color) {
            this.color = color;
            return this;
        }

        public Builder withGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Margins in dp. */
        public Builder withMargins(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            return this;
        }

        public FloatingActionButton create() {
            FloatingActionButton button = new FloatingActionButton(activity);
            button.mButtonPaint.setColor(color);
            button.setImageDrawable(drawable);
            float density = activity.getResources().getDisplayMetrics().density;
            // Truncated to whole pixels: at density 2.625, 56 dp gives 147 px.
            int size = (int) (56 * density);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, gravity);
            params.setMargins((int) (left * density), (int) (top * density), (int) (right * density), (int) (bottom * density));
            ViewGroup root = activity.findViewById(android.R.id.content);
            root.addView(button, params);
            return button;
        }
    }
}
