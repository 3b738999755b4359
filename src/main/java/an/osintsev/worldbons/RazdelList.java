/*
 * Plain holder of four values, each starting empty or false.
 */
package an.osintsev.worldbons;

class RazdelList {
    String nameRazdel = "";
    String id = "";
    boolean show = false;
    String ads = "";
}
