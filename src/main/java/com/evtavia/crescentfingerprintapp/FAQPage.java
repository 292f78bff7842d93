/*
 * Shows a list of FAQ questions that expands to show their answers, built from two parallel
 * string-array resources. The questions and answers are paired by index into a map that the
 * expandable list adapter reads. An expand listener keeps at most one question open at a time.
 */
package com.evtavia.crescentfingerprintapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ExpandableListView;

import com.evtavia.crescentfingerprintapp.view.ExpandableListAdapter;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FAQPage extends Activity {
	private Map<String, String> faqCollection;
	private ExpandableListView expListView;
	private List<String> questionList;
	private List<String> answerList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq_info);
		init();
		prorcess();

	}
	
	/**
	 * Pairs the i-th question with the i-th answer, so both arrays must stay in the same order. An
	 * answer array shorter than the question array throws, and a repeated question keeps only the
	 * last answer.
	 */
	private void init(){
		expListView = (ExpandableListView) findViewById(R.id.expListFaq);

		faqCollection=new HashMap<String, String>();

		questionList=Arrays.asList(getResources().getStringArray(R.array.faq_question));
		answerList=Arrays.asList(getResources().getStringArray(R.array.faq_answer));
		
		for(int i=0;i<questionList.size();i++){
			faqCollection.put(questionList.get(i), answerList.get(i));
		}

	}
	private void setGroupIndicatorToRight() {
		/* Get the screen width */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		// Places the expand indicator between 35 and 5 dp from the right edge of the screen width.
		expListView.setIndicatorBounds(width - getDipsFromPixel(35), width
				- getDipsFromPixel(5));
	}
	/**
	 * Multiplies by the density and rounds to the nearest pixel: 35 at density 2.0 gives 70.5,
	 * which truncates to 70.
	 */
	public int getDipsFromPixel(float pixels) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}
	private void prorcess(){
		final ExpandableListAdapter fagAdapter = new ExpandableListAdapter(FAQPage.this, questionList, faqCollection);
		expListView.setAdapter(fagAdapter);

		// Keep only one group expanded at a time
		expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			// Starts at -1 so the first expansion has no earlier group; collapseGroup(-1) is then
			// requested for a group that does not exist.
			int previousGroup = -1;

			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses the group that was open before, so expanding a new question closes the
				// previous one.
				if (groupPosition != previousGroup)
					expListView.collapseGroup(previousGroup);
				previousGroup = groupPosition;
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
