/*
 * Plain holder for one country's two names, id and flag image.
 */
package an.osintsev.worldbons;

class CountryListShort {
    String nameCountry = "";
    String nameCountryEN = "";
    String id = "";
    String img_flag = "";
}
