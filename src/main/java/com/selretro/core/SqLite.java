/*
 * Keeps an Android SQLite cache of a login record, a user directory, a designation list, a
 * six-level lookup hierarchy, a calendar and preset filters, all in one writable database opened
 * by the constructor. Insert methods take Login, User or Detail objects and write one row each.
 * Query methods rebuild those objects from cursors, and every lookup list goes through the shared
 * getDetail. Selection state lives in the integer check columns: updateCheck and the preset filter
 * methods set them, clearAllFilter resets them, and getUser and getAdvanceFilterDetail read them
 * to narrow or label the user list.
 */
package com.selretro.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SqLite extends SQLiteOpenHelper {
    /**
     * Shared handle used by every read and write; onCreate assigns it while getWritableDatabase
     * runs on first creation, and the constructor then assigns the database that call returns.
     */
    private SQLiteDatabase db;

    /**
     * getLogin reads only the first row of this table, and the login update methods pass no WHERE
     * clause, so they rewrite every row in it.
     */
    private static String T_LOGIN = "login";

    private static String L_SK = "sk";
    private static String L_NAME = "name";
    private static String L_MOBILE = "mobile";
    private static String L_UPDATED = "updated";

    /**
     * Each user row carries the id of its designation and of each hierarchy level, under the same
     * column names those tables use, so the joins in getUser match by name.
     */
    private static String T_USER = "userinfo";

    private static String U_ID = "user_id";
    private static String U_NAME = "user_name";
    private static String U_CUG = "cug";
    private static String U_EMAIL1 = "email1";
    private static String U_EMAIL2 = "email2";
    private static String U_MOBILE_NUM1 = "mobile1";
    private static String U_MOBILE_NUM2 = "mobile2";
    private static String U_OFFICE_NUM1 = "office1";
    private static String U_OFFICE_NUM2 = "office2";
    private static String U_RESIDENT_NUM1 = "resident1";
    private static String U_RESIDENT_NUM2 = "resident2";
    private static String U_FAX_NUM1 = "fax1";
    private static String U_FAX_NUM2 = "fax2";
    private static String U_LIKE = "user_like";
    private static String U_DIAL = "user_dial";

    private static String T_DESIGNATION = "designation";

    private static String D_ID = "designation_id";
    private static String D_NAME = "designation_name";
    private static String D_SHORT_NAME = "designation_short_name";
    private static String D_CHECK = "designation_check";

    private static String T_CATEGORY = "category";

    private static String C_ID = "category_id";
    private static String C_NAME = "category_name";
    private static String C_CHECK = "category_check";

    /**
     * Each lower level stores its parent's id under the parent's own column name: sub_category has
     * category_id, office has sub_category_id, and so on down to sub_place with place_id.
     */
    private static String T_SUB_CATEGORY = "sub_category";

    private static String SC_ID = "sub_category_id";
    private static String SC_NAME = "sub_category_name";
    private static String SC_CHECK = "sub_category_check";

    private static String T_OFFICE = "office";

    private static String O_ID = "office_id";
    private static String O_NAME = "office_name";
    private static String O_CHECK = "office_check";

    private static String T_SUB_OFFICE = "sub_office";

    private static String SO_ID = "sub_office_id";
    private static String SO_NAME = "sub_office_name";
    private static String SO_CHECK = "sub_office_check";

    private static String T_PLACE = "place";

    private static String P_ID = "place_id";
    private static String P_NAME = "place_name";
    private static String P_CHECK = "place_check";

    private static String T_SUB_PLACE = "sub_place";

    private static String SP_ID = "sub_place_id";
    private static String SP_NAME = "sub_place_name";
    private static String SP_CHECK = "sub_place_check";

    /**
     * The date is kept as text so that getCalender can select a month by prefix with LIKE.
     */
    private static String T_CALENDER = "calender";

    private static String CAL_DATE = "cal_date";
    private static String CAL_DESC = "cal_desc";
    private static String CAL_TYPE = "cal_type";

    /**
     * Rows 8 to 11 are the ones set by zoneFilter, circleFilter, divisionFilter and
     * subDivisionFilter, and getAdvanceFilter cuts its list at those ids.
     */
    private static String T_ADVANCE_FILTER = "advance_filter";

    private static String AF_ID = "advance_filter_id";
    private static String AF_NAME = "advance_filter_name";
    private static String AF_CHECK = "advance_filter_check";



    /**
     * Opens the database file at schema version 1 right away, so the first construction runs
     * onCreate before this constructor finishes.
     */
    public SqLite(Context context) {
        super(context, "pwd.db", null, 1);
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table has a primary key or unique constraint, so inserting the same id twice keeps
        // both rows, and an update by id changes all of them.
        db.execSQL("CREATE TABLE " + T_LOGIN + "(" + L_SK + " varchar,"
                + L_MOBILE + " varchar," + L_NAME + " varchar,"+ L_UPDATED + " integer);");
        db.execSQL("CREATE TABLE " + T_DESIGNATION + "(" + D_ID + " integer,"
                + D_NAME + " varchar," + D_SHORT_NAME + " varchar," + D_CHECK + " integer);");

        db.execSQL("CREATE TABLE " + T_CATEGORY + "(" + C_ID + " integer,"
                + C_NAME + " varchar," + C_CHECK + " integer);");

        db.execSQL("CREATE TABLE " + T_SUB_CATEGORY + "(" + SC_ID + " integer,"
                + SC_NAME + " varchar," + C_ID + " integer," + SC_CHECK + " integer);");

        db.execSQL("CREATE TABLE " + T_OFFICE + "(" + O_ID + " integer,"
                + O_NAME + " varchar," + SC_ID + " integer," + O_CHECK + " integer);");

        db.execSQL("CREATE TABLE " + T_SUB_OFFICE + "(" + SO_ID + " integer,"
                + SO_NAME + " varchar," + O_ID + " integer," + SO_CHECK + " integer);");

        db.execSQL("CREATE TABLE " + T_PLACE + "(" + P_ID + " integer,"
                + P_NAME + " varchar," + SO_ID + " integer," + P_CHECK + " integer);");

        db.execSQL("CREATE TABLE " + T_SUB_PLACE + "(" + SP_ID + " integer,"
                + SP_NAME + " varchar," + P_ID + " integer," + SP_CHECK + " integer);");

        // The dial column defaults to 0, which getLastDialUser excludes and getUser shows as empty
        // time text.
        db.execSQL("CREATE TABLE " + T_USER + "(" + U_ID + " integer,"
                + D_ID + " integer," + C_ID + " integer," + SC_ID + " integer,"
                + O_ID + " integer," + SO_ID + " integer,"
                + P_ID + " integer," + SP_ID + " integer,"
                + U_NAME + " varchar," + U_CUG + " varchar,"
                + U_EMAIL1 + " varchar," + U_EMAIL2 + " varchar,"
                + U_MOBILE_NUM1 + " varchar," + U_MOBILE_NUM2 + " varchar,"
                + U_OFFICE_NUM1 + " varchar," + U_OFFICE_NUM2 + " varchar,"
                + U_RESIDENT_NUM1 + " varchar," + U_RESIDENT_NUM2 + " varchar,"
                + U_FAX_NUM1 + " varchar," + U_FAX_NUM2 + " varchar,"
                + U_LIKE + " integer," + U_DIAL + " INTEGER DEFAULT 0);");

        db.execSQL("CREATE TABLE " + T_CALENDER + "(" + CAL_DATE + " varchar,"
                + CAL_DESC + " varchar," + CAL_TYPE + " integer);");

        db.execSQL("CREATE TABLE " + T_ADVANCE_FILTER + "(" + AF_ID + " integer,"
                + AF_NAME + " varchar," + AF_CHECK + " integer);");
        this.db = db;
    }

    /**
     * Adds a login row without removing earlier ones; logout empties the table, and getLogin reads
     * back only the first row.
     */
    public void login(Login l){
        ContentValues cv = new ContentValues();
        cv.put(L_SK, l.getSk());
        cv.put(L_MOBILE, l.getMobile());
        cv.put(L_NAME, l.getName());
        cv.put(L_UPDATED, l.getUpdated());
        db.insert(T_LOGIN, null, cv);
    }

    /**
     * Writes the current time in milliseconds when set is true, or 0 when it is false, into every
     * login row; clearAllTable passes false so the emptied cache reads as never updated.
     */
    void lastUpdated(boolean set){
        ContentValues cv = new ContentValues();
        cv.put(L_UPDATED, set ? System.currentTimeMillis() : 0);
        db.update(T_LOGIN, cv, null, null);
    }

    public void updateName(String name){
        ContentValues cv = new ContentValues();
        cv.put(L_NAME, name);
        db.update(T_LOGIN, cv, null, null);
    }

    /**
     * Writes the given value into the mobile column of every login row.
     */
    public void updateCug(String cug){
        ContentValues cv = new ContentValues();
        cv.put(L_MOBILE, cug);
        db.update(T_LOGIN, cv, null, null);
    }

    /**
     * Inserts one user row with all contact fields and hierarchy ids. The dial column takes the
     * server's last time, and ContentValues stores the boolean like flag as 1 or 0.
     */
    public void user(User u){
        ContentValues cv = new ContentValues();
        cv.put(U_ID, u.getId());
        cv.put(U_NAME, u.getName());
        cv.put(U_CUG, u.getCug());
        cv.put(U_EMAIL1, u.getEmail1());
        cv.put(U_EMAIL2, u.getEmail2());
        cv.put(U_MOBILE_NUM1, u.getMobile1());
        cv.put(U_MOBILE_NUM2, u.getMobile2());
        cv.put(U_OFFICE_NUM1, u.getOfficeNum1());
        cv.put(U_OFFICE_NUM2, u.getOfficeNum2());
        cv.put(U_RESIDENT_NUM1, u.getRecidentNum1());
        cv.put(U_RESIDENT_NUM2, u.getRecidentNum2());
        cv.put(U_FAX_NUM1, u.getFaxNum1());
        cv.put(U_FAX_NUM2, u.getFaxNum2());
        cv.put(D_ID, u.getDId());
        cv.put(C_ID, u.getCId());
        cv.put(SC_ID, u.getSCId());
        cv.put(O_ID, u.getOId());
        cv.put(SO_ID, u.getSOId());
        cv.put(P_ID, u.getPId());
        cv.put(SP_ID, u.getSPId());
        cv.put(U_LIKE, u.isLike());
        cv.put(U_DIAL, u.getServerLastTime());
        db.insert(T_USER, null, cv);
    }

    /**
     * The short name stored here is what allDesignationFilter and the preset filters match on when
     * they select designations.
     */
    void designation(Detail d){
        ContentValues cv = new ContentValues();
        cv.put(D_ID, d.getId());
        cv.put(D_NAME, d.getName());
        cv.put(D_SHORT_NAME, d.getShortName());
        cv.put(D_CHECK, d.isCheck());
        db.insert(T_DESIGNATION, null, cv);
    }

    void category(Detail d){
        ContentValues cv = new ContentValues();
        cv.put(C_ID, d.getId());
        cv.put(C_NAME, d.getName());
        cv.put(C_CHECK, d.isCheck());
        db.insert(T_CATEGORY, null, cv);
    }

    /**
     * For this level and the ones below it, the parent id from getRId goes into the parent's id
     * column, which the list getters later filter with IN.
     */
    void subCategory(Detail d){
        ContentValues cv = new ContentValues();
        cv.put(SC_ID, d.getId());
        cv.put(SC_NAME, d.getName());
        cv.put(SC_CHECK, d.isCheck());
        cv.put(C_ID, d.getRId());
        db.insert(T_SUB_CATEGORY, null, cv);
    }

    void office(Detail d){
        ContentValues cv = new ContentValues();
        cv.put(O_ID, d.getId());
        cv.put(O_NAME, d.getName());
        cv.put(O_CHECK, d.isCheck());
        cv.put(SC_ID, d.getRId());
        db.insert(T_OFFICE, null, cv);
    }

    void subOffice(Detail d){
        ContentValues cv = new ContentValues();
        cv.put(SO_ID, d.getId());
        cv.put(SO_NAME, d.getName());
        cv.put(SO_CHECK, d.isCheck());
        cv.put(O_ID, d.getRId());
        db.insert(T_SUB_OFFICE, null, cv);
    }

    void place(Detail d){
        ContentValues cv = new ContentValues();
        cv.put(P_ID, d.getId());
        cv.put(P_NAME, d.getName());
        cv.put(P_CHECK, d.isCheck());
        cv.put(SO_ID, d.getRId());
        db.insert(T_PLACE, null, cv);
    }

    /**
     * Empties every data table but keeps the login row, then zeroes its updated time.
     */
    void clearAllTable(){
        db.delete(T_USER, null, null);
        db.delete(T_DESIGNATION, null, null);
        db.delete(T_CATEGORY, null, null);
        db.delete(T_SUB_CATEGORY, null, null);
        db.delete(T_OFFICE, null, null);
        db.delete(T_SUB_OFFICE, null, null);
        db.delete(T_PLACE, null, null);
        db.delete(T_SUB_PLACE, null, null);
        db.delete(T_CALENDER, null, null);
        db.delete(T_ADVANCE_FILTER, null, null);
        lastUpdated(false);
    }

    void subPlace(Detail d){
        ContentValues cv = new ContentValues();
        cv.put(SP_ID, d.getId());
        cv.put(SP_NAME, d.getName());
        cv.put(SP_CHECK, d.isCheck());
        cv.put(P_ID, d.getRId());
        db.insert(T_SUB_PLACE, null, cv);
    }

    /**
     * Maps Detail fields onto the calendar columns: name holds the date text, short name holds the
     * description and id holds the entry type, the same way getCalender reads them back.
     */
    void calender(Detail d){
        ContentValues cv = new ContentValues();
        cv.put(CAL_DATE, d.getName());
        cv.put(CAL_DESC, d.getShortName());
        cv.put(CAL_TYPE, d.getId());
        db.insert(T_CALENDER, null, cv);
    }

    void advanceFilter(Detail d){
        ContentValues cv = new ContentValues();
        cv.put(AF_ID, d.getId());
        cv.put(AF_NAME, d.getName());
        cv.put(AF_CHECK, d.isCheck());
        db.insert(T_ADVANCE_FILTER, null, cv);
    }

    public void clearAdvanceFilter(){
        ContentValues cv = new ContentValues();
        cv.put(AF_CHECK, 0);
        db.update(T_ADVANCE_FILTER, cv, null, null);
    }

    /**
     * Sets the check value of the preset row whose id matches the Detail's; the id is joined
     * straight into the WHERE text.
     */
    void updateAdvanceFilter(Detail detail){
        ContentValues cv = new ContentValues();
        cv.put(AF_CHECK, detail.isCheck());
        db.update(T_ADVANCE_FILTER, cv, AF_ID + "=" + detail.getId(), null);
    }

    /**
     * Stamps the user's dial column with the current time in milliseconds, which puts that user
     * first in getLastDialUser.
     */
    void updateCall(User user){
        ContentValues cv = new ContentValues();
        cv.put(U_DIAL, System.currentTimeMillis());
        db.update(T_USER, cv, U_ID + "=" + user.getId(), null);
    }

    /**
     * Type picks the table, id column and check column, from 1 for designation through 7 for sub
     * place, the same numbering getCount uses. Any other type leaves the names null and writes
     * nothing. Example: type 4 with id 12 sets office_check on the rows where office_id=12.
     */
    public void updateCheck(Detail d, int type){
        String tableName = null, rid = null, name = null;
        switch (type){
            case 1:{
                tableName = T_DESIGNATION;
                rid = D_ID;
                name = D_CHECK;
                break;
            }case 2:{
                tableName = T_CATEGORY;
                rid = C_ID;
                name = C_CHECK;
                break;
            }case 3:{
                tableName = T_SUB_CATEGORY;
                rid = SC_ID;
                name = SC_CHECK;
                break;
            }case 4:{
                tableName = T_OFFICE;
                rid = O_ID;
                name = O_CHECK;
                break;
            }case 5:{
                tableName = T_SUB_OFFICE;
                rid = SO_ID;
                name = SO_CHECK;
                break;
            }case 6:{
                tableName = T_PLACE;
                rid = P_ID;
                name = P_CHECK;
                break;
            }case 7:{
                tableName = T_SUB_PLACE;
                rid = SP_ID;
                name = SP_CHECK;
                break;
            }
        }
        if(tableName != null & rid != null & name != null){
            ContentValues cv = new ContentValues();
            cv.put(name, d.isCheck());
            db.update(tableName, cv, rid + "=" + d.getId(), null);
        }
    }

    /**
     * Resets every selection first, then checks the designations whose short name equals sd and
     * the preset row named "All " plus sd; for sd "EE" that row is "All EE".
     */
    public void allDesignationFilter(String sd, boolean check){
        clearAllFilter();
        ContentValues cv = new ContentValues();
        cv.put(D_CHECK, check);
        db.update(T_DESIGNATION, cv, D_SHORT_NAME + "=?", new String[]{String.valueOf(sd)});
        cv = new ContentValues();
        cv.put(AF_CHECK, check);
        db.update(T_ADVANCE_FILTER, cv, AF_NAME + "=?", new String[]{"All " + sd});
    }

    /**
     * Like the other presets it starts from clearAllFilter, then checks every sub category except
     * id 14, the CE designations and preset row 8; passing false therefore leaves all selections
     * cleared.
     */
    public void zoneFilter(boolean check){
        clearAllFilter();
        ContentValues cv = new ContentValues();
        cv.put(SC_CHECK, check);
        db.update(T_SUB_CATEGORY, cv, SC_ID + "!=14", null);

        cv = new ContentValues();
        cv.put(D_CHECK, check);
        db.update(T_DESIGNATION, cv, D_SHORT_NAME + "='CE'", null);

        cv = new ContentValues();
        cv.put(AF_CHECK, check);
        db.update(T_ADVANCE_FILTER, cv, AF_ID + "=8", null);
    }

    /**
     * After clearing all selections, checks every office, the SE designations and preset row 9.
     */
    public void circleFilter(boolean check){
        clearAllFilter();
        ContentValues cv = new ContentValues();
        cv.put(O_CHECK, check);
        db.update(T_OFFICE, cv, null, null);

        cv = new ContentValues();
        cv.put(D_CHECK, check);
        db.update(T_DESIGNATION, cv, D_SHORT_NAME + "='SE'", null);

        cv = new ContentValues();
        cv.put(AF_CHECK, check);
        db.update(T_ADVANCE_FILTER, cv, AF_ID + "=9", null);
    }

    /**
     * After clearing all selections, checks every sub office, the EE designations and preset row
     * 10.
     */
    public void divisionFilter(boolean check){
        clearAllFilter();
        ContentValues cv = new ContentValues();
        cv.put(SO_CHECK, check);
        db.update(T_SUB_OFFICE, cv, null, null);

        cv = new ContentValues();
        cv.put(D_CHECK, check);
        db.update(T_DESIGNATION, cv, D_SHORT_NAME + "='EE'", null);

        cv = new ContentValues();
        cv.put(AF_CHECK, check);
        db.update(T_ADVANCE_FILTER, cv, AF_ID + "=10", null);
    }

    /**
     * After clearing all selections, checks every place, the designations with short name AE or
     * SDO, and preset row 11.
     */
    public void subDivisionFilter(boolean check){
        clearAllFilter();
        ContentValues cv = new ContentValues();
        cv.put(P_CHECK, check);
        db.update(T_PLACE, cv, null, null);

        cv = new ContentValues();
        cv.put(D_CHECK, check);
        db.update(T_DESIGNATION, cv, D_SHORT_NAME + "='AE' OR " + D_SHORT_NAME +
                "='SDO'", null);

        cv = new ContentValues();
        cv.put(AF_CHECK, check);
        db.update(T_ADVANCE_FILTER, cv, AF_ID + "=11", null);
    }

    /**
     * Unlike the insert path, this writes the like flag as an explicit 1 or 0.
     */
    void updateLike(User user){
        ContentValues cv = new ContentValues();
        cv.put(U_LIKE, user.isLike() ? 1 : 0);
        db.update(T_USER, cv, U_ID + "=" + user.getId(), null);
    }

    /**
     * Returns null when the login table is empty; otherwise it builds a Login from the first row
     * only, with updated read as a long.
     */
    public Login getLogin(){
        Login login = null;
        try (Cursor c = db.rawQuery("SELECT * FROM " + T_LOGIN, null)){
            if (c.moveToNext()){
                login = new Login(c.getString(c.getColumnIndex(L_SK)),
                        c.getString(c.getColumnIndex(L_NAME)),
                        c.getString(c.getColumnIndex(L_MOBILE)),
                        c.getLong(c.getColumnIndex(L_UPDATED)));
            }
        }
        return login;
    }

    /**
     * Overload for queries that have no bound arguments.
     */
    private List<Detail> getDetail(String tableName, String rid, String name,
                        String shortName, String check, String orderBy,
                        boolean isShortNameString) {
        return getDetail(tableName, rid, name, shortName, check, orderBy, isShortNameString, null);
    }

    /**
     * tableName may carry a WHERE clause, because ORDER BY is appended after it and args fill its
     * ? marks in order. The shortName column picks the Detail form: null gives id, name and check;
     * with isShortNameString the column is read as text, otherwise as an int. A check value of
     * exactly 1 becomes true, and any other value becomes false.
     */
    private List<Detail> getDetail(String tableName, String rid, String name,
                        String shortName, String check, String orderBy,
                        boolean isShortNameString, String[] args) {
        List<Detail> detailList = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT * FROM " + tableName +
                (orderBy != null ? " ORDER BY " + orderBy : ""), args)){
            while (c.moveToNext()){
                if(shortName == null){
                    detailList.add(new Detail(c.getInt(c.getColumnIndex(rid)),
                            c.getString(c.getColumnIndex(name)),
                            c.getInt(c.getColumnIndex(check)) == 1));
                }else {
                    if(isShortNameString){
                        detailList.add(new Detail(c.getInt(c.getColumnIndex(rid)),
                                c.getString(c.getColumnIndex(name)),
                                c.getString(c.getColumnIndex(shortName)),
                                c.getInt(c.getColumnIndex(check)) == 1));
                    }else {
                        detailList.add(new Detail(c.getInt(c.getColumnIndex(rid)),
                                c.getString(c.getColumnIndex(name)),
                                c.getInt(c.getColumnIndex(shortName)),
                                c.getInt(c.getColumnIndex(check)) == 1));
                    }
                }
            }
        }
        return detailList;
    }

    /**
     * Turns a comma list into one ? per part and adds each trimmed part to args in the same order.
     * Example: "4, 9" gives "?,?" with args "4" and "9". An empty part still gets a marker, so
     * "4,,9" yields three markers with an empty middle argument.
     */
    private static String inClause(String ids, List<String> args) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            if (sb.length() > 0) sb.append(",");
            sb.append("?");
            args.add(id.trim());
        }
        return sb.toString();
    }

    /**
     * Counts the checked rows in one level table, using the type numbering from updateCheck; a
     * type outside 1 to 7 returns 0 without running a query.
     */
    public int getCount(int filterType){
        String where = "";
        switch (filterType){
            case 1:{
                where = " FROM " + T_DESIGNATION + " WHERE " + D_CHECK + "=1";
                break;
            }case 2:{
                where = " FROM " + T_CATEGORY + " WHERE " + C_CHECK + "=1";
                break;
            }case 3:{
                where = " FROM " + T_SUB_CATEGORY + " WHERE " + SC_CHECK + "=1";
                break;
            }case 4:{
                where = " FROM " + T_OFFICE + " WHERE " + O_CHECK + "=1";
                break;
            }case 5:{
                where = " FROM " + T_SUB_OFFICE + " WHERE " + SO_CHECK + "=1";
                break;
            }case 6:{
                where = " FROM " + T_PLACE + " WHERE " + P_CHECK + "=1";
                break;
            }case 7:{
                where = " FROM " + T_SUB_PLACE + " WHERE " + SP_CHECK + "=1";
                break;
            }
        }

        if(!where.equals("")){
            // count(*) always yields one row, so the loop returns on its first pass.
            try (Cursor c = db.rawQuery("SELECT IFNULL(count(*),0)" + where, null)){
                while (c.moveToNext()){
                    return c.getInt(0);
                }
            }
        }
        return 0;
    }

    /**
     * With a null filter the WHERE text stays empty, so every user is counted.
     */
    int getUserCount(String filter){
        String where = "";
        String[] args = null;
        if(filter != null){
            // The filter is a comma path from category downward, and its depth picks the userinfo
            // column. The last element is the id matched. For example, "4,12,30" has three parts
            // and counts rows with office_id = 30. Paths of one to six parts map to a column; six
            // parts count a section's users.
            String[] split = filter.split(",");
            String id = split[split.length -1];
            switch (split.length){
                case 1:{
                    where = C_ID;
                    break;
                }case 2:{
                    where = SC_ID;
                    break;
                }case 3:{
                    where = O_ID;
                    break;
                }case 4:{
                    where = SO_ID;
                    break;
                }case 5:{
                    where = P_ID;
                    break;
                }case 6:{
                    where = SP_ID;
                    break;
                }
            }
            where = " WHERE " + where + "=?";
            args = new String[]{id};
        }
        try (Cursor c = db.rawQuery("SELECT count(*) FROM " + T_USER + where, args)){
            while (c.moveToNext()){
                return c.getInt(0);
            }
        }
        return 0;
    }

    /**
     * Builds the user list from three optional conditions: checked levels, a hierarchy path and
     * liked-only. It then joins each user to the names of its designation and levels.
     */
    public List<User> getUser(String filter, boolean isLike, boolean isFilter){
        String where = "";
        StringBuilder filterWhere = new StringBuilder();

        // Each level with at least one checked row only lets through users whose joined row is
        // checked; a level with nothing checked adds no condition. Example: two designations
        // checked and no office checked adds only designation_check=1.
        if(isFilter) {
            if (getCount(1) > 0) {
                filterWhere.append(" AND ").append(D_CHECK).append("=1 ");
            }
            if (getCount(2) > 0) {
                filterWhere.append(" AND ").append(C_CHECK).append("=1 ");
            }
            if (getCount(3) > 0) {
                filterWhere.append(" AND ").append(SC_CHECK).append("=1 ");
            }
            if (getCount(4) > 0) {
                filterWhere.append(" AND ").append(O_CHECK).append("=1 ");
            }
            if (getCount(5) > 0) {
                filterWhere.append(" AND ").append(SO_CHECK).append("=1 ");
            }
            if (getCount(6) > 0) {
                filterWhere.append(" AND ").append(P_CHECK).append("=1 ");
            }
            if (getCount(7) > 0) {
                filterWhere.append(" AND ").append(SP_CHECK).append("=1 ");
            }
        }

        List<User> userList = new ArrayList<>();
        String[] args = null;
        // The path works as in getUserCount, with its last part bound as the id, so "4,12" matches
        // userinfo.sub_category_id=12. Columns are qualified with the userinfo table name because
        // the joined tables share them.
        if(filter != null){
            String[] split = filter.split(",");
            String id = split[split.length-1];
            switch (split.length){
                case 1:{
                    where = C_ID;
                    break;
                }case 2:{
                    where = SC_ID;
                    break;
                }case 3:{
                    where = O_ID;
                    break;
                }case 4:{
                    where = SO_ID;
                    break;
                }case 5:{
                    where = P_ID;
                    break;
                }
            }
            where = " WHERE " + T_USER + "." + where + "=?" +
                    (isLike ? " AND " + T_USER + "." + U_LIKE + "=1" : "") + filterWhere.toString();
            args = new String[]{id};
        }else{
            where = (isLike ? " WHERE " + T_USER + "." + U_LIKE + "=1" : " WHERE 1")
                    + filterWhere.toString();
        }

        // The inner join keeps only users whose designation id exists in the designation table.
        // The left joins let users through when a hierarchy row is missing, with that name shown
        // as N/A. Results are sorted by user name.
        try (Cursor c = db.rawQuery("SELECT " + U_ID + "," + U_DIAL + "," + U_NAME + "," + U_CUG + "," +
                U_EMAIL1 + "," + U_EMAIL2 + "," + U_MOBILE_NUM1 + "," + U_MOBILE_NUM2 + "," +
                U_OFFICE_NUM1 + "," + U_OFFICE_NUM2 + "," +U_RESIDENT_NUM1 + "," + U_RESIDENT_NUM2 + "," +
                U_FAX_NUM1 + "," + U_FAX_NUM2 + "," + U_LIKE +  ",IFNULL(" + C_NAME +
                ",'N/A') AS " + C_NAME + ",IFNULL(" + SC_NAME + ",'N/A') AS " + SC_NAME +
                ",IFNULL(" + O_NAME + ",'N/A') AS " + O_NAME + ",IFNULL(" + SO_NAME + ",'N/A') AS " +
                SO_NAME + ",IFNULL(" + P_NAME + ",'N/A') AS " + P_NAME + ",IFNULL(" + SP_NAME +
                ",'N/A') AS " + SP_NAME + ",IFNULL(" + D_NAME + ",'N/A') AS " + D_NAME +
                ",IFNULL(" + D_SHORT_NAME + ",'N/A') AS " + D_SHORT_NAME +
                " FROM " + T_USER + " INNER JOIN " + T_DESIGNATION + " ON " + T_DESIGNATION + "." + D_ID + "=" + T_USER + "." + D_ID +
                " LEFT OUTER JOIN " + T_CATEGORY + " ON " + T_CATEGORY + "." + C_ID + "=" + T_USER + "." + C_ID +
                " LEFT OUTER JOIN " + T_SUB_CATEGORY + " ON " + T_SUB_CATEGORY + "." + SC_ID + "=" + T_USER + "." + SC_ID +
                " LEFT OUTER JOIN " + T_OFFICE + " ON " + T_OFFICE + "." + O_ID + "=" + T_USER + "." + O_ID +
                " LEFT OUTER JOIN " + T_SUB_OFFICE + " ON " + T_SUB_OFFICE + "." + SO_ID + "=" + T_USER + "." + SO_ID +
                " LEFT OUTER JOIN " + T_PLACE + " ON " + T_PLACE + "." + P_ID + "=" + T_USER + "." + P_ID +
                " LEFT OUTER JOIN " + T_SUB_PLACE + " ON " + T_SUB_PLACE + "." + SP_ID + "=" + T_USER + "." + SP_ID + where + " ORDER BY " + U_NAME, args)){
            while (c.moveToNext()){
                // A dial time of 0 or less leaves the text empty; a positive value becomes the
                // date with 12-hour time in the device locale.
                long dial = c.getLong(c.getColumnIndex(U_DIAL));
                String lastTime = "";
                if(dial > 0) lastTime = new SimpleDateFormat("dd MMM, yyyy hh:mm a", Locale.getDefault()).format(new Date(dial));
                User user = new User(c.getInt(c.getColumnIndex(U_ID)),
                        c.getString(c.getColumnIndex(U_NAME)),
                        c.getString(c.getColumnIndex(U_CUG)),
                        c.getString(c.getColumnIndex(U_EMAIL1)),
                        c.getString(c.getColumnIndex(U_EMAIL2)),
                        c.getString(c.getColumnIndex(U_MOBILE_NUM1)),
                        c.getString(c.getColumnIndex(U_MOBILE_NUM2)),
                        c.getString(c.getColumnIndex(U_OFFICE_NUM1)),
                        c.getString(c.getColumnIndex(U_OFFICE_NUM2)),
                        c.getString(c.getColumnIndex(U_RESIDENT_NUM1)),
                        c.getString(c.getColumnIndex(U_RESIDENT_NUM2)),
                        c.getString(c.getColumnIndex(U_FAX_NUM1)),
                        c.getString(c.getColumnIndex(U_FAX_NUM2)),
                        c.getString(c.getColumnIndex(D_NAME)),
                        c.getString(c.getColumnIndex(D_SHORT_NAME)),
                        c.getString(c.getColumnIndex(C_NAME)),
                        c.getString(c.getColumnIndex(SC_NAME)),
                        c.getString(c.getColumnIndex(O_NAME)),
                        c.getString(c.getColumnIndex(SO_NAME)),
                        c.getString(c.getColumnIndex(P_NAME)),
                        c.getString(c.getColumnIndex(SP_NAME)),
                        lastTime,
                        c.getInt(c.getColumnIndex(U_LIKE)) == 1);
                userList.add(user);
            }
        }
        return userList;
    }

    /**
     * Returns liked ids and dial records as one string: liked ids joined by commas, then ^, then
     * id|time pairs for every user with a positive dial time. Example: users 3 and 7 liked, with
     * user 7 dialed at 1000, gives "3,7^7|1000". With nothing liked or dialed, the result is just
     * "^".
     */
    public String likedDetail(){
        StringBuilder sb = new StringBuilder();
        StringBuilder sk = new StringBuilder();
        try (Cursor c = db.rawQuery("SELECT " + U_ID + "," + U_DIAL + "," + U_LIKE +
                " FROM " + T_USER, null)){
            while (c.moveToNext()){
                long dial = c.getLong(c.getColumnIndex(U_DIAL));
                if(dial > 0){
                    if(!sk.toString().equals("")) sk.append(",");
                    sk.append(c.getInt(c.getColumnIndex(U_ID))).append("|").append(dial);
                }
                if(c.getInt(c.getColumnIndex(U_LIKE)) == 1){
                    if(!sb.toString().equals("")) sb.append(",");
                    sb.append(c.getInt(c.getColumnIndex(U_ID)));
                }
            }
        }
        return sb.append("^").append(sk).toString();
    }

    /**
     * Uses the same projection and joins as getUser, limited to users with a dial time other than
     * 0, most recent first.
     */
    public List<User> getLastDialUser(){
        List<User> userList = new ArrayList<>();

        try (Cursor c = db.rawQuery("SELECT " + U_ID + "," + U_DIAL + "," + U_NAME + "," + U_CUG + "," +
                U_EMAIL1 + "," + U_EMAIL2 + "," + U_MOBILE_NUM1 + "," + U_MOBILE_NUM2 + "," +
                U_OFFICE_NUM1 + "," + U_OFFICE_NUM2 + "," +U_RESIDENT_NUM1 + "," + U_RESIDENT_NUM2 + "," +
                U_FAX_NUM1 + "," + U_FAX_NUM2 + "," + U_LIKE +  ",IFNULL(" + C_NAME +
                ",'N/A') AS " + C_NAME + ",IFNULL(" + SC_NAME + ",'N/A') AS " + SC_NAME +
                ",IFNULL(" + O_NAME + ",'N/A') AS " + O_NAME + ",IFNULL(" + SO_NAME + ",'N/A') AS " +
                SO_NAME + ",IFNULL(" + P_NAME + ",'N/A') AS " + P_NAME + ",IFNULL(" + SP_NAME +
                ",'N/A') AS " + SP_NAME + ",IFNULL(" + D_NAME + ",'N/A') AS " + D_NAME +
                ",IFNULL(" + D_SHORT_NAME + ",'N/A') AS " + D_SHORT_NAME +
                " FROM " + T_USER + " INNER JOIN " + T_DESIGNATION + " ON " + T_DESIGNATION + "." + D_ID + "=" + T_USER + "." + D_ID +
                " LEFT OUTER JOIN " + T_CATEGORY + " ON " + T_CATEGORY + "." + C_ID + "=" + T_USER + "." + C_ID +
                " LEFT OUTER JOIN " + T_SUB_CATEGORY + " ON " + T_SUB_CATEGORY + "." + SC_ID + "=" + T_USER + "." + SC_ID +
                " LEFT OUTER JOIN " + T_OFFICE + " ON " + T_OFFICE + "." + O_ID + "=" + T_USER + "." + O_ID +
                " LEFT OUTER JOIN " + T_SUB_OFFICE + " ON " + T_SUB_OFFICE + "." + SO_ID + "=" + T_USER + "." + SO_ID +
                " LEFT OUTER JOIN " + T_PLACE + " ON " + T_PLACE + "." + P_ID + "=" + T_USER + "." + P_ID +
                " LEFT OUTER JOIN " + T_SUB_PLACE + " ON " + T_SUB_PLACE + "." + SP_ID + "=" + T_USER + "." + SP_ID +
                " WHERE " + T_USER + "." + U_DIAL + "!=0 ORDER BY " + U_DIAL + " DESC", null)){
            while (c.moveToNext()){
                long dial = c.getLong(c.getColumnIndex(U_DIAL));
                String lastTime = "";
                if(dial > 0) lastTime = new SimpleDateFormat("dd MMM, yyyy hh:mm a", Locale.getDefault()).format(new Date(dial));
                User user = new User(c.getInt(c.getColumnIndex(U_ID)),
                        c.getString(c.getColumnIndex(U_NAME)),
                        c.getString(c.getColumnIndex(U_CUG)),
                        c.getString(c.getColumnIndex(U_EMAIL1)),
                        c.getString(c.getColumnIndex(U_EMAIL2)),
                        c.getString(c.getColumnIndex(U_MOBILE_NUM1)),
                        c.getString(c.getColumnIndex(U_MOBILE_NUM2)),
                        c.getString(c.getColumnIndex(U_OFFICE_NUM1)),
                        c.getString(c.getColumnIndex(U_OFFICE_NUM2)),
                        c.getString(c.getColumnIndex(U_RESIDENT_NUM1)),
                        c.getString(c.getColumnIndex(U_RESIDENT_NUM2)),
                        c.getString(c.getColumnIndex(U_FAX_NUM1)),
                        c.getString(c.getColumnIndex(U_FAX_NUM2)),
                        c.getString(c.getColumnIndex(D_NAME)),
                        c.getString(c.getColumnIndex(D_SHORT_NAME)),
                        c.getString(c.getColumnIndex(C_NAME)),
                        c.getString(c.getColumnIndex(SC_NAME)),
                        c.getString(c.getColumnIndex(O_NAME)),
                        c.getString(c.getColumnIndex(SO_NAME)),
                        c.getString(c.getColumnIndex(P_NAME)),
                        c.getString(c.getColumnIndex(SP_NAME)),
                        lastTime,
                        c.getInt(c.getColumnIndex(U_LIKE)) == 1);
                userList.add(user);
            }
        }
        return userList;
    }

    /**
     * orderBy true sorts by name; false leaves the row order to SQLite.
     */
    public List<Detail> getCategory(boolean orderBy){
        return getDetail(T_CATEGORY, C_ID, C_NAME, null, C_CHECK, orderBy ? C_NAME : null,
                false);
    }

    /**
     * Returns the preset rows with ids above a cutoff that rises with type: 2 keeps ids over 8, 3
     * over 9, 4 over 10 and 5 over 11, and any other type returns every row. Example: type 4 lists
     * rows from id 11 up.
     */
    public List<Detail> getAdvanceFilter(int type){
        switch (type){
            case 2:{
                return getDetail(T_ADVANCE_FILTER + " WHERE " + AF_ID + ">8", AF_ID, AF_NAME, null, AF_CHECK, null,
                        false);
            }case 3:{
                return getDetail(T_ADVANCE_FILTER + " WHERE " + AF_ID + ">9", AF_ID, AF_NAME, null, AF_CHECK, null,
                        false);
            }case 4:{
                return getDetail(T_ADVANCE_FILTER + " WHERE " + AF_ID + ">10", AF_ID, AF_NAME, null, AF_CHECK, null,
                        false);
            }case 5:{
                return getDetail(T_ADVANCE_FILTER + " WHERE " + AF_ID + ">11", AF_ID, AF_NAME, null, AF_CHECK, null,
                        false);
            }default:{
                return getDetail(T_ADVANCE_FILTER, AF_ID, AF_NAME, null, AF_CHECK, null,
                        false);
            }
        }
    }

    /**
     * Labels the current selection: the name of the first checked preset row, otherwise Filtered
     * when any level table has a checked row, otherwise No Filter.
     */
    public String getAdvanceFilterDetail(){
        List<Detail> detailList = getDetail(T_ADVANCE_FILTER + " WHERE " + AF_CHECK + "=1", AF_ID, AF_NAME, null, AF_CHECK, null,
                false);
        if(detailList.size() > 0){
            return detailList.get(0).getName();
        }else {
            if(getCount(1) > 0) return "Filtered";
            if(getCount(2) > 0) return "Filtered";
            if(getCount(3) > 0) return "Filtered";
            if(getCount(4) > 0) return "Filtered";
            if(getCount(5) > 0) return "Filtered";
            if(getCount(6) > 0) return "Filtered";
            if(getCount(7) > 0) return "Filtered";
            return "No Filter";
        }
    }

    /**
     * Reads the short name as text, while the lower-level lists read their extra column as the
     * parent id.
     */
    public List<Detail> getDesignation(boolean orderBy){
        return getDetail(T_DESIGNATION, D_ID, D_NAME, D_SHORT_NAME, D_CHECK, orderBy ? D_NAME : null,
                true);
    }

    /**
     * Selects dates that begin with the given text, so a month prefix picks that month's rows;
     * when isHoliDay is false, types 2 and 4 are dropped. Each Detail gets the type as id, the
     * date as name and the description as short name. Its check is true only for type 1, and rows
     * sort by date, then type.
     */
    public List<Detail> getCalender(String month, boolean isHoliDay){
        return getDetail(T_CALENDER + " WHERE " + CAL_DATE + " like ? "
                + (isHoliDay ? "" : ("AND " + CAL_TYPE + " not in (2,4)")), CAL_TYPE,
                CAL_DATE, CAL_DESC, CAL_TYPE, CAL_DATE + "," + CAL_TYPE, true,
                new String[]{month + "%"});
    }

    /**
     * A null or empty id list returns every sub category; otherwise catId is a comma list of
     * category ids bound through inClause. The four getters below use the same pattern, each
     * filtering by its parent's id column, which each Detail carries as an int.
     */
    public List<Detail> getSubCategory(String catId, boolean orderBy){
        List<String> args = new ArrayList<>();
        String table = (catId == null || catId.equals("") ? T_SUB_CATEGORY :
                T_SUB_CATEGORY + " WHERE " + C_ID + " in (" + inClause(catId, args) + ")");
        return getDetail(table, SC_ID, SC_NAME, C_ID, SC_CHECK,
                orderBy ? SC_NAME : null, false, args.toArray(new String[0]));
    }

    public List<Detail> getOffice(String subCatId, boolean orderBy){
        List<String> args = new ArrayList<>();
        String table =(subCatId == null || subCatId.equals("") ? T_OFFICE :
                T_OFFICE + " WHERE " + SC_ID + " in (" + inClause(subCatId, args) + ")");
        return getDetail(table, O_ID, O_NAME, SC_ID, O_CHECK,
                orderBy ? O_NAME : null, false, args.toArray(new String[0]));
    }

    public List<Detail> getSubOffice(String offIds, boolean orderBy){
        List<String> args = new ArrayList<>();
        String table = (offIds == null || offIds.equals("") ? T_SUB_OFFICE :
                T_SUB_OFFICE + " WHERE " + O_ID + " in (" + inClause(offIds, args) + ")");

        return getDetail(table, SO_ID, SO_NAME, O_ID, SO_CHECK,
                orderBy ? SO_NAME : null, false, args.toArray(new String[0]));
    }

    public List<Detail> getPlace(String subOffIds, boolean orderBy){
        List<String> args = new ArrayList<>();
        String table = (subOffIds == null || subOffIds.equals("") ? T_PLACE :
                T_PLACE + " WHERE " + SO_ID + " in (" + inClause(subOffIds, args) + ")");
        return getDetail(table, P_ID, P_NAME, SO_ID, P_CHECK,
                orderBy ? P_NAME : null, false, args.toArray(new String[0]));
    }

    public List<Detail> getSubPlace(String plcIds, boolean orderBy){
        List<String> args = new ArrayList<>();
        String table = (plcIds == null || plcIds.equals("") ? T_SUB_PLACE :
                T_SUB_PLACE + " WHERE " + P_ID + " in (" + inClause(plcIds, args) + ")");
        return getDetail(table, SP_ID, SP_NAME, P_ID, SP_CHECK,
                orderBy ? SP_NAME : null, false, args.toArray(new String[0]));
    }

    /**
     * Removes the login row as well as all the cached data tables.
     */
    void logout(){
        db.delete(T_LOGIN, null, null);
        clearAllTable();
    }

    /**
     * Zeroes every check column in designation, the six hierarchy tables and the preset table;
     * afterwards getUser with isFilter adds no condition and getAdvanceFilterDetail reports No
     * Filter.
     */
    public void clearAllFilter(){
        db.execSQL("UPDATE " + T_DESIGNATION + " SET " + D_CHECK + "=0");
        db.execSQL("UPDATE " + T_CATEGORY + " SET " + C_CHECK + "=0");
        db.execSQL("UPDATE " + T_SUB_CATEGORY + " SET " + SC_CHECK + "=0");
        db.execSQL("UPDATE " + T_OFFICE + " SET " + O_CHECK + "=0");
        db.execSQL("UPDATE " + T_SUB_OFFICE + " SET " + SO_CHECK + "=0");
        db.execSQL("UPDATE " + T_PLACE + " SET " + P_CHECK + "=0");
        db.execSQL("UPDATE " + T_SUB_PLACE + " SET " + SP_CHECK + "=0");
        clearAdvanceFilter();
    }

    /**
     * Left empty, so a change in the version number passed to the constructor keeps the existing
     * tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
