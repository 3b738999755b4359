// Stand-in for the Play Store's billing service (the Play Store app can't be had here): it runs under
// Robolectric, the app's host, and answers unpaid. It takes no payment: its buy screen closes with no
// purchase, unless test code has handed it one to sell.
package com.android.vending;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.internal.play_billing.zzd;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Installed before the app starts, it lets the real Play Billing 4.0.0 library bind to it: zzd is the
 * library's obfuscated IInAppBillingService AIDL, whose asInterface (zzc.zzn) returns this local binder as
 * it is. It offers the app's yearly subscription, reports the owned purchases and records which tokens the
 * app acknowledged. Robolectric resets the package manager and the bound services per test, so the next
 * test has no store again.
 */
public final class PlayStore extends Binder implements zzd {

    public static final String PRICE = "$4.99", ORIGINAL_PRICE = "$9.99";
    public final List<String> owned = new CopyOnWriteArrayList<>();
    public final List<String> acknowledged = new CopyOnWriteArrayList<>();
    /** Purchases (JSON) that the buy screen hands back, one per flow; only test code puts them here. */
    public final Queue<String> toSell = new ConcurrentLinkedQueue<>();
    private static PlayStore installed;

    public static PlayStore install() {
        PlayStore store = new PlayStore();
        ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service, new IntentFilter(bind.getAction()));
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindServiceForIntent(bind.setComponent(service), service, store);
        installed = store;
        return store;
    }

    private PlayStore() {
        attachInterface(this, "com.android.vending.billing.IInAppBillingService");
    }

    private static Bundle ok() {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        return answer;
    }

    /** isBillingSupported(apiVersion, package, type): every version and type. */
    @Override public int zzb(int api, String pkg, String type) { return 0; }

    /** getPurchases (zzi; zzj with extra params): the owned purchases, signed "sig". */
    @Override public Bundle zzi(int api, String pkg, String type, String continuation) { return purchases(type); }
    @Override public Bundle zzj(int api, String pkg, String type, String continuation, Bundle extra) { return purchases(type); }

    private Bundle purchases(String type) {
        Bundle answer = ok();
        ArrayList<String> data = new ArrayList<>();
        if ("subs".equals(type)) data.addAll(owned);
        ArrayList<String> skus = new ArrayList<>(), signatures = new ArrayList<>();
        for (String purchase : data) {
            skus.add("worldbons_premium_year");
            signatures.add("sig");
        }
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    /** getSkuDetails (zzk; zzl with extra params): the app's yearly subscription. */
    @Override public Bundle zzk(int api, String pkg, String type, Bundle skus) { return details(skus); }
    @Override public Bundle zzl(int api, String pkg, String type, Bundle skus, Bundle extra) { return details(skus); }

    private Bundle details(Bundle query) {
        Bundle answer = ok();
        ArrayList<String> list = new ArrayList<>();
        if (query.getStringArrayList("ITEM_ID_LIST").contains("worldbons_premium_year")) {
            list.add("{\"productId\":\"worldbons_premium_year\",\"type\":\"subs\",\"title\":\"Premium\",\"description\":\"Premium\","
                    + "\"price\":\"" + PRICE + "\",\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\","
                    + "\"original_price\":\"" + ORIGINAL_PRICE + "\",\"original_price_micros\":9990000,"
                    + "\"subscriptionPeriod\":\"P1Y\",\"skuDetailsToken\":\"details-token\"}");
        }
        answer.putStringArrayList("DETAILS_LIST", list);
        return answer;
    }

    /** getBuyIntent (zzf; zzg with extra params): the store's buy screen, which ProxyBillingActivity starts for its result. */
    @Override public Bundle zzf(int api, String pkg, String sku, String type, String payload) { return buyIntent(); }
    @Override public Bundle zzg(int api, String pkg, String sku, String type, String payload, Bundle extra) { return buyIntent(); }

    private Bundle buyIntent() {
        Bundle answer = ok();
        Intent screen = new Intent(RuntimeEnvironment.getApplication(), BuyScreen.class);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /** The buy screen: no payment is taken, so it answers "canceled" unless it has a purchase to sell, which it then owns. */
    public static class BuyScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String sold = installed.toSell.poll();
            Intent answer = new Intent().putExtra("RESPONSE_CODE", sold == null ? 1 : 0);
            if (sold == null) {
                answer.putExtra("DEBUG_MESSAGE", "No payment is taken here.");
            } else {
                installed.owned.add(sold);
                answer.putExtra("INAPP_PURCHASE_DATA", sold).putExtra("INAPP_DATA_SIGNATURE", "sig");
            }
            setResult(RESULT_OK, answer);
            finish();
        }
    }

    /** acknowledgePurchase(apiVersion, package, token, extra). */
    @Override public Bundle zzd(int api, String pkg, String token, Bundle extra) {
        acknowledged.add(token);
        return ok();
    }

    @Override public IBinder asBinder() { return this; }

    // The app's path calls nothing else (consume, history, feature checks).
    private static RemoteException notFaked() { return new RemoteException("not faked"); }
    @Override public int zza(int a, String b, String c) throws RemoteException { throw notFaked(); }
    @Override public int zzc(int a, String b, String c, Bundle d) throws RemoteException { throw notFaked(); }
    @Override public Bundle zze(int a, String b, String c, Bundle d) throws RemoteException { throw notFaked(); }
    @Override public Bundle zzh(int a, String b, String c, String d, Bundle e) throws RemoteException { throw notFaked(); }
    @Override public Bundle zzm(int a, String b, String c, String d, Bundle e) throws RemoteException { throw notFaked(); }
}
