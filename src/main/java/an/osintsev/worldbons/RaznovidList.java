/*
 * Holds one variety row: server id, display texts, two image URLs and the owned tick.
 */
package an.osintsev.worldbons;

class RaznovidList {

	String
            id = "",
            namerevers = "",
            nameavers = "",
            vf = "",
            fedorin = "",
            inforevers = "",
            infoavers = "",
            revers = "",
            avers = "";

	boolean check = false;

}
