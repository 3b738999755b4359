/*
 * Per-item saved state read through UserData.GetMapBons; every field starts empty or zero, so a
 * fresh instance has count 0.
 */
package an.osintsev.worldbons;

class MyList {
    String id;
    long raznovid;
    /**
     * Bit set compared against UserData.mask to choose the quality icon.
     */
    Integer qulity;
    Integer count;
    String comment;
    String seria;
    String revers;
    String avers;
    String myprice;

    public MyList()
    {
        id = "";
        raznovid = 0L;
        qulity = 0;
        count = 0;
        comment = "";
        seria = "";
        revers = "";
        avers = "";
        myprice = "";

    }
}
