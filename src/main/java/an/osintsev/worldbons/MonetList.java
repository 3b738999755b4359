/*
 * Plain data holder for one list entry. All String fields start as "", the two Boolean flags as
 * false and nominal as 0.0, so a new instance has no null fields.
 */
package an.osintsev.worldbons;

class MonetList {
    String id_Razdel = "";
    String id = "";
    String name_monet = "";
    String size = "";
    String price = "";
    String mark = "";
    String tiraz = "";
    String katalog = "";
    String info = "";
    String year = "";
    String mini_revers = "";
    String mini_avers = "";
    String revers = "";
    String avers = "";
    Boolean raznovid = false;
    Boolean orientation = false;
    Double nominal = 0.0;
    String country_en = "";
    String country = "";
    String img_flag = "";
    String country_mark_default = "";
}
