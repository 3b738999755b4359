/*
 * Shows one rewarded video from the Yandex Mobile Ads library and, once the reward is granted,
 * turns its button into the way into MyCollectionActivity2. onCreate starts loading with the
 * button disabled; a loaded ad enables it, and failed loads retry until the error count reaches
 * its limit. Ads_Click either shows the loaded ad or, after a reward, opens the collection screen
 * and finishes. onDestroy detaches the listeners so late callbacks no longer touch this activity.
 */
package an.osintsev.worldbons;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

public class AdsLoad extends AppCompatActivity  {
      /**
       * Counts failed loads over the activity's life and is never reset, so loads started after a
       * failed show count toward the same limit.
       */
      int error=0;
      private ImageView imageload;
      private Button bads;
      /**
       * Set by onRewarded; switches Ads_Click from showing the ad to opening the collection.
       */
      boolean show_ads=false;
      private RewardedAd mVideoYandex=null;
      private RewardedAdLoader mRewardedAdLoader;

      @Override
      public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.adsload);
            imageload = (ImageView) findViewById(R.id.imgload);
            bads=(Button)findViewById(R.id.ads);
            // Stays disabled until an ad has loaded, so Ads_Click is not reachable without one.
            bads.setEnabled(false);
            loadYandexVideo();
      }

      public void loadYandexVideo() {
          mRewardedAdLoader = new RewardedAdLoader(this);
          mRewardedAdLoader.setAdLoadListener(new RewardedAdLoadListener() {
                @Override
                public void onAdLoaded(@NonNull final RewardedAd rewardedAd) {
                    mVideoYandex=rewardedAd;
                    imageload.setImageResource(R.drawable.video_ready);
                    bads.setEnabled(true);
                }
                @Override
                public void onAdFailedToLoad(@NonNull final AdRequestError adRequestError) {
                    imageload.setImageResource(R.drawable.progress_animation);
                    bads.setEnabled(false);
                    mVideoYandex=null;
                    error=error+1;
                    // Retries at once while fewer than five failures: the first load plus four
                    // retries, so the fifth failure leaves error at 5 and shows video_error.
                    if(error<5){
                        loadYandexVideo();
                    }
                    else{
                        imageload.setImageResource(R.drawable.video_error);
                    }
                }
            });
            final AdRequestConfiguration adRequestConfiguration = new AdRequestConfiguration.Builder(getString(R.string.yandex_mycolection)).build();
            mRewardedAdLoader.loadAd(adRequestConfiguration);
      }

    public void ClickClose(View v){
        this.finish();
    }
    public void Ads_Click(View v){
          if(!show_ads) {
              if (mVideoYandex != null) {
                  mVideoYandex.show(this);
                  mVideoYandex.setAdEventListener(new RewardedAdEventListener() {
                      @Override
                      public void onAdDismissed() {
                      }
                      @Override
                      public void onAdFailedToShow(@NonNull final AdError adError) {
                          // A failed show drops the ad and loads a new one, under the same retry
                          // counter.
                          imageload.setImageResource(R.drawable.progress_animation);
                          bads.setEnabled(false);
                          mVideoYandex=null;
                          loadYandexVideo();
                      }
                      @Override
                      public void onAdShown() {
                      }
                      @Override
                      public void onAdClicked() {
                      }
                      @Override
                      public void onRewarded(@NonNull final Reward reward) {
                          // From here a click on the same button opens the collection instead of
                          // the ad.
                          show_ads = true;
                          bads.setEnabled(true);
                          bads.setBackground(getResources().getDrawable(R.drawable.g_button));
                          bads.setText(getResources().getString(R.string.go_mycollection));
                          imageload.setImageResource(R.drawable.kryg_on);
                      }
                      @Override
                      public void onAdImpression(@NonNull final ImpressionData impressionData) {
                      }
                  });
              }
          }
          else{
              Intent intent = new Intent(this, MyCollectionActivity2.class);
              startActivity(intent);
              this.finish();
          }
    }

      /**
       * Detaches the event listener and drops the ad reference so no show callbacks reach this
       * activity once it is gone.
       */
      private void destroyRewardedAd() {
          if (mVideoYandex != null) {
              mVideoYandex.setAdEventListener(null);
              mVideoYandex = null;
          }
      }

      @Override
      protected void onDestroy() {
          // A load still running reports to no one, so no retry starts after this.
          if (mRewardedAdLoader != null) mRewardedAdLoader.setAdLoadListener(null);
          destroyRewardedAd();
          super.onDestroy();
      }

}
