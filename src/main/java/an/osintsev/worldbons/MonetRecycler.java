/*
 * Adapter that shows a mixed list of coin rows and native ad rows, driven by a list of (view type,
 * index) pairs. Each pair's first value picks the row layout through getItemViewType and
 * onCreateViewHolder. For a coin row (type 0) the second value indexes MonetList_list, the user's
 * saved state comes from UserData.GetMapBons, and UserData settings decide which icons show. For
 * an ad row (type 1) the second value picks which of two NativeAd objects is bound. Clicks on a
 * coin row's controls pass through one shared one-second debounce before reaching the registered
 * ItemClickListener with the adapter position.
 */
package an.osintsev.worldbons;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yandex.mobile.ads.nativeads.MediaView;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdException;
import com.yandex.mobile.ads.nativeads.NativeAdView;
import com.yandex.mobile.ads.nativeads.NativeAdViewBinder;

import java.util.ArrayList;
import java.util.List;

public class MonetRecycler extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row plan. first is the view type (0 coin, 1 ad); second is a MonetList_list index for coins
     * or the ad slot selector for ads. getItemCount returns its size, and the constructor replaces
     * this empty initial list with the caller's list.
     */
    private List<Pair <Integer, Integer>>mData = new ArrayList<>();
    /**
     * Coin catalogue, read by index only; nothing in the adapter changes it.
     */
    private ArrayList<MonetList> MonetList_list;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context ctx;
    /**
     * Display density, used to turn the dp sizes of the two thumbnails into pixels.
     */
    private float density;
    /**
     * nativeView1 serves the ad slot whose second value is -1 and nativeView2 every other ad slot;
     * null shows the loading animation instead of a banner.
     */
    private NativeAd nativeView1 = null;
    private NativeAd nativeView2 = null;
    /**
     * Time in ms of the last accepted click. It is held by the adapter and shared by every coin
     * row holder, so the debounce covers all rows and all buttons together.
     */
    private long  button_pressed = 0;

    /**
     * Only stores the ad; ad rows already on screen keep their current state until they are bound
     * again.
     */
    public void SetNative1(NativeAd nativeAd)
    {
        nativeView1 = nativeAd;
    }

    /**
     * Counterpart of SetNative1 for ad rows whose second value is not -1.
     */
    public void SetNative2(NativeAd nativeAd)
    {
        nativeView2 = nativeAd;
    }

    // data is passed into the constructor
    MonetRecycler(Context context, ArrayList<MonetList> data, float density, Context ctx, List<Pair <Integer, Integer>>mData, NativeAd nativeAd1, NativeAd nativeAd2) {
        // context only supplies the inflater, while ctx is the context Glide loads images with.
        this.mInflater = LayoutInflater.from(context);
        this.MonetList_list = data;
        this.density = density;
        this.ctx = ctx;
        this.mData = mData;
        this.nativeView1 = nativeAd1;
        this.nativeView2 = nativeAd2;
    }

    // inflates the row layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 gets a coin row and any other type gets the ad layout, though onBindViewHolder
        // fills only types 0 and 1.
        if (viewType==0){
            View view = mInflater.inflate(R.layout.item_monet, parent, false);
            return new ViewHolderMonet(view);
        }
        else {
            View view = mInflater.inflate(R.layout.ads_item_monet2, parent, false);
            return new ViewHolderAds(view);
        }
    }

    // binds the data to a row
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int t = holder.getItemViewType();
        if (t==0) {
            // For coin rows the pair's second value is the index into MonetList_list, not the
            // adapter position, because ad rows are mixed into the positions.
            int i = mData.get(position).second;
            ViewHolderMonet viewHolder = (ViewHolderMonet) holder;
            viewHolder.name_monet.setText(MonetList_list.get(i).name_monet);

            // orientation true places the thumbnails side by side, each 75 dp wide and 150 dp
            // tall; false stacks them, each 150 dp wide and 75 dp tall. With density 2.0 the
            // side-by-side case gives 150 px by 300 px, and the int cast drops any fractional
            // pixel.
            if (MonetList_list.get(i).orientation) {
                viewHolder.lay_oriention.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams prms1 = (LinearLayout.LayoutParams) viewHolder.mini_avers.getLayoutParams();
                prms1.height = (int) (150 * density);
                prms1.width = (int) (75 * density);
                // The 2 dp gap goes on the left when side by side and on top when stacked. The
                // other margin is reset because a recycled row may still carry the previous
                // orientation's margin.
                prms1.leftMargin = (int) (2 * density);
                prms1.topMargin = 0;
                viewHolder.mini_avers.setLayoutParams(prms1);


                LinearLayout.LayoutParams prms4 = (LinearLayout.LayoutParams) viewHolder.mini_revers.getLayoutParams();
                prms4.height = (int) (150 * density);
                prms4.width = (int) (75 * density);
                viewHolder.mini_revers.setLayoutParams(prms4);
            }
            else {
                viewHolder.lay_oriention.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams prms1 = (LinearLayout.LayoutParams) viewHolder.mini_avers.getLayoutParams();
                prms1.height = (int) (75 * density);
                prms1.width = (int) (150 * density);
                prms1.topMargin = (int) (2 * density);
                prms1.leftMargin = 0;
                viewHolder.mini_avers.setLayoutParams(prms1);

                LinearLayout.LayoutParams prms4 = (LinearLayout.LayoutParams) viewHolder.mini_revers.getLayoutParams();
                prms4.height = (int) (75 * density);
                prms4.width = (int) (150 * density);
                viewHolder.mini_revers.setLayoutParams(prms4);
            }



            // The raznovid icon needs both the item flag and the user setting; in every other case
            // it is GONE.
            if(MonetList_list.get(i).raznovid) {
                if (UserData.GetSettingRaznovid())viewHolder.img_raznovid.setVisibility(View.VISIBLE);
                else viewHolder.img_raznovid.setVisibility(View.GONE);
            }
            else viewHolder.img_raznovid.setVisibility(View.GONE);

            viewHolder.katalog.setText(MonetList_list.get(i).katalog);
            viewHolder.katalog.setBackgroundResource(R.drawable.textwinner2);

            // Empty text fields become INVISIBLE rather than GONE, so the remaining fields keep
            // their places in the row.
            if (MonetList_list.get(i).katalog.equals("")) viewHolder.katalog.setVisibility(View.INVISIBLE);
            else viewHolder.katalog.setVisibility(View.VISIBLE);

            if (MonetList_list.get(i).price.equals("")) viewHolder.price.setVisibility(View.INVISIBLE);
            else {viewHolder.price.setText(MonetList_list.get(i).price); viewHolder.price.setVisibility(View.VISIBLE);}

            if (MonetList_list.get(i).year.equals("")) viewHolder.year.setVisibility(View.INVISIBLE);
            else {viewHolder.year.setText(MonetList_list.get(i).year); viewHolder.year.setVisibility(View.VISIBLE);}

            if (MonetList_list.get(i).mark.equals("")) viewHolder.mark.setVisibility(View.INVISIBLE);
            else {viewHolder.mark.setText(MonetList_list.get(i).mark); viewHolder.mark.setVisibility(View.VISIBLE);}

            // An empty URL shows img_no. Clearing the pending load first keeps a recycled row
            // from showing the previous coin's picture.
            if (!MonetList_list.get(i).mini_revers.equals(""))
                Glide.with(ctx)
                        .load(MonetList_list.get(i).mini_revers)
                        .apply(new RequestOptions().placeholder(R.drawable.progress_animation))
                        .fitCenter()
                        .into(viewHolder.mini_revers);
            else {Glide.with(ctx).clear(viewHolder.mini_revers); viewHolder.mini_revers.setImageResource(R.drawable.img_no);}

            if (!MonetList_list.get(i).mini_avers.equals(""))
                Glide.with(ctx)
                        .load(MonetList_list.get(i).mini_avers)
                        .apply(new RequestOptions().placeholder(R.drawable.progress_animation))
                        .fitCenter()
                        .into(viewHolder.mini_avers);
            else {Glide.with(ctx).clear(viewHolder.mini_avers); viewHolder.mini_avers.setImageResource(R.drawable.img_no);}

            // The user's saved state for this item, looked up by its id. The checks below read
            // count, comment, seria, avers, revers and myprice directly, so they rely on these
            // fields being non-null, as the MyList constructor leaves them.
            MyList mylist = new MyList();
            mylist = UserData.GetMapBons(MonetList_list.get(i).id);

            // imgQuality ends as k+1 for the last mask entry whose bits are all set in qulity, or
            // 0 when none match. For example, if only mask[0] and mask[2] match, it ends as 3 and
            // the q_g icon is shown.
            int imgQuality = 0;
            for (int k = 0; k < UserData.mask.length; k++) {
                if ((mylist.qulity & UserData.mask[k]) == UserData.mask[k]) {
                    imgQuality = k + 1;
                }
            }

            // 0, and any value above 9, fall to default and show q_zero.
            switch (imgQuality) {
                default:
                    viewHolder.iquality.setImageResource(R.drawable.q_zero);
                    break;
                case 1:
                    viewHolder.iquality.setImageResource(R.drawable.q_pr);
                    break;
                case 2:
                    viewHolder.iquality.setImageResource(R.drawable.q_fr);
                    break;
                case 3:
                    viewHolder.iquality.setImageResource(R.drawable.q_g);
                    break;
                case 4:
                    viewHolder.iquality.setImageResource(R.drawable.q_vg);
                    break;
                case 5:
                    viewHolder.iquality.setImageResource(R.drawable.q_f);
                    break;
                case 6:
                    viewHolder.iquality.setImageResource(R.drawable.q_vf);
                    break;
                case 7:
                    viewHolder.iquality.setImageResource(R.drawable.q_xf);
                    break;
                case 8:
                    viewHolder.iquality.setImageResource(R.drawable.q_au);
                    break;
                case 9:
                    viewHolder.iquality.setImageResource(R.drawable.q_unc);
                    break;
            }


            viewHolder.nmon.setText(mylist.count.toString());
            // The myprice icon and text show only when count is above 0; the text also needs a
            // non-empty myprice.
            if (mylist.count>0) {
                if (UserData.GetSettingMyprice())viewHolder.iconMyprice.setVisibility(View.VISIBLE);
                else viewHolder.iconMyprice.setVisibility(View.GONE);
                if (mylist.myprice.equals("")) viewHolder.myprice.setVisibility(View.GONE);
                else {
                    viewHolder.myprice.setVisibility(View.VISIBLE);
                    viewHolder.myprice.setText(mylist.myprice);
                }
            }
            else
            {
                viewHolder.myprice.setVisibility(View.GONE);
                viewHolder.iconMyprice.setVisibility(View.GONE);
            }
            // Exactly one of these three tests holds, so count below 1, equal to 1 and above 1
            // each get their own background.
            if (mylist.count > 1) viewHolder.nmon.setBackgroundResource(R.drawable.buttonedit1);
            if (mylist.count < 1) viewHolder.nmon.setBackgroundResource(R.drawable.buttonedit2);
            if (mylist.count == 1) viewHolder.nmon.setBackgroundResource(R.drawable.buttonedit0);

            // The quality icon is hidden for count 0 even when a grade is saved; INVISIBLE keeps
            // its slot in the row.
            if (mylist.count == 0) viewHolder.iquality.setVisibility(View.INVISIBLE);
            else {
                if (UserData.GetSettingGrading()) viewHolder.iquality.setVisibility(View.VISIBLE);
                else viewHolder.iquality.setVisibility(View.INVISIBLE);
            }

            // The filled or outlined icon variant shows whether a comment, seria or photo exists;
            // the separate settings below decide whether each icon shows at all.
            if (!mylist.comment.equals("")) viewHolder.icomment.setImageResource(R.drawable.notepad);
            else viewHolder.icomment.setImageResource(R.drawable.notepad_wb);

            if (UserData.GetSettingRemark())viewHolder.icomment.setVisibility(View.VISIBLE);
            else viewHolder.icomment.setVisibility(View.INVISIBLE);

            if (!mylist.seria.equals("")) viewHolder.img_seria.setImageResource(R.drawable.seria);
            else viewHolder.img_seria.setImageResource(R.drawable.seria_wb);

            // The photo counts as present when either avers or revers is non-empty.
            if (mylist.avers.equals("") && mylist.revers.equals("")) viewHolder.img_foto.setImageResource(R.drawable.foto_wb);
            else viewHolder.img_foto.setImageResource(R.drawable.foto);

            if (UserData.GetSettingRseria())viewHolder.img_seria.setVisibility(View.VISIBLE);
            else viewHolder.img_seria.setVisibility(View.GONE);

            if (UserData.GetSettingFoto())viewHolder.img_foto.setVisibility(View.VISIBLE);
            else viewHolder.img_foto.setVisibility(View.GONE);
        }
        // This is a separate test, not an else, so a type other than 0 or 1 leaves the holder
        // unfilled.
        if (t==1){
            ViewHolderAds viewHolder = (ViewHolderAds)holder;

            // A second value of -1 selects nativeView1; any other value uses nativeView2.
            if (mData.get(position).second==-1)
            {
                if (nativeView1 !=null)
                {
                    try
                    {
                        // The binder maps each view of the ad layout to an ad field. It is rebuilt
                        // on every bind and kept on the holder.
                        viewHolder.nativeAdViewBinder = new NativeAdViewBinder.Builder(viewHolder.nativeBannerView)
                                .setAgeView(viewHolder.age)
                                .setBodyView(viewHolder.body)
                                .setCallToActionView(viewHolder.call_to_action)
                                .setDomainView(viewHolder.domain)
                                .setFaviconView(viewHolder.favicon)
                                .setFeedbackView(viewHolder.feedback)
                                .setIconView(viewHolder.icon)
                                .setMediaView(viewHolder.media)
                                .setPriceView(viewHolder.price)
                                .setRatingView(viewHolder.rating)
                                .setReviewCountView(viewHolder.review_count)
                                .setSponsoredView(viewHolder.sponsored)
                                .setTitleView(viewHolder.title)
                                .setWarningView(viewHolder.warning)
                                .build();

                        // On success the banner replaces the loading animation. A
                        // NativeAdException hides both, which leaves the row empty.
                        nativeView1.bindNativeAd(viewHolder.nativeAdViewBinder);
                        viewHolder.nativeBannerView.setVisibility(View.VISIBLE);
                        viewHolder.progressBarAds.setVisibility(View.GONE);
                    }
                    catch (NativeAdException ex)
                    {
                        viewHolder.nativeBannerView.setVisibility(View.GONE);
                        viewHolder.progressBarAds.setVisibility(View.GONE);
                    }
                }
                else
                {
                    // No ad yet, so the Lottie animation stands in until SetNative1 stores one and
                    // the row is bound again.
                    viewHolder.nativeBannerView.setVisibility(View.GONE);
                    viewHolder.progressBarAds.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // Same flow as the branch above, using nativeView2.
                if (nativeView2 !=null)
                {
                    try
                    {
                        viewHolder.nativeAdViewBinder = new NativeAdViewBinder.Builder(viewHolder.nativeBannerView)
                                .setAgeView(viewHolder.age)
                                .setBodyView(viewHolder.body)
                                .setCallToActionView(viewHolder.call_to_action)
                                .setDomainView(viewHolder.domain)
                                .setFaviconView(viewHolder.favicon)
                                .setFeedbackView(viewHolder.feedback)
                                .setIconView(viewHolder.icon)
                                .setMediaView(viewHolder.media)
                                .setPriceView(viewHolder.price)
                                .setRatingView(viewHolder.rating)
                                .setReviewCountView(viewHolder.review_count)
                                .setSponsoredView(viewHolder.sponsored)
                                .setTitleView(viewHolder.title)
                                .setWarningView(viewHolder.warning)
                                .build();

                        nativeView2.bindNativeAd(viewHolder.nativeAdViewBinder);
                        viewHolder.nativeBannerView.setVisibility(View.VISIBLE);
                        viewHolder.progressBarAds.setVisibility(View.GONE);
                    }
                    catch (NativeAdException ex)
                    {
                        viewHolder.nativeBannerView.setVisibility(View.GONE);
                        viewHolder.progressBarAds.setVisibility(View.GONE);
                    }
                }
                else
                {
                    viewHolder.nativeBannerView.setVisibility(View.GONE);
                    viewHolder.progressBarAds.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Holder for coin rows. The holder itself is the listener for all nine clickable views, so the
     * receiver tells them apart by the View it is passed.
     */
    public class ViewHolderMonet extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mini_revers;
        ImageView mini_avers;
        ImageView img_raznovid;
        ImageView iquality;
        ImageView img_seria;
        ImageView img_foto;
        ImageView icomment;
        ImageView iconMyprice;
        TextView name_monet;
        TextView katalog;
        TextView price;
        TextView year;
        TextView mark;
        TextView nmon;
        TextView myprice;
        LinearLayout lay_oriention;

        ViewHolderMonet(View itemView) {
            super(itemView);
            mini_revers = itemView.findViewById(R.id.imagerevers);
            mini_avers = itemView.findViewById(R.id.imageavers);
            img_raznovid = itemView.findViewById(R.id.iconraznovid);
            img_seria = itemView.findViewById(R.id.img_seria);
            img_foto = itemView.findViewById(R.id.img_foto);
            iquality = itemView.findViewById(R.id.iconQuality);
            icomment = itemView.findViewById(R.id.comment);
            nmon = itemView.findViewById(R.id.nmonet);
            name_monet = itemView.findViewById(R.id.tnominal);
            katalog = itemView.findViewById(R.id.tnumber);
            price = itemView.findViewById(R.id.tprice);
            year = itemView.findViewById(R.id.tyear);
            mark = itemView.findViewById(R.id.tdvor);
            myprice = itemView.findViewById(R.id.myprice);
            iconMyprice = itemView.findViewById(R.id.iconMyprice);
            lay_oriention = itemView.findViewById(R.id.lay_oriention);
            mini_revers.setOnClickListener(this);
            mini_avers.setOnClickListener(this);
            img_raznovid.setOnClickListener(this);
            iquality.setOnClickListener(this);
            nmon.setOnClickListener(this);
            img_seria.setOnClickListener(this);
            img_foto.setOnClickListener(this);
            icomment.setOnClickListener(this);
            iconMyprice.setOnClickListener(this);
        }

        // allows clicks events to be caught; repeated clicks within a second are ignored
        @Override
        public void onClick(View view) {
            // The 1000 ms window is checked against the adapter-wide button_pressed, so a click on
            // any row within a second of the last accepted one is dropped. A click is still
            // recorded as accepted when no listener is set.
            if (button_pressed + 1000 < System.currentTimeMillis()) {
                button_pressed = System.currentTimeMillis();
                // The position counts ad rows, so a listener that needs the coin must look up the
                // pair's second value in the row plan. getBindingAdapterPosition returns
                // RecyclerView.NO_POSITION when the holder is not bound at that moment.
                if (mClickListener != null) mClickListener.onItemClick(view, getBindingAdapterPosition());
            }
        }
    }


    /**
     * Holder for ad rows: the native ad container, the loading animation, and the field views
     * passed to the ad binder.
     */
    public class ViewHolderAds extends RecyclerView.ViewHolder {
        NativeAdViewBinder nativeAdViewBinder;
        NativeAdView nativeBannerView;
        LottieAnimationView progressBarAds;
        TextView age;
        TextView body;
        Button call_to_action;
        TextView domain;
        ImageView favicon;
        ImageView feedback;
        ImageView icon;
        MediaView media;
        TextView price;
        /**
         * Custom RatingBar that implements the ad library's Rating interface, so it can be passed
         * to setRatingView.
         */
        MyRatingView rating;
        TextView review_count;
        TextView sponsored;
        TextView title;
        TextView warning;

        ViewHolderAds(View itemView) {
            super(itemView);
            nativeBannerView = itemView.findViewById(R.id.native_ad_container);
            progressBarAds = itemView.findViewById(R.id.progressBarAds);
            age = itemView.findViewById(R.id.age);
            body = itemView.findViewById(R.id.body);
            call_to_action = itemView.findViewById(R.id.call_to_action);
            domain = itemView.findViewById(R.id.domain);
            favicon = itemView.findViewById(R.id.favicon);
            feedback = itemView.findViewById(R.id.feedback);
            icon = itemView.findViewById(R.id.icon);
            media = itemView.findViewById(R.id.media);
            price = itemView.findViewById(R.id.price);
            rating = itemView.findViewById(R.id.rating);
            review_count = itemView.findViewById(R.id.review_count);
            sponsored = itemView.findViewById(R.id.sponsored);
            title = itemView.findViewById(R.id.title);
            warning = itemView.findViewById(R.id.warning);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Reads the type straight from the row plan; a position gets a filled row only if its type
        // is 0 or 1.
        return mData.get(position).first;
    }

    // implement this to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        // Until this is called, clicks are still debounced but reach no listener.
        this.mClickListener = itemClickListener;
    }
}
