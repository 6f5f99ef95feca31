package com.selretro.core;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.selretro.R;

import java.util.ArrayList;

/**
 * Searchable pick list opened by SpinnerManager. The picked detail goes back with the caller's
 * requestCode, which UpdateProfileActivity reads to know which level was picked.
 */
public class SpinnerActivity extends AppCompatActivity implements SpinnerAdapter.OnSpinnerListener {
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spinner);
        Bundle extras = getIntent().getExtras();
        requestCode = extras.getInt("requestCode");
        SpinnerManager.DataList dataList = (SpinnerManager.DataList) extras.getSerializable("details");
        // The adapter filters the list it is given in place, so it gets a copy of the caller's.
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(new ArrayList<>(dataList.getSpinnerItems()), this, this);
        spinnerAdapter.setId(extras.getInt("id"));
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(spinnerAdapter);
        EditText editTextSearch = findViewById(R.id.editTextSearch);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                spinnerAdapter.filter(s.toString());
            }
        });
    }

    @Override
    public void onSpinnerClick(Detail detail) {
        Intent intent = new Intent();
        intent.putExtra("detail", detail);
        intent.putExtra("requestCode", requestCode);
        setResult(RESULT_OK, intent);
        finish();
    }
}
