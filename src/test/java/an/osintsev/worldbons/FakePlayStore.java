package an.osintsev.worldbons;

import static org.robolectric.Shadows.shadowOf;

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
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test-only fake of the Play Store billing service: answers unpaid; a test can hand it purchases it then
 * reports as owned, and read which tokens the app acknowledged. Installed before the app starts, it lets
 * the real Play Billing 4.0.0 library bind to it: zzd is the library's obfuscated IInAppBillingService
 * AIDL, whose asInterface (zzc.zzn) returns this local binder as it is. Robolectric resets the package
 * manager and the bound services per test, so the next test has no store again.
 */
final class FakePlayStore extends Binder implements zzd {

    static final String PRICE = "$4.99", ORIGINAL_PRICE = "$9.99";
    final List<String> owned = new CopyOnWriteArrayList<>();
    final List<String> acknowledged = new CopyOnWriteArrayList<>();

    static FakePlayStore install() {
        FakePlayStore store = new FakePlayStore();
        ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service, new IntentFilter(bind.getAction()));
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindServiceForIntent(bind.setComponent(service), service, store);
        return store;
    }

    private FakePlayStore() {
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

    /** acknowledgePurchase(apiVersion, package, token, extra). */
    @Override public Bundle zzd(int api, String pkg, String token, Bundle extra) {
        acknowledged.add(token);
        return ok();
    }

    @Override public IBinder asBinder() { return this; }

    // The app's path calls nothing else (consume, buy intents, history, feature checks).
    private static RemoteException notFaked() { return new RemoteException("not faked"); }
    @Override public int zza(int a, String b, String c) throws RemoteException { throw notFaked(); }
    @Override public int zzc(int a, String b, String c, Bundle d) throws RemoteException { throw notFaked(); }
    @Override public Bundle zze(int a, String b, String c, Bundle d) throws RemoteException { throw notFaked(); }
    @Override public Bundle zzf(int a, String b, String c, String d, String e) throws RemoteException { throw notFaked(); }
    @Override public Bundle zzg(int a, String b, String c, String d, String e, Bundle f) throws RemoteException { throw notFaked(); }
    @Override public Bundle zzh(int a, String b, String c, String d, Bundle e) throws RemoteException { throw notFaked(); }
    @Override public Bundle zzm(int a, String b, String c, String d, Bundle e) throws RemoteException { throw notFaked(); }
}
