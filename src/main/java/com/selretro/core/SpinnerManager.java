/*
 * Turns a TextView into a spinner trigger: tapping it starts SpinnerActivity for a result. The
 * intent carries the current Detail list wrapped in DataList, the request code and, when the view
 * has a tag, the selected id.
 */
package com.selretro.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;
import java.util.List;

public class SpinnerManager {

    private List<Detail> details;

    public SpinnerManager(final TextView textView, final int requestCode, final Context context, final List<Detail> details) {
        this.details = details;
        // Reads this.details at tap time, so a list set later through setSpinnerItems is the one
        // sent.
        textView.setOnClickListener(v -> {
            try {
                final Intent intent = new Intent(context, SpinnerActivity.class);
                final Bundle bundle = new Bundle();
                bundle.putSerializable("details", new DataList(this.details));
                if (v.getTag() != null) {
                    // The tag must be an Integer, because it is cast to int.
                    bundle.putInt("id", (int) v.getTag());
                }
                // The caller's requestCode travels in the bundle, while the activity is always
                // started with request code 100. This extra is therefore the only value here that
                // differs per spinner.
                bundle.putInt("requestCode", requestCode);
                intent.putExtras(bundle);
                ((AppCompatActivity) context).startActivityForResult(intent, 100);
            } catch (final Exception e) {
                e.printStackTrace();
            }

        });
    }

    public void setSpinnerItems(final List<Detail> details) {
        this.details = details;
    }

    /**
     * Wraps the list in a Serializable object so it can be put in the Bundle as one value.
     */
    static class DataList implements Serializable {

        private List<Detail> details;

        DataList(final List<Detail> details) {
            this.details = details;
        }

        List<Detail> getSpinnerItems() {
            return details;
        }

        void setSpinnerItems(List<Detail> details) {
            this.details = details;
        }

    }
}
