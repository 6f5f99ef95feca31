/*
 * Receives the reply to an "update-profile" request sent from ProfileActivity's edit dialog. On
 * success it reloads the profile and closes that dialog.
 */
package com.selretro;

import androidx.appcompat.app.AlertDialog;

import com.selretro.core.Util;
import com.selretro.core.WebRequest;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateProfileListener implements WebRequest.WebRequestListener
{
    final ProfileActivity profileActivity;
    final AlertDialog alertDialog;

    UpdateProfileListener(ProfileActivity profileActivity, AlertDialog alertDialog)
    {
        this.profileActivity = profileActivity;
        this.alertDialog = alertDialog;
    }

    @Override
    public void OnRunningWeb(int value, int type)
    {

    }

    @Override
    public void Response(String response, int requestCode)
    {
        if (requestCode == 1)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optBoolean("status"))
                {
                    // The dialog closes only on success, so after a failure the typed values
                    // remain for another try. The server message is shown in both cases.
                    profileActivity.refresh();
                    alertDialog.dismiss();
                }

                Util.show(profileActivity, jsonObject.optString("message"));
            }
            catch (JSONException e)
            {
                Util.show(profileActivity, e.getMessage());
            }
        }
    }
}
