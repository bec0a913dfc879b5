/*
 * Shows a full-screen, focusable popup with take-photo, pick-from-album and cancel entries, and
 * forwards the first two to an OnPhotoChooseListener given at construction. Every handled click
 * closes the popup.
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

public class ChoosePhotoPopwindow extends PopupWindow implements OnClickListener
{
    private OnPhotoChooseListener mListener;
    
    /**
     * Callback for the two choices; cancel has no callback.
     */
    public interface OnPhotoChooseListener
    {
        void onPhotograph();
        public void onPhoneAlbum();
    }
    
    public ChoosePhotoPopwindow(Context context, OnPhotoChooseListener l)
    {
        super(context);
        this.mListener = l;

        LayoutInflater mInflater = LayoutInflater.from(context);
        View mContentView = mInflater.inflate(R.layout.popwindow_choose_photo, null);
        setContentView(mContentView);
        
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        
        //拍照
        TextView mphotograph = (TextView) mContentView.findViewById(R.id.take);
		mphotograph.setOnClickListener(this);
		//相册选择
		TextView mphone_album = (TextView) mContentView.findViewById(R.id.pick);
		mphone_album.setOnClickListener(this);
		//取消按钮
		TextView mtxt_cancle = (TextView) mContentView.findViewById(R.id.cancel);
		mtxt_cancle.setOnClickListener(this);

        // A transparent ColorDrawable becomes the window background, so only the inflated layout's
        // own drawing is seen.
        int color = context.getResources().getColor(R.color.transparent);
        ColorDrawable dw = new ColorDrawable(color);
        setBackgroundDrawable(dw);
        
        update();
        
        setOutsideTouchable(false);
    }

    @Override
    public void onClick(View view)
    {
        
        // A null listener is allowed, and the click then only dismisses; the cancel id matches no
        // case and goes straight to dismiss.
        switch(view.getId())
        {
            case R.id.take:
                
                if(mListener != null)
                {
                    mListener.onPhotograph();
                }
            
            break;
            
            case R.id.pick:
                
                if(mListener != null)
                {
                    mListener.onPhoneAlbum();
                }
            
            break;
        }
        
        // Runs after every click, including cancel, so the popup always closes once an entry is
        // tapped.
        dismiss();
    }

}
