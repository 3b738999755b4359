/*
 * Process-wide static store for the in-memory copy of the settings, caches of countries, sections
 * and bons keyed by id, the subscription flags and a bon count. Every accessor synchronizes on the
 * class, so threads share one consistent view of this state. Map getters never return null for a
 * missing key: they return a new empty object or false instead. ClearData empties the section and
 * bon caches but not the country cache, which has its own ClearCountry.
 */
package an.osintsev.worldbons;

import java.util.HashMap;

public class UserData {

    private static HashMap<String, Boolean> id_razdel_list = new HashMap<>();
    private static HashMap<String, MyList> id_bon_list = new HashMap<>();
    private static HashMap<String, MyCountry> country_list = new HashMap<>();

    private static UserSettings MySettings = new UserSettings();

    private static Boolean subscription = false;
    private static Boolean subscription_google = false;
    private static Boolean yandex_pay = false;
    /**
     * Holds -1 until SetCountBons is first called.
     */
    private static Integer count_bons = -1;

    /**
     * Each entry i equals 1 << i, for i from 0 to 8.
     */
    public static int[] mask = { 1, 2, 4, 8, 16, 32, 64, 128, 256 };

    public synchronized static void SetSettingRemark(boolean switch_remark) {
        MySettings.switch_remark = switch_remark;
    }

    public synchronized static Boolean GetSettingRemark() {
        return MySettings.switch_remark;
    }

    public synchronized static void SetSettingGrading(boolean switch_grading) {
        MySettings.switch_grading = switch_grading;
    }

    public synchronized static Boolean GetSettingGrading() {
        return MySettings.switch_grading;
    }

    public synchronized static void SetSettingRaznovid(boolean switch_raznovid) {
        MySettings.switch_raznovid = switch_raznovid;
    }

    public synchronized static Boolean GetSettingRaznovid() {
        return MySettings.switch_raznovid;
    }

    public synchronized static void SetSettingRseria(boolean switch_rseria) {
        MySettings.switch_rseria = switch_rseria;
    }

    public synchronized static Boolean GetSettingRseria() {
        return MySettings.switch_rseria;
    }

    public synchronized static void SetSettingDark(boolean switch_dark) {
        MySettings.switch_dark = switch_dark;
    }

    public synchronized static Boolean GetSettingDark() {
        return MySettings.switch_dark;
    }

    public synchronized static void SetSettingFoto(boolean switch_foto) {
        MySettings.switch_foto = switch_foto;
    }

    public synchronized static Boolean GetSettingFoto() {
        return MySettings.switch_foto;
    }

    public synchronized static void SetSettingMyprice(boolean switch_myprice) {
        MySettings.switch_myprice = switch_myprice;
    }

    public synchronized static Boolean GetSettingMyprice() {
        return MySettings.switch_myprice;
    }

    public synchronized static void SetSettingSort_Year(boolean switch_sort_year) {
        MySettings.switch_sort_year = switch_sort_year;
    }

    public synchronized static Boolean GetSettingSort_Year() {
        return MySettings.switch_sort_year;
    }

    public synchronized static void AddMapCountry(String id_country, MyCountry mycountry) {
        country_list.put(id_country, mycountry);
    }

    public synchronized static Boolean ExistMapCountry(String id_country) {
        return (country_list.get(id_country) != null);
    }

    /**
     * For an unknown id this returns a new empty MyCountry that is not stored, so changes made to
     * it are lost.
     */
    public synchronized static MyCountry GetMapCountry(String id_country) {
        MyCountry mycountry = new MyCountry();
        if (country_list.get(id_country) != null) {
            mycountry = country_list.get(id_country);
        }
        return mycountry;
    }

    public synchronized static int GetSizeMapCountry() {
        return country_list.size();
    }

    /**
     * The index follows the HashMap's key order, which is not insertion order and can shift after
     * puts. An index at or past the size returns a new empty MyCountry.
     */
    public synchronized static MyCountry GetiMapCountry(int i) {
        MyCountry mycountry = new MyCountry();
        if(country_list.size() > i) {
            Object[] keys = country_list.keySet().toArray();
            Object key = keys[i];
            mycountry = country_list.get(key);
        }

        return mycountry;
    }

    public synchronized static void ClearCountry() {
        country_list.clear();
    }

    public synchronized static void AddMapRazdel(String id) {
        id_razdel_list.put(id, true);
    }

    /**
     * An id that was never added reports false.
     */
    public synchronized static Boolean GetMapRazdel(String id) {
        Boolean exist = false;
        if (id_razdel_list.get(id) != null) {
            exist = id_razdel_list.get(id);
        }
        return exist;
    }

    public synchronized static int GetSize_razdel_list() {
        return id_razdel_list.size();
    }

    public synchronized static void AddMapBons(String id, MyList myList) {
        id_bon_list.put(id, myList);
    }

    public synchronized static void DeleteMapBons(String id) {
        id_bon_list.remove(id);
    }

    public synchronized static Boolean ExistMapBons(String id) {
        return (id_bon_list.get(id) != null);
    }

    public synchronized static MyList GetMapBons(String id) {
        MyList myList = new MyList();
        if(id_bon_list.get(id) != null) {
            myList = id_bon_list.get(id);
        }
        return myList;
    }
    /**
     * Countries are kept; use ClearCountry to drop them.
     */
    public synchronized static void ClearData()
    {
        id_razdel_list.clear();
        id_bon_list.clear();

    }
    /**
     * Returns true if either subscription flag is set.
     */
    public static boolean GetSub() {
        synchronized (UserData.class) {
        if(subscription){
            return true;
        }
        if(subscription_google){
            return true;
        }
        return false;}

    }

    public synchronized static void SetSub(Boolean value) {
        subscription = value;
    }

    /**
     * The OR makes this flag sticky: after SetSubGoogle(true), a later SetSubGoogle(false) leaves
     * it true, while SetSub can set its own flag either way.
     */
    public synchronized static void SetSubGoogle(Boolean value) {
        subscription_google = value || subscription_google;
    }

    public synchronized static void SetYandexPay(Boolean value) {
        yandex_pay = value;
    }

    public synchronized static boolean GetYandexPay() {
        return yandex_pay;
    }

    public synchronized static void SetCountBons(Integer i) {
        count_bons = i;
    }

    public synchronized static Integer GetCountBons() {
        return count_bons;
    }

}
