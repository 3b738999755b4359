/*
 * Holds three strings for one country, each starting empty rather than null.
 */
package an.osintsev.worldbons;

class MyCountry {
    String nameCountry;
    String nameCountryEN;
    String img_flag;

    MyCountry()
    {
        nameCountry = "";
        nameCountryEN = "";
        img_flag = "";
    }
}
