/*
 * Plain holder for one country's names, id, flag image, continent flags and show state.
 */
package an.osintsev.worldbons;

class CountryList {
    String nameCountry = "";
    String nameCountryEN = "";
    String id = "";
    String img_flag = "";
    boolean american = false,europe = false, asia = false, afrika = false, oceane = false;
    boolean show = false;
}
