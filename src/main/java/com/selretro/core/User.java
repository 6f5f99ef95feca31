/*
 * Holds one directory entry: a person's name, a main number returned by getCug, two each of email,
 * mobile, office, residence and fax values, seven numeric ids with seven matching name strings, a
 * call time and a like flag. The four constructors fill different subsets of these fields.
 * Util.updateData uses the ids-plus-call-time form when syncing from JSON, while the names-only
 * form sets every id to 0. Apart from the seven names, LastTime and like, every field is final,
 * and setLike is the only method that changes state after construction; UserAdapter calls it.
 * Being Serializable lets UserAdapter pass a whole User to ProfileActivity as an Intent extra.
 */
package com.selretro.core;

import java.io.Serializable;
import java.util.Locale;

public class User implements Serializable{
    private final int id;
    private final String name;
    private final String cug;
    private final String email1;
    private final String email2;
    private final String mobile1;
    private final String mobile2;
    private final String officeNum1;
    private final String officeNum2;
    private final String recidentNum1;
    private final String recidentNum2;
    private final String faxNum1;
    private final String faxNum2;
    /**
     * These seven ids come from the JSON keys designation_id, category_id, subcategory_id,
     * office_id, suboffice_id, place_id and subplace_id in Util.updateData; the fourth constructor
     * sets all of them to 0.
     */
    private final int DId;
    private final int CId;
    private final int SCId;
    private final int OId;
    private final int SOId;
    private final int PId;
    private final int SPId;
    /**
     * These display names pair with the ids above. Only the third and fourth constructors set
     * them, so objects from the first two keep null here. UserAdapter's filter and getView read
     * these names.
     */
    private String DName;
    private String SDName;
    private String CName;
    private String SCName;
    private String OName;
    private String SOName;
    private String PName;
    private String SPName;
    /**
     * This numeric call time is filled from last_call_time by the second constructor and is 0 from
     * all the others. LastTime below is a separate string that only the fourth constructor sets;
     * it is null otherwise.
     */
    private final long ServerLastTime;
    private String LastTime;
    /**
     * This is the only field with a setter. The like icon in UserAdapter toggles it and then
     * writes it back through SqLite.updateLike.
     */
    private boolean like;

    /**
     * Takes ids without names; like starts false and ServerLastTime at 0, leaving every name and
     * LastTime null.
     */
    public User(int id, String name, String cug, String email1, String email2, String mobile1, String mobile2, String officeNum1, String officeNum2, String recidentNum1, String recidentNum2, String faxNum1, String faxNum2, int DId, int CId, int SCId, int OId, int SOId, int PId, int SPId) {
        this.id = id;
        this.name = name;
        this.cug = cug;
        this.email1 = email1;
        this.email2 = email2;
        this.mobile1 = mobile1;
        this.mobile2 = mobile2;
        this.officeNum1 = officeNum1;
        this.officeNum2 = officeNum2;
        this.recidentNum1 = recidentNum1;
        this.recidentNum2 = recidentNum2;
        this.faxNum1 = faxNum1;
        this.faxNum2 = faxNum2;
        this.DId = DId;
        this.CId = CId;
        this.SCId = SCId;
        this.OId = OId;
        this.SOId = SOId;
        this.PId = PId;
        this.SPId = SPId;
        this.like=false;
        this.ServerLastTime=0;
    }

    /**
     * Util.updateData uses this form, passing last_call_time and converting liked to true only
     * when it equals 1.
     */
    public User(int id, String name, String cug, String email1, String email2, String mobile1, String mobile2, String officeNum1, String officeNum2, String recidentNum1, String recidentNum2, String faxNum1, String faxNum2, int DId, int CId, int SCId, int OId, int SOId, int PId, int SPId,long ServerLastTime,boolean like) {
        this.id = id;
        this.name = name;
        this.cug = cug;
        this.email1 = email1;
        this.email2 = email2;
        this.mobile1 = mobile1;
        this.mobile2 = mobile2;
        this.officeNum1 = officeNum1;
        this.officeNum2 = officeNum2;
        this.recidentNum1 = recidentNum1;
        this.recidentNum2 = recidentNum2;
        this.faxNum1 = faxNum1;
        this.faxNum2 = faxNum2;
        this.DId = DId;
        this.CId = CId;
        this.SCId = SCId;
        this.OId = OId;
        this.SOId = SOId;
        this.PId = PId;
        this.SPId = SPId;
        this.like = like;
        this.ServerLastTime=ServerLastTime;
    }

