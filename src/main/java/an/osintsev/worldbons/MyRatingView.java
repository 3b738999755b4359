/*
 * A RatingBar that also implements the ad library's Rating interface, so an ad row can show its
 * rating in it.
 */
package an.osintsev.worldbons;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.yandex.mobile.ads.nativeads.Rating;

public class MyRatingView extends AppCompatRatingBar implements Rating {
    public MyRatingView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public MyRatingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyRatingView(Context context)
    {
        super(context);
    }

    /**
     * Both overrides only forward to RatingBar; they are the methods the Rating interface asks
     * for.
     */
    @Override
    public void setRating(float rating)
    {
        super.setRating(rating);
    }

    @Override
    public float getRating()
    {
        return super.getRating();
    }

}
