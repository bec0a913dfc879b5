/*
 * Shows a full-screen popup with three push options plus cancel, and reports the tapped option as
 * an int to an OnPushSettingListener. The same codes 0, 1 and 2 drive setSelected, so a caller can
 * mark the stored choice before showing the popup and save the value it gets back. Any click
 * closes the popup, and selection state changes only through setSelected.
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

public class PushSettingPopwindow extends PopupWindow implements OnClickListener
{
    private OnPushSettingListener mListener;
    
    /**
     * Kept as fields, unlike the cancel view, because setSelected toggles their selected state.
     */
    private TextView open;
    private TextView night_open;
    private TextView close;
    
    public interface OnPushSettingListener
    {
        /**
         * Receives 0, 1 or 2, the codes setSelected accepts.
         */
        public void onPushSettingSelect(int value);
    }
    
    public PushSettingPopwindow(Context context, OnPushSettingListener l)
    {
        super(context);
        this.mListener = l;

        LayoutInflater mInflater = LayoutInflater.from(context);
        View mContentView = mInflater.inflate(R.layout.popwindow_push_setting, null);
        setContentView(mContentView);
        
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        
        //白天推送
        open = (TextView) mContentView.findViewById(R.id.open);
        open.setOnClickListener(this);
        //夜间拒接
        night_open = (TextView) mContentView.findViewById(R.id.night_open);
        night_open.setOnClickListener(this);
        //关闭推送
        close = (TextView) mContentView.findViewById(R.id.close);
        close.setOnClickListener(this);
		//取消按钮
		TextView mtxt_cancle = (TextView) mContentView.findViewById(R.id.cancel);
		mtxt_cancle.setOnClickListener(this);

        int color = context.getResources().getColor(R.color.transparent);
        ColorDrawable dw = new ColorDrawable(color);
        setBackgroundDrawable(dw);
        
        update();
        
        setOutsideTouchable(false);
    }
    
    /**
     * 0 白天推送  1夜间拒绝推送 2全直拒绝推送
     * setSelected
     * @param selectIndex
     */
    public void setSelected(int selectIndex)
    {
        // All three are cleared first so exactly one option ends up selected.
        open.setSelected(false);
        night_open.setSelected(false);
        close.setSelected(false);
        
        switch(selectIndex)
        {
            case 0:
                
                open.setSelected(true);
                
                break;
                
            case 1:
                
                night_open.setSelected(true);
                
                break;
                
            case 2:
                
                close.setSelected(true);
                
                break;
                
            // Any value other than 0, 1 or 2, such as -1 or 5, marks the close option, the same as
            // 2.
            default:
                
                close.setSelected(true);
                
                break;
        }
    }

    @Override
    public void onClick(View view)
    {
        // Cancel has no case, so it reports nothing and only reaches dismiss; with a null listener
        // every click just closes.
        switch(view.getId())
        {
            
            case R.id.open:
                
                if(mListener != null)
                {
                    mListener.onPushSettingSelect(0);
                }
            
            break;
            
            case R.id.night_open:
                
                if(mListener != null)
                {
                    mListener.onPushSettingSelect(1);
                }
            
            break;
            
            case R.id.close:
                
                if(mListener != null)
                {
                    mListener.onPushSettingSelect(2);
                }
            
            break;
        }
        
        // Tapping an option does not change its selected state; the popup closes right after.
        dismiss();
    }

}
