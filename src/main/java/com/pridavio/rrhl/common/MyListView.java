/*
 * A ListView that lets a tap through only when the finger lifts over the same row it went down on.
 * A press that slides to another row is cancelled: the pressed look is cleared and the release is
 * not forwarded, so no click fires there.
 */
package com.pridavio.rrhl.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class MyListView extends ListView {
	
	/**
	 * The row under the last ACTION_DOWN, compared against the row at release.
	 */
	private int mPosition;		

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MyListView(Context context) {
		super(context);
	}
	
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)   {
		boolean dispatch = true;
		int actionMasked = ev.getActionMasked() & MotionEvent.ACTION_MASK;
		switch(actionMasked)  {
		case MotionEvent.ACTION_DOWN:  {
			mPosition  = pointToPosition((int)ev.getX(), (int)ev.getY());	/*ACTION_DOWN事件时，保存pointToPosition*/
			dispatch = super.dispatchTouchEvent(ev);
			break;
		}
		// Move events are not passed to the list and still report handled, so the list never sees
		// the drag.
		case MotionEvent.ACTION_MOVE: {
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// E.g. down on row 3 and up on row 3 is forwarded as normal; up on row 5 clears the
			// pressed state and redraws without forwarding. Off any row, pointToPosition returns
			// INVALID_POSITION, which matches only if the down was also off a row.
			if (pointToPosition((int)ev.getX(), (int)ev.getY()) == mPosition)  {	/*当其他事件时如果位置没改变，分发事件*/
				dispatch = super.dispatchTouchEvent(ev);
			} else  {
				setPressed(false);
				invalidate();	/*取消选定*/
				return dispatch;
			}
			break;
		}	/*其他事件直接分发*/
		// Other actions, such as extra pointers going down, are passed on unchanged.
		default: {
			dispatch = super.dispatchTouchEvent(ev);
		}
		}
		
		return dispatch;
	}

}
