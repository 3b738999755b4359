/*
 * Plain data holder with three text fields that default to empty strings and an integer mark that
 * defaults to 0.
 */
package an.osintsev.worldbons;

class SeriaList
{
    String prefix = "";
    String number = "";
    String remark = "";
    Integer img_mark = 0;
}
