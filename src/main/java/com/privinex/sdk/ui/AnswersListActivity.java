/*
 * Single-choice list screen for one profile question, opened for a result. It builds its ListView
 * in code from the intent extras and returns the tapped position.
 */
package com.privinex.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the answers of one question ("data_source"), titled with the question, with the current
 * answer ("selected_answer", -1 for none) checked. A tap returns RESULT_OK with the position
 * picked as "selected_answer"; leaving with back returns RESULT_CANCELED.
 */
public class AnswersListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("question"));
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // data_source must be an ArrayList<String> extra. The position returned is an index into
        // this list, in the same order.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                intent.getStringArrayListExtra("data_source")));
        int selected = intent.getIntExtra("selected_answer", -1);
        // A negative value leaves nothing checked. A value of zero or more must be below the list
        // size.
        if (selected >= 0) list.setItemChecked(selected, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result carries only the position; the caller maps it back to the answer
                // text.
                setResult(RESULT_OK, new Intent().putExtra("selected_answer", position));
                finish();
            }
        });
        setContentView(list);
    }
}
