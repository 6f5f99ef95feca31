/*
 * Static helpers shared by the app's screens: toasts, MD5 hex digests, image URLs with request
 * headers for Glide, HTML parsing, dialing and messaging intents, date parsing, Bitmap-to-Base64
 * conversion and app signature lookup. The largest, updateData, replaces the local SqLite tables
 * with the contents of one JSON response. It rebuilds the lookup tables, users and calendar rows,
 * then marks the data as updated. The intent helpers hand control to other apps. Both call helpers
 * first check CALL_PHONE and, when it is missing, request it instead of dialing.
 */
package com.selretro.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.selretro.R;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    public static void show(final Context context, final String displayMessage){
        Toast.makeText(context, displayMessage, Toast.LENGTH_SHORT).show();
    }
    /**
     * Hashes the string's bytes in the platform default charset and returns lower-case hex, two
     * characters per digest byte, or an empty string if MD5 is unavailable.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte into 0..255, so -1 becomes ff. A value
                // below 16, such as 10, gives a and is padded to 0a, so every byte keeps its
                // two-character slot.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = String.format("0%s", h);
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds a GlideUrl carrying DID and SK headers. The stored session key is read from SqLite
     * when a login exists; otherwise an empty SK is sent.
     */
    public static GlideUrl getGlideURL(String url,Context context){
        SqLite sqLite=new SqLite(context);
        final String DID=Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String SK="";
        if(sqLite.getLogin()!=null){
            SK=sqLite.getLogin().getSk();
        }
        // Relative paths such as profile/5/12 get the api string resource prepended. Anything
        // starting with http, which includes https, is used unchanged.
        if(!url.startsWith("http"))url=String.format("%s%s",context.getString(R.string.api),url);
        return new GlideUrl(url, new LazyHeaders.Builder().addHeader("DID", DID).addHeader("SK", SK).build());
    }

    public static Spanned html(String s){
        // FROM_HTML_MODE_LEGACY exists only from API 24, so older devices use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(s);
        }
    }

    /**
     * Records the call through updateCall before dialing the user's getCug number. Without
     * CALL_PHONE it only shows a toast and requests the permission with request code 1, so the
     * user must tap again after granting; the request also requires context to be an Activity.
     */
    public static void call(User user,Context context){
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)==PackageManager.PERMISSION_GRANTED) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            SqLite sqLite=new SqLite(context);
            sqLite.updateCall(user);
            callIntent.setData(Uri.parse("tel:" + user.getCug()));
            context.startActivity(callIntent);
        }
        else{
            Toast.makeText(context, "Permission Call Phone denied\nClick Again to call", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 1);
        }
    }

    /**
     * Uses the same permission flow as the User overload but dials the given number and records
     * nothing.
     */
    public static void call(String no,Context context){
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)==PackageManager.PERMISSION_GRANTED) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + no));
            context.startActivity(callIntent);
        }
        else{
            Toast.makeText(context, "Permission Call Phone denied\nClick Again to call", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 1);
        }
    }

    /**
     * Parses a yyyy-MM-dd string to epoch milliseconds at midnight in the default time zone. Any
     * failure, including a null or malformed string, yields 0.
     */
    public static long getLongTime(String s){
        try {
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return simpleDateFormat1.parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Parses the same way as getLongTime but returns the Date, or null on any failure.
     */
    public static Date getDate(String s){
        try {
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return simpleDateFormat1.parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    public static void updateData(JSONObject jo,Context context)throws JSONException{
        SqLite sqLite=new SqLite(context);
        // All nine arrays, including the one under the key calender, are fetched before
        // clearAllTable, so a missing key throws JSONException while the old data is still intact.
        // A bad field inside a loop throws after the clear, leaving the tables only partly
        // refilled.
        JSONArray designation = jo.getJSONArray("designation");
        JSONArray category = jo.getJSONArray("category");
        JSONArray sub_category = jo.getJSONArray("sub_category");
        JSONArray office = jo.getJSONArray("office");
        JSONArray sub_office = jo.getJSONArray("sub_office");
        JSONArray place = jo.getJSONArray("place");
        JSONArray sub_place = jo.getJSONArray("sub_place");
        JSONArray user = jo.getJSONArray("user");
        JSONArray calendar = jo.getJSONArray("calender");
        sqLite.clearAllTable();
        // Rows are inserted parents first: each sub_category holds a category_id, each office a
        // subcategory_id, and so on down to sub_place holding a place_id.
        for (int i = 0; i < designation.length(); i++) {
            JSONObject j1 = designation.getJSONObject(i);
            sqLite.designation(new Detail(j1.getInt("desigId"), j1.getString("desigName"), j1.getString("desigShortName"),false));
        }
        for (int i = 0; i < category.length(); i++) {
            JSONObject j1 = category.getJSONObject(i);
            sqLite.category(new Detail(j1.getInt("categoryId"), j1.getString("categoryName"),false));
        }
        for (int i = 0; i < sub_category.length(); i++) {
            JSONObject j1 = sub_category.getJSONObject(i);
            sqLite.subCategory(new Detail(j1.getInt("subcategoryId"), j1.getString("subcategoryName"), j1.getInt("category_id"),false));
        }
        for (int i = 0; i < office.length(); i++) {
            JSONObject j1 = office.getJSONObject(i);
            sqLite.office(new Detail(j1.getInt("officeId"), j1.getString("officeName"), j1.getInt("subcategory_id"),false));
        }
        for (int i = 0; i < sub_office.length(); i++) {
            JSONObject j1 = sub_office.getJSONObject(i);
            sqLite.subOffice(new Detail(j1.getInt("subofficeId"), j1.getString("subofficeName"), j1.getInt("office_id"),false));
        }
        for (int i = 0; i < place.length(); i++) {
            JSONObject j1 = place.getJSONObject(i);
            sqLite.place(new Detail(j1.getInt("placeId"), j1.getString("placeName"), j1.getInt("suboffice_id"),false));
        }
        for (int i = 0; i < sub_place.length(); i++) {
            JSONObject j1 = sub_place.getJSONObject(i);
            sqLite.subPlace(new Detail(j1.getInt("subplaceId"), j1.getString("subplaceName"), j1.getInt("place_id"),false));
        }
        for (int i = 0; i < user.length(); i++) {
            JSONObject j1 = user.getJSONObject(i);
            // liked is stored as true only when the JSON value is exactly 1, and last_call_time
            // becomes ServerLastTime.
            User u = new User(j1.getInt("userId"), j1.getString("userName"), j1.getString("cug_num"), j1.getString("email1"), j1.getString("email2"), j1.getString("mobile_num1"), j1.getString("mobile_num2"), j1.getString("office_num1"), j1.getString("office_num2"), j1.getString("resident_num1"), j1.getString("resident_num2"), j1.getString("fax_num1"), j1.getString("fax_num2"), j1.getInt("designation_id"), j1.getInt("category_id"), j1.getInt("subcategory_id"), j1.getInt("office_id"), j1.getInt("suboffice_id"), j1.getInt("place_id"), j1.getInt("subplace_id"),j1.getLong("last_call_time"),j1.getInt("liked")==1);
            sqLite.user(u);
        }
        for (int i = 0; i < calendar.length(); i++) {
            JSONObject j1 = calendar.getJSONObject(i);
            // Calendar rows reuse Detail, with holiday_type as the id and the date and description
            // as its two strings.
            sqLite.calender(new Detail(
                    j1.getInt("holiday_type"),
                    j1.getString("holiday_date"),
                    j1.getString("holiday_description"),
                    false
                ));
        }
        // Fixed advanced filter options
        sqLite.advanceFilter(new Detail(8,"CE [Zone]",false));
        sqLite.advanceFilter(new Detail(9,"SE [Circle]",false));
        sqLite.advanceFilter(new Detail(10,"EE [Division]",false));
        sqLite.advanceFilter(new Detail(11,"AE/SDO\n[Sub Division]",false));
        sqLite.advanceFilter(new Detail(12,"All CE",false));
        sqLite.advanceFilter(new Detail(13,"All SE",false));
        sqLite.advanceFilter(new Detail(14,"All EE",false));
        sqLite.advanceFilter(new Detail(15,"All AE",false));
        // Runs only after every insert above has succeeded, since any JSONException exits the
        // method before this line.
        sqLite.lastUpdated(true);
    }

    /**
     * Tries the consumer WhatsApp package first and the business package second, opening a chat
     * for the number through an smsto intent. If neither is installed it shows a toast instead.
     */
    public static void whatsApp(String phone,Context context){
        PackageManager packageManager=context.getPackageManager();
        try{
            packageManager.getPackageInfo("com.whatsapp",PackageManager.GET_META_DATA);
            Uri uri=Uri.parse("smsto:"+phone);
            Intent i=new Intent(Intent.ACTION_SENDTO,uri);
            i.setPackage("com.whatsapp");
            context.startActivity(Intent.createChooser(i,""));
        }catch (PackageManager.NameNotFoundException e){
            try{
                packageManager.getPackageInfo("com.whatsapp.w4b",PackageManager.GET_META_DATA);
                Uri uri=Uri.parse("smsto:"+phone);
                Intent i=new Intent(Intent.ACTION_SENDTO,uri);
                i.setPackage("com.whatsapp.w4b");
                context.startActivity(Intent.createChooser(i,""));
            }catch (PackageManager.NameNotFoundException ex){
                Toast.makeText(context,"WhatsApp not Installed",Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void email(String email,Context context){
        // Uri.fromParts encodes the address into a mailto URI, and the chooser lets the user pick
        // the email app.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",email, null));
        context.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }

    public static void address(String address,Context context){
        // The string must already be a full URI; it is opened with ACTION_VIEW through a chooser.
        Uri mapUri = Uri.parse(address);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
        context.startActivity(
            Intent.createChooser(
                mapIntent,
                "Please select Browser"
            )
        );
    }

    public static String convert(Bitmap bitmap){
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect, and Base64.DEFAULT output
        // contains line breaks.
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        byte[] b=baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }
    public static void logout(Context context){
        SqLite sqLite=new SqLite(context);
        sqLite.logout();
    }

    public static String getHash(Context context){
        try{
            // Returns the first signature hash; any exception, including one from an empty list,
            // yields an empty string.
            return new AppSignatureHashHelper(context).getAppSignatures().get(0);
        }catch (Exception exception){
            return "";
        }
    }

}