    /**
     * Takes ids plus names; ServerLastTime is fixed at 0 and LastTime stays null.
     */
    public User(int id, String name, String cug, String email1, String email2, String mobile1, String mobile2, String officeNum1, String officeNum2, String recidentNum1, String recidentNum2, String faxNum1, String faxNum2, int DId, int CId, int SCId, int OId, int SOId, int PId, int SPId, String DName, String SDName, String CName, String SCName, String OName, String SOName, String PName, String SPName, boolean like) {
        this.id = id;
        this.name = name;
        this.cug = cug;
        this.email1 = email1;
        this.email2 = email2;
        this.mobile1 = mobile1;
        this.mobile2 = mobile2;
        this.officeNum1 = officeNum1;
        this.officeNum2 = officeNum2;
        this.recidentNum1 = recidentNum1;
        this.recidentNum2 = recidentNum2;
        this.faxNum1 = faxNum1;
        this.faxNum2 = faxNum2;
        this.DId = DId;
        this.CId = CId;
        this.SCId = SCId;
        this.OId = OId;
        this.SOId = SOId;
        this.PId = PId;
        this.SPId = SPId;
        this.DName = DName;
        this.SDName = SDName;
        this.CName = CName;
        this.SCName = SCName;
        this.OName = OName;
        this.SOName = SOName;
        this.PName = PName;
        this.SPName = SPName;
        this.ServerLastTime=0;
        this.like=like;
    }

    /**
     * Takes names without ids, so getDId and the other six id getters return 0 for objects built
     * here, while LastTime carries the caller's string.
     */
    public User(int id, String name, String cug, String email1, String email2, String mobile1, String mobile2, String officeNum1, String officeNum2, String recidentNum1, String recidentNum2, String faxNum1, String faxNum2, String DName, String SDName, String CName, String SCName, String OName, String SOName, String PName, String SPName, String LastTime, boolean like) {
        this.id = id;
        this.name = name;
        this.cug = cug;
        this.email1 = email1;
        this.email2 = email2;
        this.mobile1 = mobile1;
        this.mobile2 = mobile2;
        this.officeNum1 = officeNum1;
        this.officeNum2 = officeNum2;
        this.recidentNum1 = recidentNum1;
        this.recidentNum2 = recidentNum2;
        this.faxNum1 = faxNum1;
        this.faxNum2 = faxNum2;
        this.DId = 0;
        this.CId = 0;
        this.SCId = 0;
        this.OId = 0;
        this.SOId = 0;
        this.PId = 0;
        this.SPId = 0;
        this.DName = DName;
        this.SDName = SDName;
        this.CName = CName;
        this.SCName = SCName;
        this.OName = OName;
        this.SOName = SOName;
        this.PName = PName;
        this.SPName = SPName;
        this.ServerLastTime=0;
        this.LastTime=LastTime;
        this.like=like;

    }

    /**
     * This method and the three below are package-private, so only code in com.selretro.core can
     * read these values or flip like.
     */
    long getServerLastTime(){
        return ServerLastTime;
    }

    String getLastTime(){
        return this.LastTime;
    }

    boolean isLike() {
        return like;
    }

    void setLike(boolean like) {
        this.like = like;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns an upper-cased copy on each call using the device's default locale, so display and
     * search see the upper-case form while the stored name stays unchanged; name must not be null
     * here.
     */
    public String getName() {
        return name.toUpperCase(Locale.getDefault());
    }

    public String getCug() {
        return cug;
    }

    public String getEmail1() {
        return email1;
    }

    public String getEmail2() {
        return email2;
    }

    public String getMobile1() {
        return mobile1;
    }

    public String getMobile2() {
        return mobile2;
    }

    public String getOfficeNum1() {
        return officeNum1;
    }

    public String getOfficeNum2() {
        return officeNum2;
    }

    public String getRecidentNum1() {
        return recidentNum1;
    }

    public String getRecidentNum2() {
        return recidentNum2;
    }

    public String getFaxNum1() {
        return faxNum1;
    }

    public String getFaxNum2() {
        return faxNum2;
    }

    public int getDId() {
        return DId;
    }

    public int getCId() {
        return CId;
    }

    public int getSCId() {
        return SCId;
    }

    public int getOId() {
        return OId;
    }

    public int getSOId() {
        return SOId;
    }

    public int getPId() {
        return PId;
    }

    public int getSPId() {
        return SPId;
    }

    public String getDName() {
        return DName;
    }

    public String getSDName() {
        return SDName;
    }

    public String getCName() {
        return CName;
    }

    public String getSCName() {
        return SCName;
    }

    public String getOName() {
        return OName;
    }

    public String getSOName() {
        return SOName;
    }

    public String getPName() {
        return PName;
    }

    public String getSPName() {
        return SPName;
    }

}
