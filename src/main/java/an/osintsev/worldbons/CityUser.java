/*
 * Holds one user's fields, each starting at an empty, zero or false default.
 */
package an.osintsev.worldbons;

class CityUser {
    long ReportTime=0;
    String uID="";
    String city="";
    String displayname="";
    Long seller=(long) 0;
    Long advanced=(long) 0;
    int fullversion =0;
    int status =0;
    Boolean exchange=false;
    String img="";
    int strike =0;
    CityUser() {

    }
}
