/*
 * Shows a full-screen popup that lists the names of ActivityTypeInfo items in a ListView. The
 * adapter reads the list field, and taps go straight to the caller's OnItemClickListener with the
 * tapped position. The popup does not close itself on a tap.
 */
package com.dravilix.npc.view.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravilix.npc.R;
import com.dravilix.npc.data.ActivityTypeInfo;

import java.util.List;

public class TypeSelectPopwindow extends PopupWindow
{
    private LayoutInflater inflater;
    
    private List<ActivityTypeInfo> list;
    
    /**
     * Anonymous adapter over the list field; getItem returns null and getItemId 0, so a click
     * listener should use the position to index its own list.
     */
    private BaseAdapter adapter = new BaseAdapter()
    {

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            // A recycled row view is reused and only its text replaced; a new row is inflated only
            // when none is passed.
            if(view == null)
            {
                view =  inflater.inflate(R.layout.popwindow_type_select_item, null);
            }

            TextView text = (TextView)view.findViewById(R.id.text);

            text.setText(list.get(position).getName());

            return view;
        }
        
    };
    
    public TypeSelectPopwindow(Activity context, List<ActivityTypeInfo> list, OnItemClickListener listener)
    {
        super(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mMenuView = inflater.inflate(
                R.layout.popwindow_type_select, null);
        
        // Must be set before setAdapter below, because setAdapter queries getCount, which
        // dereferences list.
        this.list = list;
        
        ListView listview = (ListView)mMenuView.findViewById(R.id.listview);
        
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(listener);
        
        
        //设置弹出窗体的View
        setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(LayoutParams.FILL_PARENT);
        //设置弹出窗体的高
        this.setHeight(LayoutParams.FILL_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        int color = context.getResources().getColor(R.color.transparent);
        ColorDrawable dw = new ColorDrawable(color);
        this.setBackgroundDrawable(dw);

        update();
    }
}
