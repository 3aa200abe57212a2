package com.fenletia.utilities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenletia.piclock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Directory picker, started for a result with the start folder in the "directoryPath" extra. It
 * lists the folders of the shown directory ("..", the first row, goes up); a tap opens one, and OK
 * returns the shown directory's absolute path in the "directoryPathRet" extra with RESULT_OK.
 */
public class FileBrowserActivity extends AppCompatActivity {

    File dir;
    ArrayList<String> names = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    TextView path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_browser);
        path = findViewById(R.id.directory_path);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        ListView list = findViewById(R.id.directory_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                show(position == 0 ? dir.getParentFile() : new File(dir, names.get(position)));
            }
        });
        findViewById(R.id.directory_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("com.appfry.socialvideos.activity.directoryPathRet", dir.getAbsolutePath()));
                finish();
            }
        });
        show(new File(getIntent().getStringExtra("com.appfry.socialvideos.activity.directoryPath")));
    }

    /** Shows the folders of d; a directory that cannot be listed (above the top) is not entered. */
    void show(File d) {
        File[] files = d == null ? null : d.listFiles();
        if (files == null)
            return;
        dir = d;
        path.setText(d.getAbsolutePath());
        names.clear();
        for (File f : files) {
            if (f.isDirectory() && !f.isHidden())
                names.add(f.getName());
        }
        Collections.sort(names);
        names.add(0, "..");
        adapter.notifyDataSetChanged();
    }
}
