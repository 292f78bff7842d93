/*
 * Feeds an ExpandableListView with FAQ entries. Each group is a question string taken by position
 * from the list, and its only child is the answer found in the map under that question. Row views
 * are inflated from the header and child layouts only when no recycled view is passed in, then
 * filled again on every call. Both layouts are expected to hold a TextView with the id laptop.
 */
package com.evtavia.crescentfingerprintapp.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evtavia.crescentfingerprintapp.R;

import java.util.List;
import java.util.Map;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Activity context;
    /**
     * Maps question text to answer text; a question with no entry gives a null answer.
     */
    private Map<String, String> faqCollection;
    /**
     * Group order and group count both come from this list.
     */
    private List<String> faqQuestion;

    public ExpandableListAdapter(Activity context, List<String> listDataChild,Map<String, String> childtem) {
        this.context = context;
        faqCollection = childtem;
        faqQuestion = listDataChild;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because every group has exactly one child, the answer for that
        // question.
        return faqCollection.get(faqQuestion.get(groupPosition));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions, so the only child of each group has id 0.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        String answer = (String) getChild(groupPosition, childPosition);
        LayoutInflater inflater = context.getLayoutInflater();

        if (convertView == null) {
            // Inflating with a null parent means the layout root's own layout params are not
            // applied; a recycled convertView skips this inflation.
            convertView = inflater.inflate(R.layout.layout_faq_child, null);
        }

        TextView item = (TextView) convertView.findViewById(R.id.laptop);
        item.setText(answer);

        return convertView;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // Fixed at one, so expanding any question shows a single answer row.
        return  1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return faqQuestion.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return faqQuestion.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are list positions; for example, the third question has id 2.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.layout_faq_header, null);
        }

        TextView item = (TextView) convertView.findViewById(R.id.laptop);
        // The bold style is set on every bind, so a recycled view always shows bold text.
        item.setTypeface(null, Typeface.BOLD);
        item.setText(headerTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
