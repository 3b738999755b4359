/*
 * Shows one image full screen. Glide loads the URL from the "an.osintsev.worldbons.img" intent
 * extra into the imgfull view. It shows a progress animation while loading and the nofoto drawable
 * on failure. It caches the decoded image on disk rather than the source data.
 */
package an.osintsev.worldbons;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class FullImg extends AppCompatActivity {

    ImageView image;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullimg);
        image = ((ImageView) findViewById(R.id.imgfull));

        Intent intent = getIntent();
        String img_url = intent.getStringExtra("an.osintsev.worldbons.img");
        Glide.with(FullImg.this)
                .load(img_url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.nofoto)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        )
                .into(image);

    }
}
