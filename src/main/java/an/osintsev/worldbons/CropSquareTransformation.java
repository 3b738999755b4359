/*
 * Picasso transformation that keeps a centred region, cutting 20% of the width off each side and
 * 15% of the height off top and bottom.
 */
package an.osintsev.worldbons;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class CropSquareTransformation implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {

        int x = (int) (source.getWidth() * 0.2);
        int y = (int) (source.getHeight() * 0.15);

        // For a 1000x800 source, x=200 and y=120 give a 600x560 bitmap; the source is recycled
        // only when createBitmap returned a distinct bitmap.
        Bitmap result = Bitmap.createBitmap(source, x, y, source.getWidth() - 2*x, source.getHeight() - 2*y);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "square()";
    }
}
