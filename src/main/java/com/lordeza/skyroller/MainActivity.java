/*
 * Home screen built in code: a ListView whose rows are the R.array.gallery_titles strings, with
 * this activity as the click listener. A tapped row's position indexes GALLERIES, so row 0 opens
 * Gallery221502 and row 5 opens Gallery221512. The array and the titles must keep the same order
 * and length; a title beyond the sixth would throw ArrayIndexOutOfBoundsException when tapped.
 */
package com.lordeza.skyroller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The home screen: lists the galleries by title and opens the one tapped.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

	/**
	 * In the order of R.array.gallery_titles.
	 */
	private static final Class<?>[] GALLERIES = { Gallery221502.class, Gallery221505.class,
			Gallery221507.class, Gallery221510.class, Gallery221511.class, Gallery221512.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.gallery_titles)));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(this, GALLERIES[position]));
	}
}
