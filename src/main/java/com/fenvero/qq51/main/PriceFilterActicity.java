/*
 * Shows the price ranges from the price_section array as a list and returns the tapped row to the
 * caller. The header shows only the title. Tapping a row sets RESULT_OK with its zero-based
 * position as "priceSectionId" and closes the screen, so tapping the third row returns 2.
 */
package com.fenvero.qq51.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseMainApp;

public class PriceFilterActicity extends Activity {

	private ListView lvPriceSection;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseMainApp.getInstance().addActivity(this);
		this.setContentView(R.layout.layout_price_filter);
		initView();
	}
	
	private void initView() {
		initHeadView();
		lvPriceSection = (ListView) this.findViewById(R.id.lvPriceSection);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_common_simple_text, R.id.tvSimpleText, getResources().getStringArray(R.array.price_section));
		lvPriceSection.setAdapter(adapter);
		lvPriceSection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The position indexes the same price_section array, so callers must read it
				// against that array's order.
				intent.putExtra("priceSectionId", position);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private void initHeadView() {
		TextView tvTitle = (TextView) findViewById(R.id.title_content_text);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(getString(R.string.service_list_filter_title));
	}
	
}
