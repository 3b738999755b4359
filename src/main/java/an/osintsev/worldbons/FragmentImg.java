/*
 * Fragment that shows one image, fetched by URL with Glide. newInstance stores the URL in the
 * arguments bundle, onCreate reads it back, and onCreateView inflates the layout and starts the
 * load into its ImageView.
 */
package an.osintsev.worldbons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class FragmentImg extends Fragment {
    static final String ARGUMENT_PAGE_IMG = "arg_img";
    private String str_img = "";
    /**
     * The URL goes through arguments rather than a field set by the constructor, because the
     * framework restores arguments when it recreates a fragment through its no-argument
     * constructor.
     */
    static FragmentImg newInstance (String url) {
        FragmentImg pageFragment = new FragmentImg();
        Bundle arguments = new Bundle();
        arguments.putString (ARGUMENT_PAGE_IMG, url);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are null if the fragment was not built by newInstance.
        str_img = getArguments().getString(ARGUMENT_PAGE_IMG);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters are not resolved against
        // the pager's container.
        View view = inflater.inflate(R.layout.fragment_img, null);
        ImageView imgfull = (ImageView) view.findViewById(R.id.imgfull);
        // A failed or null URL shows nofoto. DiskCacheStrategy.RESOURCE keeps only the decoded result on
        // disk.
        RequestOptions glideOptions = new RequestOptions()
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.nofoto)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // Glide.with(this) ties the request to this fragment's lifecycle.
        Glide.with(this).load(str_img).apply(glideOptions).into(imgfull);
        return view;
    }
}
