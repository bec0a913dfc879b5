/*
 * Shows a full-screen popup of four reminder channels, reports the tapped one to an
 * OnRemindTypeChooseListener as a code from 1 to 4, then closes. These codes start at 1, unlike
 * the 0-based codes of the push setting popup.
 */
package com.dravilix.npc.view.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravilix.npc.R;

public class RemindTypePopwindow extends PopupWindow implements OnClickListener
{
    private OnRemindTypeChooseListener mListener;
    
    /**
     * Receives 1 for push, 2 for sms, 3 for call and 4 for im, after the layout ids the clicks
     * come from.
     */
    public interface OnRemindTypeChooseListener
    {
        void onRemindTypeClick(int type);
    }
    
    public RemindTypePopwindow(Context context, OnRemindTypeChooseListener in)
    {
        super(context);
        this.mListener = in;

        LayoutInflater mInflater = LayoutInflater.from(context);
        View mContentView = mInflater.inflate(R.layout.popwindow_remind_type, null);
        setContentView(mContentView);
        
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        
        // Each of the four views is only wired to this class's onClick; none is kept, since
        // nothing changes them later.
        TextView push = (TextView)mContentView.findViewById(R.id.push);
        push.setOnClickListener(this);
        
        TextView sms = (TextView)mContentView.findViewById(R.id.sms);
        sms.setOnClickListener(this);
        
        TextView call = (TextView)mContentView.findViewById(R.id.call);
        call.setOnClickListener(this);
        
        TextView im = (TextView)mContentView.findViewById(R.id.im);
        im.setOnClickListener(this);

        int color = context.getResources().getColor(R.color.transparent);
        ColorDrawable dw = new ColorDrawable(color);
        setBackgroundDrawable(dw);
        
        update();
        
        setOutsideTouchable(false);
    }

    @Override
    public void onClick(View view)
    {
        // With a null listener each case does nothing and the click just closes the popup.
        switch(view.getId())
        {
            case R.id.push:
                
                if(mListener != null)
                {
                    mListener.onRemindTypeClick(1);
                }
                
                break;
                
            case R.id.sms:
                
                if(mListener != null)
                {
                    mListener.onRemindTypeClick(2);
                }
                
                break;
                
            case R.id.call:
                
                if(mListener != null)
                {
                    mListener.onRemindTypeClick(3);
                }
                
                break;
                
            case R.id.im:
                
                if(mListener != null)
                {
                    mListener.onRemindTypeClick(4);
                }
                
                break;
        }
        
        // Reached for any click routed here, so the popup never stays open after a choice.
        dismiss();
    }
}
