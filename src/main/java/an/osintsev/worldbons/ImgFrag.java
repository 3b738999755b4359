/*
 * Plain holder for the str_revers and str_avers strings and an Integer page, initialised to "" and
 * 0.
 */
package an.osintsev.worldbons;

class ImgFrag {
    String str_revers = "";
    String str_avers = "";
    Integer page = 0;
}
